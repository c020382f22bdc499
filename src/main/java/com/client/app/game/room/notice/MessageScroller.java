/*
 * Shows queued text as a scrolling notice, one screen-wide line at a time, and sends chat messages
 * to the server. enqueue splits text into WrappedTextLine pieces, adds them to the queue and
 * starts one ScrollTask. That task moves each line into currentLine in turn, and show paints
 * whatever line is current. The package-level static accessors let ScrollTask and WrappedTextLine
 * read and change this object's private state.
 */
package com.client.app.game.room.notice;

import com.app.draw.GameScreen;
import com.app.draw.Painter;
import com.b.a.j.scheduler.TaskQueue;
import com.b.a.j.scheduler.TaskScheduler;
import com.b.a.j.scheduler.ThrottledTask;
import com.game.sdk.update.GameConfig;
import com.game.sdk.update.RecordData;
import com.game.engine.app.messaging.MessageSender;
import com.b.a.game.ui.GameChatDialog;
import com.b.a.io.PacketWriter;
import com.b.a.packet.Packet;

import java.io.UnsupportedEncodingException;

public final class MessageScroller extends GameChatDialog
{

	/**
	 * Creates the single instance on the first call; every later call returns that same object.
	 */
	public static MessageScroller getInstance()
	{
		if(instance == null)
			instance = new MessageScroller();
		return instance;
	}

	private MessageScroller()
	{
		queue = null;
		currentLine = null;
		scrollTask = null;
		delayMillis = 3000L;
		width = 0;
		lineGap = 4;
		padding = 16;
		// This replaces the 0 set above. Lines wrap once their pixel width reaches this width
		// minus padding.
		width = GameScreen.getInstance().getWidth();
	}

	public final void show(Painter painter)
	{
		if(currentLine == null)
			return;
		// The painter is moved to the line's offset and moved back afterwards, so later drawing
		// keeps its origin. Nothing is painted while no line is current.
		int x = currentLine.offsetX;
		int y = currentLine.offsetY;
		painter.translate(x, y);
		currentLine.paint(painter, null);
		painter.translate(-x, -y);
	}

	protected final void onMessageSent(String message, int color)
	{
		RecordData data = GameConfig.getInstance().getData();
		MessageSender sender = MessageSender.getInstance();
		int count = data.count;
		if(message != null)
		{
			PacketWriter writer = new PacketWriter();
			// The packet is little-endian: a short with the UTF-8 byte count, ints for colour, the
			// config record's count and 0, then the raw string.
			writer.setBigEndian(false);
			byte datas[] = null;
			try
			{
				// If UTF-8 encoding throws, datas stays null and nothing is sent.
				datas = message.getBytes("UTF-8");
			}
			catch(UnsupportedEncodingException unsupportedencodingexception) { }
			if(datas != null)
			{
				writer.writeShort(datas.length);
				writer.writeInt(color);
				writer.writeInt(count);
				writer.writeInt(0);
				writer.writeStringRaw(message);
				sender.send(new Packet((short)0x65, (short)200, writer));
			}
		}
	}

	public final void addMessage(String text)
	{
		enqueue(text);
	}

	public final void addMessageWithDelay(String text, int color)
	{
		enqueue(text);
	}

	/**
	 * Each WrappedTextLine keeps as much text as fits, and getText returns the rest, or null when
	 * nothing is left. That null ends the loop. Text that fits on one line gives one queued line.
	 * Null or empty text is ignored.
	 */
	public final void enqueue(String text)
	{
		if(text == null || text.length() == 0)
			return;
		if(queue == null)
			queue = new TaskQueue();
		// split the text into lines that fit the screen width
		while(text != null)
		{
			WrappedTextLine line = new WrappedTextLine(this);
			line.setText(text);
			text = line.getText();
			queue.addElement(line);
		}

		// Only one scroll task runs at a time. ScrollTask.finish clears this field, so the next
		// enqueue after the queue drains schedules a new task.
		if(scrollTask == null)
		{
			scrollTask = new ScrollTask(this);
			TaskScheduler.getInstance().schedule(scrollTask);
		}
	}

	static int getWidth(MessageScroller theWidget)
	{
		return theWidget.width;
	}

	static int getPadding(MessageScroller theWidget)
	{
		return theWidget.padding;
	}

	static int getLineGap(MessageScroller theWidget)
	{
		return theWidget.lineGap;
	}

	static TaskQueue getQueue(MessageScroller theWidget)
	{
		return theWidget.queue;
	}

	static long getDelayMillis(MessageScroller theWidget)
	{
		return theWidget.delayMillis;
	}

	static WrappedTextLine setCurrentLine(MessageScroller theWidget, WrappedTextLine theCurrentLine)
	{
		theWidget.currentLine = theCurrentLine;
		return theCurrentLine;
	}

	static WrappedTextLine getCurrentLine(MessageScroller theWidget)
	{
		return theWidget.currentLine;
	}

	/**
	 * Always sets the field to null and returns null, whatever the second argument is.
	 */
	static ThrottledTask clearScrollTask(MessageScroller theWidget, ThrottledTask theScrollTask)
	{
		theWidget.scrollTask = null;
		return null;
	}

	private TaskQueue queue;
	private WrappedTextLine currentLine;
	private ThrottledTask scrollTask;
	/**
	 * How long each line stays on screen, in milliseconds, before the next one replaces it.
	 */
	private long delayMillis;
	private int width;
	private int lineGap;
	private int padding;
	private static MessageScroller instance = null;

}
