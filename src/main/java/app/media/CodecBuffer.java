/*
 * Takes a private copy of a codec sample: the BufferInfo is rebuilt with offset 0, and the payload
 * bytes are copied into a new heap ByteBuffer, so the copy stands apart from the source's buffer.
 * A future is created at construction and completed by close, so other code can wait for the copy
 * to be released.
 */
package app.media;

import android.media.MediaCodec;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.util.Preconditions;

import com.google.common.util.concurrent.ListenableFuture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class CodecBuffer implements CodecSample {
    public final MediaCodec.BufferInfo info;
    @NonNull
    public final ByteBuffer buffer;
    @NonNull
    public final ListenableFuture future;
    @NonNull
    public final CallbackToFutureAdapter.Completer completer;
    @Override
    @NonNull
    public MediaCodec.BufferInfo getBufferInfo() {
        return info;
    }
    @Override
    public boolean isKeyFrame() {
        return (getBufferInfo().flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
    }
    public CodecBuffer(CodecSample external) {
        super();

        // copyInfo sets the offset to 0 because copyBuffer puts the payload at the start of its
        // own buffer.
        info = copyInfo(external);
        buffer = copyBuffer(external);
        AtomicReference<CallbackToFutureAdapter.Completer> ref = new AtomicReference<>();
        // getFuture runs the lambda before it returns, so ref already holds the completer when
        // checkNotNull reads it; the returned string only labels the future.
        future = CallbackToFutureAdapter.getFuture(completer0 -> {
            ref.set(completer0); return "Data closed";
        });
        completer = Preconditions.checkNotNull(ref.get());      
    }

    public final ByteBuffer copyBuffer(CodecSample external) {
        ByteBuffer src = external.getBuffer();
        MediaCodec.BufferInfo info = external.getBufferInfo();

        ((Buffer) src).position(info.offset);
        ((Buffer) src).limit(info.offset + info.size);

        ByteBuffer dest = ByteBuffer.allocate(info.size);
        dest.order(src.order());
        dest.put(src);
        ((Buffer) dest).flip();
        return dest;
    }

    @Override
    public void close() {
        completer.set(null);
    }

    public final MediaCodec.BufferInfo copyInfo(CodecSample external) {
        MediaCodec.BufferInfo externalInfo = external.getBufferInfo();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, externalInfo.size, externalInfo.presentationTimeUs,
                externalInfo.flags);
        return info;
    }
    @Override
    @NonNull
    public ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    public long getPresentationTimeUs() {
        return getBufferInfo().presentationTimeUs;
    }

    @Override
    public long size() {
        return getBufferInfo().size;
    }
}
