/*
 * Frames one content widget with an optional title bar at the top and an optional footer bar at
 * the bottom, chosen by bits 1 and 2 of decorType. layout sizes the panel, takes the inner
 * rectangle left between the bars, stretches a single child over it and records where the softkeys
 * go. paintContent draws the content first, then the bar backgrounds, then the caption and the
 * footer title text. Input goes to the header first, then the overlay, then the child inside the
 * inner rectangle. A footer title is either static or scrolled by a TextScroller, which reads and
 * writes the scroll state through the static accessors at the end of the class.
 */
package com.app.draw;

import com.b.a.j.scheduler.TaskQueue;
import com.b.a.j.scheduler.TaskScheduler;
import com.b.a.j.widget.Widget;

import javax.microedition.lcdui.Image;

public class DecoratedPanel extends ScrollContainer {
   /**
    * Bar heights are filled by layout: zero when decorType lacks the matching bit, else
    * getTitleHeight or getFooterHeight.
    */
   private int headerHeight = 0;
   private int contentOffset = 0;
   private int bodyOffset = 0;
   private int footerHeight = 0;
   /**
    * Inner rectangle in panel coordinates, set by layout; handleEvent also uses it to decide
    * whether a point reaches the child.
    */
   public int innerX;
   public int innerY;
   public int innerWidth;
   public int innerHeight;
   /**
    * When set and visible, the header's prefHeight becomes the title height and it is painted
    * instead of the caption; it also gets the first chance at keys and pointer events.
    */
   protected Widget header = null;
   /**
    * Bit 1 turns on the title bar and bit 2 the footer bar; 0 means neither, and layout then
    * zeroes every bar height.
    */
   private int decorType;
   private boolean fixedHeight = false;
   public boolean dismissOnOutsideTap = false;
   /**
    * Set by setSoftkeyBounds and copyBounds; layout then stops recomputing the softkey bounds.
    */
   private boolean boundsLocked = false;
   /**
    * Where GameScreen places the softkey buttons: the left button's x, the right button's right
    * edge, and the y each button is centred on.
    */
   public int leftSoftkeyX;
   public int leftSoftkeyY;
   public int rightSoftkeyX;
   public int rightSoftkeyY;
   /**
    * Title height used when there is no visible header; setTitleImage and setCaption can only
    * raise it, never lower it.
    */
   private int titleMinHeight = 0;
   public boolean showFooter = true;
   /**
    * Horizontal gap in pixels before the caption image and between that image and the caption
    * text.
    */
   private int imageGap = 5;
   public int headerColor = 0;
   private Widget overlay = null;
   private String title = null;
   public int titleColor;
   /**
    * Drag-enabled ScrollContainer that received a type 2 event; later events outside the inner
    * rectangle are forwarded to it until it is cleared.
    */
   private Widget dragTarget;
   /**
    * When true the footer title is drawn left-aligned at scrollOffset, otherwise it is centred.
    */
   private boolean scrolling;
   private int titleTextWidth;
   /**
    * Lines the scroller cycles through; created on the first scrolling setTitle and dropped by
    * clearTitle.
    */
   private TaskQueue titleLines;
   private TextScroller titleScroller;
   /**
    * X of the scrolled title's left edge in footer coordinates; TextScroller moves it left.
    */
   private int scrollOffset;

   public DecoratedPanel() {
      this.scrolling = false;
      this.titleColor = Painter.WHITE;
      this.titleLines = null;
   }

   public void release() {
      super.release();
   }

   public final boolean isInteractive() {
      return false;
   }

   /**
    * Null is ignored and any existing child is removed first, so the panel holds at most one child
    * added this way.
    */
   public final void addChild(Widget widget) {
      if (widget == null) {
         return;
      }

      if (this.children.size() > 0) {
         this.removeAllChildren();
      }

      super.addChild(widget);
      GameScreen.getInstance().focusTopView();
      this.repaint();
   }

