/*
 * Holds the two shared work queues, pending tasks and incoming packets, and coordinates the worker
 * thread through wait and notify on this instance. schedule and addPacket enqueue work and wake a
 * thread parked in waitForWork. processTasks runs after each tick to drop tasks that have ended.
 */
package com.b.a.j.scheduler;

import com.b.a.packet.Packet;

/**
 * 任务调度
 */
public final class TaskScheduler
{
	private static TaskScheduler instance;

	public static TaskScheduler getInstance()
	{
		if (instance == null)
		{
			instance = new TaskScheduler();
		}
		return instance;
	}
		
	private TaskQueue pendingTasks = new TaskQueue(8);
	
	private TaskQueue packets = new TaskQueue(6);
	
	private volatile boolean waiting = false;
	
	public final synchronized boolean schedule(Task task)
	{
		if(task != null && task.isActive())
		{
			task.start(System.currentTimeMillis());
			pendingTasks.addElement(task);
			if (waiting)
			{
				notify();
			}
			return true;
		}
		return false;
	}

	/**
	 * Wakes waitForWork like schedule(), so a packet is handled as soon as it arrives.
	 */
	public final synchronized void addPacket(Packet packet)
	{
		packets.addElement(packet);
		if (waiting)
		{
			notify();
		}
	}
	
	public final synchronized boolean waitForWork()
	{
		int size = pendingTasks.size() + packets.size();
		if (size <= 0)
		{
			waiting = true;
			try
			{
				// Returns after notify from schedule or addPacket; if both queues are still empty
				// on waking, waitForWork reports false and the tick does nothing.
				wait();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			waiting = false;
		}
		size = pendingTasks.size() + packets.size();
		if (size <= 0)
		{
			return false;
		}
		return true;
	}

	public final void processTasks()
	{
		processQueue(pendingTasks);
	}	
	
	private synchronized void processQueue(TaskQueue queue)
	{
		int size = queue.size();
		if(size > 0)
		{
			queue.reset();
			Task task;
			while (queue.hasNext())
			{
				task = (Task)queue.next();
				// complete turns a done or failed Task into ended, which gets it removed here; a
				// ThrottledTask ends only at its run limit.
				task.complete();
				if (task.isActive() == false)
				{
					queue.removeElement(task);
				}
			}
			queue.reset();
		}
	}

	public final TaskQueue getPendingTasks()
	{
		return pendingTasks;
	}

	public final TaskQueue getPackets()
	{
		return packets;
	}		
}
