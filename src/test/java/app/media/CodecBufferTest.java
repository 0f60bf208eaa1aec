/*
 * Checks that a CodecBuffer copied from a CodecSample holds only the sample's bytes with its
 * offset rebased to zero. It must also carry over size, time and key-frame flag, and complete its
 * future only when closed.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecBufferTest {
    @Test
    public void copyHoldsTheSampleFromItsOffsetAndCloseCompletesTheFuture() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Offset 2 and size 5 mark HELLO inside xxHELLOyy, so the copy must read exactly those
        // five bytes and start at offset 0.
        info.set(2, 5, 1000L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        ByteBuffer data = ByteBuffer.wrap("xxHELLOyy".getBytes(StandardCharsets.US_ASCII));
        CodecSample sample = new CodecSample() {
            public MediaCodec.BufferInfo getBufferInfo() { return info; }
            public boolean isKeyFrame() { return true; }
            public long getPresentationTimeUs() { return info.presentationTimeUs; }
            public long size() { return info.size; }
            public ByteBuffer getBuffer() { return data; }
            public void close() { }
        };

        CodecBuffer copy = new CodecBuffer(sample);
        byte[] bytes = new byte[copy.getBuffer().remaining()];
        copy.getBuffer().get(bytes);
        assertEquals("HELLO", new String(bytes, StandardCharsets.US_ASCII));
        assertEquals(0, copy.getBufferInfo().offset);
        assertEquals(5, copy.size());
        assertEquals(1000L, copy.getPresentationTimeUs());
        assertTrue(copy.isKeyFrame());

        // The future stays pending while the copy is open.
        assertFalse(copy.future.isDone());
        copy.close();
        assertTrue(copy.future.isDone());
    }
}
