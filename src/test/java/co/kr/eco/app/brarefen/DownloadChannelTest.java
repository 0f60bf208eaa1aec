/*
 * Runs whole EPUB and PDF downloads through ebook_channel's handleDRM. A local HttpServer serves
 * the book bytes, and MoaDrmWrapper's download URL property is pointed at it before the activity
 * is built, then cleared after each test. The server records each requested path in fetched. Each
 * test then checks what was fetched, where it was saved and unpacked, and which alert ended the
 * download.
 */
package co.kr.eco.app.brarefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import app.progress.ProgressDialog;

import com.inn.moadrmlib.MoaDrmWrapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadChannelTest {
    /**
     * The alert that every successful fetch here ends with, because the licence step refuses these
     * books.
     */
    private static final String REFUSED = "오류입니다. 관리자에게 문의하세요";

    private MainActivity activity;
    private HttpServer drmServer;
    /**
     * Request paths in arrival order, repeats included; the tests compare them as a set or by
     * count.
     */
    private final List<String> fetched = new ArrayList<>();

    @Before
    public void start() throws Exception {
        byte[] epub = TestFiles.epub();
        byte[] pdfZip = TestFiles.zip("book.pdf", "%PDF-1.4");
        // Port 0 lets the system pick a free port, which is then read back to build the download
        // URL.
        drmServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        drmServer.createContext("/books/", exchange -> {
            fetched.add(exchange.getRequestURI().getPath());
            // Paths ending in pdf get the zipped PDF and every other path gets the EPUB.
            byte[] body = exchange.getRequestURI().getPath().endsWith("pdf") ? pdfZip : epub;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        drmServer.start();
        // The fetched paths asserted below show that the book id is appended to this base URL.
        System.setProperty(MoaDrmWrapper.DOWN_URL_PROPERTY,
                "http://127.0.0.1:" + drmServer.getAddress().getPort() + "/books/");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        drmServer.stop(0);
        System.clearProperty(MoaDrmWrapper.DOWN_URL_PROPERTY);
    }

    /**
     * Builds the handleDRM arguments for a download; uuid names the folder under files/brarefen
     * that the book is saved into.
     */
    private void download(String id, String drmUrlInfo, String fileType, String uuid) {
        Map<String, String> ebookInfo = new HashMap<>();
        ebookInfo.put("id", id);
        ebookInfo.put("drm_url_info", drmUrlInfo);
        ebookInfo.put("lent_key", "L1");
        ebookInfo.put("comcode", "ECO_MOA");
        ebookInfo.put("file_type", fileType);
        Map<String, Object> args = new HashMap<>();
        args.put("ebookInfo", ebookInfo);
        args.put("type", "download");
        args.put("uuid", uuid);
        DartSide.call(activity, "ebook_channel", "handleDRM", args);
    }

    /**
     * Message of the latest alert dialog; this throws a NullPointerException if no alert was
     * shown.
     */
    private String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void epubIsFetchedSavedAndUnpackedThenTheLicenceIsRefused() throws Exception {
        download("c1", "https://drm.example/u", "EPUB", "u1");

        // The first dialog shown is the progress dialog, which is already dismissed once the
        // looper is idle.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        // Compared as a set because one download may request the same path more than once.
        assertEquals(Set.of("/books/c1"), new HashSet<>(fetched));
        // An EPUB lands in files/brarefen/<uuid>, with the archive saved as <uuid>.epub and its
        // contents unpacked in a <uuid> subfolder.
        File books = new File(activity.getFilesDir(), "brarefen/u1");
        assertTrue(new File(books, "u1.epub").isFile());
        assertEquals("<package/>", TestFiles.read(new File(books, "u1/OEBPS/content.opf")));
        assertEquals(REFUSED, alert());

        // a second download of the same book unpacks it afresh
        TestFiles.write(new File(books, "u1/stale.txt"), "old");
        // The stale file must be gone afterwards, which shows that the folder is rebuilt rather
        // than merged; the fetch count doubling shows that the book was downloaded again in full.
        int firstFetches = fetched.size();
        download("c1", "https://drm.example/u", "EPUB", "u1");
        assertEquals(2 * firstFetches, fetched.size());
        assertFalse(new File(books, "u1/stale.txt").exists());
        assertTrue(new File(books, "u1/OEBPS/content.opf").isFile());
        assertEquals(REFUSED, alert());
    }

    @Test
    public void pdfZipIsUnpackedIntoAHiddenTempFolderThenTheLicenceIsRefused() throws Exception {
        download("pdf", "https://drm.example/u", "PDF", "u2");

        assertEquals(Set.of("/books/pdf"), new HashSet<>(fetched));
        // A PDF zip is not left as book.zip: it is unpacked into exactly one folder whose name
        // starts with a dot, and that folder holds a same-named subfolder containing book.pdf.
        File external = activity.getExternalFilesDir(null);
        assertFalse(new File(external, "book.zip").exists());
        File[] temp = external.listFiles(file -> file.getName().startsWith("."));
        assertEquals(1, temp.length);
        assertEquals("%PDF-1.4", TestFiles.read(new File(temp[0], temp[0].getName() + "/book.pdf")));
        assertEquals(REFUSED, alert());
    }

    @Test
    public void blankDrmUrlInfoOrNoContentIdDownloadsNothing() {
        // A blank drm_url_info gives the refusal alert and a null id gives the not-saved alert;
        // neither reaches the server.
        download("c1", " ", "EPUB", "u1");
        assertEquals(REFUSED, alert());

        download(null, "https://drm.example/u", "EPUB", "u1");
        assertEquals("다운로드 되지 않았습니다.", alert());
        assertTrue(fetched.isEmpty());
    }
}
