package app.zip;

import android.content.Context;

import cytavio.LicenseException;
import cytavio.LimitedInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Reads a ZIP archive from a ZipSource. Access to the shared reader is serialized by locking on
 * it, and entry data is read through a separate stream opened per call.
 */
public class ZipFile {
	/**
	 * ZipSource.openReader(Context)로부터 제공받은 리더
	 */
	public final BlockReader reader;

	/**
	 * Maps entry name to ZipEntry2. It is null until the central directory is read, and null again
	 * after close.
	 */
	public HashMap entries;
	/**
	 * 원본 파일명, 디버깅용 메시지에 사용한다
	 */
	public final String sourceName;
	/**
	 * Entry names in central-directory order, filled alongside entries.
	 */
	public ArrayList names = null;
	public boolean closed = false;

	public ZipSource source = null;
	/**
	 * 파일명에 사용할 문자셋 : 기본값은 한국어
	 */
	public String charset = "euc-kr";

	/**
	 * Buffer for the fixed 30-byte local file header. It is shared, so use it only while holding
	 * the reader lock.
	 */
	public byte header[] = new byte[30];

	public ZipFile(ZipSource source, Context context) throws LicenseException {
		super();

		if(source == null) throw new NullPointerException("cytavio content is null");
		this.source = source;
		this.reader = source.openReader(context);
		sourceName = source.getFile().getName();
	}
	/**
	 * Returns the absolute file offset where the entry's data starts. The local header is checked
	 * against the central entry first.
	 */
	public final long getDataOffset(ZipEntry2 entry)
			throws LicenseException, ZipException, UnsupportedEncodingException {
		//
		// Find start of entry data.
		//
		synchronized (reader) {
			int entryOffset = entry.localHeaderOffset;
			int nameLen;
			reader.seek(entryOffset);
			reader.read(header);

			if (getIntAt(header, 0) != LOCSIG) {
				throw new ZipException("Wrong Local header signature: "+sourceName);
			}
			if (entry.getMethod() != getShortAt(header, 8)) {
				throw new ZipException("Compression method mismatch: "+sourceName);
			}
			// The name length is compared in encoded bytes, so charset must match the one used to
			// decode names in the central directory.
			if (entry.getName().getBytes(charset).length != getShortAt(header, 26)) {
				throw new ZipException("file name length mismatch: "+sourceName);
			}
			// name length plus extra field length
			nameLen = entry.getName().getBytes(charset).length + getShortAt(header, 28);
			// Example: header at 1000, 8-byte name, no extra gives data at 1000 + 30 + 8 = 1038.
			return entryOffset + 30 + nameLen ;
		}
	}
	/**
	 * Closes the ZIP file and its reader.
	 */
	public void close() throws LicenseException {
		// Locks the reader so close cannot run while another thread is seeking or reading.
		synchronized (reader) {
			closed = true;
			entries = null;
			reader.close();
		}
	}

	/**
	 * Returns the entries of this ZIP file keyed by name, reading the
	 * central directory on first use.
	 */
	public HashMap getEntries() throws LicenseException, ZipException, UnsupportedEncodingException {
		synchronized (reader) {
			if (closed) {
				throw new IllegalStateException("ZipFile has closed: "+sourceName);
			}
			// The directory is parsed lazily, once, under the reader lock. readCentralDirectory
			// itself does not lock.
			if (entries == null) {
				readCentralDirectory();
			}

			return entries;
		}
	}

