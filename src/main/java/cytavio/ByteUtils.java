/*
 * Static byte helpers: little-endian bytes to long, lenient hex text to bytes (using hexCharToByte
 * for each digit), hex digit values, and closing a stream without throwing.
 */
package cytavio;

import java.io.IOException;
import java.io.InputStream;

public abstract class ByteUtils {
    /**
     * Uppercase hex digits indexed by nibble value 0 to 15.
     */
    public static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    // Little-endian: the first byte is the lowest one.
    public static long bytesToLong(byte[] bytes) {
        long result = 0L;

        for(int i = 0; i < bytes.length; ++i) {
            // Masking to 0..255 keeps negative bytes from sign-extending; e.g. {0x01, 0x02} gives
            // 1 + (2 << 8) = 513.
            result += ((long)(bytes[i] & 255)) << i * 8;
        }

        return result;
    }

    public static byte[] hexStringToBytes(String hexString) {
        StringBuffer hexBuf = new StringBuffer();

        // Characters that are not hex digits, such as spaces or colons, are dropped, so "0A:1b"
        // parses like "0A1B"; empty input gives an empty array.
        for(int i = 0; i < hexString.length(); ++i) {
            char ch = hexString.charAt(i);
            if(('0' <= ch && ch <= '9') || ('A' <= ch && ch <= 'F') || ('a' <= ch && ch <= 'f')) {
                hexBuf.append(ch);
            }
        }

        int len = hexBuf.length() % 2;
        byte[] byteBuf = new byte[hexBuf.length() / 2 + len];
        int index;
        int high;
        int low;
        // Example: "ABC" gives two bytes, 0x0A from the lone 'A' and 0xBC from the pair "BC".
        if(len == 1) {
            // An odd digit count puts the lone leading digit into its own byte.
            byteBuf[0] = hexCharToByte(hexBuf.charAt(0));

            for(index = 0; index < hexBuf.length() / 2; ++index) {
                high = hexCharToByte(hexBuf.charAt(index * 2 + 1)) << 4;
                low = hexCharToByte(hexBuf.charAt(index * 2 + 2));
                byteBuf[index + 1] = (byte)(high | low);
            }
        } else {
            for(index = 0; index < hexBuf.length() / 2; ++index) {
                high = hexCharToByte(hexBuf.charAt(index * 2)) << 4;
                low = hexCharToByte(hexBuf.charAt(index * 2 + 1));
                byteBuf[index] = (byte)(high | low);
            }
        }

        return byteBuf;
    }

    public static byte hexCharToByte(char hexChar) {
        byte result = 0;
        if('0' <= hexChar && hexChar <= '9') {
            result = (byte)(hexChar - 48);
        } else if('A' <= hexChar && hexChar <= 'F') {
            // Subtracting 55 maps 'A' (65) to 10, and 87 maps 'a' (97) to 10; any other character
            // yields 0.
            result = (byte)(hexChar - 55);
        } else if('a' <= hexChar && hexChar <= 'f') {
            result = (byte)(hexChar - 87);
        }

        return result;
    }

    public static void closeQuietly(InputStream input){
        // A null stream is ignored and a close failure is printed, never thrown.
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