   public void layout() {
      int[] size;
      if (this.decorType == 0) {
         this.contentOffset = 0;
         this.bodyOffset = 0;
         this.headerHeight = 0;
         this.footerHeight = 0;
      } else {
         if (hasFlag(this.decorType, 1)) {
            this.headerHeight = this.getTitleHeight();
         } else {
            this.headerHeight = 0;
         }

         if (hasFlag(this.decorType, 2)) {
            this.footerHeight = this.getFooterHeight();
         } else {
            this.footerHeight = 0;
         }

         this.contentOffset = 0;
         this.bodyOffset = 0;
      }

      // A size from getCustomSize wins; computePreferredSize is used only when it returns null.
      if ((size = this.getCustomSize()) == null) {
         size = this.computePreferredSize();
      }

      this.prefWidth = this.width = size[0];
      this.prefHeight = this.height = size[1];
      if (this.fixedHeight) {
         this.innerHeight = this.prefHeight;
         this.innerWidth = this.prefWidth;
         this.innerX = 0;
         this.innerY = 0;
      } else {
         // Example: prefHeight 200, header 20 and footer 18 give innerY 20 and innerHeight 200 -
         // 20 - 18 = 162.
         this.innerX = 0;
         this.innerY = this.headerHeight;
         this.innerWidth = this.prefWidth;
         this.innerHeight = this.prefHeight - this.headerHeight - this.footerHeight;
      }

      if (!this.boundsLocked) {
         // The left softkey is placed 2 pixels in from the panel's offsetX, the right one 2 pixels
         // in from prefWidth.
         this.leftSoftkeyX = this.offsetX + 2;
         // Height 200 and footer 18 give leftSoftkeyY 191. The footer height is used even when
         // decorType has no footer bit.
         this.leftSoftkeyY = this.prefHeight - (this.getFooterHeight() >> 1);
         this.rightSoftkeyX = this.prefWidth - 2;
         this.rightSoftkeyY = this.leftSoftkeyY;
      }

      int count;
      // With no children, layout only marks the panel laid out and skips super.layout.
      if ((count = this.children.size()) <= 0) {
         this.laidOut = true;
      } else {
         Widget only;
         // A single child is stretched over the inner rectangle; its offsets are filled only when
         // zero, so a child with its own nonzero offsets keeps them.
         if (count == 1 && (only = this.getChild(0)) != null) {
            only.posX = this.innerX;
            only.posY = this.innerY;
            only.width = this.innerWidth;
            only.height = this.innerHeight;
            if (only.offsetX == 0) {
               only.offsetX = only.posX;
            }

            if (only.offsetY == 0) {
               only.offsetY = only.posY;
            }
         }

         super.layout();
      }
   }

   /**
    * True only when every bit of flag is set: hasFlag(3, 1) is true, hasFlag(1, 2) is false.
    */
   private static boolean hasFlag(int value, int flag) {
      if ((value & flag) == flag) {
         return true;
      } else {
         return false;
      }
   }

   public final int getTitleHeight() {
      return this.header != null && this.header.visible ? this.header.prefHeight : this.titleMinHeight;
   }

   /**
    * Font height plus 6, for example 12 gives 18; it does not depend on decorType.
    */
   public final int getFooterHeight() {
      return this.getRenderer().getFontHeight() + 6;
   }

   /**
    * Expects the painter to be translated to the footer's top already; fills the bar and draws
    * lines along its top and bottom edges.
    */
   protected void paintFooter(Painter painter) {
      int barHeight = this.getFooterHeight();
      painter.saveState();
      painter.setColor(825297);
      painter.fillRect(0, 0, this.prefWidth, barHeight);
      painter.setColor(26272);
      painter.drawLine(0, 0, this.prefWidth, 0);
      painter.drawLine(0, barHeight, this.prefWidth, barHeight);
      painter.restoreState();
   }

   /**
    * Only fills the title background with headerColor; the caption itself is drawn later by
    * paintCaption.
    */
   protected void paintTitle(Painter painter) {
      int captionHeight = this.getTitleHeight();
      painter.saveState();
      painter.setColor(this.headerColor);
      painter.fillRect(0, 0, this.prefWidth, captionHeight);
      painter.restoreState();
   }

