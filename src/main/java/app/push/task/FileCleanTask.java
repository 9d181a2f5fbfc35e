package app.push.task;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.melnovio.cleaners.activity.push.CleanPushActivity2Done;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.max.InterstitialAds;

public class FileCleanTask extends AsyncTask<String, Void, Void> {
    public CleanPushActivity2Done activity;

    public FileCleanTask(CleanPushActivity2Done activity) {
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
            String dirPath = Environment.getExternalStorageDirectory()+"/Android/data/"+strings[0];
            String[] arr = dirPath.split("/");
            List<String> list = Arrays.asList(arr);
            List<String> subpaths = new ArrayList<>();
            for (int i = 0; i <= list.size(); i++) {
                String path = "";
                for (int j = 0; j < i; j++) {
                    path += list.get(j)+"/";
                }
                if (!path.isEmpty() && !path.equals("/"))
                    subpaths.add(path);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (strings[0] != null) {
                        try {
                            File dir = new File(dirPath);
                            deleteRecursively(dir);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            for (int i = 0; i < 6; i++) {
                String item;
                if (i < subpaths.size() - 1)
                    item = subpaths.get(i);
                else
                    item = subpaths.get(subpaths.size() - 1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getStatusTextParam().setText(item);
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

    public final void deleteRecursively(File fileOrDirectory) {
        // listFiles gives null for a file and for a folder that cannot be listed; either way the
        // path itself is still deleted.
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        fileOrDirectory.delete();
    }
}
