/*
 * Reports in a fixed order: the channel's answer, the latest alert dialog's message, the next
 * started activity with its extras, then the regular files under the two folders, sorted by path.
 */
package co.kr.eco.app.brarefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start: starts MainActivity, does the Dart side's part for one method call (-Dchannel,
 * -Dmethod, -Dargs as JSON) and prints what came back, then the files under the book folder and the
 * external files dir. It runs only when named:
 * mvn -B test -Dtest=ChannelCall -Dchannel=legacy_shared_prefs -Dmethod=getUserId
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelCall {
    @Test
    public void call() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An absent or empty args property sends null arguments rather than an empty map.
        String args = System.getProperty("args", "");
        DartSide answer = DartSide.call(activity, System.getProperty("channel"), System.getProperty("method"),
                args.isEmpty() ? null : toMap(new JSONObject(args)));

        // answered is false when no result method was called. Otherwise notImplemented, then a
        // non-null errorCode, then success is checked, in that order.
        if (!answer.answered) {
            System.out.println("answer: none");
        } else if (answer.notImplemented) {
            System.out.println("answer: not implemented");
        } else if (answer.errorCode != null) {
            System.out.println("answer: error " + answer.errorCode + ": " + answer.errorMessage);
        } else {
            System.out.println("answer: success " + answer.value);
        }
        // Only the most recent dialog is printed, and only if one was shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started.getComponent().getClassName() + " " + started.getExtras());
        }
        // The book folder under the files dir and the external files dir are both walked; a folder
        // that does not exist is skipped.
        for (File dir : new File[] {new File(activity.getFilesDir(), "brarefen"), activity.getExternalFilesDir(null)}) {
            if (dir.isDirectory()) {
                try (Stream<Path> files = Files.walk(dir.toPath())) {
                    files.filter(Files::isRegularFile).sorted().forEach(file -> System.out.println("file: " + file));
                }
            }
        }
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // Nested objects become nested maps, and other values stay as JSONObject.get returns
            // them: {"a":{"b":1}} gives a map whose "a" holds a map with "b" set to 1.
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }
}
