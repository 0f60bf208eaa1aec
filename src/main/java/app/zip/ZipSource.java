package app.zip;

import android.content.Context;

import cytavio.LicenseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * The protected content that a ZipFile reads, handed in by its caller.
 */
public interface ZipSource {
	/**
	 * A reader with random access over the whole archive.
	 */
	BlockReader openReader(Context context) throws LicenseException;

	/**
	 * The file that holds the content; its name labels error messages.
	 */
	File getFile();

	/**
	 * A new stream over the whole archive from its first byte, as licensed at the given time.
	 */
	InputStream openStream(Date at, Context context) throws LicenseException, IOException;
}
