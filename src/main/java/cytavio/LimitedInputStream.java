package cytavio;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {
    public long limit;
    public long position;

    /**
     * Skips off bytes of in, then exposes at most len bytes.
     */
    public LimitedInputStream(InputStream in, long off, long len) throws IOException {
        super(in);
        long leng = off;

        // skip may skip fewer bytes than asked, so it repeats until off bytes are gone. When it
        // skips nothing, one byte is read instead; a stream shorter than off throws EOFException.
        while(leng != 0L) {
            long skipped = in.skip(leng);
            if(skipped <= 0L && in.read() == -1) {
                throw new EOFException();
            }
            leng -= skipped > 0L ? skipped : 1L;
        }

        this.limit = len;
        this.position = 0L;
    }

    public int read() throws IOException {
        if(this.position < this.limit) {
            ++this.position;
            return super.read();
        } else {
            return -1;
        }
    }

    public int read(byte[] buf) throws IOException {
        return this.read(buf, 0, buf.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int tmp = len;
        // Clamps to the bytes left; the cast fits an int because the result is below len.
        if(len > this.limit - this.position) {
            tmp = (int)(this.limit - this.position);
        }

        if(tmp <= 0) {
            return -1;
        } else {
            int readlen = super.read(b, off, tmp);
            // -1 at the end of the underlying stream moves nothing.
            if(readlen > 0) {
                this.position += readlen;
            }
            return readlen;
        }
    }

    public int available() throws IOException {
        // The cast fits an int because the minimum is at most super.available().
        return (int)Math.min(this.limit - this.position, super.available());
    }

    public void close() throws IOException {
        // Drain the remaining bytes, then close the underlying stream.
        while(this.position < this.limit) {
            if(this.read() == -1) {
                break;
            }
        }
        super.close();
    }
}
