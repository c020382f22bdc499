/*
 * Encodes packet fields into a growing byte array in the layout PacketReader decodes. fillBytes
 * places integers in the chosen byte order. Strings are written as UTF-8, either bare or after a
 * two-byte or one-byte length.
 */
package com.b.a.io;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class PacketWriter extends ByteArrayOutputStream {
	
	private boolean bigEndian = true;
	
	public PacketWriter() {
		
	}
	
	
	public PacketWriter(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	public final void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	public final void writeLong(long value) {
		byte[] bytes = new byte[8];
		fillBytes(value, bytes, this.bigEndian);

		if (bytes != null) {
			this.write(bytes, 0, bytes.length);
		}
	}

	public final void writeInt(int value) {
		this.writeIntEndian(value, this.bigEndian);
	}

	public final void writeShort(int value) {
		byte[] bytes = new byte[2];
		fillBytes(value, bytes, this.bigEndian);

		if (bytes != null) {
			this.write(bytes, 0, bytes.length);
		}
	}

	/**
	 * The byte order is taken per call, and the bigEndian field is left unchanged.
	 */
	public final void writeIntEndian(int value, boolean bigEndian) {
		byte[] bytes = new byte[4];
		fillBytes(value, bytes, bigEndian);
		if (bytes == null) {
			return;
		}

		this.write(bytes, 0, bytes.length);
	}

	/**
	 * No length is written, so the reader must already know the byte count, as readFixedString
	 * does.
	 */
	public final void writeStringRaw(String text) {
		if (text == null) {
			return;
		}

		byte[] bytes;
		if ((bytes = toUtf8Bytes(text)) == null) {
			return;
		}

		this.write(bytes, 0, bytes.length);
	}

	/**
	 * A null string writes nothing, not even a length prefix.
	 */
	public final void writeString(String text) {
		if (text == null) {
			return;
		}

		byte[] bytes;
		if ((bytes = toUtf8Bytes(text)) == null) {
			return;
		}

		int length = bytes.length;
		this.writeShort(length);
		this.write(bytes, 0, length);
	}

	/**
	 * write(int) keeps only the low 8 bits of the length, so a 300-byte string gets a prefix of
	 * 44.
	 */
	public final void writeByteString(String text) {
		if (text == null) {
			return;
		}

		byte[] bytes;
		if ((bytes = toUtf8Bytes(text)) == null) {
			return;
		}

		int length = bytes.length;
		this.write(length);
		this.write(bytes, 0, length);
	}

	/**
	 * Byte i of value, counted from the least significant, goes to index i, or to the mirrored
	 * index when big-endian. writeShort(258) gives {0x01, 0x02}, and bytes of value beyond the
	 * array length are dropped.
	 */
	private static void fillBytes(long value, byte[] bytes, boolean bigEndian) {
		if (bytes == null) {
			return;
		}

		for (int i = 0; i < bytes.length; ++i) {
			if (i == bytes.length - 1) {
				bytes[bigEndian ? bytes.length - 1 - i
						: i] = (byte) (value >> (i << 3) & 255L);
			}

			bytes[bigEndian ? bytes.length - 1 - i
					: i] = (byte) (value >>> (i << 3) & 255L);
		}

	}
	
	  public final void writeByte(int value) {
		    this.write(value);
		  }

	public static final byte[] toUtf8Bytes(String text) {
		if (text == null) {
			return null;
		} else {
			try {
				return text.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return text.getBytes();
			}
		}
	}
}
