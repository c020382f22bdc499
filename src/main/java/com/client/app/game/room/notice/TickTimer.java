/*
 * Ticks a TimedAction every unit interval. Each tick measures the time since start. In mode 0 it
 * lowers remaining by that amount. Once elapsed reaches savedTime, it notifies the listener and
 * stops the owner.
 */
package com.client.app.game.room.notice;

import com.b.a.j.scheduler.ThrottledTask;

final class TickTimer extends ThrottledTask
{

	TickTimer(TimedAction theOwner, byte type, int priority, int interval)
	{
		super((byte)3, -1, interval);
		owner = theOwner;
		savedRemaining = TimedAction.getRemaining(owner);
	}

	public final boolean execute()
	{
		// Remaining is reset to the amount captured at start before each deduction, so deductions
		// do not add up across ticks. For example, start(5) gives 5000; at 2300 ms elapsed,
		// remaining is 2700 and getProgress returns 2.
		TimedAction.setRemaining(owner, savedRemaining);
		TimedAction.setPendingTime(owner, System.currentTimeMillis());
		long elapsed = TimedAction.getPendingTime(owner) - TimedAction.getStartTime(owner);
		if(TimedAction.getMode(owner) == 0)
			TimedAction.deductRemaining(owner, elapsed);
		if(elapsed >= TimedAction.getSavedTime(owner))
		{
			if(owner.listener != null && owner.command != null)
				owner.listener.visit(owner.command, owner);
			// stop clears the listener and finishes this task, so the callback runs once.
			owner.stop();
		}
		owner.getProgress();
		TimedAction.onFinish();
		owner.repaint();
		return true;
	}

	public final void finish()
	{
		super.finish();
		TimedAction.clearTickTask(owner, (ThrottledTask)null);
	}

	private final TimedAction owner;
	private int savedRemaining;
}
