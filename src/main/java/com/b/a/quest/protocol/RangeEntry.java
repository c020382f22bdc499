/*
 * Holds one typed, inclusive min-to-max condition, read as a byte and two ints.
 * ItemInfo.matchesCondition evaluates it.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

final class RangeEntry {
	public byte type = -1;
	public int min = 0;
	public int max = 0;

	public RangeEntry(ItemInfo item, PacketReader reader) {
		this.type = reader.readByte();
		this.min = reader.readInt();
		this.max = reader.readInt();
	}
}
