/*
 * Holds one snapshot of a clip rectangle as four ints. Painter.createClipState fills it from the
 * current Graphics clip through the static setters, and Painter.restoreClipState reads it back
 * through the static getters. Values are raw Graphics coordinates, without Painter's translate
 * offset, and the constructor stores nothing from its Painter argument.
 */
package com.app.draw;

public final class ClipState
{


    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    public ClipState(Painter painter)
    {
    }

    static int setClipX(ClipState state, int value)
    {
        state.clipX = value;
        return value;
    }

    static int setClipY(ClipState state, int value)
    {
        state.clipY = value;
        return value;
    }

    static int setClipWidth(ClipState state, int value)
    {
        state.clipWidth = value;
        return value;
    }

    static int setClipHeight(ClipState state, int value)
    {
        state.clipHeight = value;
        return value;
    }

    static int getClipX(ClipState state)
    {
        return state.clipX;
    }

    static int getClipY(ClipState state)
    {
        return state.clipY;
    }

    static int getClipWidth(ClipState state)
    {
        return state.clipWidth;
    }

    static int getClipHeight(ClipState state)
    {
        return state.clipHeight;
    }
}
