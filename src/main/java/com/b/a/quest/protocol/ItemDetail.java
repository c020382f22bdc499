/*
 * Decodes an item detail record in two stages: a header bounded by a length byte, then a body
 * bounded by a length short taken from that header. The kind read first selects the body layout.
 * Every layout starts with readCommon, whose lengths size the title and subtitle read by
 * readTexts. Every layout but kind 0 also calls readStyle, whose packed nibbles size the three
 * labels read by resolveLabels. An unknown kind reads no body and leaves those fields at their
 * defaults.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class ItemDetail {
	public short kind;
	public int sourceId;
	public int targetId;
	public byte typeCode;
	public int sequence;
	private byte titleLength;
	private short subtitleLength;
	public String title;
	public String subtitle;
	public byte mode;
	private byte primaryLength;
	private byte secondaryLength;
	private byte tertiaryLength;
	public String primaryText;
	public String secondaryText;
	public String tertiaryText;
	public short paramA;
	public short paramB;
	public short paramC;
	public int extraValue;

	public ItemDetail() {
	}

	// 构造函数，读取物品详情数据
	public ItemDetail(PacketReader reader) {
		// 检查数据读取器是否为空
		if (reader == null) {
			return;
		}
		// 关闭大端序
		reader.setBigEndian(false);
		// 设置读取限制
		reader.setLimit(reader.readByte() - 1);
		// 读取物品类型
		this.kind = reader.readShort();
		// 读取数据长度限制
		short dataLimit = reader.readShort();
		// 跳过2个字节
		reader.readByte();
		reader.readByte();
		// 读取源ID和目标ID
		this.sourceId = reader.readInt();
		this.targetId = reader.readInt();
		// 跳过1个字节
		reader.readByte();
		// 跳过到当前限制
		reader.skipToLimit();
		// 设置新的限制
		reader.setLimit(dataLimit);
		// 根据物品类型读取不同格式的数据
		switch (this.kind) {
			case 0:
				// 读取通用数据和文本
				readCommon(reader);
				// Kind 0 has no style block, so the labels stay null and mode stays 0.
				reader.skipToLimit();
				readTexts(reader);
				break;
			case 1:
				// 读取通用数据、样式和文本，并解析标签
				readCommon(reader);
				readStyle(reader);
				reader.skipToLimit();
				readTexts(reader);
				resolveLabels(reader);
				break;
			case 2:
			case 201:
				// 读取通用数据、样式、参数和文本，并解析标签
				readCommon(reader);
				readStyle(reader);
				this.paramA = reader.readShort();
				this.paramB = reader.readShort();
				this.paramC = reader.readShort();
				reader.skipToLimit();
				readTexts(reader);
				resolveLabels(reader);
				break;
			case 101:
			case 102:
				// 读取通用数据、样式、额外值和文本，并解析标签
				readCommon(reader);
				readStyle(reader);
				this.extraValue = reader.readInt();
				reader.readByte();
				reader.skipToLimit();
				readTexts(reader);
				resolveLabels(reader);
				break;
		}
	}

	// 读取文本数据
	private void readTexts(PacketReader reader) {
		// Both lengths come from readCommon, which every layout calls before this method.
		this.title = reader.readFixedString(this.titleLength);
		this.subtitle = reader.readFixedString(this.subtitleLength);
	}

	// 解析标签
	private void resolveLabels(PacketReader reader) {
		this.primaryText = reader.readFixedString(this.primaryLength);
		this.secondaryText = reader.readFixedString(this.secondaryLength);
		this.tertiaryText = reader.readFixedString(this.tertiaryLength);
		// 根据模式处理标签
		if (this.mode == 1) {
			if (this.primaryText != null && this.primaryText.trim().length() > 0) {
				this.secondaryText = this.primaryText;
			}
		} else if (this.mode == 2 && this.primaryText != null && this.primaryText.trim().length() > 0) {
			if (this.secondaryText == null || this.secondaryText.trim().length() == 0) {
				this.secondaryText = this.primaryText;
			} else if (this.tertiaryText == null || this.tertiaryText.trim().length() == 0) {
				this.tertiaryText = this.primaryText;
			}
		}
	}

	// 读取通用数据
	private void readCommon(PacketReader reader) {
		this.typeCode = reader.readByte();
		this.sequence = reader.readInt();
		this.titleLength = reader.readByte();
		this.subtitleLength = reader.readShort();
	}

	// 读取样式数据
	private void readStyle(PacketReader reader) {
		reader.readShort();
		reader.readShort();
		short style = reader.readShort();
		// style packs four nibbles: mode and the primary, secondary and tertiary text lengths,
		// from low to high. For example, 0x4321 gives mode 1 and lengths 2, 3 and 4.
		this.mode = (byte) (style & 15);
		this.primaryLength = (byte) ((style & 240) >> 4);
		this.secondaryLength = (byte) ((style & 3840) >> 8);
		// The char literal is the mask 0xF000. style is a signed short, but the bits that sign
		// extension sets are masked away, so the result still lies between 0 and 15.
		this.tertiaryLength = (byte) ((style & '\uf000') >> 12);
	}
}
