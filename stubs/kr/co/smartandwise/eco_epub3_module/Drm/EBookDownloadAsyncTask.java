package kr.co.smartandwise.eco_epub3_module.Drm;

import android.os.AsyncTask;

/**
 * Stand-in for eco_epub3_module's book download task: only the progress callback that
 * BookFileUtils reports to. It downloads nothing.
 */
public class EBookDownloadAsyncTask extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... params) {
        return null;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
    }
}
