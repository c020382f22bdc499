/*
 * Task that can run repeatedly, capped by maxRuns (zero or less means unlimited). After its first
 * counted run, ticks closer than minInterval ms to the last attempt are skipped. It leaves the
 * pending queue only when the cap is reached or finish is called, since its complete ignores the
 * done and failed states.
 */
package com.b.a.j.scheduler;

/**
 * 限流任务
 */
public abstract class ThrottledTask
  extends Task
{
	private int maxRuns = -1;
	private int minInterval = 0;
	private int runCount;
	private long lastRunTime;
	
	public ThrottledTask()
	{
		this((byte) 2, -1, 0);
	}

	public ThrottledTask(byte initialState, int maxRuns, int minInterval)
	{
		super(initialState);
		this.maxRuns = maxRuns;
		this.minInterval = minInterval;
	}

	public final void setMinInterval(int minInterval)
	{
		this.minInterval = minInterval;
	}
	
	public final boolean tryExecute(long currentTime)
	{
		// 达到执行次数上限
		if (maxRuns > 0)
		{
			if(runCount >= maxRuns)
			{
				return false;
			}
		}		
		
		// 限制最短间隔
		if(runCount > 0 && minInterval > 0)
		{
			// Example: with minInterval 200 and the last attempt at 1000, a tick at 1150 waits and
			// one at 1200 runs.
			if (currentTime - lastRunTime < minInterval)
			{
				state = 1;
				return false;
			}
		}
		boolean success = true;
        try
        {
        	// success 标识是否增加runCount
			success = super.tryExecute(currentTime);
			lastRunTime = currentTime;
        } catch(Exception e) { 
        	// A throwing run still counts toward maxRuns, but lastRunTime keeps its earlier value.
        	success = true; 
        	throw e;
        }
        finally
        {
        	// 执行成功
        	if (success)
        	{
        		++runCount;
        	}
        }
		return true;
	}

	/// 达到执行次数上限时结束任务
	public final void complete()
	{
		if(maxRuns > 0)
		{
			if(runCount >= maxRuns)
			{
				state = 5;
			}
		}
	}
}
