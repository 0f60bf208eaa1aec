/*
 * Defers the viewer launch to the UI thread. doInBackground hands its parameters straight back, so
 * onPostExecute gets them and builds the viewer intent from them and from the fields set in the
 * constructor.
 */
package book;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import kr.co.smartandwise.eco_epub3_module.EpubViewerActivity;

/**
 * Opens a downloaded book in eco_epub3_module's viewer. execute takes the user id and the DRM URL
 * info; the viewer gets them, with the book data, licence, DRM key and company code, as extras.
 */
public class ReadTask extends AsyncTask<String, Void, String[]> {
    public static final String EXTRA_BOOK_DATA = "book_data";
    public static final String EXTRA_LICENSE = "license";
    public static final String EXTRA_DRM_KEY = "drm_key";
    public static final String EXTRA_COMCODE = "comcode";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_DRM_URL_INFO = "drm_url_info";

    public Activity activity;
    public String drmKey;
    public String comcode;
    public String bookData;
    public String extra;
    public String license;

    public ReadTask(Activity activity, String drmKey, String comcode, String bookData, String extra, String license) {
        this.activity = activity;
        this.drmKey = drmKey;
        this.comcode = comcode;
        this.bookData = bookData;
        this.extra = extra;
        this.license = license;
    }

    @Override
    protected String[] doInBackground(String... params) {
        // Nothing is done off the main thread: the array passes through unchanged, so params[0]
        // and params[1] below are the first two arguments given to execute.
        return params;
    }

    @Override
    protected void onPostExecute(String[] params) {
        Intent intent = new Intent(activity, EpubViewerActivity.class);
        intent.putExtra(EXTRA_BOOK_DATA, bookData);
        intent.putExtra(EXTRA_LICENSE, license);
        intent.putExtra(EXTRA_DRM_KEY, drmKey);
        intent.putExtra(EXTRA_COMCODE, comcode);
        // execute must get at least two strings. With fewer, indexing params throws on the main
        // thread and no viewer starts.
        intent.putExtra(EXTRA_USER_ID, params[0]);
        intent.putExtra(EXTRA_DRM_URL_INFO, params[1]);
        activity.startActivity(intent);
    }
}
