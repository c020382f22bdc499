package com.game.engine.app.messaging;

import com.b.a.packet.SocketClient;
import com.b.a.j.scheduler.TaskScheduler;

/**
 * 心跳定时器
 * 单例模式，用于管理定时发送心跳包的任务
 * 每 3 秒发送一次心跳包，保持连接活跃
 */
public final class HeartbeatTimer {
	// 上次发送心跳包的时间
	public long lastHeartbeat;
	// 单例实例
	private static HeartbeatTimer instance;
	// 心跳任务
	private HeartbeatTask heartbeatTask;

	/**
	 * 获取单例实例
	 * @return HeartbeatTimer 实例
	 */
	public static HeartbeatTimer getInstance() {
		// Created lazily on first use and kept for the life of the process, so every caller shares
		// one task slot.
		if (instance == null) {
			instance = new HeartbeatTimer();
		}
		return instance;
	}

	/**
	 * 启动心跳定时器
	 * 创建心跳任务并提交到调度器
	 */
	public final void start() {
		// Finish any running task first, so calling start() twice never leaves two tasks sending
		// heartbeats.
		if (this.heartbeatTask != null) {
			this.heartbeatTask.finish();
			this.heartbeatTask = null;
		}
		// The fresh task stamps lastHeartbeat on construction, so the first heartbeat goes out
		// about 3 seconds after start.
		this.heartbeatTask = new HeartbeatTask(this);
		// 重置网络活动时间
		SocketClient.lastActivity = 0L;
		// 调度执行心跳任务
		TaskScheduler.getInstance().schedule(this.heartbeatTask);
	}

	/**
	 * 停止心跳定时器
	 * 结束当前的心跳任务
	 */
	public final void stop() {
		if (this.heartbeatTask != null) {
			this.heartbeatTask.finish();
			this.heartbeatTask = null;
		}
	}
}
