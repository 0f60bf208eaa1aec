package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

/**
 * Storage, dialog and device helpers shared by the download classes.
 */
public class AppUtil {
    /**
     * The app's files dir: downloads are saved under it and read back from it.
     */
    public static String getStoragePath(Activity activity) {
        return activity.getFilesDir().getAbsolutePath();
    }

    /**
     * An alert with a title, a message and one button that dismisses it.
     */
    public static void showAlert(Activity activity, String title, String message, String button) {
        new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
    }

    /**
     * The device's ANDROID_ID, the key that a licence is issued for.
     */
    public static String getLicenseKey(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
