/*
 * Checks IntentLauncher.launchIntentUri under Robolectric. When the URI's target package is
 * absent, it opens the store and returns false; once that package is installed, it starts the
 * parsed intent and returns true.
 */
package app.brarefen.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentLauncherTest {
    private static final String URI = "intent://open#Intent;scheme=viewer;package=kr.example.viewer;end";

    @Test
    public void installedPackageStartsAndMissingOneOpensTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // No package is installed yet, so the call returns false. The started activity is a market
        // URL built from the URI's package.
        assertFalse(IntentLauncher.launchIntentUri(activity, URI));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=kr.example.viewer", market.getDataString());

        PackageInfo viewer = new PackageInfo();
        viewer.packageName = "kr.example.viewer";
        shadowOf(activity.getPackageManager()).installPackage(viewer);
        assertTrue(IntentLauncher.launchIntentUri(activity, URI));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("kr.example.viewer", started.getPackage());
        assertEquals("viewer://open", started.getDataString());
    }
}
