package co.kr.eco.app.brarefen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds the small books and archives that the tests read.
 */
public class TestFiles {
    /** A deflated zip of the given names and texts, in pairs. */
    public static byte[] zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A small EPUB: a container naming its package document, and that document. */
    public static byte[] epub() throws IOException {
        return zip("mimetype", "application/epub+zip",
                "META-INF/container.xml", container("OEBPS/content.opf"),
                "OEBPS/content.opf", "<package/>");
    }

    public static String container(String rootfile) {
        return "<?xml version=\"1.0\"?><container><rootfiles><rootfile full-path=\"" + rootfile
                + "\"/></rootfiles></container>";
    }

    /** Writes the text to the file, making its folders. */
    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
