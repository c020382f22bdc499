/*
 * A pop-up list menu built from string labels, kept within screen width and placed above the main
 * view's footer, with nested submenus opened beside their item. show fills a ScrollContainer with
 * ListItems that share the menu's font, commands and listener, and refreshScroll sizes the menu to
 * that list. Key events and taps either fire the menu command, close this menu or all menus
 * through GameScreen, open a submenu, or pass to DecoratedPanel. Submenus are linked to items by
 * attachTo and placed by openSubMenu from the item's screen position.
 */
package com.app.draw;

import com.app.draw.layout.LinearLayout;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.ListItem;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.app.core.util.StringUtils;

public final class DropdownMenu extends DecoratedPanel {
   /**
    * Static, so shared by every menu; layout sets it false when it pulls a menu left to fit the
    * screen width.
    */
   public static boolean widthOverflow = true;
   /**
    * Set by show; decides whether a type 3 tap outside closes only this menu through removeView3
    * or all menus through closeMenus.
    */
   private boolean closeOnPick = false;
   private int borderColor2 = 1804462;
   private byte itemGap = 4;
   /**
    * Reused by later show calls instead of being rebuilt.
    */
   private ScrollContainer itemList;

   public DropdownMenu() {
      // The font is set before any items exist, since show copies this renderer into each item.
      this.getRenderer().setFont(TextStyle.smallFont);
      this.offsetX = 1;
      this.drawsBorder = true;
      this.drawsBackground = true;
      this.backgroundColor = Painter.WHITE;
      // Taps outside the menu are consumed here and close this menu or all menus (see
      // handleEvent).
      this.dismissOnOutsideTap = true;
      this.setFlags((byte)1);
   }

   public final void show(String[] labels, LayoutVisitor itemListener, TextWidget first, TextWidget second, boolean closeAfterPick) {
      this.setCommands(first, second);
      this.setListener(itemListener);
      // Null or empty labels update only the commands and listener and leave the current list as
      // it is.
      if (labels != null && labels.length > 0) {
         if (this.itemList == null) {
            this.itemList = new ScrollContainer();
            this.itemList.enableWrap(true);
         } else {
            // The old custom and preferred sizes are cleared so refreshScroll measures the new
            // items from scratch.
            this.itemList.removeAllChildren();
            this.itemList.setCustomSize(0, 0);
            this.itemList.prefWidth = 0;
            this.itemList.prefHeight = 0;
         }

         int count = labels.length;

         for(int index = 0; index < count; ++index) {
            ListItem item;
            (item = new ListItem(StringUtils.spaceOutShortText(labels[index]))).drawsBackground = true;
            item.getRenderer().copyFrom(this.getRenderer());
            item.setGap(this.itemGap);
            // Only enabled items get the commands and listener.
            if (item.isEnabled()) {
               item.setCommand(first);
               item.setCommands(first, second);
               item.setListener(itemListener);
            }

            this.itemList.addChild(item);
            item.layout();
         }

         ScrollContainer list = this.itemList;
         LinearLayout layout = new LinearLayout(1);
         list.linearLayout = layout;
         // DecoratedPanel.addChild drops any earlier child, so the list is the menu's only child.
         this.addChild(this.itemList);
         this.refreshScroll();
         this.closeOnPick = closeAfterPick;
         this.laidOut = false;
      }
   }

   /**
    * Lays the list out and copies its preferred size into the menu's custom size, which
    * DecoratedPanel.layout then uses as the menu's size.
    */
   private void refreshScroll() {
      ScrollContainer list;
      if ((list = (ScrollContainer)this.getChild(0)) != null) {
         list.layout();
         this.setCustomSize(list.prefWidth, list.prefHeight);
      }

      this.laidOut = false;
   }

   public static boolean openSubMenu(Widget widget) {
      ListItem current = (ListItem)widget;
      if (current.subMenu != null) {
         current.subMenu.layout();
         current.subMenu.parent = current;
         int x = current.offsetX;
         int y = current.offsetY;
         Widget ancestor = current.parent;

         // Sum the offsets of all enclosing widgets to get the screen position
         while(ancestor != null && ancestor != current) {
            x += ancestor.offsetX;
            y += ancestor.offsetY;
            ancestor = ancestor.parent;
         }

         int screenWidth = GameScreen.getInstance().getWidth();
         int screenHeight = GameScreen.getInstance().getHeight();
         DecoratedPanel view = (DecoratedPanel)GameScreen.getInstance().getView1();
         int menuX;
         // An item touching the right screen edge gets its submenu to its left, floored at 0.
         // Otherwise the submenu goes to its right and is shifted left to fit: screen 240, item x
         // 0, item width 120 and submenu width 150 give 120, then 240 - 150 = 90.
         if (x + current.prefWidth == screenWidth) {
            if ((menuX = screenWidth - current.prefWidth - current.subMenu.prefWidth - 2) < 0) {
               menuX = 0;
            }
         } else if ((menuX = x + current.prefWidth) + current.subMenu.prefWidth > screenWidth) {
            menuX = screenWidth - current.subMenu.prefWidth;
         }

         current.subMenu.posX = menuX;
         current.subMenu.offsetX = menuX;
         // The submenu is moved up to stay clear of the footer: screen 320, footer 20, height 100
         // and y 250 give y 320 - 20 - 100 - 1 = 199.
         if (y + current.subMenu.prefHeight > screenHeight - view.getFooterHeight() - 1) {
            y = screenHeight - view.getFooterHeight() - current.subMenu.prefHeight - 1;
         }

         current.subMenu.posY = y;
         current.subMenu.offsetY = y;
      }

      if (current.subMenu != null) {
         GameScreen.getInstance().setView3(current.subMenu);
      }

      return true;
   }

