/*
 * Moves queued lines into the owner's current line, one each time the delay has passed. The first
 * execute shows a line at once. Each advance then takes the head of the queue and lays it out at
 * full width. When the queue is empty, finish releases the last line and clears the owner's task
 * field.
 */
package com.client.app.game.room.notice;

import com.b.a.j.scheduler.ThrottledTask;
import com.game.core.app.GameManager;

final class ScrollTask extends ThrottledTask
{

	ScrollTask(MessageScroller theOwner)
	{
		owner = theOwner;
		lineIndex = -1;
		lastTime = 0L;
	}

	public final boolean execute()
	{
		if(MessageScroller.getQueue(owner) == null)
		{
			finish();
			return true;
		}
		// The value -1 marks the first run. advance sets lastTime, so the delay check below does
		// not move on again in the same call.
		if(lineIndex == -1)
		{
			lineIndex = 0;
			advance();
		}
		// With a 3000 ms delay and a line shown at time t, a call at t+2999 keeps it and a call at
		// t+3000 moves to the next line.
		if(System.currentTimeMillis() - lastTime >= MessageScroller.getDelayMillis(owner))
			advance();
		return true;
	}

	private void advance()
	{
		// lineIndex stays 0 and each shown line is removed, so index 0 is always the next line.
		if(lineIndex >= MessageScroller.getQueue(owner).size())
		{
			finish();
			return;
		}
		MessageScroller.setCurrentLine(owner, (WrappedTextLine)MessageScroller.getQueue(owner).elementAt(lineIndex));
		if(MessageScroller.getCurrentLine(owner) != null)
			MessageScroller.getCurrentLine(owner).parent = GameManager.getInstance().getView();
		// The height is the font-based preferred height plus the line gap, so the gap is split
		// above and below the text when painted.
		MessageScroller.getCurrentLine(owner).setBounds(MessageScroller.getCurrentLine(owner).offsetX, MessageScroller.getCurrentLine(owner).offsetY, MessageScroller.getWidth(owner), MessageScroller.getCurrentLine(owner).prefHeight + MessageScroller.getLineGap(owner));
		MessageScroller.getQueue(owner).removeElementAt(lineIndex);
		lastTime = System.currentTimeMillis();
		MessageScroller.getCurrentLine(owner).layout();
		MessageScroller.getCurrentLine(owner).repaint();
	}

	public final void finish()
	{
		super.finish();
		if(MessageScroller.getCurrentLine(owner) != null)
		{
			// Releasing and clearing currentLine makes show draw nothing until a new line is set.
			MessageScroller.getCurrentLine(owner).release();
			MessageScroller.getCurrentLine(owner).repaint();
			MessageScroller.setCurrentLine(owner, (WrappedTextLine)null);
		}
		MessageScroller.clearScrollTask(owner, (ThrottledTask)null);
		lineIndex = -1;
	}

	private final MessageScroller owner;
	private int lineIndex;
	private long lastTime;
}
