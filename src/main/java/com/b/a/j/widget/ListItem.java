/*
 * One row of a dropdown menu. It draws its name centered, fills a highlight or draws an image
 * while focused, and adds an arrow marker when a submenu is attached. The row's position in the
 * container decides the highlight shape, rounded at the first and last rows, and the marker's side
 * follows DropdownMenu.widthOverflow. layout sizes the row from the name, gap and marker.
 */
package com.b.a.j.widget;

import com.app.draw.DropdownMenu;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;

import javax.microedition.lcdui.Image;

/**
 * 列表子项目控件
 */
public final class ListItem extends Widget
{	
	private int itemFlags;
    private byte gap = 4;
    public DropdownMenu subMenu;
    private boolean enabled = true;	
	
	public ListItem(String name)
	{
		this(name, 1);
	}

	private ListItem(String name, int flag)
	{
		if (name == null)
		{
			// A null name becomes empty, so measuring and drawing always have a string.
			this.name = "";
		}else
		{
			this.name = name;
		}
		itemFlags |= 1; /** 初始绘制标记，只绘制文字 */
	}	
	
    /**
     * 绘制
     * @param painter
     * @param container
     */
	protected final void paintContent(Painter painter, ScrollContainer container)
	{
		// 保留绘图属性
		painter.saveState();
		{
			//选中背景的绘制
			painter.saveState();
			{
				if (container != null && container.focusIndex == groupId )
				{
					int cx = prefWidth >> 1;
					int cy = prefHeight >> 1;
					if(items == null || items[2] == null)	//没有背景图像时绘制背景
					{
						if(groupId == 0) //第一条子节点
						{
							painter.setColor(0x98daff);
							// The first row's rounded rect starts at y 1 and is prefHeight + 2
							// tall, overhanging the bottom by 3 pixels; the last row's starts at y
							// -3 and overhangs the top by the same amount.
							painter.fillRoundRect(1, 1, prefWidth -1,
									prefHeight + 2, 5, 5);									
						}
						else if( groupId == container.children.size()-1)
						{
							painter.setColor(0x98daff);
							painter.fillRoundRect(1, -3, prefWidth -1,
												prefHeight + 2, 5, 5);							
						}
						else
						{
							painter.setColor(0x98daff);
							painter.fillRect(1, 1, prefWidth -1 ,prefHeight);
						}
					}
					else
					{
						painter.drawImage((Image) items[2], cx, cy, 3);
					}
					// foregroundColor is rewritten on every paint, white when focused and black otherwise,
					// so a value set elsewhere does not last.
					foregroundColor = 0xffffff;//绘制字体颜色
				}
				else
				{
					foregroundColor = 0x0;
				}
			}
			// 恢复绘图属性
			painter.restoreState();		
			
			// 绘制文字控件
			painter.saveState();
			{
				if(isInteractive())
				{
					painter.setColor(foregroundColor);
				}
				else
				{
					painter.setColor(0x737373);
				}
				int x = (prefWidth - 
						 	getRenderer().measureString(name)) >> 1;
				int y = (prefHeight - 
						 	getRenderer().getFontHeight()) >> 1;		
				painter.drawString(name, x, y, 20);					
				
				//子选项绘制
				if(subMenu != null)
				{
					y = (prefHeight - 
							 	getRenderer().getFontHeight()) >> 1;					
					
					if(DropdownMenu.widthOverflow == true)
					{	
						painter.drawString(">", 
							 prefWidth - getRenderer().measureString(">") - 2,y, 20);
					}
					else
					{
						// Without overflow the marker sits at x 0; with overflow it sits 2 pixels
						// inside the right edge.
						painter.drawString("<", 0,y, 20);
					}					
				}
			}
			// 恢复绘图属性
			painter.restoreState();								
		}
		// 恢复绘图属性
		painter.restoreState();
	}	
	
	public final void setGap(byte gap)
	{
		this.gap = gap;
	}
	
	public final void layout()
	{
		int w = 0;;
		int h = 0;; 
		
		if((itemFlags&1) == 1) //只绘制文字的菜单
		{
			// Example: a name 60 wide, gap 4 and font height 14 give 68 by 18; a submenu with a
			// 6-pixel marker adds 10, for 78.
			w = getRenderer().measureString(name) + ( gap << 1);
			h = getRenderer().getFontHeight() + gap; 
		}
		
		if(subMenu != null)
		{
			w += gap + getRenderer().measureString(">");
		}
		
		setCustomSize(w, h);
		super.layout();
	}	
	
	public final boolean isEnabled()
	{
		return enabled;
	}
	
	/// 获取是否可交互。（重写）
	public final boolean isInteractive() 
	{
		// Both the interactive flag and enabled must hold; otherwise paintContent draws the name
		// in a fixed color.
		if(interactive && enabled)
		{
			return true;
		}
		return false;
	}		
	
	public final boolean hasSubMenu()
	{
		if(subMenu != null)
		{
			return true;
		}
		return false;
	}
	
	public final void release()
	{
		subMenu = null;
		super.release();
	}	
}
