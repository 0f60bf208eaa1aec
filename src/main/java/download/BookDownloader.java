package download;

import android.app.Activity;

import app.util.AppUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Saves a book that the MOA step has downloaded and unpacked: it checks that the book is complete
 * where the viewer will look for it.
 */
public class BookDownloader {
    public Activity activity;
    public String contentId;
    public String dirName;
    public String folder;
    public String license;
    public String fileType;

    public BookDownloader(Activity activity, String contentId, String dirName, String folder, String license, String fileType) {
        this.activity = activity;
        this.contentId = contentId;
        this.dirName = dirName;
        this.folder = folder;
        this.license = license;
        this.fileType = fileType;
    }

    /**
     * The EPUB lies unpacked in <storage>/<dirName>/<folder>/<folder>; it is saved when the
     * rootfile that its META-INF/container.xml names is there.
     */
    public boolean downloadEpub(DownloadTask task) throws IOException, ParserConfigurationException, SAXException {
        File bookDir = new File(AppUtil.getStoragePath(activity) + "/" + dirName + "/" + folder + "/" + folder);
        File container = new File(bookDir, "META-INF/container.xml");
        if (!container.isFile()) {
            throw new FileNotFoundException(container.getAbsolutePath());
        }
        task.updateProgress(50);

        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(container);
        NodeList rootfiles = document.getElementsByTagName("rootfile");
        boolean saved = rootfiles.getLength() > 0
                && new File(bookDir, ((Element) rootfiles.item(0)).getAttribute("full-path")).isFile();
        task.updateProgress(100);
        return saved;
    }

    /**
     * The PDF lies unpacked in <external files dir>/<folder>/<folder>; it is saved when a .pdf file
     * is there.
     */
    public boolean downloadPdf(DownloadTask task) {
        File bookDir = new File(activity.getExternalFilesDir(null), folder + "/" + folder);
        File[] files = bookDir.listFiles();
        boolean saved = false;
        if (files != null) {
            for (File file : files) {
                saved |= file.isFile() && file.getName().toLowerCase().endsWith(".pdf");
            }
        }
        task.updateProgress(100);
        return saved;
    }
}
