/*
 * Builds PacketHeader objects from a PacketReader through two static factories with different
 * layouts. parseHeader reads the full header in little-endian order. parseShortHeader reads a
 * shorter one that sets only code, length, sequence and title. Both skip to the current limit,
 * bound the record with a leading length short, and skip to that limit at the end. A null reader
 * gives a header whose fields keep their defaults.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class PacketHeader {
	public int code;
	public int length;
	public int sequence;
	public String title;
	public String description;
	public long serverTime;
	public int attribute;
	public byte[] rawKey = new byte[4];
	public short checksum;
	public long extraTime = 0L;

	protected PacketHeader() {
	}

	public static PacketHeader parseHeader(PacketReader reader) {
		PacketHeader header = new PacketHeader();
		if (reader != null) {
			reader.setBigEndian(false);
			reader.skipToLimit();
			reader.setLimit(reader.readShort());
			header.serverTime = reader.readLong();
			header.attribute = reader.readInt();
			header.length = reader.readInt();
			reader.read(header.rawKey, 0, 4);
			reader.readFixedString(10);
			header.sequence = reader.readInt();
			header.checksum = reader.readShort();
			header.title = reader.readByteString();
			reader.readByteString();
			header.description = reader.readUTF();
			System.out.println("desc=" + header.description);
			reader.skipToLimit();
		}

		return header;
	}

	public static PacketHeader parseShortHeader(PacketReader reader) {
		PacketHeader header = new PacketHeader();
		if (reader != null) {
			// There is no setBigEndian call here, so the reader keeps whatever byte order it
			// already had.
			reader.skipToLimit();
			reader.setLimit(reader.readShort());
			header.code = reader.readInt();
			header.length = reader.readInt();
			header.sequence = reader.readInt();
			header.title = reader.readByteString();
			reader.readByteString();
			reader.skipToLimit();
		}

		return header;
	}
}
