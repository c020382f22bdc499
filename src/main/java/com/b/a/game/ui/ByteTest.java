package com.b.a.game.ui;

/**
 * Called back by a screen when it closes and hands control back, with a code for the way it closed.
 */
public interface ByteTest {
    boolean onReturn(byte value);
}