   public final void paintContent(Painter painter, ScrollContainer container) {
      // The content is painted first so the bar backgrounds drawn after it cover any content lying
      // under the bars.
      super.paintContent(painter, container);
      if (hasFlag(this.decorType, 1) && painter.intersectsClip(0, 0, this.prefWidth, this.headerHeight)) {
         this.paintTitle(painter);
      }

      // showFooter only skips the footer background; the footer title text further down is drawn
      // whenever the footer bit is set.
      if (hasFlag(this.decorType, 2)) {
         int footerTop = this.prefHeight - this.getFooterHeight();
         if (this.showFooter && painter.intersectsClip(0, footerTop, this.prefWidth, this.getFooterHeight())) {
            painter.translate(0, footerTop);
            this.paintFooter(painter);
            painter.translate(0, -footerTop);
         }
      }

      painter.saveState();
      if (hasFlag(this.decorType, 1) && painter.intersectsClip(0, 0, this.prefWidth, this.headerHeight)) {
         this.paintCaption(painter, container);
      }

      if (hasFlag(this.decorType, 2)) {
         int footerTop = this.prefHeight - this.getFooterHeight();
         if (painter.intersectsClip(0, footerTop, this.prefWidth, this.getFooterHeight())) {
            painter.translate(0, footerTop);
            int barHeight = this.getFooterHeight();
            painter.saveState();
            // Addition binds tighter than the shift, so margin is (fontHeight + 4) * 2: font 14
            // gives 36, and the clip then runs from x 36 with width prefWidth - 72, leaving equal
            // space at both ends.
            int margin = this.getRenderer().getFontHeight() + 4 << 1;
            int clipWidth = this.prefWidth - (margin << 1);
            if (this.title != null) {
               painter.createClipState();
               painter.setClipRect(margin, 0, clipWidth, barHeight);
               this.getRenderer().applyTo(painter);
               painter.setColor(this.titleColor);
               // The y is (barHeight - fontHeight) / 2, which is 3 because barHeight is fontHeight
               // + 6. Anchor 20 is TOP|LEFT, so scrolled text starts at scrollOffset; 17 is
               // TOP|HCENTER, so static text is centred on the bar's middle.
               if (this.scrolling) {
                  painter.drawString(this.title, this.scrollOffset, barHeight - this.getRenderer().getFontHeight() >> 1, 20);
               } else {
                  painter.drawString(this.title, this.prefWidth >> 1, barHeight - this.getRenderer().getFontHeight() >> 1, 17);
               }

               painter.restoreClip();
            }

            painter.restoreState();
            painter.translate(0, -footerTop);
         }
      }

      painter.restoreState();
   }

   /**
    * The items array is created lazily with two slots and the image goes in slot 1, where
    * paintCaption looks for it.
    */
   public final void setTitleImage(Image image) {
      if (this.items == null) {
         this.items = new Image[2];
      }

      this.items[1] = image;
      Image stored;
      if ((stored = (Image)this.items[1]) != null && stored.getHeight() > this.titleMinHeight) {
         this.titleMinHeight = stored.getHeight();
      }

   }

   /**
    * Example: with titleMinHeight 0 and font height 14, titleMinHeight becomes 20; after a 24
    * pixel image it stays 24, since 14 is not greater.
    */
   public final void setCaption(String caption) {
      this.name = caption;
      if (this.getRenderer().getFontHeight() > this.titleMinHeight) {
         this.titleMinHeight = this.getRenderer().getFontHeight() + 6;
      }

   }

   public final void setOverlay(Widget widget) {
      this.overlay = widget;
   }

   /**
    * Without a visible header this draws the image and caption text, then the overlay and the line
    * under the title; with one it paints only the header.
    */
   protected void paintCaption(Painter painter, ScrollContainer container) {
      int captionHeight = this.getTitleHeight();
      int textY = 0;
      painter.saveState();
      int textX = this.imageGap;
      if (this.header == null || !this.header.visible) {
         if (this.items != null && this.items[1] != null) {
            Image image = (Image)this.items[1];
            int imageY;
            if (this.name != null && !"".equals(this.name)) {
               // With caption text the image sits at imageGap and the text follows it: gap 5 and
               // image width 16 put the image at 5 and the text at 26.
               textX = this.imageGap;
               imageY = captionHeight - image.getHeight() >> 1;
            } else {
               // Without caption text the image is centred: (prefWidth - image width) / 2.
               textX = this.prefWidth - image.getWidth() >> 1;
               imageY = captionHeight - image.getHeight() >> 1;
            }

            painter.drawImage(image, textX, imageY, 20);
            textX += image.getWidth() + this.imageGap;
         } else if (this.name != null) {
            // Text alone is centred: prefWidth 176 and text width 60 give textX 58.
            textX = this.prefWidth - this.getRenderer().measureString(this.name) >> 1;
         }

         if (this.name != null) {
            painter.setColor(this.foregroundColor);
            textY = captionHeight - this.getRenderer().getFontHeight() >> 1;
            painter.drawString(this.name, textX, textY, 20);
         }

         this.paintOverlay(painter, container);
         this.paintHeaderLine(painter);
         painter.restoreState();
      } else {
         // The header is laid out lazily here; setHeader clears laidOut so the panel picks up the
         // new header on its next layout.
         if (!this.header.isLaidOut()) {
            this.header.layout();
         }

         int childX = this.header.offsetX;
         int childY = this.header.offsetY;
         painter.translate(childX, childY);
         this.header.paint(painter, null);
         painter.translate(-childX, -childY);
         painter.restoreState();
      }
   }

