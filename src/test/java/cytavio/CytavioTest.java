/*
 * Unit tests for the cytavio licence helpers: XML parsing and text lookup in XmlUtils, hex and
 * byte conversion in ByteUtils, native result codes in LicenseException, and the byte window of
 * LimitedInputStream. Each test is independent and uses only in-memory data.
 */
package cytavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class CytavioTest {
    @Test
    public void xmlUtilsReadLicenceTextsAndRefuseNullOrBadXml() throws Exception {
        Element root = XmlUtils.parseLicense(
                "<license><id>1</id><id>2</id><key><value>K</value></key><empty/></license>"
                        .getBytes(StandardCharsets.UTF_8)).getDocumentElement();
        // getChildText looks only at direct children; with two id children it answers the last
        // one's text, and a grandchild such as value gives null.
        assertEquals("2", XmlUtils.getChildText(root, "id"));
        assertNull(XmlUtils.getChildText(root, "value"));
        // getFirstTagText searches all descendants, but an element with no text still gives null
        // rather than an empty string.
        assertEquals("K", XmlUtils.getFirstTagText(root, "value"));
        assertNull(XmlUtils.getFirstTagText(root, "empty"));
        assertEquals("m", XmlUtils.parseMetadata("<meta>m</meta>".getBytes(StandardCharsets.UTF_8))
                .getDocumentElement().getTextContent());

        // Null input is refused with a LicenseException carrying the same code that throwIfError
        // gives for an unknown code below.
        assertEquals(2147500037L, assertThrows(LicenseException.class, () -> XmlUtils.parseLicense(null)).errorCode);
        // Badly formed XML, here an unclosed element, is also turned into a LicenseException.
        assertThrows(LicenseException.class, () -> XmlUtils.parseMetadata("<meta>".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void byteUtilsReadHexAndLittleEndianBytes() {
        // Colons are ignored and hex digits are read in either case.
        assertArrayEquals(new byte[] {0x0A, 0x1B}, ByteUtils.hexStringToBytes("0A:1b"));
        // An odd digit count is read as if padded with a leading zero, so ABC becomes the bytes 0A
        // and BC.
        assertArrayEquals(new byte[] {0x0A, (byte) 0xBC}, ByteUtils.hexStringToBytes("ABC"));
        // Little endian: the first byte is the lowest, so {1, 2} gives 1 + 2 × 256 = 513.
        assertEquals(513L, ByteUtils.bytesToLong(new byte[] {1, 2}));
    }

    @Test
    public void throwIfErrorMapsTheNativeCodes() throws Exception {
        // Zero throws nothing; a listed code is kept with its own message, and an unlisted code
        // such as 7 becomes the generic code.
        LicenseException.throwIfError(0);
        LicenseException memory = assertThrows(LicenseException.class, () -> LicenseException.throwIfError(2147483650L));
        assertEquals(2147483650L, memory.errorCode);
        assertEquals("out of memory", memory.getMessage());
        assertEquals(2147500037L, assertThrows(LicenseException.class, () -> LicenseException.throwIfError(7)).errorCode);
    }

    @Test
    public void limitedInputStreamReadsOnlyItsWindowAndClosesWhatItReads() throws IOException {
        boolean[] closed = {false};
        ByteArrayInputStream source = new ByteArrayInputStream("0123456789".getBytes(StandardCharsets.US_ASCII)) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // A window of 5 bytes starting at offset 2 reads 23456 and then reports end of stream,
        // although the source holds more.
        LimitedInputStream window = new LimitedInputStream(source, 2, 5);
        assertEquals("23456", new String(window.readAllBytes(), StandardCharsets.US_ASCII));
        assertEquals(-1, window.read());
        window.close();
        assertTrue(closed[0]);

        // a window past the end of the stream, where skip keeps giving 0
        ByteArrayInputStream three = new ByteArrayInputStream(new byte[3]) {
            int skips;

            @Override
            public synchronized long skip(long n) {
                // Fails the test if skip is called too many times, which would mean a loop that
                // keeps skipping after skip returns 0.
                assertTrue("skipped again at the end", ++skips < 100);
                return super.skip(n);
            }
        };
        // A start offset of 5 in a 3-byte source makes the constructor throw EOFException instead
        // of spinning.
        assertThrows(EOFException.class, () -> new LimitedInputStream(three, 5, 2));
    }
}
