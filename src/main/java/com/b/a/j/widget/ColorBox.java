/*
 * TextWidget that shows a focus mark while its container's focus index matches groupId. The mark
 * is either an image from slot 5 or a one-pixel outline in fillColor, drawn before TextWidget
 * paints its icon and text over it.
 */
package com.b.a.j.widget;

import com.app.draw.Painter;
import com.app.draw.ScrollContainer;

import javax.microedition.lcdui.Image;

public class ColorBox extends TextWidget
{
	public int fillColor;
	public ColorBox(String name)
	{
		super(name);
		fillColor = 14205184;
		drawsBackground = true;
	}
	
	public void paintContent(Painter g, ScrollContainer container)
	{
		if(container != null && container.focusIndex == groupId)
		{
			if(isSlotActive((byte) 3) == false && isSlotActive((byte) 5))
			{
				g.drawImage((Image) items[5], prefWidth >> 1, prefHeight >> 1, 3);
			}
			else
			{
				// 保留绘图属性
				g.saveState();
				g.setColor(fillColor);
				g.drawRect(0, 0, prefWidth - 1, prefHeight - 1);
				// 恢复绘图属性
				g.restoreState();
			}
		}
		super.paintContent(g, container);
	}	
}
