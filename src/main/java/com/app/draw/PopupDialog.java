/*
 * Builds a centred popup panel that shows a text message inside a scroll container and closes
 * itself on a cancel or close command. The constructor sizes the panel from the screen through
 * computeWidth and computeHeight, wraps the message in a TextLabel inside a ScrollContainer, and
 * registers itself as listener of both label and panel. layout then places the panel by its size
 * type, centres the label in the container and grows the container when the text is taller.
 * Commands reaching visit remove the dialog from the message queue, refocus the top view and
 * release its widgets.
 */
package com.app.draw;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextLabel;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.core.app.GameManager;

/**
 * 详情弹出窗口
 */
public final class PopupDialog extends DecoratedPanel implements LayoutVisitor {
    /**
     * Size types pick the height in computeHeight and the vertical offset in layout; computeHeight
     * returns 0 for any other value.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_LIST = 2;
    private static final int TYPE_INFO = 3;

    private int state = 1;

    /** 显示标题文字的控件 */
    private TextLabel input;

    public boolean autoClose = false;

    public long timeout;

    public TextWidget selected = null;

    public long lastTime;

    /** 显示标题文字的滚动容器 */
    private ScrollContainer list;

    /** 弹出窗口的大小类型 */
    private int sizeType;

    /** 窗口的标题 */
    private String message;

    /**
     * Four fifths of the screen width, by a shift left of two then division by five; a 240-wide
     * screen gives 960 / 5 = 192.
     */
    public static int computeWidth(){
        return (GameManager.getInstance().getWidth()<<2)/5;
    }
    /**
     * Half the screen height for image and list types, three quarters for info; on a 320-high
     * screen that is 160 or 240.
     */
    private static int computeHeight(int type) {
        int height = 0;
        switch (type) {
            case TYPE_IMAGE:
            case TYPE_LIST:
                height = GameManager.getInstance().getHeight()/2;
                break;
            case TYPE_INFO:
                height = GameManager.getInstance().getHeight()*3/4;
                break;
        }
        return height;
    }

    /**
     * @param type
     *            未使用，窗口类型固定为 TYPE_LIST
     */
    public PopupDialog(int type) {
        super();
        // The passed type is ignored, so this dialog always gets the list height and builds no
        // scroll container or label.
        sizeType = TYPE_LIST;
        setCustomSize(computeWidth(), computeHeight(sizeType));
        setDecorType(3);

        this.drawsBorder = true;
        this.drawsBackground = true;
        this.backgroundColor = 0xB0EBFF;
        this.borderColor = 0xA0BE;
        this.titleColor = 0x4885;
        this.foregroundColor = 0xE65210;
    }

    public PopupDialog(String message, int type) {
        this.sizeType = type;
        this.message = message;

        setCustomSize(computeWidth(), computeHeight(type));
        setDecorType(3);

        // 输出结果框
        if (this.list == null) {
            this.list = new ScrollContainer();
        } else {
            this.list.removeAllChildren();
        }

        // Without a message the container is created but never added and no label exists, so
        // layout skips its label handling.
        if (this.message != null) {
            int w = GameManager.getInstance().getWidth() * 3 / 4;

            this.input = new TextLabel(w);
            this.input.setText(this.message);
            // Making the dialog the label's listener lets commands from the label reach visit.
            this.input.setListener(this);
            this.input.setInteractive(true);
            this.input.setHighlightFocus(false);
            this.list.addChild(this.input);
            addChild(this.list);
        }
        setListener(this);
        this.drawsBorder = true;
        this.drawsBackground = true;
        this.backgroundColor = 0xB0EBFF;
        this.borderColor = 0xA0BE;
        this.titleColor = 0x4885;
        this.foregroundColor = 0xE65210;
    }

    protected final void paintTitle(Painter g) {
        int titleHeight = getTitleHeight();
        g.saveState();
        g.setColor(0x3BD3EF);
        // The rounded fill gives round top corners; the rectangle over the lower half then squares
        // the bottom corners so the title joins the body.
        g.fillRoundRect(0, 0, prefWidth, titleHeight, 20, 20);
        g.fillRect(0, (titleHeight / 2), prefWidth, titleHeight / 2);
        g.restoreState();
    }

