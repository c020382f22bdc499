/*
 * Toggleable check widget. Key event 2 with key code 8, or pointer event 3, flips checked,
 * notifies the listener with command when both are set, and repaints. layout sizes it for either
 * an icon strip plus text or a drawn circular mark plus text, and paintContent draws the matching
 * form. The text is the label, or the key name when there is no label. A non-interactive box draws
 * in a fixed color and uses the icon's first frame.
 */
package com.b.a.j.widget;

import com.app.draw.Painter;
import com.app.draw.ScrollContainer;

import javax.microedition.lcdui.Image;

/**
 * 复选框
 */
public class CheckBox
  extends Widget
{
	private Image icon = null;
	private boolean checked = false;

	public int gap = 5;
	private int markColor = 491000;
	
	public CheckBox(String key, String label, boolean checked)
	{
		name = key;
		this.label = label;
		this.checked = checked;
	}
		
	public final boolean handleKeyEvent(byte event, int keyCode)
	{
		if(event == 2)
		{
			if(keyCode == 8)
			{
				checked = (checked == false);
				Widget.attachChain(this, null);
				if(this.listener != null && command != null)
				{
					listener.visit(command, this);
				}
				repaint();		
				return true;
			}			
		}
		return super.handleKeyEvent(event, keyCode);	
	}
	
	public final boolean handleEvent(byte event, int x, int y)
	{
		if(event == 3) 
		{
			checked = (checked == false);
			Widget.attachChain(this, null);
			if(listener != null && command != null)
			{
				listener.visit(command, this);
			}
			repaint();			
			return true;
		}
		return super.handleEvent(event, x, y);
	}
	
	/// 绘制控件。（重写）
	public final void paintContent(Painter g, ScrollContainer container) 
	{
		g.saveState();

		int color = markColor;
		// foregroundColor holds the label color.
		int textColor = foregroundColor;
		// The label is shown when one is given, otherwise the key.
		String text = label != null ? label : name;

		if (isInteractive())
		{
			if (container != null && container.focusIndex == groupId)
			{
				// 绘制焦点
				g.setColor(255);
				g.drawRoundRect(0, 0, prefWidth - 1, prefHeight - 1, 5, 5);
			}
		}
		else
		{
			color = 0x808080;
			textColor = 0x808080;
		}
		
		// 绘制图标
		if (icon != null)
		{
			// The icon is a strip of three equal frames, each w wide: frame 0 when not
			// interactive, 1 unchecked, 2 checked. For example, a 60-pixel strip gives frames
			// starting at 0, 20 and 40.
			int w = icon.getWidth() / 3;
			int h = icon.getHeight();
			int cy = (prefHeight - icon.getHeight()) >> 1;
			if (isInteractive() == false)
			{
				g.drawRegion(icon, 0, 0, w, h, 0, 2, cy, 20);
			} 
			else if (checked)
			{
				g.drawRegion(icon, w << 1, 0, w, h, 0, 2, cy, 20);
			}
			else
			{
				g.drawRegion(icon, w, 0, w, h, 0, 2, cy, 20);
			}
			
			// 绘制文本
			if (text != null)
			{
				cy = (prefHeight - 
						getRenderer().getFontHeight()) >> 1;
				g.setColor(textColor);
				g.drawString(text, w + gap, cy, 20);
			}			
		}
		else	// 没有图标
		{
			int x = 0;
			int y = 0;
			// Without an icon, the mark is a filled disc in color, then a white disc inset one
			// pixel, then a smaller inner disc when checked. For example, prefHeight 20 gives
			// discs of 18, 16 and 10 pixels.
			int width = prefHeight - 2;
			int height = prefHeight - 2;
			
			g.setColor(color);
			g.fillArc(x + 1, y + 1, width, height, 0, 360);
			g.setColor(Painter.WHITE);
			g.fillArc(x + 2, y + 2, width - 2, height - 2, 0, 360);
			
			if(checked)
			{
				g.setColor(color);
				g.fillArc(x + 5, y + 5, width - 8, height - 8, 0, 360);
			}
			
			// Text starts past a square as wide as prefHeight, plus gap.
			x += prefHeight + gap;
			y = (prefHeight - 
					getRenderer().getFontHeight()) >> 1;
			g.setColor(textColor);
			g.drawString(text, x, y, 20);
		}
		// 恢复绘图属性
		g.restoreState();
	}
	
	public final boolean isChecked() 
	{
		return checked;
	}	
	
	public final void setChecked(boolean checked)
	{
		this.checked = checked;
	}
	
	public final void setIcon(Image icon)
	{
		// A null icon is ignored, so setIcon cannot remove an icon; only release clears it.
		if(icon != null)
		{
			this.icon = icon;
		}
	}
	
	public final void layout()
	{
		// Measures the text paintContent draws: the label when one is given, otherwise the key.
		String text = label != null ? label : name;
		if(text != null)
		{
			if(icon != null)
			{
				// 如果有图标，且有文本，需要控制下: one of the icon's three frames, the gap and the text.
				prefWidth = icon.getWidth() / 3 + gap 
							+ getRenderer().measureString(text);
				// Height is the taller of the icon and the font, plus 5 pixels.
				prefHeight = icon.getHeight() > getRenderer().getFontHeight() 
						? icon.getHeight() + 5 : getRenderer().getFontHeight() + 5;
			}
			else
			{
				//默认的复选框绘制			
				prefHeight = getRenderer().getFontHeight() + 5;
				// Example: font height 15 and text 40 wide give prefHeight 20 and prefWidth 20 +
				// 40 + 10 = 70.
				prefWidth = prefHeight + getRenderer().measureString(text) 
											+ (gap << 1);	
				foregroundColor = 0x0;				
			}
		}
		setBounds(offsetX, offsetY, prefWidth, prefHeight);
		super.layout();
	}	

	public final void release() 
	{
		icon = null;
	}
}
