/*
 * Runs DownloadTask, the step that records a book once it is unpacked, against folders laid out on
 * disk beforehand. AsyncTasks run inline and the main looper is idled, so save() returns the final
 * alert's text. Each test checks that text together with the rows written to ActivityHelper's book
 * table and to DatabaseHelper.
 */
package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;

import app.helper.ActivityHelper;
import app.progress.ProgressDialog;

import co.kr.eco.app.brarefen.TestFiles;

import ebook.info.BookInfo;

import java.io.File;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The save step as BookDownloadTask.showResult starts it, behind the licence: the book lies where
 * the MOA step unpacks it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * The alert text for every case in which the book is not recorded.
     */
    private static final String NOT_SAVED = "다운로드 되지 않았습니다.";

    private Activity activity;
    private BookInfo bookInfo;

    @Before
    public void start() {
        // Makes execute run on the calling thread, so the task has finished before the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bookInfo = new BookInfo();
        bookInfo.setId("b1");
        bookInfo.setTitle("Title");
        bookInfo.setAuthor("Author");
    }

    private String save(String fileType, String folder) {
        bookInfo.setFileType(fileType);
        // Passes the licence text, the folder name and the book; the folder is looked for under
        // files/brarefen for EPUB and under external files for PDF.
        new DownloadTask(activity, fileType).execute("<license/>", folder, bookInfo);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void savedEpubIsRecordedAndItsAlertRefreshesTheList() throws Exception {
        // EPUB layout: folder f1 holds a same-named subfolder whose container names a package
        // document that exists.
        File book = new File(activity.getFilesDir(), "brarefen/f1/f1");
        TestFiles.write(new File(book, "META-INF/container.xml"), TestFiles.container("OEBPS/content.opf"));
        TestFiles.write(new File(book, "OEBPS/content.opf"), "<package/>");

        assertEquals("정상적으로 다운로드 되었습니다.\n책보기를 눌러주세요.", save("EPUB", "f1"));
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        // The book row keeps the folder name as its title and the licence text in file_name, with
        // download_state set to 1.
        try (Cursor row = new ActivityHelper(activity).getReadableDatabase().rawQuery(
                "SELECT title, author, download_state, file_name FROM book WHERE book_id = ?", new String[] {"b1"})) {
            assertTrue(row.moveToFirst());
            assertEquals("f1", row.getString(0));
            assertEquals("Author", row.getString(1));
            assertEquals(1, row.getInt(2));
            assertEquals("<license/>", row.getString(3));
        }
        // DatabaseHelper records the inner folder as the book's root path.
        assertEquals(book.getPath(), DatabaseHelper.getInstance(activity).getBookById("b1").getRootPath());

        // Pressing the alert's positive button sends the refresh broadcast that the next lines
        // check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("co.kr.eco.app.brarefen.refresh",
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void savedPdfIsRecordedToo() throws Exception {
        // PDF layout: external files/p1/p1/book.pdf.
        TestFiles.write(new File(activity.getExternalFilesDir(null), "p1/p1/book.pdf"), "%PDF-1.4");

        assertEquals("정상적으로 다운로드 되었습니다.\n책보기를 눌러주세요.", save("PDF", "p1"));
        assertEquals("b1", DatabaseHelper.getInstance(activity).getBookById("b1").getContentId());
    }

    @Test
    public void bookThatIsNotCompleteIsNotSaved() throws Exception {
        // Three kinds of incomplete book are tried: a container that names a missing package
        // document, a container that is not well-formed, and a PDF folder with no PDF in it.
        File book = new File(activity.getFilesDir(), "brarefen/f2/f2");
        TestFiles.write(new File(book, "META-INF/container.xml"), TestFiles.container("OEBPS/missing.opf"));
        assertEquals(NOT_SAVED, save("EPUB", "f2"));

        TestFiles.write(new File(book, "META-INF/container.xml"), "<container><rootfiles>");
        assertEquals(NOT_SAVED, save("EPUB", "f2"));

        File pdfFolder = new File(activity.getExternalFilesDir(null), "p2");
        TestFiles.write(new File(pdfFolder, "p2/book.txt"), "not a pdf");
        assertEquals(NOT_SAVED, save("PDF", "p2"));
        // A failed PDF save deletes its folder, and none of the three failures leaves a
        // DatabaseHelper row.
        assertFalse(pdfFolder.exists());
        assertNull(DatabaseHelper.getInstance(activity).getBookById("b1"));
    }
}
