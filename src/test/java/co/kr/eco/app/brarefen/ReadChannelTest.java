/*
 * Checks the read path of ebook_channel's handleDRM. When both a DatabaseHelper row for c3 and a
 * licence file under files/brarefen/u3/u3/META-INF exist, the call starts EpubViewerActivity with
 * the book data, the licence and the DRM values as extras. When either is missing, it shows an
 * alert and starts nothing. read() sends the same arguments every time, so the tests differ only
 * in what they put on disk and in the database first.
 */
package co.kr.eco.app.brarefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import book.ReadTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import kr.co.smartandwise.eco_epub3_module.EpubViewerActivity;
import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadChannelTest {
    private MainActivity activity;
    private File root;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The book root for uuid u3: where the read path finds META-INF/license.xml, and the root
        // path recorded for content id c3.
        root = new File(activity.getFilesDir(), "brarefen/u3/u3");
    }

    private void read() {
        Map<String, String> ebookInfo = new HashMap<>();
        ebookInfo.put("id", "c3");
        ebookInfo.put("title", "Title");
        ebookInfo.put("drm_key", "K3");
        ebookInfo.put("comcode", "ECO_MOA");
        ebookInfo.put("drm_url_info", "https://drm.example/u");
        Map<String, Object> args = new HashMap<>();
        args.put("ebookInfo", ebookInfo);
        args.put("type", "read");
        args.put("uuid", "u3");
        DartSide.call(activity, "ebook_channel", "handleDRM", args);
    }

    @Test
    public void licensedBookOpensInTheViewerWithItsBookDataBuiltAndStored() throws Exception {
        TestFiles.write(new File(root, "META-INF/license.xml"), "<license>\n<key>L3</key>\n</license>\n");
        // The row is recorded with null book data, so the read path has to build it.
        DatabaseHelper.getInstance(activity).insertOrUpdateBook("c3", root.getPath(), null);

        read();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpubViewerActivity.class.getName(), viewer.getComponent().getClassName());
        String bookData = viewer.getStringExtra(ReadTask.EXTRA_BOOK_DATA);
        // The book data extra is Base64 of a JSON object; decoding it shows the content id and the
        // root path.
        JSONObject param = new JSONObject(new String(Base64.getDecoder().decode(bookData), StandardCharsets.UTF_8));
        assertEquals("c3", param.getString("contentId"));
        assertEquals(root.getPath(), param.getString("rootPath"));
        // The built book data is also written back to the row, which is why a later read can reuse
        // it.
        assertEquals(bookData, DatabaseHelper.getInstance(activity).getBookById("c3").getBookData());
        // Line breaks are stripped from the licence: the file's three lines arrive as one string.
        assertEquals("<license><key>L3</key></license>", viewer.getStringExtra(ReadTask.EXTRA_LICENSE));
        assertEquals("K3", viewer.getStringExtra(ReadTask.EXTRA_DRM_KEY));
        assertEquals("ECO_MOA", viewer.getStringExtra(ReadTask.EXTRA_COMCODE));
        // The user id comes from neither read()'s arguments nor this test's setup.
        assertEquals("ecotest2", viewer.getStringExtra(ReadTask.EXTRA_USER_ID));
        assertEquals("https://drm.example/u", viewer.getStringExtra(ReadTask.EXTRA_DRM_URL_INFO));

        // stored book data is used as it is, not built again
        DatabaseHelper.getInstance(activity).updateBookById("c3", "stored");
        read();
        assertEquals("stored", shadowOf(activity).getNextStartedActivity().getStringExtra(ReadTask.EXTRA_BOOK_DATA));
    }

    @Test
    public void bookWithoutLicenceDoesNotOpen() {
        // A row with no license.xml gives the licence alert with a single close button, and no
        // viewer is started.
        DatabaseHelper.getInstance(activity).insertOrUpdateBook("c3", root.getPath(), null);

        read();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("라이센스를 읽을수 없습니다.\n전자책 재설치 후 다시 이용해주세요.", shadowOf(alert).getMessage().toString());
        assertEquals("닫기", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void licensedBookWithoutItsRowDoesNotOpen() throws Exception {
        // A licence with no row gives a shorter alert and no viewer, so the viewer needs both the
        // licence and the row.
        TestFiles.write(new File(root, "META-INF/license.xml"), "<license/>");

        read();

        assertEquals("전자책 재설치 후 다시 이용해주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
