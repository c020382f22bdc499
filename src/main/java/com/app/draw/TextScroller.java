/*
 * Scheduled task that moves a DecoratedPanel's footer title 3 pixels left per run and, once the
 * text has passed x 0, switches to the next queued line, wrapping to the first, and restarts it at
 * x 0. All its state lives in the panel and is reached through the panel's static accessors.
 */
package com.app.draw;

import com.b.a.j.scheduler.ThrottledTask;

final class TextScroller extends ThrottledTask {
   private final DecoratedPanel owner;

   TextScroller(DecoratedPanel owner) {
      this.owner = owner;
   }

   public final boolean execute() {
      // The threshold is 0 - 1, so the switch comes when scrollOffset + width <= -1: width 60
      // switches on the run that finds offset -63.
      if (DecoratedPanel.getScrollOffset(this.owner) + DecoratedPanel.getTitleTextWidth(this.owner) <= DecoratedPanel.getBaseHeight(this.owner) - 1) {
         if (DecoratedPanel.getTitleLines(this.owner).hasNext()) {
            DecoratedPanel.assignTitle(this.owner, DecoratedPanel.getTitleLines(this.owner).next().toString());
         } else {
            DecoratedPanel.getTitleLines(this.owner).reset();
            DecoratedPanel.assignTitle(this.owner, DecoratedPanel.getTitleLines(this.owner).next().toString());
         }

         if (DecoratedPanel.getTitle(this.owner) != null) {
            DecoratedPanel.assignTitleWidth(this.owner, this.owner.getRenderer().measureString(DecoratedPanel.getTitle(this.owner)));
         }

         DecoratedPanel.assignScrollOffset(this.owner, DecoratedPanel.getBaseHeight(this.owner) + DecoratedPanel.getZeroHeight(this.owner));
      } else {
         DecoratedPanel.advanceScroll(this.owner, 3);
         this.owner.repaint();
      }

      return true;
   }
}
