package app.media;

import android.media.MediaCodec;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * A single encoded sample and its MediaCodec metadata. It is AutoCloseable, and close throws no
 * checked exception, so try-with-resources needs no catch.
 */
public interface CodecSample extends AutoCloseable {
	/**
	 * Returns the {@link MediaCodec.BufferInfo} object associated with the data.
	 *
	 * @return the {@link MediaCodec.BufferInfo} object associated with this data.
	 */
	@NonNull
	MediaCodec.BufferInfo getBufferInfo();

	/**
	 * Returns whether this data represents a key frame.
	 *
	 * @return whether this data is a key frame.
	 */
	boolean isKeyFrame();

	/**
	 * Returns data presentation time (μs), as specified in the corresponding
	 * {@link MediaCodec.BufferInfo}.
	 *
	 * @return data presentation time (μs).
	 */
	long getPresentationTimeUs();

	/**
	 * Returns data size (bytes), as specified in the corresponding
	 * {@link MediaCodec.BufferInfo#size}.
	 *
	 * @return data size (bytes).
	 */
	long size();

	/**
	 * Returns the data {@link ByteBuffer}.
	 *
	 * @return the {@link ByteBuffer} holding the data.
	 */
	@NonNull
	ByteBuffer getBuffer();

	/**
	 * Closes the data.
	 */
	@Override
	void close();
}
