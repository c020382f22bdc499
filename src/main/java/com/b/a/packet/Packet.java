/*
 * Models a packet made of a 12-byte header and an optional body, and serializes it once into a
 * cached byte array. The body comes from a writer, a byte array or a reader. The header holds the
 * total length and two shorts, written little-endian, and the constructor taking raw bytes parses
 * them back. release clears the fields and closes any stream, setting first and second to -1 as a
 * null header does.
 */
package com.b.a.packet;

import com.b.a.io.PacketReader;
import com.b.a.io.PacketWriter;

import java.io.IOException;

public final class Packet {
	/**
	 * Byte offsets inside the 12-byte header; toBytes leaves byte 2 and bytes 4 to 7 at zero.
	 */
	private static byte LENGTH_OFFSET = 0, RESERVED_OFFSET = 2,
			TYPE_OFFSET = 3, FIRST_OFFSET = 8, SECOND_OFFSET = 10;
	private short totalLength, first, second;
	private byte[] cachedBytes;
	private PacketReader byteStream;
	private PacketWriter writer;
	private byte[] payload;

	public Packet() {
	}

	/**
	 * Only the header is read from bytes; the body stays in reader and is copied out when toBytes
	 * runs.
	 */
	public Packet(byte[] bytes, PacketReader reader) {
		if (bytes == null) {
			this.first = this.second = (short) -1;
			return;
		}
		this.totalLength = readShort(bytes, LENGTH_OFFSET);

		this.first = readShort(bytes, FIRST_OFFSET);
		this.second = readShort(bytes, SECOND_OFFSET);

		this.byteStream = reader;
		this.writer = null;
		this.payload = null;
		this.cachedBytes = null;
	}

	public Packet(short first, short second, PacketWriter writer) {
		this.first = first;
		this.second = second;
		int dataLength = 0;
		if (writer != null) {
			dataLength = writer.size();
		}

		this.writer = writer;
		this.byteStream = null;
		this.payload = null;

		// Header plus body; as a short this wraps negative once the body exceeds 32755 bytes.
		this.totalLength = (short) (12 + dataLength);
		this.cachedBytes = null;
	}

	/** first 固定为 100 */
	public Packet(short type, short second, byte[] payload) {
		this.first = 100;
		this.second = second;
		int dataLength = 0; // 包数据的数据长度
		if (payload != null) {
			dataLength = payload.length;
		}

		this.payload = payload;
		this.writer = null;
		this.byteStream = null;

		this.totalLength = (short) (12 + dataLength); // 总长度
		this.cachedBytes = null;
	}

	public Packet(short first, short second) {
		this.first = first;
		this.second = second;
		this.payload = null;
		this.writer = null;
		this.byteStream = null;
		this.totalLength = 12;
		this.cachedBytes = null;
	}

	/**
	 * Takes the string's bytes in the platform default encoding as the finished packet, so toBytes
	 * returns them without adding a header.
	 */
	public Packet(String data) {
		if (data == null) {
			return;
		}
		this.cachedBytes = data.getBytes();
	}

	public final byte[] toBytes() {
		// Built only on the first call, after which the writer or reader is reset, so the cache is
		// what later calls see.
		if (cachedBytes == null) {
			/**
			 * 构建一个大小合适的数据包 包结构是分为两部分，包头12字节和数据内容
			 */
			byte[] packet = null;
			{
				packet = new byte[this.totalLength];
				writeShort(packet, this.totalLength, LENGTH_OFFSET);
				packet[TYPE_OFFSET] = 65;
				writeShort(packet, this.first, FIRST_OFFSET);
				writeShort(packet, this.second, SECOND_OFFSET);
				if (this.totalLength > 12) {
					if (this.writer != null) {
						System.arraycopy(this.writer.toByteArray(), 0, packet,
								12, this.totalLength - 12);
						this.writer.reset();
					} else if (this.payload != null) {
						System.arraycopy(this.payload, 0, packet, 12,
								this.totalLength - 12);
					} else if (this.byteStream != null) {
						System.arraycopy(this.byteStream.readRemaining(), 0,
								packet, 12, this.totalLength - 12);
						this.byteStream.reset(); // 释放掉流的空间
					}
				}
				cachedBytes = packet;
			}
		}
		return cachedBytes;
	}

	public final short getDataLength() {
		return (short) (this.totalLength - 12);
	}

	public final short getFirst() {
		return this.first;
	}

	public final short getSecond() {
		return this.second;
	}

	public final PacketReader getStream() {
		return this.byteStream;
	}

	public final void release() {
		this.first = this.second = (short) -1;
		this.cachedBytes = null;
		this.payload = null;
		if (this.byteStream != null) {
			try {
				this.byteStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.byteStream = null;
		}
		if (this.writer != null) {
			try {
				this.writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.writer = null;
		}
	}

	/**
	 * Little-endian: 300 (0x012C) is stored as 0x2C then 0x01.
	 */
	private static final void writeShort(byte[] data, short value, int offset) {
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >> 8);
	}

	private static short readShort(byte[] data, int offset) {
		// Masking the low byte stops sign extension; bytes 0xFF, 0x00 give 255, not -1.
		return (short) (data[offset + 1] << 8 | data[offset] & 0xFF);
	}
}
