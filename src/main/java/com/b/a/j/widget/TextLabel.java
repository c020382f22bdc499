/*
 * Text label that keeps its display lines in items. setText strips control characters, then either
 * stores one line or wraps the text at wrapWidth. It sets the preferred size from the widest line
 * and the line count. paintContent draws each line one line height apart. In a focused container
 * each line gets an inverted highlight box.
 */
package com.b.a.j.widget;

import com.app.core.util.StringUtils;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;

import javax.microedition.lcdui.Font;

public class TextLabel extends Widget {

    // 选中时是否高亮
    private boolean highlightFocus = true;

    // 换行宽度
    private int wrapWidth = 0;

    // 单行文本
    private boolean singleLine = false;

    // 换行后 行间距
    private int linePadding = 2;

    /**
     * The wrap width equals the given width. The initial height is one line.
     */
    private TextLabel(boolean singleLine, int width) {
        this.singleLine = singleLine;
        this.width = width;
        this.prefWidth = width;
        this.wrapWidth = width;
        this.prefHeight = getLineHeight();
    }

    /**
     * 使用指定的宽度创建多行文本标签
     * @param width 标签宽度
     */
    public TextLabel(int width) {
        this(false, width);
    }

    /**
     * 创建单行文本标签
     */
    public TextLabel() {
        this(true, UNSET);
    }

    /**
     * 获取单行高度
     * @return 字体高度加行间距
     */
    private int getLineHeight() {
        // Font height plus padding, e.g. 16 + 2 = 18.
        return (getRenderer().getFontHeight()) + linePadding;
    }

    /**
     * 设定要显示的文本，如果是多行文本 文本长度超过宽度会自动换行
     * @param text 文本内容
     */
    public void setText(String text) {
        // 清空标签
        name = null;
        // The old lines are dropped and a repaint is requested before the new text is measured.
        items = null;
        repaint();
        // 重新设置文本
        this.name = StringUtils.removeControlChars(text, "\n");
        // Null or empty text gives a zero size, and items stays null, so nothing is painted.
        if (this.name == null || this.name.length() <= 0) {
            prefWidth = 0;
            prefHeight = 0;
            return;
        }

        if (singleLine) { // 单行
            this.items = new String[1];
            items[0] = this.name;
            // A single line is measured whole and never wrapped.
            this.prefWidth = getRenderer().measureString(this.name);
            this.prefHeight = getLineHeight();
            this.laidOut = false;
        } else { // 多行
            // 重新设置文本
            items = StringUtils.wrapText(this.name,
                    0,wrapWidth, getRenderer().getFont());
            // 多行文本
            prefWidth = 0;
            // If wrapping yields no lines the label is sized to zero.
            if (items.length == 0) {
                prefWidth = 0;
                prefHeight = 0;
                this.laidOut = false;
                return;
            }
            // 取最长的一行字符
            for (int i = 0; i < items.length; i ++) {
                if (items[i] != null) {
                    int len = (getRenderer().getFont()).stringWidth((String)items[i]);
                    if (prefWidth < len)	prefWidth = len;
                }
            }
            // Height is line height × line count, e.g. 3 lines at 18 px give 54.
            prefHeight = getLineHeight() * items.length;
            this.laidOut = false;
        }
    }

    /**
     * 替换文本标签的字体
     * @param font  字体对象
     */
    public final void setFont(Font font) {
        // Sizes are only computed in setText, so they match this font only after the next setText.
        getRenderer().setFont(font);
    }

    /**
     * 设定文本的显示颜色
     * @param color 颜色信息
     */
    public final void setColor(int color) {
        this.foregroundColor = color;
    }

    /**
     * 绘制内容
     * @param painter Painter图像渲染器
     */
    protected void paintContent(Painter painter, ScrollContainer parent) {
        // 保存绘图上下文
        painter.saveState();
        if (items != null) { // 绘制多行文本
            painter.saveState();
            painter.setColor(this.foregroundColor);
            int y = getLineHeight();
            // k is the y of each row and grows by one line height per line.
            for (int i = 0, j = items.length, k = 0; i < j; i ++, k += y) {
                if (items[i] != null) {
                    // 默认文本项是一行字符串
                    if (this.highlightFocus && parent != null && parent.focusIndex == groupId) { // 当前选中
                        // 绘制高亮框
                        int width =  getRenderer().measureString(items[i].toString());
                        // The highlight fill is the bitwise complement of the text colour. The
                        // outline is in the text colour, and both are sized to that line's text
                        // width.
                        painter.setColor((~this.foregroundColor));
                        painter.fillRect(0, k, width, y);
                        painter.setColor(this.foregroundColor);
                        painter.drawRect(0, k, width - 1, y - 1);
                    }

                    painter.drawString(items[i].toString(), 0, k, 0);
                }
            }
            painter.restoreState();
        }

        painter.restoreState();
    }

    public final void setHighlightFocus(boolean highlight) {
        this.highlightFocus = highlight;
    }
}
