/*
 * Decodes a player status record bounded by a leading length short. It keeps the count, level and
 * flag word, and reads past the variable part chosen by type so the reads that follow start after
 * it.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class PlayerStatus {
	public int onlineCount = 0;
	public int level = 0;
	public short flags = 0;
	private byte type = 0;
	private byte extra = 0;

	public final boolean isOnline() {
		// Bit 0x40 of flags marks the player online: flags 0x41 gives true and 0x01 gives false.
		return (this.flags & 64) == 64;
	}

	public PlayerStatus(PacketReader reader) {
		if (reader != null) {
			reader.setBigEndian(false);
			reader.skipToLimit();
			reader.setLimit(reader.readShort());
			this.onlineCount = reader.readInt();
			this.level = reader.readInt();
			this.flags = reader.readShort();
			reader.readByte();
			reader.readByte();
			reader.readByte();
			reader.readByteString();
			this.type = reader.readByte();
			this.extra = reader.readByte();
			// Type 1 carries an int, type 2 carries a string of extra bytes and type 3 carries one
			// byte. Other types carry nothing.
			switch (this.type) {
			case 1:
				int count = reader.readInt();
				StringBuffer label;
				(label = new StringBuffer("(")).append(count);
				label.append("人在线)");
				label.toString();
				break;
			case 2:
				label = new StringBuffer("(");
				label.append(reader.readFixedString(this.extra));
				label.append(")");
				label.toString();
				break;
			case 3:
				reader.readByte();
			}

			reader.readShort();
			reader.skipToLimit();
		}
	}

	public PlayerStatus() {
	}
}
