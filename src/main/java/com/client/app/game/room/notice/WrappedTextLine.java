package com.client.app.game.room.notice;

import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.app.draw.TextStyle;
import com.b.a.j.widget.Widget;
import com.game.platform.DeviceInfo;

import java.util.Vector;

/**
 * One screen line of ticker text. setText keeps what fits, and getText hands back the overflow.
 */
final class WrappedTextLine extends Widget
{

	public WrappedTextLine(MessageScroller theOwner)
	{
		owner = theOwner;
		wrappedLines = null;
		lineHeight = 0;
		pendingText = null;
		overflow = null;
		// The font depends on screen code, and the line height follows the font.
		if(DeviceInfo.screenCode >= 9)
			getRenderer().setFont(TextStyle.largeFont);
		else
			getRenderer().setFont(TextStyle.smallFont);
		lineHeight = getRenderer().getFontHeight();
		drawsBackground = true;
	}

	public final void setText(String text)
	{
		// Cleared first so a text that fits makes getText return null.
		overflow = null;
		if(text == null)
		{
			release();
			return;
		}
		if(pendingText == null)
			pendingText = new StringBuffer(text);
		else
		{
			pendingText.delete(0, pendingText.length());
			pendingText.append(text);
		}
		wrapLine();
	}

	public final void release()
	{
		super.release();
		wrappedLines = null;
		pendingText = null;
	}

	/**
	 * Moves characters from pendingText into one line until width minus padding is reached.
	 * pendingText is consumed in the process.
	 */
	private void wrapLine()
	{
		if(pendingText == null)
		{
			if(wrappedLines != null)
				wrappedLines.removeAllElements();
			return;
		}
		if(pendingText.length() <= 0)
		{
			if(wrappedLines != null)
				wrappedLines.removeAllElements();
			return;
		}
		if(wrappedLines == null)
			wrappedLines = new Vector();
		else
			wrappedLines.removeAllElements();
		int textWidth = 0;
		StringBuffer textBuffer = new StringBuffer();
		do
		{
			// If the text runs out before the limit, overflow stays null.
			if(pendingText.length() <= 0)
				break;
			int charWidth = 0;
			StringBuffer pendingTextRef = pendingText;
			StringBuffer textBufferRef = textBuffer;
			if(pendingTextRef != null && pendingTextRef.length() > 0)
			{
				char c = pendingTextRef.charAt(0);
				textBufferRef.append(c);
				pendingTextRef.deleteCharAt(0);
				charWidth = getRenderer().charWidth(c);
			}
			textWidth += charWidth;
			boolean isDone = false;
			// line is full: keep the rest of the text for the next line
			if(textWidth >= MessageScroller.getWidth(owner) - MessageScroller.getPadding(owner))
			{
				// The character that crosses the limit stays on this line. With width 240 and
				// padding 16, the line ends at the first character that brings the total to 224 or
				// more. A text that ends on that character leaves overflow null.
				if(pendingText.length() > 0)
					overflow = pendingText.toString();
				isDone = true;
			}
			if(isDone)
				break;
		} while(true);
		wrappedLines.addElement(textBuffer.toString());
		prefHeight = lineHeight;
		// Falls back to 4 if the font height is negative.
		prefHeight = prefHeight >= 0 ? prefHeight : 4;
		prefWidth = textWidth;
	}

	public final String getText()
	{
		return overflow;
	}

	protected final void paintBackground(Painter painter)
	{
		painter.saveState();
		painter.setColor(0);
		painter.fillRect(posX - offsetX, posY - offsetY, width, height);
		// foregroundColor holds the text colour that paintContent uses.
		foregroundColor = Painter.WHITE;
		painter.restoreState();
	}

	protected final void paintContent(Painter painter, ScrollContainer parentRef)
	{
		if(wrappedLines == null || wrappedLines.size() <= 0)
			return;
		int size = wrappedLines.size();
		// Half the gap on each side. A lineGap of 4 shifts by 2, matching the gap added to the
		// height in advance().
		int pixelShift = MessageScroller.getLineGap(owner) >> 1;
		int offsetX2 = 0;
		painter.saveState();
		painter.setColor(foregroundColor);
		painter.translate(pixelShift, pixelShift);
		for(int idx = 0; idx < size; idx++)
		{
			String txt = (String)wrappedLines.elementAt(idx);
			// Shift binds looser than minus, so this is (prefHeight - fontHeight) / 2, which
			// centres the text vertically.
			painter.drawString(txt, offsetX2, prefHeight - getRenderer().getFontHeight() >> 1, 0);
			offsetX2 += getRenderer().measureString(txt);
		}

		painter.translate(-pixelShift, -pixelShift);
		painter.restoreState();
	}

	private final MessageScroller owner;
	private Vector wrappedLines;
	private int lineHeight;
	private StringBuffer pendingText;
	private String overflow;
}
