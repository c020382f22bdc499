/*
 * Holds a font and colour pair for drawing text, measures text with that font and applies both to
 * a Painter.
 */
package com.app.draw;

import javax.microedition.lcdui.Font;

public final class TextStyle {

    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_LARGE);

    public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static final Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * The small plain system font is the starting font of every new style.
     */
    public static final Font defaultFont = smallFont;

    private Font font = defaultFont;

    private int color;

    /**
     * Null is ignored, so the font keeps its previous value.
     */
    public final void setFont(Font font) {
        if (font == null) {
            return;
        }
        this.font = font;
    }

    /**
     * Copies only the font; the colour stays as it was.
     */
    public final void copyFrom(TextStyle other) {
        this.setFont(other.font);
    }

    public final Font getFont() {
        return font;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final int getColor() {
        return color;
    }

    /**
     * 获取当前文本风格的一个汉字的字宽
     */
    public final int getEmWidth() {
        return charWidth('\u56fd');
    }

    public final int charWidth(char codePoint){
        // A null font yields 1 rather than 0, both here and in getFontHeight.
        return font == null ? 1 : font.charWidth(codePoint);
    }

    public final int getFontHeight() {
        return font == null ? 1 : font.getHeight();
    }

    public final int measureString(String text) {
        // Null or empty text measures 0 without touching the font.
        if (text == null || text.length() == 0) {
            return 0;
        }
        return font.stringWidth(text);
    }

    public final void applyTo(Painter painter) {
        // Does nothing for a null painter or font, leaving the painter's font and colour
        // unchanged.
        if (painter == null || font == null) {
            return;
        }
        painter.setFont(font);
        painter.setColor(color);
    }
}
