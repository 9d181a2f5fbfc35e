package app.push.task;

import android.os.AsyncTask;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import app.cleaner.util.CleanerUtils;
import app.ads.max.InterstitialAds;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.push.CleanPushActivity2Done;
import com.melnovio.cleaners.adapter.clean.JunkInfo;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class JunkDeleteTask extends AsyncTask<String, Void, Void> {
    public CleanPushActivity2Done activity;
    public MutableLiveData<String> statusLive;

    public JunkDeleteTask(CleanPushActivity2Done activity, MutableLiveData<String> statusLive) {
        this.activity = activity;
        this.statusLive = statusLive;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        InterstitialAds.loadAd();
    }

    @Override
    public Void doInBackground(String... strings) {
        try {
            List<JunkInfo> list = CleanerUtils.scanRandomApps(activity.getPackageManager(), 20, statusLive);
            for (int i = 0; i < (new Random().nextInt((3 - 1) + 1) + 1 + 7); i++) {
                Collections.shuffle(list);
                JunkInfo junk = list.get(0);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getStatusTextParam().setText(junk.getPackageName());
                    }
                });
                CleanerUtils.killBackgroundProcess(activity, junk.getPackageName());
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
        activity.getStartAnim().cancelAnimation();
        activity.getFinishLayout().setVisibility(View.VISIBLE);
        activity.getStartAnim().setVisibility(View.GONE);
        activity.getTextLayout().setVisibility(View.GONE);
        activity.getDoneAnim().playAnimation();
        activity.getStatusTextDone().setText(activity.getString(R.string.junk_clean_text_title));
    }
}
