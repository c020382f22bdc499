package com.app.ui.rank;

/**
 * A rectangle in table coordinates, used to hit-test touches on cards and heads.
 */
public final class FocusRect {

    public int x;
    public int y;
    public int width;
    public int height;

    public FocusRect() {
    }

    public FocusRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
