/*
 * Decodes binary packet fields from a byte buffer that is either given directly or filled with a
 * fixed number of bytes read from a stream. Multi-byte integers go through bytesToLong in the byte
 * order set by setBigEndian, and strings are UTF-8 bytes behind a one-byte or two-byte length.
 * setLimit opens an optional limit, and skipToLimit closes it. While the limit is open, every read
 * returns 0 or null once the bytes consumed since the mark reach it, and skipToLimit then jumps
 * past whatever of that section was left unread.
 */
package com.b.a.io;

import com.b.a.log.Logger;
import com.app.core.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PacketReader extends ByteArrayInputStream {

	private boolean bigEndian = true;
	private boolean limited = false;
	private int limit = 0;

	public final void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	public PacketReader(byte[] data) {
		super(data);
	}

	/**
	 * Reads until length bytes arrive or the stream ends. The buffer is always length bytes, so a
	 * short stream leaves a zero-filled tail, and an exception leaves the reader on its empty
	 * buffer.
	 */
	public PacketReader(InputStream stream, int length) {
		super(new byte[0]);
		if (stream != null && length > 0) {
			try {
				byte[] data = new byte[length];

				int read;
				for (int offset = 0; offset < length && (read = stream.read(data, offset, length - offset)) != -1; offset += read) {
					;
				}

				this.buf = data;
				this.count = this.buf.length;
				this.pos = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final long readLong() {
		if (!this.withinLimit()) {
			return 0L;
		}
		// Near the end of the buffer, read copies only the bytes that are left and the rest of the
		// array stays zero, so the value is built from those zeros.
		byte[] bytes = new byte[8];
		this.read(bytes, 0, bytes.length);
		return bytesToLong(bytes, this.bigEndian);
	}

	public final int readInt() {
		if (!this.withinLimit()) {
			return 0;
		}
		byte[] bytes = new byte[4];
		this.read(bytes, 0, bytes.length);
		// Only the low 32 bits of the assembled value are kept, so the top byte read decides the
		// sign.
		return (int) bytesToLong(bytes, this.bigEndian);
	}

	public final short readShort() {
		if (!this.withinLimit()) {
			return 0;
		}
		byte[] bytes = new byte[2];
		this.read(bytes, 0, bytes.length);
		return (short) bytesToLong(bytes, this.bigEndian);
	}

	public final byte readByte() {
		return !this.withinLimit() ? 0 : (byte) this.read();
	}

	public final String readUTF() {
		// The length prefix is a signed short, so a prefix of 0x8000 or more reads as negative and
		// gives an empty string without consuming the body.
		return !this.withinLimit() ? null : this
				.readUtfData(this.readShort());
	}

	public final String readByteString() {
		// read() gives 0 to 255, or -1 at the end of the buffer, which readUtfData turns into an
		// empty string.
		return !this.withinLimit() ? null : this
				.readUtfData((short) this.read());
	}

	private String readUtfData(short length) {
		if (!this.withinLimit()) {
			return null;
		} else if (length <= 0) {
			return "";
		} else {
			byte[] bytes = new byte[length];
			String text = null;

			try {
				this.read(bytes, 0, bytes.length);
				// If cleaning fails, the raw decoded text is returned.
				text = new String(bytes, "UTF-8");
				text = StringUtils.removeControlChars(text, "\n");

				if (text != null) {
					text = text.trim();
				}
			} catch (Exception e) {
				Logger.logError("readUTFData err");
				e.printStackTrace();
			}

			return text;
		}
	}

	/**
	 * The cast wraps lengths above 32767 to negative values, which give an empty string.
	 */
	public final String readFixedString(int length) {
		return this.readUtfData((short) length);
	}

	public static String bytesToString(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				return (new String(data, "UTF-8")).trim();
			} catch (Exception e) {
				return (new String(data)).trim();
			}
		} else {
			return null;
		}
	}

	/**
	 * For {0x01, 0x02} big-endian, i=0 takes data[1]=0x02 and i=1 takes data[0]=0x01 shifted by 8,
	 * giving 258.
	 */
	private static long bytesToLong(byte[] data, boolean bigEndian) {
		if (data == null) {
			return 0L;
		} else {
			long value = 0L;

			for (int i = 0; i < data.length; ++i) {
				value |= (long) (data[bigEndian ? data.length - 1 - i : i] & 255) << (i << 3);
			}

			return value;
		}
	}

	public final byte[] readRemaining() {
		if (!this.withinLimit()) {
			return null;
		} else {
			byte[] data = new byte[this.available()];

			try {
				this.read(data);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return data;
		}
	}

	/**
	 * This only checks that at least one byte of the section remains, so a multi-byte read that
	 * starts inside the limit still reads all its bytes.
	 */
	private boolean withinLimit() {
		if (!this.limited) {
			return true;
		} else {
			int remaining = this.limit - this.consumedSinceMark();
			if (remaining > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	public final int setLimit(int limit) {
		this.limited = true;
		this.limit = limit;
		// This also moves the mark that reset() returns to.
		this.mark = this.pos;
		return this.pos;
	}

	public final long skipToLimit() {
		// The remaining count is taken before the state is cleared. If reads already went past the
		// limit it is negative, and ByteArrayInputStream.skip then skips nothing.
		int remaining = this.limit - this.consumedSinceMark();
		if (this.limited) {
			this.limit = 0;
			this.limited = false;
			this.mark = 0;
			return this.skip(remaining);
		} else {
			return 0L;
		}
	}

	public final int consumedSinceMark() {
		return this.pos - this.mark;
	}
}
