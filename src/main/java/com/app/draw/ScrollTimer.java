/*
 * Throttled task that keeps a ScrollContainer's scroll bar shown for a limited number of runs and
 * then hides it.
 */
package com.app.draw;

import com.b.a.j.scheduler.ThrottledTask;

final class ScrollTimer extends ThrottledTask {
    private final ScrollContainer owner;

    int speed;

    private int threshold;

    ScrollTimer(ScrollContainer scrollContainer) {
        owner = scrollContainer;
        speed = 200;
        threshold = 4000;
    }

    public final boolean execute() {
        ScrollContainer scroller = this.owner;

        // The bar stays visible while counter times speed is below threshold; with 200 and 4000
        // that means counter values up to 19, after which the task finishes and hides it.
        if (ScrollContainer.getScrollCounter(scroller) * this.speed < this.threshold) {
            ScrollContainer.nextScrollCounter(scroller);

            scroller.scrollBarVisible = true;
            scroller.repaint();
        } else {
            this.finish();

            scroller.scrollBarVisible = false;
            scroller.repaint();
        }
        return true;
    }
}
