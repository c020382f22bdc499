/*
 * Decodes an item record bounded by a leading length short and tests its range conditions against
 * a RecordData. The constructor fills the fields and builds a RangeEntry for each trailing
 * condition. matchesCondition then scans those entries.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;
import com.game.sdk.update.RecordData;

public final class ItemInfo {
	public int itemId = -1;
	public int count = 0;
	public int price = 0;
	public byte category = 0;
	public byte subtype = 0;
	public String name = null;
	private byte labelType = 0;
	private byte labelLength = 0;
	public String description = null;
	public long expireTime = 0L;
	public String infoText = null;
	public byte mode = -1;
	public short flags = -1;
	private RangeEntry[] ranges = null;

	public final boolean isTradeable() {
		return this.category >= 100 && this.category <= 109;
	}

	public ItemInfo() {
	}

	public ItemInfo(PacketReader reader) {
		if (reader != null) {
			reader.setBigEndian(false);
			reader.skipToLimit();
			reader.setLimit(reader.readShort());
			this.count = reader.readInt();
			this.price = reader.readInt();
			this.category = reader.readByte();
			this.subtype = reader.readByte();
			reader.readByte();
			this.name = reader.readByteString();
			this.labelType = reader.readByte();
			this.labelLength = reader.readByte();
			int number;
			// labelType picks what follows. Type 1 is an int shown as a count in parentheses, type
			// 2 is a string of labelLength bytes in parentheses, and type 3 is one skipped byte.
			// Other types read nothing here. For example, type 1 with the value 5 gives "(5人)".
			switch (this.labelType) {
			case 1:
				number = reader.readInt();
				this.description = new StringBuffer("(").append(number).append("人)").toString();
				break;
			case 2:
				this.description = new StringBuffer("(").append(reader.readFixedString(this.labelLength)).append(")").toString();
				break;
			case 3:
				reader.readByte();
			}

			reader.readShort();
			this.expireTime = reader.readLong();
			this.mode = reader.readByte();
			this.infoText = reader.readUTF();
			reader.readByte();
			reader.readInt();
			this.flags = reader.readShort();
			byte rangeCount;
			// A count of zero or less leaves ranges null, and matchesCondition then returns false.
			if ((rangeCount = reader.readByte()) > 0) {
				this.ranges = new RangeEntry[rangeCount];

				for (int i = 0; i < rangeCount; ++i)
					this.ranges[i] = new RangeEntry(this, reader);
			}

			reader.skipToLimit();
		}
	}

	// 类型 1 的条件不参与匹配
	public final boolean matchesCondition(RecordData record) {
		// Returns true at the first entry whose inclusive range holds its value: type 2 tests 0,
		// type 3 tests record.gender and type 4 tests record.rank. Other types are passed over.
		// For example, a type 4 entry with min 3 and max 5 matches rank 4.
		if (this.ranges == null) {
			return false;
		}

		for (int i = 0; i < this.ranges.length; ++i) {
			if (this.ranges[i].type != 1) {
				if (this.ranges[i].type == 2) {
					if (0 >= this.ranges[i].min && 0 <= this.ranges[i].max) {
						return true;
					}
				} else if (this.ranges[i].type == 3) {
					if (record.gender >= this.ranges[i].min && record.gender <= this.ranges[i].max) {
						return true;
					}
				} else if (this.ranges[i].type == 4
						&& record.rank >= this.ranges[i].min
						&& record.rank <= this.ranges[i].max) {
					return true;
				}
			}
		}

		return false;
	}
}
