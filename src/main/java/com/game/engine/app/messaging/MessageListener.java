package com.game.engine.app.messaging;

import com.b.a.packet.Packet;

/**
 * Listeners are asked newest first, and the first one that returns true ends the search.
 */
public interface MessageListener {
	/**
	 * 处理失败消息
	 * @param code 错误代码
	 * @param message 错误消息
	 * @return boolean 是否已处理
	 */
	boolean onFailure(int code, String message);

	/**
	 * 处理数据包消息
	 * @param packet 数据包
	 * @return boolean 是否已处理
	 */
	boolean onPacket(Packet packet);
}
