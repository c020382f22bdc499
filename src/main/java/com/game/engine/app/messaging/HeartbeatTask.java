package com.game.engine.app.messaging;

import com.app.net.session.GameConnection;
import com.b.a.j.scheduler.ThrottledTask;
import com.b.a.log.Logger;
import com.b.a.packet.Packet;
import com.b.a.packet.SocketClient;

/**
 * 心跳任务
 * 定时发送心跳包，保持与服务器的连接活跃
 * 每 3 秒发送一次心跳包，超过 90 秒无活动则认为网络超时
 */
final class HeartbeatTask extends ThrottledTask {
	// 所属的心跳定时器
	private final HeartbeatTimer owner;
	// 上次检查的时间
	private long lastCheckTime;

	/**
	 * 构造函数，初始化心跳任务
	 * @param timer 所属的心跳定时器
	 */
	public HeartbeatTask(HeartbeatTimer timer) {
		super();
		this.owner = timer;
		// 设置最小执行间隔为 1 秒
		this.setMinInterval(1000);
		// 初始化上次发送心跳包的时间
		owner.lastHeartbeat = System.currentTimeMillis();
	}

	/**
	 * 执行心跳任务
	 * 定期检查是否需要发送心跳包，以及是否超时
	 * @return boolean 是否继续执行
	 */
	public final boolean execute() {
		// The task runs at most once per 1000 ms, so checks happen roughly once a second.
		lastCheckTime = System.currentTimeMillis();
		
		// 距上次发送心跳包超过 3 秒，需要再次发送
		if (lastCheckTime >= owner.lastHeartbeat + 3000L) {
			// The time is stored before sending. The next heartbeat is due 3000 ms after this
			// attempt: one sent at 10000 ms is followed by one at or after 13000 ms.
			owner.lastHeartbeat = lastCheckTime;
			// Heartbeats are sent with force false, unlike the one-argument send.
			MessageSender.getInstance().send(new Packet((short) 11, (short) 1), false);
		}
		
		// 检查网络是否超时（超过 90 秒无活动）
		if (SocketClient.lastActivity != 0L && lastCheckTime >= SocketClient.lastActivity + 90000L) {
			// A zero SocketClient.lastActivity disables this check. Otherwise the timeout fires
			// 90000 ms after it: activity at 5000 ms times out at 95000 ms.
			Logger.logDiagnose("网络超时");
			this.owner.stop();
			
			SocketClient socket;
			// With no socket, the timer stops but no failure is reported.
			if ((socket = GameConnection.getInstance().getSocket()) != null) {
				socket.failWith(64, "网络不通畅，请返回重新登录，建议您优先使用CMNET接入点连网！");
			}
		}
		
		return true;
	}
}
