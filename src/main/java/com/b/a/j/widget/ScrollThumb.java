/*
 * Scrollbar widget attached to a container parent, vertical for mode 1 and horizontal for mode 2.
 * layout places it along the parent's right or bottom edge. updatePosition turns the parent's
 * scroll offset into a position or offset along the bar. A type 3 tap pages the parent vertically
 * or steps the horizontal offset. The thumb strip image is static, so every instance shares it.
 */
package com.b.a.j.widget;

import com.app.draw.Painter;
import com.app.draw.ScrollContainer;

import javax.microedition.lcdui.Image;

/**
 * 滚动容器的滚动条部件
 */
public final class ScrollThumb extends Widget {

    // 滚动条方向
    private byte orientation;

    // 滚动条方向
    private byte direction ;

    // 滚动条轨道图片
    private static Image trackImage = null;

    // 滚动条偏移
    private int offset = 0;

    // 滚动条位置
    private int position = 0;

    // 滚动条步进值
    private int step = 40;

    // 滚动条图片
    private static Image thumbImage = null;

    /**
     * 创建一个滚动条
     */
    public ScrollThumb(Widget parent) {
        // With a null parent nothing is initialised.
        if (parent == null) return;

        super.parent = parent;
        // 初始化滚动条 默认垂直滚动条
        this.orientation = 1;
        this.direction = 0;
        // The 3 px inset at top and bottom matches the offsetY of 3 used in layout.
        prefHeight = parent.height - 6;
        super.drawsBackground = true;
    }

    public final boolean handleEvent(byte eventType, int x, int y) {
        if (eventType != 3) return false;

        switch (orientation) {
            case 1: // 垂直滚动
                // A tap above the thumb pages by verticalPage and moves focus with code 1. A tap
                // below it pages the opposite way and moves focus with code 2.
                if(y < position) {
                    // 如果点击的位置在滚动条上方
                    ScrollContainer ic =
                            (ScrollContainer) super.parent;
                    ic.scrollVertically(ic.verticalPage, true);
                    ic.moveFocus ((byte) 1);
                    parent.repaint();
                } else if(y > position) {
                    // 如果点击的位置在滚动条下方
                    ScrollContainer ic =
                            (ScrollContainer) super.parent;
                    ic.scrollVertically(-ic.verticalPage, true);
                    ic.moveFocus ((byte) 2);
                    parent.repaint();
                }
                break;
            case 2:
                // Horizontal taps move the offset by step towards the tap, clamped to the range
                // 0..prefWidth.
                if(x < offset) {
                    offset -= step;
                    if(offset <0) {
                        offset = 0;
                    }
                } else if(x > offset) {
                    offset += step;
                    if(offset > prefWidth) {
                        offset = prefWidth;
                    }
                }
                repaint();
                break;
        }

        // Every type 3 event is reported as handled, including a tap exactly on the thumb.
        return true;
    }

    /**
     * 设置滚动条的布局
     * 根据所属方向和父容器的大小设置滚动条的位置和大小。
     */
    public final void layout() {
        // The parent is laid out first because every size and offset below is taken from it.
        if (!parent.isLaidOut()) parent.layout();
        if (orientation == 1) {
            prefHeight = parent.height - 6;
            prefWidth = 10;
            // The vertical bar is 10 px wide and sits at the right edge of the parent's visible
            // area.
            offsetX = (parent.posX - parent.offsetX + parent.width) - prefWidth;
            offsetY = 3;
        } else {
            prefWidth = parent.width;
            prefHeight = 10;
            offsetX = parent.posX;
            // The horizontal bar is 10 px tall and sits at the bottom edge of the parent's visible
            // area.
            offsetY  = (parent.posY - parent.offsetY + parent.height) - prefHeight;
        }
        setCustomSize(prefWidth, prefHeight);
        super.layout();
    }

    protected final void paintContent(Painter painter, ScrollContainer ic) {
        painter.saveState();
        painter.restoreState();
    }

    protected final void paintBackground(Painter painter) {
        if(thumbImage == null) {
            // Created once at the width of the first thumb painted, then shared by every
            // ScrollThumb.
            thumbImage = Painter.createSolidStrip(Painter.WHITE,
                    prefWidth, 20, 130);
        }

        // The strip is tiled over the whole widget.
        painter.tileImage(thumbImage, 0, 0, prefWidth, prefHeight);
    }

    public final void setMode(byte mode) {
        this.orientation = mode;
    }

    /**
     * 更新滚动条位置
     */
    public final void updatePosition() {
        int scrollableHeight;
        int scrollableWidth;
        switch (orientation) {
            case 1: // 垂直滚动
                // 如果没有滚动 不绘制
                if(parent.offsetY == parent.posY) {
                    if(position != 0) {
                        position = 0;
                    }
                    return;
                }
                // 容器内容高度
                scrollableHeight = (parent.prefHeight);
                // 滚动条位置 = 滚动条高度*（容器偏移量/可滚动高度）
                // 中间
                int mid = ((parent.posY - parent.offsetY) + (parent.height >> 1)) << 10;
                position = ((prefHeight * (mid)/ scrollableHeight) >> 10);
                // The position snaps to 0 at the top and to prefHeight when the parent is scrolled
                // to its maximum.
                if(position <= 0 ||
                        (parent.posY - parent.offsetY) == 0) {
                    position = 0;
                }
                if(position >= prefHeight ||
                        (parent.posY - parent.offsetY) == (parent.prefHeight - parent.height)) {
                    position = prefHeight;
                }
                break;
            case 2: // 水平滚动
                // 如果没有滚动 不绘制
                if(parent.offsetX == parent.posX) {
                    if(offset != 0) {
                        offset = 0;
                    }
                    return;
                }
                // 可滚动宽度 = 容器内容宽度-容器宽度
                scrollableWidth = (parent.prefWidth - parent.width);
                // 滚动条位置 = 滚动条宽度*（容器偏移量/可滚动宽度）
                int delta = (parent.posX - parent.offsetX) ;
                if(delta == 0) {
                    offset = 0;
                    return;
                }
                // The two 10-bit shifts cancel, so this is prefWidth × delta / scrollableWidth,
                // e.g. 200 × 50 / 400 = 25.
                offset = (prefWidth * (delta << 10)/(scrollableWidth << 10));
                if(offset <0) {
                    offset = 0;
                }
                if(offset > prefWidth) {
                    offset = prefWidth;
                    return;
                }
                break;
        }
    }

    public final void release() {
        super.release();
    }
}
