/*
 * Shared countdown clock that draws a clock image with the remaining count taken from a digit
 * strip. startCountdown stops any running count, then either calls the listener at once or starts
 * the timer. It records the seat index in the static activeIndex and shows the play buttons
 * through MenuManager. stop and release reset activeIndex to -1 and hide the clock. release also
 * drops the images and the instance.
 */
package com.app.ui.rank;

import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.client.app.game.room.notice.TimedAction;
import com.b.a.game.ui.PopupUtil;

import javax.microedition.lcdui.Image;

public final class ClockWidget extends TimedAction {
    private Image clockImage;
    private Image numbersImage;
    private int numberHeight = 0;
    /**
     * Static so other code can read whose countdown is running. -1 means none.
     */
    public static int activeIndex = -1;
    private static ClockWidget instance = null;

    public static ClockWidget getInstance() {
        if (instance == null) {
            instance = new ClockWidget((byte) 0);
        }

        return instance;
    }

    /**
     * Makes the clock visible even when no countdown is running.
     */
    public final void setPosition(int x, int y) {
        this.visible = true;
        this.offsetX = x;
        this.offsetY = y;
        this.posX = this.offsetX;
        this.posY = y;
    }

    private ClockWidget(byte variant) {
        // The variant argument is not used; the superclass always gets 0.
        super((byte) 0);
        this.visible = false;
    }

    /**
     * Each image loads once. The preferred size follows the clock image and is unchanged if it
     * fails to load. layout runs last so it uses the new size.
     */
    protected final void init() {
        super.init();
        if (this.clockImage == null) {
            this.clockImage = CardRenderer.loadImage("gl_clock");
            if (this.clockImage != null) {
                this.prefWidth = this.clockImage.getWidth();
                this.prefHeight = this.clockImage.getHeight();
            }
        }

        if (this.numbersImage == null) {
            this.numbersImage = CardRenderer.loadImage("gl_numbers");
            if (this.numbersImage != null) {
                this.numberHeight = this.numbersImage.getHeight();
            }
        }

        this.layout();
    }

    /**
     * Any running countdown is stopped first. A duration of zero or less fires the listener at
     * once and never starts the clock. Otherwise the clock is visible only if index is not -1. A
     * non-negative index also shows the play buttons when the turn is the user's.
     */
    public final void startCountdown(int index, int duration, int interval, TextWidget command, LayoutVisitor listener) {
        this.stop();
        if (duration <= 0) {
            if (listener != null) {
                listener.visit(command, this);
            }

        } else {
            super.start(interval);
            activeIndex = index;
            // With index -1 the timer still runs but nothing is shown.
            this.visible = activeIndex != -1;
            this.setCommand(command);
            this.setListener(listener);
            if (activeIndex >= 0) {
                if (RankScreen.isUserInTrustee()) {
                    MenuManager.setTipButtonEnabled(false);
                }

                MenuManager.setPlayButtonsVisible(true);
            }

            this.repaint();
        }
    }

    protected final void paintContent(Painter painter, ScrollContainer container) {
        if (this.clockImage != null && this.numbersImage != null) {
            int clockHeight = this.clockImage.getHeight();
            // Anchor 17 centres the clock horizontally at the top. The number is centred
            // vertically in the clock, because the shift applies after the subtraction. For
            // example, a clock 40 high and digits 12 high give y 14.
            painter.drawImage(this.clockImage, this.prefWidth >> 1, 0, 17);
            PopupUtil.drawNumber(painter, this.numbersImage, this.getProgress(), 0, this.prefWidth >> 1, clockHeight - this.numberHeight >> 1);
        }
    }

    /**
     * Clears the index and hides the clock, so each countdown starts hidden.
     */
    public final void stop() {
        super.stop();
        activeIndex = -1;
        this.visible = false;
    }

    /**
     * Clearing the instance makes the next getInstance build a fresh clock. The play buttons are
     * hidden.
     */
    public final void release() {
        super.release();
        this.clockImage = null;
        this.numbersImage = null;
        activeIndex = -1;
        instance = null;
        MenuManager.setPlayButtonsVisible(false);
    }
}
