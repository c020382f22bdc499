/*
 * Holds login parameters and writes them into one of three login request bodies. cid, subChannelId
 * and propertiesXml are read from GameConfig and DeviceInfo once, when the object is created, so
 * later changes there are not picked up. userName, account and password are public fields that
 * must be set before the matching build call.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketWriter;
import com.game.platform.DeviceInfo;
import com.game.sdk.update.GameConfig;

public final class ServerConfig {
	private int flags = 0;
	private int version = 0;
	private byte protocol = 1;
	private String cid = GameConfig.cid;
	private int channel = 8001;
	private int reserved = 0;
	private String subChannelId = GameConfig.subChannelId;
	private String propertiesXml = DeviceInfo.getPropertiesXml();
	public String userName = "";
	public String account = "";
	public String password = "";

	public final PacketWriter buildGuestLoginPacket() {
		PacketWriter writer;
		(writer = new PacketWriter(false)).writeInt(this.flags);
		writer.writeInt(0);
		writer.write(this.protocol);
		writer.writeByteString(this.cid);
		writer.writeInt(this.channel);
		writer.writeInt(this.reserved);
		writer.writeByteString(this.subChannelId);
		writer.writeString(this.propertiesXml);
		return writer;
	}

	public final PacketWriter buildNameLoginPacket() {
		PacketWriter writer;
		(writer = new PacketWriter(false)).writeInt(this.flags);
		writer.writeInt(0);
		writer.write(this.protocol);
		writer.writeByteString(this.cid);
		// userName is inserted between cid and channel. The account login body inserts account and
		// then password there instead.
		writer.writeByteString(this.userName);
		writer.writeInt(this.channel);
		writer.writeInt(this.reserved);
		writer.writeByteString(this.subChannelId);
		writer.writeString(this.propertiesXml);
		return writer;
	}

	public final PacketWriter buildAccountLoginPacket() {
		PacketWriter writer;
		(writer = new PacketWriter(false)).writeInt(this.flags);
		writer.writeInt(0);
		writer.write(this.protocol);
		writer.writeByteString(this.cid);
		writer.writeByteString(this.account);
		writer.writeByteString(this.password);
		writer.writeInt(this.channel);
		writer.writeInt(this.reserved);
		writer.writeByteString(this.subChannelId);
		writer.writeString(this.propertiesXml);
		return writer;
	}

	public ServerConfig() {
		try {
			// channel takes the channel code as a number. A non-numeric or null code makes parseInt
			// throw, and channel falls back to 8001.
			this.channel = Integer.parseInt(GameConfig.channelCode);
		} catch (Exception e) {
			this.channel = 8001;
		}
	}
}
