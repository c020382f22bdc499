/*
 * A widget that counts down in units of unitMillis (1000 ms). start turns a count into
 * milliseconds and replaces any running TickTimer with a new one that ticks once per unit.
 * TickTimer updates remaining and pendingTime through the static accessors, and getProgress
 * reports the whole units left. stop and release both finish the timer; stop also drops the
 * listener and hides the widget.
 */
package com.client.app.game.room.notice;

import com.b.a.j.scheduler.TaskScheduler;
import com.b.a.j.scheduler.ThrottledTask;
import com.b.a.j.widget.Widget;

public abstract class TimedAction extends Widget
{

	public TimedAction(byte mode)
	{
		this.countdownMode = -1;
		this.startTime = 0L;
		this.baseTime = 0L;
		this.pendingTime = 0L;
		this.tickTask = null;
		this.remaining = 0;
		this.savedTime = 0L;
		this.unitMillis = 1000;
		this.countdownMode = mode;
	}

	public final int getProgress()
	{
		// Integer division rounds down: remaining 2700 gives 2. A negative remaining or a
		// non-positive unit gives 0.
		if(unitMillis <= 0 || remaining < 0)
			return 0;
		else
			return remaining / unitMillis;
	}

	public final void start(int count)
	{
		// This is an int multiplication, so a count above 2147483 overflows.
		remaining = count * unitMillis;
		pendingTime = remaining;
		// Only mode 0 sets the threshold that TickTimer compares elapsed time against.
		if(countdownMode == 0)
			savedTime = pendingTime;
		startTime = System.currentTimeMillis();
		// Any earlier timer is finished first, so only one timer ticks for this widget.
		if(tickTask != null)
		{
			tickTask.finish();
			tickTask = null;
		}
		// TickTimer copies remaining in its constructor, so remaining must be set before this
		// line.
		tickTask = new TickTimer(this, (byte)3, -1, unitMillis);
		TaskScheduler.getInstance().schedule(tickTask);
	}

	/**
	 * Empty hook that TickTimer calls on every tick.
	 */
	protected static void onFinish()
	{
	}

	public void stop()
	{
		listener = null;
		if(tickTask != null)
		{
			tickTask.finish();
			tickTask = null;
		}
		visible = false;
		repaint();
	}

	public final boolean isInteractive()
	{
		return false;
	}

	/**
	 * The tick task is finished before the widget itself is released.
	 */
	public void release()
	{
		if(tickTask != null)
		{
			tickTask.finish();
			tickTask = null;
		}
		super.release();
	}

	static int getRemaining(TimedAction theWidget)
	{
		return theWidget.remaining;
	}

	static int setRemaining(TimedAction theWidget, int remaining)
	{
		theWidget.remaining = remaining;
		return remaining;
	}

	static long setPendingTime(TimedAction theWidget, long pendingTime)
	{
		theWidget.pendingTime = pendingTime;
		return pendingTime;
	}

	static long getPendingTime(TimedAction theWidget)
	{
		return theWidget.pendingTime;
	}

	static long getStartTime(TimedAction theWidget)
	{
		return theWidget.startTime;
	}

	static byte getMode(TimedAction theWidget)
	{
		return theWidget.countdownMode;
	}

	static int deductRemaining(TimedAction theWidget, long elapsed)
	{
		// The long difference is cast back to int after subtracting.
		theWidget.remaining = (int)(theWidget.remaining - elapsed);
		return theWidget.remaining;
	}

	static long getSavedTime(TimedAction theWidget)
	{
		return theWidget.savedTime;
	}

	static ThrottledTask clearTickTask(TimedAction theWidget, ThrottledTask theTickTask)
	{
		theWidget.tickTask = null;
		return null;
	}

	private byte countdownMode;
	private long startTime;
	private long baseTime;
	private long pendingTime;
	private ThrottledTask tickTask;
	private int remaining;
	private long savedTime;
	private int unitMillis;
}
