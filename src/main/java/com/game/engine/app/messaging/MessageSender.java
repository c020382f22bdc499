package com.game.engine.app.messaging;

import com.b.a.io.PacketWriter;
import com.b.a.packet.Packet;
import com.b.a.packet.SocketClient;
import com.game.sdk.update.GameConfig;

/**
 * 消息发送器
 * 单例模式，用于管理和发送各种类型的数据包
 * 封装了与服务器通信的底层操作
 */
public final class MessageSender {
	// 单例实例
	private static MessageSender instance;
	// Socket客户端连接
	private SocketClient connection;

	/**
	 * 获取单例实例
	 * @return MessageSender 实例
	 */
	public static MessageSender getInstance() {
		// setConnection must be called before any send takes effect.
		if (instance == null) {
			instance = new MessageSender();
		}
		return instance;
	}

	/**
	 * 私有构造函数
	 * 防止外部直接实例化
	 */
	private MessageSender() {
	}

	/**
	 * 设置Socket客户端连接
	 * @param conn Socket客户端
	 */
	public final void setConnection(SocketClient conn) {
		this.connection = conn;
	}

	/**
	 * 发送数据包（没有写线程时也排队）
	 * @param packet 要发送的数据包
	 */
	public final void send(Packet packet) {
		// The one-argument form always sends with force true.
		send(packet, true);
	}

	/**
	 * 发送数据包
	 * @param packet 要发送的数据包
	 * @param force 没有写线程时是否也排队
	 */
	public final void send(Packet packet, boolean force) {
		// Packets are dropped silently while no connection is set or when the packet is null.
		if (this.connection != null && packet != null) {
			this.connection.enqueue(packet, force);
		}
	}

	/**
	 * 发送 ping 消息
	 * 用于检测连接状态
	 */
	public final void sendPing() {
		// Ping carries no body; the two code shorts alone identify it.
		Packet packet = new Packet((short) 17, (short) 752);
		send(packet);
	}

	/**
	 * 发送房间进入请求
	 * 请求进入指定的房间
	 * @param roomId 房间ID
	 */
	public final void sendRoomEnter(int roomId) {
		PacketWriter writer = new PacketWriter();
		// Every body here is written little-endian, so writeInt(1) produces the bytes 01 00 00 00.
		writer.setBigEndian(false);
		writer.writeInt(roomId);

		Packet packet = new Packet((short) 17, (short) 754, writer);
		send(packet);
	}

	/**
	 * 发送角色创建请求
	 * 请求创建新角色
	 * @param playerId 玩家ID
	 * @param serverId 服务器ID
	 * @param roleType 角色类型
	 * @param level 等级
	 * @param nickname 昵称
	 * @param accountName 账号名称
	 * @param guildName 公会名称
	 * @param createTime 创建时间
	 * @param extraFlag 额外标志
	 */
	public final void sendRoleCreate(int playerId, int serverId, short roleType,
			int level, String nickname, String accountName, String guildName,
			long createTime, int extraFlag) {
		// The body starts with 4+4+2+4 = 14 fixed bytes, then three length-prefixed strings, then
		// 8+2 bytes.
		PacketWriter writer = new PacketWriter();
		writer.setBigEndian(false);
		writer.writeInt(playerId);
		writer.writeInt(serverId);
		writer.writeShort(roleType);
		writer.writeInt(level);
		// The prefix is String.length(), a count of chars, written as a short. A null string
		// throws NullPointerException here, before anything is sent.
		writer.writeShort(nickname.length());
		writer.writeStringRaw(nickname);
		writer.writeShort(accountName.length());
		writer.writeStringRaw(accountName);
		writer.writeShort(guildName.length());
		writer.writeStringRaw(guildName);
		writer.writeLong(createTime);
		writer.writeShort(extraFlag);

		Packet packet = new Packet((short) 17, (short) 756, writer);
		send(packet);
	}

	/**
	 * 发送交易请求
	 * 请求与其他玩家进行交易
	 * @param senderId 发送者ID
	 * @param receiverId 接收者ID
	 * @param cost 费用
	 * @param minCost 最小费用
	 * @param serverId 服务器ID
	 */
	public final void sendTradeRequest(int senderId, int receiverId, long cost,
			int minCost, long serverId) {
		// Body size is 4+4+8+4+8 = 28 bytes; cost and serverId each take 8.
		PacketWriter writer = new PacketWriter();
		writer.setBigEndian(false);
		writer.writeInt(senderId);
		writer.writeInt(receiverId);
		writer.writeLong(cost);
		writer.writeInt(minCost);
		writer.writeLong(serverId);

		Packet packet = new Packet((short) 17, (short) 780, writer);
		send(packet);
	}

