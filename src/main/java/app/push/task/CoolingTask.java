package app.push.task;

import android.os.AsyncTask;
import android.view.View;

import app.ads.max.InterstitialAds;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.push.CleanPushActivity2Done;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class CoolingTask extends AsyncTask<String, Void, Void> {
    public CleanPushActivity2Done activity;

    public CoolingTask(CleanPushActivity2Done activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        activity.getStartImg().setVisibility(View.VISIBLE);
        activity.getStartImg().setImageDrawable(activity.getResources().getDrawable(R.drawable.gif_cool_down));
        activity.getStartAnim().cancelAnimation();
        activity.getStartAnim().setVisibility(View.INVISIBLE);
        InterstitialAds.loadAd();
    }

    @Override
    public Void doInBackground(String... strings) {
        try {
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
        activity.getStatusTextDone().setText(activity.getString(R.string.cooler_status_done_text));
    }
}
