/*
 * Starts an activity from an intent: URI string and returns true only when that parsed intent was
 * started. If the named package is missing, it opens the store listing instead, and that path
 * still returns false; any other exception also leaves the result false.
 */
package app.brarefen.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public abstract class IntentLauncher {
	public static boolean launchIntentUri(Activity activity, String uri) {
        boolean success = false;
        try {
			Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
	        // set flags
	        // set intent flags
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	        // check installer
	        if (intent.getPackage() != null) {
	        	// get package info
	        	activity.getPackageManager().getPackageInfo(intent.getPackage(), 0);
	        }
	        activity.startActivity(intent);
	        // success
	        success = true;
        } catch(PackageManager.NameNotFoundException nnfe) {
        	// package info not found
        	String packageId = uri.substring(uri.indexOf("package=")+8, uri.indexOf(";end"));
        	String marketUrl = "market://details?id=" + packageId; 
        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	activity.startActivity(intent);
        } catch(Exception e) {
        }
        return success;
	}
}