   protected final void paintOverlay(Painter painter, ScrollContainer container) {
      if (this.overlay != null && this.overlay.visible) {
         int overlayX = this.overlay.offsetX;
         int overlayY = this.overlay.offsetY;
         painter.translate(overlayX, overlayY);
         if (!this.overlay.isLaidOut()) {
            this.overlay.layout();
         }

         this.overlay.paint(painter, container);
         painter.translate(-overlayX, -overlayY);
      }
   }

   protected void paintHeaderLine(Painter painter) {
      int captionHeight = this.getTitleHeight();
      painter.setColor(21647);
      painter.drawLine(0, captionHeight, this.prefWidth, captionHeight);
   }

   public boolean handleKeyEvent(byte type, int key) {
      // The header wins whenever it accepts the key; otherwise a single child gets the key, and
      // only with zero or several children does ScrollContainer handle it.
      if (this.header != null && this.header.acceptsKey(key)) {
         return this.header.handleKeyEvent(type, key);
      } else {
         if (this.children.size() == 1) {
            return this.getChild(0).handleKeyEvent(type, key);
         } else {
            return super.handleKeyEvent(type, key);
         }
      }
   }

   public boolean handleEvent(byte type, int x, int y) {
      if (this.dismissOnOutsideTap && !this.isInPreferredBounds(x, y)) {
         // Only type 3 removes the panel, but every event outside it is still consumed.
         if (type == 3) {
            GameScreen.getInstance().removeViewObject(this);
         }

         return true;
      } else {
         int localX;
         int localY;
         // Points are made local to the header or overlay by subtracting its offsets before the
         // hit test and before forwarding.
         if (this.header != null && this.header.isInPreferredBounds(localX = x - this.header.offsetX, localY = y - this.header.offsetY)) {
            return this.header.handleEvent(type, localX, localY);
         } else if (this.overlay != null && this.overlay.isInPreferredBounds(localX = x - this.overlay.offsetX, localY = y - this.overlay.offsetY)) {
            return this.overlay.handleEvent(type, localX, localY);
         } else if (Widget.contains(x, y, this.innerX, this.innerY, this.innerWidth, this.innerHeight)) {
            int count = this.children.size();

            // Only the first visible child whose pos rectangle contains the point is tried, and it
            // gets coordinates relative to its offsets.
            for(int index = 0; index < count; ++index) {
               Widget widget;
               if ((widget = this.getChild(index)) != null && widget.visible) {
                  int originX = widget.offsetX;
                  int originY = widget.offsetY;
                  if (Widget.contains(x, y, widget.posX, widget.posY, widget.width, widget.height)) {
                     boolean handled = widget.handleEvent(type, x - originX, y - originY);
                     // The drag target is recorded whether or not the child handled the event.
                     if (type == 2 && widget instanceof ScrollContainer && ((ScrollContainer)widget).dragEnabled) {
                        this.dragTarget = widget;
                     }

                     if (handled) {
                        return handled;
                     }

                     // An unhandled hit stops the search and falls through to the pointer
                     // listener.
                     break;
                  }
               }
            }

            if (this.interactive && this.pointerListener != null) {
               return this.pointerListener.test(type, this);
            } else {
               return false;
            }
         } else {
            if (this.dragTarget != null) {
               if (type == 1) {
                  // Clamp the release point to the drag target's visible area
                  int dragY;
                  // Example: posY 20, offsetY 20 and height 100 allow local y 0 to 99, so y 150
                  // gives dragY 130, clamped to 99.
                  if ((dragY = y - this.dragTarget.offsetY) < this.dragTarget.posY - this.dragTarget.offsetY) {
                     dragY = this.dragTarget.posY - this.dragTarget.offsetY;
                  } else {
                     int maxY = this.dragTarget.height + (this.dragTarget.posY - this.dragTarget.offsetY) - 1;
                     if (dragY > maxY) {
                        dragY = maxY;
                     }
                  }

                  int dragX = x - this.dragTarget.offsetX;
                  // A type 3 event is sent at the clamped point and the target cleared, so a drag
                  // ends only once.
                  this.dragTarget.handleEvent((byte)3, dragX, dragY);
                  this.dragTarget = null;
               } else if (type == 3) {
                  // A type 3 event outside the inner rectangle just drops the target without
                  // forwarding.
                  this.dragTarget = null;
               }
            }

            return false;
         }
      }
   }

   public final int getFlags() {
      return 0;
   }

