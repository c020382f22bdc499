/*
 * Tab button used by ItemList. It draws the three-part image set 0–2 normally and set 3–5 with a
 * rounded white frame when the container's focus index equals its groupId, then centres its name
 * on top. layout may shrink the height to fit the images.
 */
package com.b.a.j.widget;

import com.app.draw.ClipState;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabItem extends Widget {

    // 索引
    int index;

    /**
     * The images array follows ItemList's order: indices 0–2 for normal and 3–5 for selected.
     */
    public TabItem(int index, String name, int imageHeight, Object[] images) {
        this.index = index;
        this.name = name;
        this.items = images;
        this.prefHeight = imageHeight;
    }

    public final void layout() {
        if(items != null && items[0] != null) {
            Image left = (Image)items[0];
            // An image taller than the requested height sets the height to image height − 6, e.g.
            // a 40 px image with prefHeight 30 gives 34.
            if (left.getHeight() > prefHeight) {
                prefHeight = (left.getHeight() - 6);
            }
        }
        width = prefWidth;
        height = prefHeight;
        setCustomSize(prefWidth, prefHeight);
        super.layout();
    }

    protected final void paintContent(Painter painter, ScrollContainer container) {
        painter.saveState();
        if (container != null && container.focusIndex == groupId) {
            // 选中时的外框
            painter.saveState();
            painter.drawRoundRect(0,
                    0,
                    prefWidth - 1,
                    prefHeight + 5, 10, 10);
            ClipState oldClip = painter.createClipState();
            // The fill below extends 5 px past the bottom and is clipped to prefHeight + 1 rows,
            // so its lower corners are cut off straight.
            painter.setClipRect(painter.getClipOriginX(),
                    painter.getClipOriginY(), painter.getClipWidth(), prefHeight + 1);
            // 选中时填充
            painter.setColor(Painter.WHITE);
            painter.fillRoundRect(1,
                    1,
                    prefWidth - 2,
                    prefHeight + 5, 10, 10);
            if(items != null && items[3] != null && items[4] != null && items[5] != null) {
                Image left = (Image) items[3];
                int offsetY = (prefHeight - left.getHeight()) >> 1;
                painter.drawThreePartBar(left, (Image) items[4], (Image) items[5], prefWidth, 0, offsetY + 1);
            }
            // The clip is restored before the painter state, reversing the order they were changed
            // in.
            painter.restoreClipState(oldClip);
            painter.restoreState();
        } else {
            if(items != null && items[0] != null && items[1] != null && items[2] != null) {
                Image left = (Image) items[0];
                int offsetY = (prefHeight - left.getHeight()) >> 1;
                painter.drawThreePartBar(left, (Image) items[1], (Image) items[2], prefWidth, 0, offsetY);
            }
        }

        // 绘制文本
        if(this.name != null) {
            painter.setColor(this.foregroundColor);
            int fontWidth = getRenderer().measureString(this.name);
            int fontHeight = getRenderer().getFontHeight();
            // The text is centred, e.g. a width of 100 with a text width of 40 gives x = 30.
            painter.drawString(this.name, (prefWidth - fontWidth) >> 1,
                    (prefHeight - fontHeight) >> 1, Graphics.TOP | Graphics.LEFT);
        }

        painter.restoreState();
    }

    protected final void paintBorder(Painter painter) {
        // The border is inset 1 px on each side horizontally.
        painter.drawRect(1, 0, prefWidth - 2, prefHeight - 1);
    }

    public final boolean isInteractive() {
        return true;
    }
}
