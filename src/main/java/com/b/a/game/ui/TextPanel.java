/*
 * Draws a rounded box with a centered, word-wrapped title above left-aligned, wrapped body text.
 * setTitle and setText wrap their strings to the box width minus padding on both sides. updateSize
 * then derives the height from the line counts, so the box grows or shrinks with its text. The
 * title font is chosen once from the screen code, while body text uses the renderer's font.
 */
package com.b.a.game.ui;

import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.b.a.j.widget.Widget;
import com.game.platform.DeviceInfo;
import com.app.core.util.StringUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPanel extends Widget {

    private Font font = null;

    private int padding = 3;

    private String[] bodyLines = null;

    private String[] titleLines = null;

    private boolean showTitle = true;

    public TextPanel(String title, String body, int width) {
        prefWidth = width;
        // Padding is half a body line high and applies on every side.
        padding = getRenderer().getFontHeight() >> 1;
        // These are MIDP constants: a proportional bold face, large when the screen code is 10 or
        // more, else medium.
        if (DeviceInfo.screenCode >= 10) {
            if (font == null) {
                font = Font.getFont(0x00000020, 0x00000001, 0x00000010);
            }
        } else if (font == null) {
            font = Font.getFont(0x00000020, 0x00000001, 0x00000000);
        }
        drawsBackground = true;
        // The title is wrapped first, so the size computed in setText already counts it.
        setTitle(title);
        setText(body);
    }

    public final void setText(final String str) {
        label = str;
        // Example: width 200 and padding 6 give a wrap width of 188.
        bodyLines = StringUtils.wrapText(label, 0, prefWidth - (padding << 1), getRenderer().getFont());
        updateSize();
        repaint();
        Widget.layoutChain(this);
    }

    private void updateSize() {
        int titleHeight = 0;
        if (showTitle) {
            titleHeight = (font != null ? font.getHeight() : 0) * (titleLines != null ? titleLines.length : 0);
        }
        // Example: 2 title lines of 16, 3 body lines of 12 and padding 6 give 32 + 36 + 12 = 80.
        prefHeight = titleHeight + getRenderer().getFontHeight() * (bodyLines != null ? bodyLines.length : 0) + (padding << 1);
        width = prefWidth;
        height = prefHeight;
        setCustomSize(prefWidth, prefHeight);
        laidOut = false;
    }

    public final void setTitle(final String newTitle) {
        titleLines = StringUtils.wrapText(newTitle, 0, prefWidth - (padding << 1), font == null ? getRenderer().getFont() : font);
        updateSize();
        repaint();
    }

    public final void repaint() {
        // When attached, it repaints through the parent, so the container redraws around the
        // resized panel.
        if (parent != null) {
            parent.repaint();
            return;
        }
        super.repaint();
    }

    public boolean isInteractive() {
        return true;
    }

    protected final void paintContent(final Painter g, final ScrollContainer host) {
        int textHeight;
        int cursorY = padding;
        final String[] lines = bodyLines;
        // host is dereferenced, so painting needs one; paintExtra runs only while this panel has
        // focus.
        if (host.focusIndex == groupId) {
            paintExtra(g);
        }
        if (showTitle && titleLines != null && titleLines.length > 0) {
            g.saveState();
            if (font == null) {
                return;
            }
            final int centerAlignX = prefWidth >> 1;
            int titleDrawY = cursorY;
            g.setColor(0xC80000);
            g.setFont(font);
            textHeight = font.getHeight();
            for (int i = 0; i < titleLines.length; ++i) {
                if (titleLines[i] != null) {
                    g.drawString(titleLines[i], centerAlignX, titleDrawY, Graphics.TOP | Graphics.HCENTER);
                }
                // A null title line still takes a row, unlike null body lines below.
                titleDrawY += textHeight;
            }
            // Body text starts below the title
            cursorY = titleDrawY;
            g.restoreState();
        }
        g.saveState();
        if (bodyLines != null && bodyLines.length > 0) {
            int drawY = cursorY;
            g.setColor(1193580);
            textHeight = getRenderer().getFontHeight();
            for (int i = 0; i < lines.length; ++i) {
                if (lines[i] != null) {
                    // MIDP treats anchor 0 as TOP | LEFT.
                    g.drawString(lines[i], padding, drawY, 0);
                    drawY += textHeight;
                }
            }
        }
        g.restoreState();
    }

    /**
     * Empty hook for subclasses, drawn before the text of the focused panel.
     */
    protected void paintExtra(final Painter g) {
    }

    protected void paintBackground(final Painter g) {
        g.saveState();
        g.setColor(8642559);
        g.fillRoundRect(0, 0, prefWidth - 1, prefHeight - 1, 8, 8);
        g.setColor(2253019);
        g.drawRoundRect(0, 0, prefWidth - 1, prefHeight - 1, 8, 8);
        g.restoreState();
    }

    public final void release() {
        font = null;
        bodyLines = null;
        titleLines = null;
        super.release();
    }

    public final void layout() {
        // The size is recomputed from the current lines first, so the base layout sees the right
        // height.
        updateSize();
        super.layout();
    }
}
