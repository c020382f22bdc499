/*
 * Reads one action record from a PacketReader and keeps only two of its fields, skipping the rest.
 * A null reader leaves both at zero.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class ActionInfo {
	public short actionType = 0;
	public short actionValue = 0;

	public ActionInfo(PacketReader reader) {
		if (reader != null) {
			reader.readShort();
			reader.readShort();
			reader.readShort();
			this.actionType = (short) ((reader.readShort() >> 12) & 15);
			reader.readInt();
			this.actionValue = reader.readShort();
			reader.readByte();
			reader.readByte();
		}
	}
}
