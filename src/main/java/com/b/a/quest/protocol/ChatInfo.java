/*
 * Parses one chat entry from a PacketReader in little-endian order. The first constructor takes
 * the type from its caller and bounds the fields with a length short read from the stream. The
 * second reads its fields one after another with no bound. A null reader leaves text null and
 * chatType at -1.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class ChatInfo {
	public String text = null;
	public byte channel = 0;
	public int serial = 0;
	public byte chatType = -1;
	public boolean unread = false;
	private short level = 0;

	public ChatInfo(PacketReader reader, byte type) {
		if (reader != null) {
			reader.setBigEndian(false);
			this.chatType = type;
			reader.skipToLimit();
			this.level = reader.readShort();
			reader.setLimit(this.level);
			this.text = reader.readUTF();
			this.channel = reader.readByte();
			this.serial = reader.readInt();
			reader.skipToLimit();
		}
	}

	/**
	 * Unprefixed form: type and unread flag come from the stream, and no limit is applied.
	 */
	public ChatInfo(PacketReader reader) {
		if (reader != null) {
			reader.setBigEndian(false);
			this.chatType = reader.readByte();
			this.unread = reader.readByte() != 0;
			this.text = reader.readUTF();
			this.channel = reader.readByte();
			this.serial = reader.readInt();
		}
	}
}
