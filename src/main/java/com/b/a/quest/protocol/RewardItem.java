/*
 * Reads a reward as a type short and an amount int, skipping two ints between them, and formats it
 * as display text.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class RewardItem {
	private short rewardType;
	private int rewardAmount;

	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		// Types 1 and 2 put the amount before a currency word, and types 3 and 4 put it after an
		// item word. Any other type gives an empty string.
		switch (this.rewardType) {
		case 1:
			buffer.append(this.rewardAmount).append("金币").append("  ");
			break;
		case 2:
			buffer.append(this.rewardAmount).append("乐豆").append("  ");
			break;
		case 3:
			buffer.append("道具X").append(this.rewardAmount).append("  ");
			break;
		case 4:
			buffer.append("特殊物品X").append(this.rewardAmount).append("  ");
		}
		return buffer.toString();
	}

	public RewardItem() {
	}

	public RewardItem(PacketReader reader) {
		if (reader != null) {
			reader.setBigEndian(false);
			this.rewardType = reader.readShort();
			reader.readInt();
			reader.readInt();
			this.rewardAmount = reader.readInt();
		}
	}
}
