/*
 * Widget that shows one image centered in its bounds, or a framed placeholder holding the label or
 * a fixed character when it has no image. Its preferred size follows the image, or else the text
 * size plus padding. After release drops the image, it paints the placeholder.
 */
package com.b.a.j.widget;

import com.app.draw.Painter;
import com.app.draw.ScrollContainer;

import javax.microedition.lcdui.Image;

/**
 * 图片控件
 */
public final class ImageWidget
  extends Widget
{
	private byte alpha = (byte)0;	
	
	/**
	 * The static padding is shared by all instances and is added to both placeholder dimensions.
	 */
	private static byte padding = 4;	
	
	private Image image;	
	
	public ImageWidget(Image image)
	{
		this.image = image;

		if (this.image == null)
		{
			if (label != null)
			{
				// Example: a label 30 wide and font height 12 give a 34 by 16 placeholder.
				prefWidth = getRenderer().measureString(label) + padding;
				prefHeight = getRenderer().getFontHeight() + padding;
			}
			else
			{
				prefWidth = getRenderer().getEmWidth() + padding;
				prefHeight = getRenderer().getFontHeight() + padding;				
			}
		}
		else
		{
			prefWidth = this.image.getWidth();
			prefHeight = this.image.getHeight();
		}
		setCustomSize(prefWidth, prefHeight);
	}

	public final void release()
	{
		image = null;
		super.release();
	}
	
	public final void layout()
	{
		if(image == null)
		{
			int x = offsetX;
			int w = prefWidth;
			int y = offsetY;
			int h = prefHeight;
		}
		else
		{
			int x = offsetX;
			int w = prefWidth;
			int y = offsetY;
			int h = prefHeight;
		}
		super.layout();
	}	
	
	public final int[] computePreferredSize()
	{
		// Reports the image's own size; without an image it falls back to the Widget computation.
		if (image != null)
		{
			return new int[] 
			                {
					image.getWidth(), image
					.getHeight()
			                };
		}else
		{
			return super.computePreferredSize();
		}
	} 	
	
	public final void paintContent(Painter g, ScrollContainer container)
	{
		// 保留绘图属性
		g.saveState();
		if(image == null)
		{
			g.setColor(backgroundColor);
			// The placeholder frame spans prefWidth by prefHeight, its right and bottom lines on the
			// last column and row, and the text is offset by half the padding (2).
			g.drawRect(0, 0, prefWidth - 1, prefHeight - 1);
			g.setFont(getRenderer().getFont());	
			if(label != null)
			{
				g.drawString(label, padding >> 1, padding >> 1, 20);	
			}
			else
			{
				g.drawString("图", padding >> 1, padding >> 1, 20);				
			}			
		}
		else
		{
			// Drawn at the center point with anchor 3, the same anchor TextWidget uses for
			// centered images.
			g.drawImage(image, prefWidth >> 1, prefHeight >> 1, 3);
		}
		
		// Focus outline is inset by one pixel in foregroundColor.
		if(container != null && container.focusIndex == groupId)
		{
			//绘制焦点
			g.setColor(foregroundColor);
			g.drawRect(0, 0, prefWidth - 1, prefHeight- 1);
		}
		// 恢复绘图属性
		g.restoreState();
	}	
	
}
