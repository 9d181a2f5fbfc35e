package app.push.task;

import android.os.AsyncTask;
import android.view.View;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.push.CleanPushActivity2Done;

import java.util.concurrent.TimeUnit;

import app.ads.max.InterstitialAds;

public class DelayTask extends AsyncTask<String, Void, Void> {
    public CleanPushActivity2Done activity;

    public DelayTask(CleanPushActivity2Done activity, String status) {
        this.activity = activity;
        activity.getStatusTextParam().setText(status);
    }

    @Override
    public Void doInBackground(String... strings) {
        try {
            TimeUnit.MILLISECONDS.sleep(4000);
            InterstitialAds.waitForInit();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        InterstitialAds.loadAd();
    }

    @Override
    public void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        activity.getStartAnim().cancelAnimation();
        activity.getFinishLayout().setVisibility(View.VISIBLE);
        activity.getStartAnim().setVisibility(View.GONE);
        activity.getTextLayout().setVisibility(View.GONE);
        activity.getDoneAnim().playAnimation();
        activity.getStatusTextDone().setText(activity.getString(R.string.clipboard_status_text));
    }
}