	/**
	 * 发送房间列表请求
	 * 请求分区下的房间列表（分区 0 为顶层）
	 * @param zoneId 分区ID
	 * @param itemId 分区的 itemId
	 * @param flag 标志（未使用，总是写入 0）
	 */
	public final void sendRoomListRequest(int zoneId, short itemId, byte flag) {
		PacketWriter writer = new PacketWriter();
		writer.setBigEndian(false);
		writer.writeInt(zoneId);
		// itemId is widened to a 4-byte int on the wire, even though the parameter is a short.
		writer.writeInt(itemId);
		writer.writeByte(0);

		Packet packet = new Packet((short) 22, (short) 1, writer);
		send(packet);
	}

	/**
	 * 发送等级查询请求
	 * 查询用户等级信息
	 * @param userId 用户ID
	 */
	public final void sendLevelQuery(int userId) {
		PacketWriter writer = new PacketWriter();
		writer.setBigEndian(false);
		writer.writeInt(userId);

		Packet packet = new Packet((short) 14, (short) 2, writer);
		send(packet);
	}

	/**
	 * 发送状态查询请求
	 * 查询用户状态信息
	 * @param userId 用户ID
	 */
	public final void sendStateQuery(int userId) {
		PacketWriter writer = new PacketWriter();
		writer.setBigEndian(false);
		writer.writeInt(userId);

		Packet packet = new Packet((short) 14, (short) 3, writer);
		send(packet);
	}

	/**
	 * 发送入座请求
	 * 桌号与座位号都写 -1
	 */
	public final void sendSitDown() {
		PacketWriter writer = new PacketWriter();
		writer.setBigEndian(false);
		writer.writeShort(-1);
		writer.writeShort(-1);
		writer.writeByteString("");

		Packet packet = new Packet((short) 2, (short) 1, writer);
		send(packet);
	}

	/**
	 * 发送离座请求
	 * 离开座位，仍留在房间（换桌时也用）
	 */
	public final void sendStandUp() {
		// No body; the code pair alone identifies the request.
		Packet packet = new Packet((short) 2, (short) 3);
		send(packet);
	}

	/**
	 * 发送离桌请求
	 * 强退或返回分区时离开牌桌
	 */
	public final void sendLeaveTable() {
		Packet packet = new Packet((short) 2, (short) 4);
		send(packet);
	}

	/**
	 * 发送进入大厅请求
	 * 请求大厅顶层的分区列表
	 * @param userId 用户ID
	 * @param itemId 大厅的 itemId
	 */
	public final void sendHallRequest(int userId, int itemId) {
		PacketWriter writer = new PacketWriter();
		writer.setBigEndian(false);
		writer.writeInt(userId);
		writer.writeInt(itemId);

		Packet packet = new Packet((short) 12, (short) 9, writer);
		send(packet);
	}

	/**
	 * 发送聊天目标设置请求
	 * 设置聊天的目标对象
	 * @param chatType 聊天类型
	 * @param targetId 目标ID
	 */
	public final void sendChatTarget(int chatType, int targetId) {
		PacketWriter writer = new PacketWriter();
		writer.setBigEndian(false);
		writer.writeInt(chatType);
		writer.writeInt(targetId);

		Packet packet = new Packet((short) 17, (short) 762, writer);
		send(packet);
	}

	/**
	 * 发送服务器信息请求
	 * 请求服务器相关信息
	 */
	public final void sendServerInfo() {
		// If getData() returns null, this throws NullPointerException and nothing is sent.
		int userId = GameConfig.getInstance().getData().count;
		// channelCode must be a plain decimal integer, or parseInt throws NumberFormatException
		// and nothing is sent.
		int channelCode = Integer.parseInt(GameConfig.channelCode);

		PacketWriter writer = new PacketWriter();
		writer.setBigEndian(false);
		writer.writeInt(userId);
		writer.writeInt(channelCode);

		Packet packet = new Packet((short) 18, (short) 115, writer);
		send(packet);
	}
}
