/*
 * Exercises BookFileUtils: unpacking EPUB and PDF archives into app storage, progress reporting
 * during unzip, failure results, recursive delete, and byte writing. Books unpack into
 * files/brarefen/<folder>/<folder>. Each failing unzip answers null instead of a folder name.
 */
package ebook.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.kr.eco.app.brarefen.TestFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.smartandwise.eco_epub3_module.Drm.EBookDownloadAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookFileUtilsTest {
    private Activity activity;
    private File books;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        books = new File(activity.getFilesDir(), "brarefen");
    }

    @Test
    public void unzipEpubSkipsAnEntryThatPointsOutsideTheFolder() throws Exception {
        // The brarefen folder is created first, since unzipEpub writes into it.
        books.mkdir();
        File zip = new File(activity.getFilesDir(), "book.epub");
        // The first entry's name climbs out of the folder with ../, while the other two are
        // ordinary nested paths.
        Files.write(zip.toPath(), TestFiles.zip("../evil.txt", "x", "OEBPS/text/b.xhtml", "b", "OEBPS/a.html", "<p>a</p>"));

        BookDownloadTask task = new BookDownloadTask(activity, null, null, null, null);
        // Answers the folder name when it succeeds; the ../ entry is not written beside the book,
        // while the other entries and a .nomedia file are.
        assertEquals("f1", BookFileUtils.unzipEpub(activity, zip, "book.epub", task, "f1"));
        assertEquals("<p>a</p>", TestFiles.read(new File(books, "f1/f1/OEBPS/a.html")));
        assertEquals("b", TestFiles.read(new File(books, "f1/f1/OEBPS/text/b.xhtml")));
        assertTrue(new File(books, "f1/f1/.nomedia").exists());
        assertFalse(new File(books, "f1/evil.txt").exists());
    }

    @Test
    public void unzipEpubWithTaskUnpacksTheFoldersZipAndReportsProgressToAGivenTask() throws Exception {
        Files.createDirectories(new File(books, "f2").toPath());
        // unzipEpubWithTask reads <folder>.zip from brarefen/<folder>; the file argument is null
        // here.
        Files.write(new File(books, "f2/f2.zip").toPath(), TestFiles.zip("a.txt", "A"));
        List<Integer> progress = new ArrayList<>();
        EBookDownloadAsyncTask task = new EBookDownloadAsyncTask() {
            @Override
            public void onProgressUpdate(Integer... values) {
                progress.add(values[0]);
            }
        };

        assertEquals("f2", BookFileUtils.unzipEpubWithTask(activity, null, "f2.zip", task, "f2"));
        // A given task receives three progress values, 85, 88 and 95, in that order.
        assertEquals(List.of(85, 88, 95), progress);
        assertEquals("A", TestFiles.read(new File(books, "f2/f2/a.txt")));

        // without a task it unpacks all the same, afresh
        Files.write(new File(books, "f2/f2.zip").toPath(), TestFiles.zip("b.txt", "B"));
        // Run again without a task, the unzip replaces the folder, so a.txt from the first zip is
        // gone.
        assertEquals("f2", BookFileUtils.unzipEpubWithTask(activity, null, "f2.zip", null, "f2"));
        assertEquals("B", TestFiles.read(new File(books, "f2/f2/b.txt")));
        assertFalse(new File(books, "f2/f2/a.txt").exists());
    }

    @Test
    public void aZipThatCannotBeUnpackedWholeGivesNull() throws Exception {
        books.mkdir();
        // "a/b.txt" cannot be written where "a" is a file
        File epub = new File(activity.getFilesDir(), "book.epub");
        Files.write(epub.toPath(), TestFiles.zip("a", "x", "a/b.txt", "y"));
        BookDownloadTask task = new BookDownloadTask(activity, null, null, null, null);
        // One entry that cannot be written makes the whole call answer null, not a partly filled
        // folder.
        assertNull(BookFileUtils.unzipEpub(activity, epub, "book.epub", task, "f3"));

        // a zip cut short
        File zip = new File(activity.getExternalFilesDir(null), "book.zip");
        // Keeps only the first 40 bytes of a valid zip.
        Files.write(zip.toPath(), Arrays.copyOf(TestFiles.zip("a.txt", "abcdefghijklmnopqrstuvwxyz"), 40));
        assertNull(BookFileUtils.unzipBookToTempDir(activity, zip, "book.zip", task));

        // A zip file that does not exist also answers null.
        assertNull(BookFileUtils.unzipEpubWithTask(activity, null, "missing.zip", null, "f4"));
    }

    @Test
    public void deleteRecursiveAndWriteBytes() throws Exception {
        File tree = new File(activity.getFilesDir(), "tree");
        TestFiles.write(new File(tree, "a/b/c.txt"), "c");
        BookFileUtils.writeBytes(new byte[] {1, 2}, new File(tree, "d.bin").getPath());
        // writeBytes replaces the file rather than appending to it, so only {3} is left.
        BookFileUtils.writeBytes(new byte[] {3}, new File(tree, "d.bin").getPath());
        assertArrayEquals(new byte[] {3}, Files.readAllBytes(new File(tree, "d.bin").toPath()));

        assertTrue(BookFileUtils.deleteRecursive(tree));
        assertFalse(tree.exists());
        // A null file counts as already deleted and answers true.
        assertTrue(BookFileUtils.deleteRecursive(null));
    }
}
