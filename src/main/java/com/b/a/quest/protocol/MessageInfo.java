package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class MessageInfo {
	public int messageId;
	public int resultCode;
	public String message;
	public long timestamp;
	public byte extraType;
	public boolean read;
	public short extraCode;
	public int extraInt;
	public String content;

	public MessageInfo(PacketReader reader) {
		if (reader != null) {
			reader.setBigEndian(false);
			reader.readInt();
			this.messageId = reader.readInt();
			this.resultCode = reader.readInt();
			// Optional fields are read only while bytes remain, so a short message leaves
			// message null and timestamp 0.
			if (reader.available() > 0) {
				reader.readLong();
			}

			if (reader.available() > 0) {
				this.message = reader.readByteString().trim();
			}

			if (reader.available() > 0) {
				this.timestamp = reader.readLong();
			}

			short extraLength = 0;
			// extraType, like the fields above, is read only while bytes remain. The length short
			// follows only when extraType is nonzero.
			if (reader.available() > 0) {
				this.extraType = reader.readByte();
			}
			if (this.extraType != 0) {
				extraLength = reader.readShort();
			}

			// The extra block is parsed only for resultCode 81; otherwise it is left unread.
			if (extraLength > 0 && this.resultCode == 81) {
				switch (this.extraType) {
				case 1:
				case 2:
					this.extraCode = reader.readShort();
					this.read = reader.readByte() != 0;
					this.extraInt = reader.readInt();
					this.content = reader.readByteString();
					break;
				case 3:
					this.extraCode = reader.readShort();
					reader.readFixedString(10);
				}
			}
		}

	}
}
