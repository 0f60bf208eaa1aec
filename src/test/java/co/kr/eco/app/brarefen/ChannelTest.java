/*
 * Drives MainActivity's method-channel handlers through DartSide and checks their answers. The
 * legacy_shared_prefs channel reads the old login preferences file and can clear its user entries,
 * while ebook_channel logs the calls it cannot act on. Each test builds a fresh activity in start.
 * DartSide.call sends one call and then idles the main looper, so every assertion sees the settled
 * answer.
 */
package co.kr.eco.app.brarefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private MainActivity activity;
    /**
     * The preferences file the channel reads from, opened under the same name, so anything written
     * here is what the channel answers with.
     */
    private SharedPreferences legacy;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        legacy = activity.getSharedPreferences("eco.app.brarefen", Context.MODE_PRIVATE);
    }

    @Test
    public void legacyPrefsAnswerFromTheOldLoginFile() {
        // commit writes synchronously, so all three values are stored before the channel is asked
        // for them.
        legacy.edit().putString("BRAREFEN_LOGIN_ID", "kim").putString("BRAREFEN_LOGIN_PW", "secret")
                .putString("LIB_CODE", "111").commit();

        assertEquals("kim", DartSide.call(activity, "legacy_shared_prefs", "getUserId", null).value);
        assertEquals("secret", DartSide.call(activity, "legacy_shared_prefs", "getUserPw", null).value);
        assertEquals("111", DartSide.call(activity, "legacy_shared_prefs", "getSharedData",
                Collections.singletonMap("key", "LIB_CODE")).value);
        // getAllKeys answers a map with one entry per stored key, so three puts give a size of
        // three.
        assertEquals(3, ((Map<?, ?>) DartSide.call(activity, "legacy_shared_prefs", "getAllKeys", null).value).size());
        assertTrue(((String) DartSide.call(activity, "legacy_shared_prefs", "getPrefsInfo", null).value)
                .contains("  - BRAREFEN_LOGIN_PW\n"));

        // Clearing answers true and removes only the login id and password: comparing against the
        // file's full contents shows that LIB_CODE is left.
        assertEquals(true, DartSide.call(activity, "legacy_shared_prefs", "clearLegacyUserData", null).value);
        assertEquals(Collections.singletonMap("LIB_CODE", "111"), legacy.getAll());
    }

    @Test
    public void legacyPrefsAnswerNullErrorOrNotImplemented() {
        // A missing user id is still answered, with a null value, rather than with an error or
        // notImplemented.
        DartSide absent = DartSide.call(activity, "legacy_shared_prefs", "getUserId", null);
        assertTrue(absent.answered);
        assertNull(absent.value);
        // getSharedData with no key argument answers the INVALID_ARGUMENT error instead of a null
        // value.
        assertEquals("INVALID_ARGUMENT", DartSide.call(activity, "legacy_shared_prefs", "getSharedData",
                new HashMap<>()).errorCode);
        // removeAll is answered with notImplemented.
        assertTrue(DartSide.call(activity, "legacy_shared_prefs", "removeAll", null).notImplemented);
        // with nothing stored there is nothing to remove
        assertEquals(true, DartSide.call(activity, "legacy_shared_prefs", "clearLegacyUserData", null).value);
    }

    @Test
    public void ebookChannelAnswersButOnlyLogsWhatItCannotUse() {
        // Clears the log first, so the checks below see only what these three calls log.
        ShadowLog.clear();
        assertTrue(DartSide.call(activity, "ebook_channel", "openBook", null).notImplemented);
        // handleDRM without ebookInfo still answers the call instead of leaving it open.
        assertTrue(DartSide.call(activity, "ebook_channel", "handleDRM", Collections.singletonMap("type", "read")).answered);
        DartSide.call(activity, "ebook_channel", "handleDRM",
                Collections.singletonMap("ebookInfo", Collections.singletonMap("id", "1")));

        String logs = ShadowLog.getLogsForTag("EbookManage").toString();
        assertTrue(logs, logs.contains("call.method: openBook"));
        assertTrue(logs, logs.contains("ebookInfo is null"));
        assertTrue(logs, logs.contains("type is null"));
        // No dialog is shown and no activity is started: an incomplete handleDRM call only logs.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
