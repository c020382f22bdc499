package com.app.core.draw;

/**
 * Shared colours of the panels.
 */
public final class Colors {

    /** Background of full-screen text panels such as the log viewer. */
    public static final int background = 0xB0EBFF;
}
