package com.game.base.ui;

/**
 * Colours of the table's texts.
 */
public final class Colors {

    /** Scrolling notices of the server. */
    public static final int highlight = 0xFFFF00;
}
