/*
 * Command button whose back and pressed images are loaded lazily into static fields shared by
 * every instance. releaseImages clears them, so the next construction or getButtonHeight call
 * reloads them.
 */
package com.app.ui.rank;

import com.b.a.j.widget.TextWidget;

import javax.microedition.lcdui.Image;

public final class CommandButton extends TextWidget {
    private static Image backImage = null;
    private static Image pressImage = null;

    private static void loadImages() {
        if (backImage == null) {
            backImage = CardRenderer.loadImage("gl_cmdback");
        }

        if (pressImage == null) {
            pressImage = CardRenderer.loadImage("gl_cmdpress");
        }

    }

    /**
     * Returns 1 instead of 0 when the back image cannot be loaded.
     */
    public static int getButtonHeight() {
        loadImages();
        return backImage == null ? 1 : backImage.getHeight();
    }

    public CommandButton(String text) {
        super(text);
        loadImages();
        this.setPressedIcon(pressImage);
        this.setBaseIcon(backImage);
        this.drawsBackground = true;
        this.setDrawFlags(13);
    }

    public static void releaseImages() {
        backImage = null;
        pressImage = null;
    }
}