   public final int getDecorType() {
      return this.decorType;
   }

   public void setDecorType(int type) {
      this.decorType = type;
   }

   public String toString() {
      return (new StringBuffer()).append("showDecorType:").append(this.decorType).append(" ").append(super.toString()).toString();
   }

   public final void setHeader(Widget widget) {
      this.header = widget;
      this.laidOut = false;
   }

   public final void clearTitle() {
      // The scroller is finished and the queue emptied before the title is dropped, so no scroll
      // run can restore an old line.
      if (this.titleScroller != null) {
         this.titleScroller.finish();
         this.titleScroller = null;
      }

      if (this.titleLines != null) {
         this.titleLines.removeAllElements();
         this.titleLines = null;
      }

      this.scrolling = false;
      this.title = null;
   }

   public final void setTitle(String text, boolean scroll) {
      // Non-blank text without scroll goes through clearTitle, so a running scroller and queued
      // lines are dropped first; with scroll it is queued for the scroller. null or blank text only
      // removes the title.
      if (text != null && text.trim().length() != 0) {
         this.scrolling = scroll;
         if (!this.scrolling) {
            this.clearTitle();
            this.title = text;
            if (this.title != null) {
               this.titleTextWidth = this.getRenderer().measureString(this.title);
            }

            this.repaint();
         } else {
            // With scroll the text is only queued; the first line becomes the title and a scroller
            // is scheduled only when none is running, so later calls just add lines to the cycle.
            if (this.titleLines == null) {
               this.titleLines = new TaskQueue();
            }

            this.titleLines.addElement(text);
            if (this.titleScroller == null) {
               // When the queue position is past the end, reset makes next return the first line
               // again.
               if (this.titleLines.hasNext()) {
                  this.title = this.titleLines.next().toString();
               } else {
                  this.titleLines.reset();
                  this.title = this.titleLines.next().toString();
               }

               if (this.title != null) {
                  this.titleTextWidth = this.getRenderer().measureString(this.title);
               }

               // The scroll starts with the title's left edge at x 0.
               this.scrollOffset = 0;
               this.titleScroller = new TextScroller(this);
               TaskScheduler.getInstance().schedule(this.titleScroller);
            }
         }
      } else {
         this.title = null;
         this.repaint();
      }
   }

   /**
    * Fixes the softkey bounds; later layouts no longer recompute them.
    */
   public final void setSoftkeyBounds(int leftX, int leftY, int rightX, int rightY) {
      this.leftSoftkeyX = leftX;
      this.leftSoftkeyY = leftY;
      this.rightSoftkeyX = rightX;
      this.rightSoftkeyY = rightY;
      this.boundsLocked = true;
   }

   /**
    * A null source changes nothing. Else the bounds are copied and locked as by setSoftkeyBounds.
    */
   public final void copyBounds(DecoratedPanel other) {
      if (other == null) {
         return;
      }

      this.leftSoftkeyX = other.leftSoftkeyX;
      this.leftSoftkeyY = other.leftSoftkeyY;
      this.rightSoftkeyX = other.rightSoftkeyX;
      this.rightSoftkeyY = other.rightSoftkeyY;
      this.boundsLocked = true;
   }

   public final void disableFixedHeight(boolean enabled) {
      this.fixedHeight = false;
   }

   // Accessors used by TextScroller
   static int getScrollOffset(DecoratedPanel panel) {
      return panel.scrollOffset;
   }

   static int getTitleTextWidth(DecoratedPanel panel) {
      return panel.titleTextWidth;
   }

   /**
    * Both height accessors return 0, so TextScroller's wrap threshold and restart position are
    * both 0.
    */
   static int getBaseHeight(DecoratedPanel panel) {
      return 0;
   }

   static int getZeroHeight(DecoratedPanel panel) {
      return 0;
   }

   static TaskQueue getTitleLines(DecoratedPanel panel) {
      return panel.titleLines;
   }

   static String getTitle(DecoratedPanel panel) {
      return panel.title;
   }

   static String assignTitle(DecoratedPanel panel, String title) {
      return panel.title = title;
   }

   static int assignTitleWidth(DecoratedPanel panel, int width) {
      return panel.titleTextWidth = width;
   }

   static int assignScrollOffset(DecoratedPanel panel, int offset) {
      return panel.scrollOffset = offset;
   }

   /**
    * Moves the title 3 pixels left and returns the new offset.
    */
   static int advanceScroll(DecoratedPanel panel, int step) {
      return panel.scrollOffset -= 3;
   }
}