	/**
	 * Returns an input stream for reading the contents of the specified
	 * zip file entry.
	 */
	public InputStream open(ZipEntry2 entry, Context context) throws LicenseException, IOException {
		return openAt(entry, new Date(), context);
	}
	/**
	 * Returns an input stream for reading the contents of the specified
	 * zip file entry.
	 */
	public InputStream openAt(ZipEntry2 entry, Date at, Context context) throws LicenseException, IOException {
		HashMap entries = getEntries();
		String name = entry.getName();
		ZipEntry2 entry2 = (ZipEntry2)entries.get(name);
		if(entry2 == null) {
			throw new NoSuchElementException(name);
		}

		//
		// Make sure there is data. At this point what we have is a valid
		// ZipEntry describing the entry. To get at the data we have to
		// get into the actual zip file itself and find the start of the
		// data.
		//
		long offset = getDataOffset(entry2);

		int method = entry2.getMethod();
		switch (method) {
		case ZipEntry2.DEFLATE:
			//
			// Create a reader to decompress and return it
			//
			InputStream in = source.openStream(at, context);
			in = new BufferedInputStream(new LimitedInputStream(in, offset, entry2.getCompressedSize() + 4));
			// With nowrap set, the inflater expects raw deflate data with no zlib header, which is
			// how ZIP stores it.
			Inflater inf = new Inflater(true);
			return new InflaterInputStream(in, inf);
		case ZipEntry2.STORED:
			in = source.openStream(at, context);
			// stored data is exactly as long as its compressed size
			in = new BufferedInputStream(new LimitedInputStream(in, offset, entry2.getCompressedSize()));
			return in;
		default:
			throw new ZipException("Unknown compression method " + method);
		}
	}
	/**
	 * Fills entries and names from the central directory. Call this only while holding the reader
	 * lock, as getEntries does.
	 */
	public final void readCentralDirectory() throws LicenseException, ZipException, UnsupportedEncodingException {
		//
		// Buffer for the end of central directory record and for each
		// central directory entry header
		//
		byte ebs[] = new byte[46];
		//
		// Scan backwards from the end for the end of central directory
		// signature
		//
		for (long offset = reader.getSize() - END_DIR_SIZE; offset >= 0L; offset--) {
			reader.seek(offset);
			// readIntFrom overwrites the first bytes of ebs. That is harmless here, because ebs is
			// refilled for each entry.
			if (readIntFrom(reader, ebs) == ENDSIG) {
				//
				// Found the end directory. Read center directory
				// information.
				//
				// The expected data is:
				// u2 Number of the disk on which this end of central
				// directory record resides
				// u2 Number of the disk on which central directory starts
				// u2 Number of records in the central directory on the
				// disk
				// u2 Total number of records in the central directory
				// u4 Size of the central directory in bytes
				// u4 Offset of start of central directory, relative to
				// started disk
				// u2 Comment length
				// u*[X] Comment

				reader.skip(6);
				int count = readShortFrom(reader, ebs);
				reader.skip(4);
				int offsetOfCD = readIntFrom(reader, ebs);
				// Rejects a directory offset outside the bytes before the end record. It also
				// rejects a count whose minimum 46 bytes per entry cannot fit there. The count is
				// widened to long so it cannot overflow.
				if (offsetOfCD < 0 || offsetOfCD > offset
						|| (long) count * ebs.length > offset - offsetOfCD) {
					throw new ZipException("Invalid central directory: "+sourceName);
				}
				// The initial capacity of 1.5 × count keeps the map under its default load factor,
				// so it does not rehash while filling.
				entries = new HashMap((count / 2) + count);
				names = new ArrayList();
				//
				// Position the reader to the beginning of the center directory
				// header
				//
				reader.seek(offsetOfCD);
				//
				// Get the name buffer which is reused for each entry
				//
				//
				// Read each entry in the central directory
				//
				byte any[] = new byte[16];
				for (int i = 0; i < count; i++) {
					reader.read(ebs);
					//
					// Get Central Directory Record information
					//
					if (getIntAt(ebs, 0) != CENSIG) {
						throw new ZipException("Wrong Central Directory signature: "+sourceName);
					}
					//
					// The expected data is:
					// u2 version made by
					// u2 version needed to extract
					// u2 general purpose bit flag
					// u2 compression method
					// u2 last mod file time
					// u2 last mod file date
					// u4 crc-32
					// u4 compressed size
					// u4 uncompressed size
					// u2 file name length
					// u2 extra field length
					// u2 file comment length
					// u2 disk number start
					// u2 internal file attributes
					// u4 external file attributes
					// u4 offset of local header
					// u*[X] File name
					// x*[Y] The extra field
					// u*[Z] The comment
					//
					int method = getShortAt(ebs, 10);
					int time = getIntAt(ebs, 12); // last mod time and date
					int crc = getIntAt(ebs, 16);
					int csize = getIntAt(ebs, 20);
					int size = getIntAt(ebs, 24);

					int nameLen = getShortAt(ebs, 28);
					int elen = getShortAt(ebs, 30);
					int commentLen = getShortAt(ebs, 32);
					int locOffset = getIntAt(ebs, 42);
					// The whole 30-byte local header must lie inside the file, so getDataOffset
					// can read it later.
					if (locOffset < 0 || (long) locOffset + header.length > reader.getSize()) {
						throw new ZipException("Invalid local header offset: "+sourceName);
					}
					//
					// Make sure that the header name buffer is
					// adequate to hold the largest possible headers.
					//
					int anyLen = Math.max(nameLen, commentLen);
					if (any.length < anyLen) {
						any = new byte[anyLen];
					}
					//
					// Get the name for this entry
					//
					reader.read(any, 0, nameLen);
					String name = new String(any, 0, nameLen, charset);
					ZipEntry2 entry = new ZipEntry2(name);
					entry.setMethod(method);
					entry.setSize(((size)&0xFFFFFFFFL));
					entry.setCrc(((crc)&0xFFFFFFFFL));
					entry.setCompressedSize(((csize)&0xFFFFFFFFL));
					entry.setDosTime(time);
					if(elen > 0) {
						byte extra[] = new byte[elen];
						reader.read(extra);
						entry.setExtra(extra);
					}
					//
					// Get the comment for this entry; position of reader to
					// beginning of
					// next CEN entry
					//
					if(commentLen > 0) {
						reader.read(any, 0, commentLen);
						entry.setComment(new String(any, 0, commentLen));
					}
					entry.localHeaderOffset = locOffset;
					entries.put(name, entry);
					names.add(name);
				}
				return;
			}
		}

		throw new ZipException("central directory not found, probably not a zip file: "+sourceName);
	}
	/**
	 * Ensures that the system resources held by this ZipFile object
	 * are released when there are no more references to it.
	 */
	@Override
	public void finalize() throws LicenseException {
		if(!closed && reader != null) {
			close();
		}
	}

