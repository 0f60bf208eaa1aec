package app.zip;

import java.util.Calendar;
import java.util.Date;

/**
 * One central directory record. flags records which optional fields have been set.
 */
public class ZipEntry2 implements Cloneable {
	public final static int STORED = 0;

	public final static int DEFLATE = 8;

	public String name;

	/**
	 * Packed MS-DOS date and time, as stored in the ZIP header.
	 */
	public int dosTime;
	/**
	 * Shared by every entry and guarded by locking on it, because Calendar is not thread-safe.
	 */
	public static Calendar calendar;

	public int localHeaderOffset;
	public int crc;

	public int compressedSize;

	public int size;

	public short flags = 0;

	public static int FLAG_CRC = 1;
	public static int FLAG_COMPRESSED_SIZE = 2;
	public static int FLAG_SIZE = 4;
	public static int FLAG_TIME = 8;

	/**
	 * -1 means no method has been set. setMethod accepts only STORED or DEFLATE.
	 */
	public short method = -1;

	public byte[] extra = null;

	public String comment = null;

	public synchronized static Calendar getCalendar() {
		if(calendar == null) {
			calendar = Calendar.getInstance();
		}
		return calendar;
	}

	/**
	 * Creates a zip file entry with the specified name.
	 * @param name the name of the zip file entry
	 *
	 * @throws IllegalArgumentException if the length of the specified
	 *         name is greater than 0xFFFF
	 */
	public ZipEntry2(String name) {
		super();
		// The limit counts characters, not encoded bytes.
		int len = name.length();
		if (len > 0xffff) {
			throw new IllegalArgumentException("name length is " + len);
		}
		this.name = name;
	}
	/**
	 * Returns the compressed size of the entry, or -1 if not known.
	 * @return the compressed size of the entry
	 */
	public long getCompressedSize() {
		// The int field holds an unsigned 32-bit value. Masking widens values like 0xFFFFFFFF to
		// 4294967295 instead of -1.
		return (flags & FLAG_COMPRESSED_SIZE) != 0 ? compressedSize & 0xffffffffL : -1;
	}
	/**
	 * Returns the compression method of the entry.
	 * @return the compression method of the entry
	 */
	public int getMethod() {
		return method;
	}
	/**
	 * Returns a copy of this entry.
	 * @return a copy of this entry
	 */
	public Object clone() {
		try {
			// The byte array extra is copied so clones do not share it. Strings are immutable and
			// stay shared.
			ZipEntry2 entry = (ZipEntry2)super.clone();
			if(extra != null) {
				entry.extra = extra.clone();
			}

			return entry;
		} catch (CloneNotSupportedException e) {
			// This should never happen, since we are Cloneable
			throw new InternalError();
		}
	}
	/**
	 * Returns true if this is a directory entry. A directory entry is
	 * defined to be one whose name ends with a '/'.
	 * @return true if this is a directory entry
	 */
	public boolean isDirectory() {
		int len = name.length();
		return len > 0 && name.charAt(len - 1) == '/';
	}
	/**
	 * Sets the optional comment string for the entry.
	 *
	 * @param comment the comment string
	 * @exception IllegalArgumentException if the length of the specified
	 *		  zip file comment is greater than 0xFFFF
	 */
	public void setComment(String comment) {
		if(comment != null && comment.length() > 0xFFFF) {
			throw new IllegalArgumentException();
		}
		this.comment = comment;
	}
	/**
	 * Sets the size of the compressed entry data.
	 *
	 * @param csize the compressed size to set to the entry
	 * @exception IllegalArgumentException if the specified compressed size
	 *		  is invalid
	 * @see #getCompressedSize()
	 */
	public void setCompressedSize(long csize) {
		if(csize < 0 || (csize & 0xffffffff00000000L) != 0) {
			throw new IllegalArgumentException();
		}
		compressedSize = (int)csize;
		flags |= FLAG_COMPRESSED_SIZE;
	}
	/**
	 * Sets the size of the uncompressed data.
	 * @exception IllegalArgumentException if the specified size is less
	 *		  than 0 or greater than 0xFFFFFFFF
	 */
	public void setSize(long size) {
		if(size < 0 || (size & 0xffffffff00000000L) != 0) {
			throw new IllegalArgumentException();
		}
		this.size = (int)size;
		flags |= FLAG_SIZE;
	}
	/**
	 * Returns the name of the entry.
	 * @return the name of the entry
	 */
	public String getName() {
		return name;
	}
	public final void setDosTime(int dosTime) {
		this.dosTime = dosTime;
		flags |= FLAG_TIME;
	}
	public int hashCode() {
		return name.hashCode();
	}
	/**
	 * Sets the optional extra field data for the entry.
	 *
	 * @param extra the extra field data bytes
	 * @exception IllegalArgumentException if the length of the specified
	 *		  extra field data is greater than 0xFFFF bytes
	 */
	public void setExtra(byte[] extra) {
		if(extra == null) {
			this.extra = null;
			return;
		}

		if(extra.length > 0xFFFF) {
			throw new IllegalArgumentException();
		}

		// The array is kept even if parsing below stops partway.
		this.extra = extra;

		// The loop walks (id, length, data) records. A record cut short raises
		// ArrayIndexOutOfBoundsException, which ends parsing.
		try {
			int off = 0;
			while (off < extra.length) {
				// extra field header ID
				int ref = ((extra[off] & 0xFF)
						| ((extra[off + 1] & 0xFF) << 8));
				off += 2;
				// extra field size
				int len = ((extra[off] & 0xFF)
						| ((extra[off + 1] & 0xFF) << 8));
				off += 2;

				switch (ref) {
				// This is the extended timestamp record. Its first byte holds flags, and bit 0
				// means a 4-byte Unix modification time follows.
				case EXTID_EXTT:
					int flags = extra[off];

					if((flags & EXTT_FLAG_LMT) != 0) {
						setTime(((extra[off + 1] & 0xFF)
								| ((extra[off + 2] & 0xFF) << 8)
								| ((extra[off + 3] & 0xFF) << 16)
								| ((extra[off + 4] & 0xFF) << 24)));
					}
					break;
				} // ...case	

				off += len;
			} // ...while	
		} catch(ArrayIndexOutOfBoundsException e) {
			// a truncated extra field is ignored
			return;
		}
	}
	/**
	 * Sets the compression method for the entry.
	 *
	 * @param method the compression method, either STORED or DEFLATE
	 * @exception IllegalArgumentException if the specified compression
	 *		  method is invalid
	 * @see #getMethod()
	 */
	public void setMethod(int method) {
		if(method != STORED && method != DEFLATE) {
			throw new IllegalArgumentException();
		}
		this.method = (short)method;
	}
	/**
	 * Sets the CRC of the uncompressed data.
	 * @exception IllegalArgumentException if the specified CRC is
	 *		  less than 0 or greater than 0xFFFFFFFF
	 */
	public void setCrc(long crc) {
		if(crc < 0 || (crc & 0xffffffff00000000L) != 0) {
			throw new IllegalArgumentException();
		}

		this.crc = (int)crc;
		flags |= FLAG_CRC;
	}
	/**
	 * Sets the modification time of the entry. 
	 */
	public void setTime(long time) {
		Calendar calendar = getCalendar();
		synchronized (calendar) {
			// The time is in Unix seconds, so it is scaled to milliseconds for Date.
			calendar.setTime(new Date(time * 1000));
			int year = calendar.get(Calendar.YEAR)-1980;
			int month = calendar.get(Calendar.MONTH)+1;
			int day = calendar.get(Calendar.DATE);
			// The DOS layout is year-1980 (7 bits), month, day, hour, minute, and seconds/2.
			// Example: 13:45:30 gives (13<<11)|(45<<5)|15.
			dosTime =
					((year & 0x7F) << 25)
					| ((month << 21))
					| (day << 16)
					| (calendar.get(Calendar.HOUR_OF_DAY) << 11)
					| (calendar.get(Calendar.MINUTE) << 5)
					| ((calendar.get(Calendar.SECOND) >> 1) << 0);
			flags |= FLAG_TIME;
		}
	}
	/**
	 * Returns a string representation of the ZIP entry.
	 */
	public String toString() {
		return name;
	}

	public static final int EXTID_EXTT = 0x5455;

	public static final int EXTT_FLAG_LMT = 0x1;
}
