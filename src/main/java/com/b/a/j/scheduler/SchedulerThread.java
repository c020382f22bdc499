/*
 * Runs the scheduler's worker loop on its own thread. Each tick blocks in
 * TaskScheduler.waitForWork until a task or packet is queued, drains the packet queue to the
 * listener, then gives each active pending task a run at the tick's timestamp. After each tick,
 * TaskScheduler.processTasks drops tasks that have ended, and the loop sleeps out the rest of a
 * 100 ms interval. One shared instance is reached through getInstance. Packets are handled only if
 * setListener was called before they arrive.
 */
package com.b.a.j.scheduler;

import com.b.a.packet.Packet;
import com.b.a.packet.PacketHandler;

/**
 * 调度线程
 */
public final class SchedulerThread
  implements Runnable
{
	private boolean running = true;
	private int intervalMs = 100;
	private Thread thread;
	private static SchedulerThread instance = null;
	public static SchedulerThread getInstance()
	{
		if (instance == null)
		{
			instance = new SchedulerThread();
		}
		return instance;
	}
	
	protected SchedulerThread()
	{
	}	
	
	private PacketHandler listener = null;	
	public final void setListener(PacketHandler listener)
	{
		this.listener = listener;
	}	
	
	private synchronized boolean tick()
	{
		if(TaskScheduler.getInstance().waitForWork())
		{
			long currentTime = System.currentTimeMillis();
			
			// Each packet is removed as it is read; TaskQueue.removeElement steps the cursor back
			// so the next element is not skipped.
			TaskQueue packets = TaskScheduler.getInstance().getPackets();
			if (packets.size() > 0)
			{
				packets.reset();
				Packet packet;
				while (packets.hasNext())
				{
					packet = (Packet)packets.next();
					packets.removeElement(packet);
					deliver(packet);
				}
				packets.reset();
			}
			
			runTasks(TaskScheduler.getInstance().getPendingTasks(),
					 currentTime);
			return true;
		}
		return false;
	}

	private static boolean runTasks(TaskQueue tasks, long currentTime)
	{
		if(tasks.size() <= 0)
		{
			return false;
		}
		tasks.reset();
		while (tasks.hasNext())
		{
			Task task = (Task)tasks.next();
			try
			{
				if (task.isActive())
				{
					task.tryExecute(currentTime);
				}
			} 
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		tasks.reset();
		return true;
	}
	
	public final void start()
	{
		if (thread == null)
		{
			thread = new Thread(this);
		}
		running = true;
		thread.start();
	}	
	
	public final void run()
	{
		try
		{
			long tickStart = 0L;
			long tickTime = 0L;
			while(running)
			{
				tickStart = System.currentTimeMillis();
				tick();
				TaskScheduler.getInstance().processTasks();
				tickTime = System.currentTimeMillis() - tickStart;
				// Example: a 30 ms tick sleeps 70 ms, while a tick of 100 ms or more starts the
				// next one at once.
				if (tickTime < intervalMs)
				{
					Thread.sleep(intervalMs - tickTime);
				}
			}
		} 
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	private void deliver(Packet packet)
	{
		if(packet == null)
		{
			return;
		}
		if(listener != null)
		{
			try
			{
				listener.handlePacket(packet);
			} 
			catch(Exception e) 
			{ 
				e.printStackTrace(); 
			}
			packet.release();
		}
	}	
}
