package app.push.task;

import android.os.AsyncTask;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import app.cleaner.util.CleanerUtils;
import app.ads.max.InterstitialAds;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.push.CleanPushActivity2Done;
import com.melnovio.cleaners.adapter.clean.JunkInfo;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class JunkScanTask extends AsyncTask<String, Void, Void> {
    public CleanPushActivity2Done activity;
    public MutableLiveData<String> statusLive;

    public JunkScanTask(CleanPushActivity2Done activity, MutableLiveData<String> statusLive) {
        this.activity = activity;
        this.statusLive = statusLive;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        activity.getStartImg().setVisibility(View.VISIBLE);
        activity.getStartImg().setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_battery_icon));
        activity.getStartAnim().cancelAnimation();
        activity.getStartAnim().setVisibility(View.INVISIBLE);
        InterstitialAds.loadAd();
    }

    @Override
    public Void doInBackground(String... strings) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<JunkInfo> junkList = CleanerUtils.scanRandomJunk(activity.getPackageManager(),statusLive);
                    for (JunkInfo junk:junkList) {
                        CleanerUtils.killBackgroundProcess(activity,junk.getPackageName());
                    }
                }
            }).start();
            double rand = 40 + new Random().nextInt(20);
            for (int i = 0; i < (new Random().nextInt((3 - 1) + 1) + 1 + 7); i++) {
                int drop = 50 + new Random().nextInt(50);
                rand -= drop / 100.0;
                double finalRand = rand;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getStatusTextParam().setText(String.format("%.2f", finalRand) + "°C");
                    }
                });
                TimeUnit.MILLISECONDS.sleep(1000);
            }
            InterstitialAds.waitForInit();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        activity.getStartImg().setVisibility(View.GONE);
        activity.getFinishLayout().setVisibility(View.VISIBLE);
        activity.getTextLayout().setVisibility(View.GONE);
        activity.getDoneAnim().playAnimation();
        activity.getStatusTextDone().setText(activity.getString(R.string.junk_clean_demo_title));
    }
}