	// little-endian only
	public final int readIntFrom(BlockReader in, byte[] buffer) throws LicenseException {
		in.read(buffer, 0, 4);
		return ((int)buffer[0] & 0xff)
				|	(((int)buffer[1] & 0xff) << 8)
				|	(((int)buffer[2] & 0xff) << (16))
				|	(((int)buffer[3] & 0xff) << (16 + 8));
	}
	public final int getIntAt(byte buffer[], int offset) {
		return ((int)buffer[offset] & 0xff)
				|	(((int)buffer[offset + 1] & 0xff) << 8)
				|	(((int)buffer[offset + 2] & 0xff) << (16))
				|	(((int)buffer[offset + 3] & 0xff) << (16 + 8));
	}
	public final int readShortFrom(BlockReader in, byte[] buffer) throws LicenseException {
		in.read(buffer, 0, 2);
		return ((int)buffer[0] & 0xFF)
				|	(((int)buffer[1] & 0xFF) << 8);
	}
	public final int getShortAt(byte buffer[], int offset) {
		return ((int)buffer[offset] & 0xFF)
				|	(((int)buffer[offset + 1] & 0xFF) << 8);
	}
	private final static int ENDHDR = 22;
	private final static int END_DIR_SIZE = ENDHDR;
	/**
	 * The signature "PK\3\4" in little-endian order, as read by getIntAt. CENSIG and ENDSIG follow
	 * the same pattern.
	 */
	private final static int LOCSIG = 'P' | ('K' << 8) | (3 << 16) | (4 << 24);
	private final static int CENSIG = 'P' | ('K' << 8) | (1 << 16) | (2 << 24);
	private final static int ENDSIG = 'P' | ('K' << 8) | (5 << 16) | (6 << 24);
}