   /**
    * An offsetY of 0 anchors the menu just above the footer: screen 320, footer 20 and height 100
    * give offsetY 199. A nonzero offsetY is kept unless the menu would run past the footer, and
    * the result is floored at 0.
    */
   public final void layout() {
      super.layout();
      int footer = ((DecoratedPanel)GameScreen.getInstance().getView1()).getFooterHeight();
      int screenHeight = GameScreen.getInstance().getHeight();
      if (this.offsetY == 0) {
         this.offsetY = screenHeight - this.prefHeight - footer - 1;
      } else if (this.offsetY + this.prefHeight > screenHeight - footer) {
         this.offsetY = screenHeight - this.prefHeight - footer - 1;
      }

      if (this.offsetY < 0) {
         this.offsetY = 0;
      }

      if (this.offsetX + this.prefWidth > GameScreen.getInstance().getWidth()) {
         this.offsetX = GameScreen.getInstance().getWidth() - this.prefWidth;
         widthOverflow = false;
      }

      this.posX = this.offsetX;
      this.posY = this.offsetY;
      this.width = this.prefWidth;
      this.height = this.prefHeight;
   }

   /**
    * A null submenu changes nothing; otherwise it inherits whichever of this menu's commands and
    * listener are set, and the menu is resized.
    */
   public final void attachTo(Widget widget, DropdownMenu subMenu) {
      ListItem item = (ListItem)widget;
      if (subMenu == null) {
         return;
      }

      if (this.leftCommand != null) {
         subMenu.setLeftCommand(this.leftCommand);
      }

      if (this.rightCommand != null) {
         subMenu.setRightCommand(this.rightCommand);
      }

      if (this.listener != null) {
         subMenu.setListener(this.listener);
      }

      item.subMenu = subMenu;

      this.refreshScroll();
   }

   /**
    * Searches from the last item down, so with duplicate names the last match is returned; null
    * when none matches.
    */
   public final ListItem findItem(String name) {
      ScrollContainer list = (ScrollContainer)this.getChild(0);

      for(int index = list.children.size() - 1; index >= 0; --index) {
         ListItem item;
         if ((item = (ListItem)list.getChild(index)) != null && item.name.equals(name)) {
            return item;
         }
      }

      return null;
   }

   /**
    * The empty override keeps decorType at 0, so DecoratedPanel.layout gives the menu no title or
    * footer bar.
    */
   public final void setDecorType(int type) {
   }

   public final byte getItemGap() {
      return this.itemGap;
   }

   public final void setItemGap(byte gap) {
      this.itemGap = gap;
   }

   /**
    * The background is inset 1 pixel inside the border, with corner arcs of 5 against the border's
    * 10.
    */
   protected final void paintBackground(Painter painter) {
      painter.saveState();
      painter.setColor(this.backgroundColor);
      painter.fillRoundRect(1, 1, this.prefWidth - 2, this.prefHeight - 2, 5, 5);
      painter.restoreState();
   }

   protected final void paintBorder(Painter painter) {
      painter.saveState();
      painter.setColor(this.borderColor2);
      painter.drawRoundRect(0, 0, this.prefWidth - 1, this.prefHeight - 1, 10, 10);
      painter.restoreState();
   }

   public final void release() {
      if (this.itemList != null) {
         this.itemList.release();
         this.itemList = null;
      }

      super.release();
   }

   public final boolean handleKeyEvent(byte type, int key) {
      // Only type 2 events are intercepted: key 8 fires the menu command, key 2 closes this menu,
      // key 5 opens the selected item's submenu.
      if (type == 2) {
         if (key == 8 && this.command != null && this.listener != null) {
            this.fireCommand(this.command);
            return true;
         }

         if (key == 2) {
            GameScreen.getInstance().removeView3();
            return true;
         }

         if (key == 5) {
            ListItem selected;
            if ((selected = (ListItem)GameScreen.getInstance().getSelected()).hasSubMenu()) {
               openSubMenu(selected);
            }

            return true;
         }
      }

      return super.handleKeyEvent(type, key);
   }

   /**
    * Events outside the menu are always consumed. On type 3, closeOnPick chooses between closing
    * this menu and closing all menus.
    */
   public final boolean handleEvent(byte type, int x, int y) {
      if (this.dismissOnOutsideTap && !this.isInPreferredBounds(x, y)) {
         if (type == 3) {
            if (this.closeOnPick) {
               GameScreen.getInstance().removeView3();
            } else {
               GameScreen.getInstance().closeMenus();
            }
         }

         return true;
      } else if (type == 3 && this.command != null && this.listener != null) {
         this.fireCommand(this.command);
         return true;
      } else {
         return super.handleEvent(type, x, y);
      }
   }
}
