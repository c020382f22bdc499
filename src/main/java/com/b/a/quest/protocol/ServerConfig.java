package com.b.a.quest.protocol;

import com.b.a.io.PacketWriter;
import com.game.platform.DeviceInfo;
import com.game.sdk.update.GameConfig;

/**
 * Builds three request bodies that share one field order and differ only in the strings inserted
 * after cid.
 */
public final class ServerConfig {
	private int flags = 0;
	private int version = 0;
	private byte protocol = 1;
	/**
	 * cid, subChannelId and propertiesXml are read once, at construction, so later changes to
	 * GameConfig are not seen.
	 */
	private String cid = GameConfig.cid;
	private int port = 8001;
	private int reserved = 0;
	private String subChannelId = GameConfig.subChannelId;
	private String propertiesXml = DeviceInfo.getPropertiesXml();
	public String userName = "";
	public String password = "";
	public String token = "";

	public final PacketWriter buildLoginPacket() {
		PacketWriter writer;
		(writer = new PacketWriter(false)).writeInt(this.flags);
		// This int is always written as 0.
		writer.writeInt(0);
		writer.write(this.protocol);
		writer.writeByteString(this.cid);
		writer.writeInt(this.port);
		writer.writeInt(this.reserved);
		writer.writeByteString(this.subChannelId);
		writer.writeString(this.propertiesXml);
		return writer;
	}

	public final PacketWriter buildRegisterPacket() {
		PacketWriter writer;
		(writer = new PacketWriter(false)).writeInt(this.flags);
		writer.writeInt(0);
		writer.write(this.protocol);
		writer.writeByteString(this.cid);
		// userName is inserted between cid and port. The query body instead inserts password and
		// then token there.
		writer.writeByteString(this.userName);
		writer.writeInt(this.port);
		writer.writeInt(this.reserved);
		writer.writeByteString(this.subChannelId);
		writer.writeString(this.propertiesXml);
		return writer;
	}

	public final PacketWriter buildQueryPacket() {
		PacketWriter writer;
		(writer = new PacketWriter(false)).writeInt(this.flags);
		writer.writeInt(0);
		writer.write(this.protocol);
		writer.writeByteString(this.cid);
		writer.writeByteString(this.password);
		writer.writeByteString(this.token);
		writer.writeInt(this.port);
		writer.writeInt(this.reserved);
		writer.writeByteString(this.subChannelId);
		writer.writeString(this.propertiesXml);
		return writer;
	}

	public ServerConfig() {
		try {
			// port takes the numeric channel code. A non-numeric or null code makes parseInt
			// throw, and port falls back to 8001.
			this.port = Integer.parseInt(GameConfig.channelCode);
		} catch (Exception e) {
			this.port = 8001;
		}
	}
}
