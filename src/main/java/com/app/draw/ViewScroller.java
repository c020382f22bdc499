/*
 * Throttled task that moves a widget's drawing offset by a fixed step on each run and wraps it to
 * the opposite side once it leaves its area, like a marquee. finish puts the offsets back to the
 * widget's position and detaches it, after which execute returns false.
 */
package com.app.draw;

import com.b.a.j.scheduler.ThrottledTask;
import com.b.a.j.widget.Widget;
import com.b.a.log.Logger;

public final class ViewScroller extends ThrottledTask {

    private int step = 5;

    private byte direction = 2;

    private Widget view = null;

    private int index = 0;

    private long frameTime = 0L;

    public ViewScroller(Widget view, byte direction, int width) {
        super();
        // A null view is only logged; execute then returns false on every run.
        if (view == null) {
            Logger.logError("don't use the null view!");
        }
        this.direction = direction;
        this.step = 4;
        this.view = view;
    }

    /**
     * Restores the offsets to the resting position before the view is dropped.
     */
    public final void finish(){
        if (view != null) {
            view.offsetX = view.posX;
            view.offsetY = view.posY;

            view.repaint();
            view = null;
        }
        super.finish();
    }
    public final boolean execute() {
        if (view == null) {
            return false;
        }

        Widget aView = view;

        // Directions 0 and 1 move up and down, 2 and 3 left and right. Once the trailing edge
        // passes the area, the view jumps to the other side: with posX 10, width 100 and prefWidth
        // 50, moving left, an offsetX below -40 resets to 110.
        switch (direction) {
            case 0:
                aView.offsetY -= step;
                if (aView.offsetY + aView.prefHeight < aView.posY) {
                    aView.offsetY = aView.posY + aView.height;
                }
                break;
            case 1:
                aView.offsetY += step;
                if (aView.offsetY > aView.posY + aView.height) {
                    aView.offsetY = aView.posY - aView.prefHeight;
                }
                break;
            case 2:
                aView.offsetX -= step;
                if (aView.offsetX + aView.prefWidth < aView.posX) {
                    aView.offsetX = aView.posX + aView.width;
                }
                break;
            case 3:
                aView.offsetX += step;
                if (aView.offsetX > aView.posX + aView.width) {
                    aView.offsetX = aView.posX - aView.prefWidth;
                }
                break;
        }

        if (view != null) {
            view.repaint();
        }

        return true;
    }
}