    protected final void paintHeaderLine(Painter g) {
        int titleHeight = getTitleHeight();
        g.setColor(0xA0BE);

        // Two adjacent one-pixel lines form a two-pixel divider along the title's bottom edge.
        g.drawLine(0, titleHeight - 2, prefWidth, titleHeight - 2);
        g.drawLine(0, titleHeight - 1, prefWidth, titleHeight - 1);
    }

    protected final void paintFooter(Painter g) {
        int footerHeight = getFooterHeight();

        g.saveState();
        ClipState clipState = g.createClipState();
        g.setClipRect(0, 0, prefWidth, footerHeight + 5);
        g.setColor(0x3BD3EF);
        // Drawing from y = -6 under a clip that starts at 0 cuts off the top rounded corners,
        // leaving a square top edge and round bottom corners.
        g.fillRoundRect(0, -6, prefWidth - 1, footerHeight + 5, 20, 20);
        g.setColor(0xA0BE);
        g.drawLine(0, 0, prefWidth, 0);
        g.drawLine(0, 1, prefWidth, 1);
        g.restoreClipState(clipState);
        g.restoreState();
    }

    protected final void paintBackground(Painter g) {
        g.saveState();
        g.setColor(this.backgroundColor);
        // Width and height minus one keep the rounded shape inside the panel's bounds.
        g.fillRoundRect(0, 0, prefWidth - 1, prefHeight - 1, 20, 20);
        g.restoreState();
    }

    protected final void paintBorder(Painter g) {
        g.saveState();
        g.setColor(this.borderColor);

        g.drawRoundRect(0, 0, prefWidth - 1, prefHeight - 1, 20, 20);
        g.restoreState();
    }

    // 布局
    public final void layout() {
        // One tenth on the left plus the four-fifths width from computeWidth centres the
        // dialog horizontally.
        offsetX = GameManager.getInstance().getWidth() / 10;

        // Vertical position depends on sizeType; an unknown one keeps the previous offsetY.
        switch (sizeType) {
            case TYPE_IMAGE:
                offsetY = GameManager.getInstance().getHeight() / 3;
                break;
            case TYPE_LIST:
                offsetY = GameManager.getInstance().getHeight() >> 2;
                break;
            case TYPE_INFO:
                offsetY = GameManager.getInstance().getHeight() >> 3;
                break;
        }
        super.layout();

        // The container is stretched to at least its laid-out height before it is compared with
        // the label.
        if (list != null && list.prefHeight < list.height) {
            list.prefHeight = list.height;
        }
        if (input != null) {
            // Centres the label horizontally: a 200-wide container and a 150-wide label give
            // offsetX 25.
            input.offsetX = (list.width - input.prefWidth) >> 1;

            input.setBounds(input.offsetX, input.offsetY, input.prefWidth,
                    input.prefHeight);
            // 文字高于滚动容器时，扩展容器并开启拖动
            if (list != null) {
                if (input.prefHeight > list.prefHeight) {
                    list.prefHeight = input.prefHeight;
                    list.dragEnabled = true;
                    list.setFlags((byte) 1);
                    // The container is laid out again so its children follow the new height.
                    list.layout();
                }
            }
        }
    }

    public final int getState() {
        return state;
    }

    /**
     * Children are released before the panel and their fields nulled, so a second call does not
     * release them again.
     */
    public final void release() {
        if (list != null) {
            list.release();
            list = null;
        }
        if (input != null) {
            input.release();
            input = null;
        }

        super.release();
    }

    /**
     * Forwards a command to the panel's listener; the message constructor sets that listener to
     * this dialog, so such commands end in visit.
     */
    public final void fireCommand(TextWidget command) {
        if (listener != null) {
            listener.visit(command, this);
        }
    }

    public final void visit(TextWidget command, Widget container) {
        if (command == null)
            return;
        // Only commands named 取消 or 关闭 close the dialog; any other name is ignored.
        if ("取消".equals(command.name) || "关闭".equals(command.name)) {
            MessageQueue.getInstance().remove(this);

            GameScreen.getInstance().focusTopView();
            this.release();
        }
    }
}
