package app.push.task;

import android.os.AsyncTask;
import android.view.View;

import com.melnovio.cleaners.activity.push.CleanPushActivity2Done;

import java.util.concurrent.TimeUnit;

import app.ads.max.InterstitialAds;

public class PathScanTask extends AsyncTask<String, Void, Void> {
    public CleanPushActivity2Done activity;

    public PathScanTask(CleanPushActivity2Done activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        InterstitialAds.loadAd();
    }

    @Override
    public Void doInBackground(String... strings) {
        try {
            String[] formats = new String[]{
                    "/Android/0/data/Directory/folder/*.apk",
                    "/Android/0/data/Directory/folder/*.dpkg",
                    "/Android/0/data/Directory/folder/*.log",
                    "/Android/0/data/Directory/folder/*.ad",
                    "/Android/0/data/Directory/folder/*.advance",
                    "/Android/0/data/Directory/folder/*.root"
            };
            for (String path: formats) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getStatusTextParam().setText(path);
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
        activity.getStartAnim().cancelAnimation();
        activity.getFinishLayout().setVisibility(View.VISIBLE);
        activity.getStartAnim().setVisibility(View.GONE);
        activity.getTextLayout().setVisibility(View.GONE);
        activity.getDoneAnim().playAnimation();
    }
}
