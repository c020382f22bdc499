package com.b.a.game.ui;

/**
 * Yes/no test on a single byte value.
 */
public interface ByteTest {
    boolean accepts(byte value);
}
