/*
 * Before each test, writes a two-entry archive, one entry stored and one deflated, into a
 * temporary folder. The tests read it with ZipFile through a ZipSource over the plain file. They
 * cover listing and reading entries, refusals for a non-archive, an unknown entry and a closed
 * ZipFile, and the DOS time packing of ZipEntry2.
 */
package app.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipFileTest {
    private static final byte[] STORED = "stored text".getBytes(StandardCharsets.UTF_8);
    private static final byte[] DEFLATED = "deflated text, deflated text, deflated text".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File archive;

    /** A caller's ZipSource over a plain file. */
    static ZipSource plainFile(File file) {
        return new ZipSource() {
            @Override
            public BlockReader openReader(Context context) {
                try {
                    // Each openReader call opens the file anew, and the returned BlockReader keeps
                    // it until its close.
                    RandomAccessFile in = new RandomAccessFile(file, "r");
                    return new BlockReader() {
                        // Each method routes a RandomAccessFile call through io. io rethrows
                        // IOException as UncheckedIOException, because BlockReader methods declare
                        // only LicenseException.
                        public void seek(long position) { io(() -> { in.seek(position); return 0L; }); }
                        public int read(byte[] buffer) { return read(buffer, 0, buffer.length); }
                        public int read(byte[] buffer, int offset, int length) { return (int) io(() -> (long) in.read(buffer, offset, length)); }
                        public long skip(long count) { return io(() -> (long) in.skipBytes((int) count)); }
                        public long getSize() { return io(in::length); }
                        public void close() { io(() -> { in.close(); return 0L; }); }
                    };
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public File getFile() {
                return file;
            }

            @Override
            public InputStream openStream(Date at, Context context) throws IOException {
                return new FileInputStream(file);
            }
        };
    }

    interface IoCall {
        long call() throws IOException;
    }

    static long io(IoCall call) {
        try {
            return call.call();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Before
    public void writeArchive() throws IOException {
        archive = folder.newFile("book.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            ZipEntry stored = new ZipEntry("stored.txt");
            // ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry.
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(STORED.length);
            stored.setCrc(crc(STORED));
            zip.putNextEntry(stored);
            zip.write(STORED);
            // A new ZipEntry defaults to DEFLATED, so this entry is compressed and the stream
            // fills in its sizes and CRC.
            zip.putNextEntry(new ZipEntry("dir/deflated.txt"));
            zip.write(DEFLATED);
        }
    }

    static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        // Each stream from zip.open is closed here once drained.
        in.close();
        return out.toByteArray();
    }

    @Test
    public void entriesListTheirSizesAndReadBackByteForByte() throws Exception {
        ZipFile zip = new ZipFile(plainFile(archive), null);
        HashMap entries = zip.getEntries();
        ZipEntry2 stored = (ZipEntry2) entries.get("stored.txt");
        ZipEntry2 deflated = (ZipEntry2) entries.get("dir/deflated.txt");

        assertEquals(STORED.length, stored.size);
        // The CRC32 value is cast to int to match the entry's crc field.
        assertEquals((int) crc(STORED), stored.crc);
        // For a stored entry the compressed size equals the plain size.
        assertEquals(STORED.length, stored.getCompressedSize());
        assertEquals(DEFLATED.length, deflated.size);
        assertEquals((int) crc(DEFLATED), deflated.crc);
        assertEquals(ZipEntry2.DEFLATE, deflated.getMethod());
        assertArrayEquals(STORED, readAll(zip.open(stored, null)));
        assertArrayEquals(DEFLATED, readAll(zip.open(deflated, null)));
        zip.close();
    }

    @Test
    public void notAZipUnknownEntryAndClosedFileAreRefused() throws Exception {
        File text = folder.newFile("plain.txt");
        // A file of a hundred zero bytes is no archive, so listing its entries must throw
        // ZipException.
        java.nio.file.Files.write(text.toPath(), new byte[100]);
        assertThrows(ZipException.class, () -> new ZipFile(plainFile(text), null).getEntries());

        ZipFile zip = new ZipFile(plainFile(archive), null);
        // An entry made by name alone that the archive lacks is refused with
        // NoSuchElementException.
        assertThrows(NoSuchElementException.class, () -> zip.open(new ZipEntry2("missing.txt"), null));
        zip.close();
        // After close, the ZipFile refuses further use with IllegalStateException.
        assertThrows(IllegalStateException.class, zip::getEntries);
    }

    @Test
    public void setTimePacksTheDosDateAndTime() {
        Calendar time = ZipEntry2.getCalendar();
        // clear drops the current time's milliseconds and other fields, so only the values set
        // next feed the packed time.
        time.clear();
        time.set(2020, Calendar.MARCH, 4, 13, 45, 30);
        ZipEntry2 entry = new ZipEntry2("a");
        entry.setTime(time.getTimeInMillis() / 1000);
        // setTime takes seconds, hence the division by 1000. The DOS date holds the year minus
        // 1980 (40), the month (3) and the day (4). The time holds hour 13, minute 45 and seconds
        // halved (30 / 2 = 15).
        assertEquals((40 << 25) | (3 << 21) | (4 << 16) | (13 << 11) | (45 << 5) | 15, entry.dosTime);
    }
}
