/*
 * Base unit of scheduled work with a small state machine. start marks it waiting (1), tryExecute
 * moves it through running (2) to done (3) or failed (4), and complete turns 3 or 4 into ended (5)
 * so the scheduler drops it. An optional delay defers the first run from the scheduling time.
 */
package com.b.a.j.scheduler;

/**
 * 调度单元
 * 状态：1 等待，2 执行中，3 执行完毕，4 执行出错，5 已结束
 */
public abstract class Task
{
	protected byte state = 0;

	private long startTime;
	private int delay;
	
	public Task()
	{
		this((byte) 1);
	}
	
	public Task(byte initialState)
	{
		this(initialState, (byte) 0);
	}
	
	public final void setDelay(int delay)
	{
		this.delay = delay;
	}	

	/// 当任务被调度器执行时调用
	public abstract boolean execute();

	protected boolean tryExecute(long currentTime)
	{
		if (delay > 0)
		{
			// Example: scheduled at 1000 with delay 500, a tick at 1300 waits; at 1500 the delay
			// is cleared and the task runs.
			if(currentTime - startTime < delay)
			{
				state = 1;
				return false;
			}
			delay = 0;
		}		
		
		if (isActive())
		{
			state = 2;
		}
		boolean result;
		try
		{
			result = execute();
			if(isActive())
			{
				state = 0x3;
			}
		} 
		catch(Exception e)
		{
			if (isActive())
			{
				state = 0x4;
			}
			throw e;
		}
		return result;
	}

	protected final void start(long startTime)
	{
		this.startTime = startTime;
		state = 1;
	}

	/// 完成任务
	public void finish()
	{
		state = 5;
	}

	/// 重新加入调度队列
	public final boolean requeue()
	{
		if (isActive()==false)
		{
			state = 0;
			TaskScheduler.getInstance().schedule(this);
			return true;
		}
		return false;
	}

	protected final boolean isActive()
	{
		return state != 5;
	}

	protected void complete()
	{
		if (state == 0x4 || state == 0x3)
		{
			state = 5;
		}
	}

	private Task(byte initialState, byte zero)
	{
	}
}
