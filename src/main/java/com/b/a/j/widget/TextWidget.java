/*
 * Single-line text widget with up to six image slots held in items, where drawFlags bits decide
 * whether text is drawn and which slot images apply. paintBackground picks one state image, and
 * paintContent draws the base image with the text beside or over it. When flag 8 is on, pointer
 * and key events set a pressed state. Icon setters and setText only grow the preferred size. A
 * disabled widget ignores events and commands.
 */
package com.b.a.j.widget;

import com.app.draw.Painter;
import com.app.draw.ScrollContainer;

import javax.microedition.lcdui.Image;

/**
 * 单行文本控件。（可修改图标）
 */
public class TextWidget
  extends Widget
{
	protected boolean enabled = true;
	protected boolean pressed;

	private int drawFlags = 1;
	private int disabledColor = 13882323;
	private byte iconGap = 4;

	/// 修改绘制文本的样式。
	public final void setDrawFlags(int flags)
	{
		drawFlags = flags;
	}

	/// 检查标记。
	private boolean hasFlag(int flag)
	{
		// Every bit of flag must be set; for example, drawFlags 5 matches 4 and 1 but not 2.
		if((drawFlags & flag) == flag) 
		{
			return true;
		}
		return false;
	}	
	
	/// 检查图标是否支持。
	protected final boolean isSlotActive(byte slot)
	{
		// Only slots 0, 1, 2 and 4 can report active. Each needs a non-null image plus its
		// condition: flag 4 for slot 0, flag 8 and pressed for 1, flag 32 and disabled for 2, and
		// flag 2 for 4.
		if (items == null || items[slot] == null)
		{
			return false;
		}
		switch(slot)
		{
			case 0:
				if(hasFlag(4)) 
				{
					return true;
				}
				break;
			case 1:
				if(pressed && hasFlag(8)) 
				{
					return true;
				}
				break;
			case 2:
				if(enabled == false && hasFlag(32)) 
				{
					return true;
				}
				break;
			case 4:
				if(hasFlag(2)) 
				{
					// 绘制基本图像(缺省显示的图片)
					return true;
				}
				break;
		}
		return false;
	}	
	
	public TextWidget(String name)
	{
		foregroundColor = Painter.WHITE;
		backgroundColor = 0;
		setText(name);
		drawFlags = 1;
		laidOut = false;
	}	
	
	public void layout()
	{
		/// 将位置与尺寸重置为未设置
		posX = Widget.UNSET;
		posY = Widget.UNSET;
		height = Widget.UNSET;
		width = Widget.UNSET;		
		super.layout();
	}	
	
	/// 绘制控件。（重写）
	public void paintContent(Painter g, ScrollContainer container)
	{
		g.saveState();
		
		// 判断某一图片是否有效
		if(isSlotActive((byte) 4))
		{
			// Flag 1 also means the text follows the image, so the image moves to the left edge,
			// vertically centered.
			if(hasFlag(1) == false)
			{
				// 居中显示
				g.drawImage((Image) items[4], prefWidth >> 1, prefHeight >> 1, 3);
			}
			else
			{
				// 居左显示
				g.drawImage((Image) items[4], 0, prefHeight >> 1, 6);
			}// end of if(hasFlag(1) == false)
		}// end of if (isSlotActive((byte)4))
		
		if(hasFlag(1))
		{
			if(enabled == false)
			{
				g.setColor(disabledColor);
			}
			else
			{
				g.setColor(foregroundColor);
			}// end of if(enabled == false)
			// 开始绘制文本内容
			if(isSlotActive((byte) 4) == false)
			{
				// Shift binds looser than minus, so y is (prefHeight - fontHeight) >> 1; for
				// example, 20 and 14 give 3.
				g.drawString(
								name, 
								prefWidth >> 1,								
								prefHeight - getRenderer()
								.getFontHeight() >> 1,
								17);
			}
			else
			{
				g.drawString(
							name, 
							((Image) items[4]).getWidth() + iconGap,
							prefHeight - getRenderer().getFontHeight() 
							>> 1, 20);

			}
		}

		// 恢复绘图属性
		g.restoreState();
	}	
	
	protected void paintBackground(Painter g)
	{
		// 保留绘图属性
		g.saveState();
		Image currentImage = null;
		// Later checks override earlier ones, so precedence runs slot 3, then pressed, then
		// disabled, then base.
		if (isSlotActive((byte) 0))
		{
			currentImage = (Image) items[0];
		}
		if (isSlotActive((byte) 2))
		{
			currentImage = (Image) items[2];
		}
		if (isSlotActive((byte) 1))
		{
			currentImage = (Image) items[1];
		}
		if (isSlotActive((byte) 3))
		{
			currentImage = (Image) items[3];
		}

		if(currentImage != null)
		{
			g.drawImage(currentImage,
						prefWidth >> 1, prefHeight >> 1, 3);
		}
		// 恢复绘图属性
		g.restoreState();
	}

	/// 处理事件。（重写）
	public boolean handleEvent(byte event, int x, int y)
	{
		if (enabled == false)
		{
			return false;
		}
		
		// Pointer event 2 sets pressed and event 3 clears it, each followed by a repaint.
		if(hasFlag(8))
		{
			switch(event)
			{
				case 2:
					this.pressed = true;
					repaint();
					break; 
				case 3:
					this.pressed = false;
					repaint();
					break; 
				default:
					break;
			}
		}
		return super.handleEvent(event, x, y);
	}	
	
	/// 处理按键事件。（重写）
	public boolean handleKeyEvent(byte event, int keyCode)
	{
		if (enabled == false)
		{
			return false;
		}
		if(hasFlag(8))
		{
			if(event == 1)	//1 key_press
			{
				this.pressed = true;
				repaint();
			}
			else if(event == 2) //2 key_release
			{
				this.pressed = false;
				repaint();
			}
		}
		return super.handleKeyEvent(event, keyCode);
	}		
		
	/// 释放占用的资源。（重写）
	public final void release()
	{
		// Clearing items makes every isSlotActive check false, so later paints draw no images.
		items = null;
		// With drawFlags at 0, hasFlag is false for every nonzero flag.
		drawFlags = 0;
		super.release();
	}
	
	/// 获取字符串信息。（重写，编写用于调试的字符串，由子类覆写）
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		sb.append(super.toString());
		sb.append("type:").append(drawFlags).append(';');
		sb.append(']');
		return sb.toString();
	}
	
	/// 设置图标。
	public final void setBaseIcon(Image image)
	{
		// The six-entry slot array is created on first use and shared by all three icon setters.
		items = (items == null ? new Image[6] : items);
		items[0] = image;
		growToFit(image);
	}

	/// 设置图标。
	public final void setPressedIcon(Image image)
	{
		items = (items == null ? new Image[6] : items);
		items[1] = image;
		growToFit(image);
	}

	/// 设置图标。
	public final void setDisabledIcon(Image image)
	{
		items = (items == null ? new Image[6] : items);
		items[2] = image;
		growToFit(image);
	}	
	
	private void growToFit(Image image)
	{
		if (image == null)
		{
			return;
		}
		else
		{
			// Size only grows: each dimension becomes the larger of the image's and the current
			// value.
			prefWidth = image.getWidth() >  prefWidth ? 
					image.getWidth() : prefWidth;
			prefHeight = image.getHeight() > prefHeight ? 
					image.getHeight() : prefHeight;
						
		}
		laidOut = false;
	}
	
	
	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}	
	
	/// 设置文本内容。
	public final void setText(String name)
	{
		this.name = name;
		if(this.name == null)
		{
			return;
		}
		// Width grows to text width + 8 only when the text is wider than the current width, and
		// height to font height + 4 likewise. For example, from a width of 0, a 50-pixel text
		// gives 58, and a later 40-pixel text keeps 58.
		prefWidth = getRenderer().measureString(this.name) > prefWidth ?
							getRenderer().measureString(this.name) + 8 : prefWidth ;
		prefHeight = getRenderer().getFontHeight() > prefHeight ?
				getRenderer().getFontHeight() + 4 : prefHeight;
		
	}
	
	/// 设置文本颜色。
	public final void setTextColor(int color)
	{
		foregroundColor = color;
	}	
	
	/// 设置禁止时，文本颜色。
	public final void setDisabledColor(int color)
	{
		disabledColor = color;
	}	

	/// 通知监听器，触发动作。（重写）
	public void fireCommand(TextWidget command)
	{
		if(enabled == false)
		{
			return;
		}
		super.fireCommand(command);
	}
}
