package app.zip;

import cytavio.LicenseException;

/**
 * Random access to the bytes of an archive, as a ZipSource opens it.
 */
public interface BlockReader {
	void seek(long position) throws LicenseException;

	int read(byte[] buffer) throws LicenseException;

	int read(byte[] buffer, int offset, int length) throws LicenseException;

	long skip(long count) throws LicenseException;

	long getSize() throws LicenseException;

	void close() throws LicenseException;
}
