/*
 * Single-line text entry widget that edits through a full-screen TextBox. A key press or touch
 * calls showTextBox. That method records the current view, fills the box with the current text and
 * displays it. commandAction then stores the entered text through setText and switches back to the
 * recorded view. setText masks password text in label and keeps the real value in name, and
 * getText reads name back for password fields. paintContent draws the label and a cursor bar.
 * BlinkTask toggles the cursor through the package-visible blinkCounter, blinkThreshold and
 * cursorVisible fields.
 */
package com.b.a.j.widget;

import com.game.platform.DeviceInfo;
import com.app.draw.GameScreen;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.app.draw.TextStyle;
import com.b.a.j.scheduler.TaskScheduler;
import com.b.a.j.scheduler.ThrottledTask;
import com.app.draw.visitor.NodeVisitor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * 输入框组件
 */
public final class InputField extends Widget implements CommandListener {

    // TextBox相关的Command对象
    private Command okCommand = null;
    private Command cancelCommand = null;

    // 文本输入框
    private TextBox textBox = null;

    // 光标闪烁切换所需的计数
    int blinkThreshold = 5;

    /**
     * Passed to the TextBox as its maximum size, so it caps how many characters can be entered.
     */
    private int maxLength = 0;

    // TextBox点击确认后，要切换回去的视图
    private Widget returnTo = null;

    // 是否为密码框
    private boolean password = false;

    // 控制光标是否显示
    boolean cursorVisible = true;

    // 文本输入框监听
    private NodeVisitor textListener = null;

    // 闪烁任务
    private ThrottledTask blinkTask = null;

    // 闪烁计次器 达到阈值清空
    int blinkCounter = 0;

    /**
     * Chains through the private constructor to (null, 0, 0, null, 128), then overrides the width
     * with six font heights.
     */
    public InputField() {
        this(128);
    }

    /**
     * 创建一个输入框，指定宽度和文本的最大长度
     * @param width     视图宽度
     * @param maxLength 最大输入长度
     */
    public InputField(int width, int maxLength) {
        this(null, width, 0, null, maxLength);
    }

    /**
     * 构造函数
     * @param text            输入的内容
     * @param width           视图宽度
     * @param height          视图高度，不小于字体高度
     * @param font            字体对象
     * @param maxLength       输入文本的最大长度
     */
    public InputField(String text, int width, int height, Font font, int maxLength) {
        // Runs before password and textListener can be set, so the text always goes straight into
        // label with no notification.
        setText(text);
        prefWidth = width;
        prefHeight = height;
        // 设置大小字体
        if(DeviceInfo.screenCode >= 9) {
            getRenderer().setFont(TextStyle.largeFont);
        } else {
            getRenderer().setFont(TextStyle.smallFont);
        }
        this.maxLength = maxLength;
        this.drawsBorder = true;
        // Height is raised to at least one font line, e.g. a requested height of 0 with a 16 px
        // font becomes 16.
        prefHeight = prefHeight < getRenderer().getFontHeight() ? getRenderer().getFontHeight() : prefHeight;
    }

    /**
     * The argument is ignored, and the width becomes 6 × font height, e.g. 96 for a 16 px font.
     */
    private InputField(int preferedWidth) {
        this(0, 128);
        super.prefWidth = 6 * (getRenderer().getFontHeight());
    }

    public final void setPassword(boolean isPassword) {
        password = isPassword;
    }

    public final void setListener(NodeVisitor listener) {
        this.textListener = listener;
    }

    protected final void paintBackground(Painter painter) {
        painter.saveState();
        painter.setColor(super.backgroundColor);
        // Drawn at size minus one, so the 10 px rounded shape fits inside the widget bounds.
        painter.fillRoundRect(0, 0, super.prefWidth - 1, super.prefHeight - 1, 10, 10);
        painter.restoreState();
    }

    protected final void paintBorder(Painter painter) {
        painter.saveState();
        painter.setColor(super.borderColor);
        painter.drawRoundRect(0, 0, super.prefWidth - 1, super.prefHeight - 1, 10, 10);
        painter.restoreState();
    }

    /**
     * 绘制组件
     * @param painter Painter图像渲染器
     */
    protected final void paintContent(Painter painter, ScrollContainer parent) {
        // 保存绘图上下文
        painter.saveState();

        // 检测闪烁
        boolean flag = cursorVisible && parent != null &&
                (parent.focusIndex == groupId);

        // 绘制光标
        if (flag) {
            // Cursor bar is 3/4 of the widget height and vertically centred, e.g. height 20 gives
            // size 15 and offsetY 2.
            painter.setColor(0);
            int size = prefHeight * 3 / 4;
            int offsetY = (prefHeight - size) >> 1;
            // The x position is the label width plus 2, which puts the bar just after the text,
            // since the text is drawn at x 2.
            painter.fillRect(getRenderer().measureString(
                    label) + 2, offsetY, 2, size);
        }

        // 绘制字符
        if (super.label != null) {
            int fontHeight = getRenderer().getFontHeight();
            painter.setColor(foregroundColor);
            // Centres the text line vertically inside the widget height.
            painter.drawString(this.label, 2, (prefHeight - fontHeight)>> 1,
                    0);
        }

        painter.restoreState();
    }

    /**
     * 实现CommandListener接口，处理TextBox返回事件
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Matches by identity against the commands created in showTextBox, so only those two
        // commands switch the view back.
        if (command == okCommand) {
            String string = ((TextBox)displayable).getString();
            // name holds the entered string in both cases, before setText notifies the listener.
            name = string;
            // 密码框显示掩码: setText masks a password field's text.
            setText(string);
            GameScreen.getInstance().setView1(returnTo);
        } else if (command == cancelCommand) {
            GameScreen.getInstance().setView1(returnTo);
        }
        // The box is dropped after every command, so the next showTextBox builds a new one with
        // the current password flag and maxLength.
        textBox = null;
    }

    /**
     * 处理键盘事件
     * @param eventType 事件类型
     * @param keyCode   按键事件
     * @return          是否已响应
     */
    public final boolean handleKeyEvent(byte eventType, int keyCode) {
        // 跳过左右软键不显示TextBox
        boolean skipView = ((keyCode == -6) || (keyCode == -7));
        // The two excluded key codes are consumed without opening the box. Any other key opens it
        // and is still passed on to the superclass.
        if (!skipView) {
            showTextBox();
        } else {
            return true;
        }
       return super.handleKeyEvent(eventType, keyCode);
    }

    /**
     * 处理Touch事件
     * @param eventType 事件类型
     * @param x        横坐标事件
     * @param y        纵坐标事件
     * @return         是否已响应
     */
    public final boolean handleEvent(byte eventType, int x, int y) {
        // Any touch except type 3 opens the editor, but only when this widget is the screen's
        // selected view.
        if (eventType != 3 && (GameScreen.getInstance().getSelected() == this)) {
            showTextBox();
            return true;
        }
        return super.handleEvent(eventType, x, y);
    }

    /**
     * 显示TextBox进行编辑
     */
    private void showTextBox() {
        // 懒加载TextBox
        if (textBox == null) {
            // 构造TextBox组件
            if (textBox == null) {
                // A constraint of 0 is TextField.ANY, so ordinary fields accept any text.
                int inputFlag = 0;
                if (password) {
                    inputFlag = TextField.PASSWORD;
                }
                textBox = new TextBox(
                        "请输入:", "", maxLength, inputFlag);
            }

            if (okCommand == null) {
                okCommand = new Command("确定", Command.OK, 1);
            }

            if (cancelCommand == null) {
                cancelCommand = new Command("取消", Command.CANCEL, 1);
            }

            textBox.setCommandListener(this);
            textBox.addCommand(okCommand);
            textBox.addCommand(cancelCommand);
        }

        // 记录当前的视图并切换到TextBox
        returnTo = GameScreen.getInstance().getView1();
        // Password fields are prefilled with the real text from name, never with the masked label.
        if (password) {
            if (name != null) {
                textBox.setString(name);
            }
        } else {
            if (label != null) {
                textBox.setString(label);
            }
        }

        // 显示输入框
        GameScreen.getInstance().showDisplayable(textBox);

        textBox.getCaretPosition();
    }

    /**
     * 修改文本框内容
     * @param text 文本内容
     */
    public final void setText(String text) {
        // Null or empty password text becomes the label directly, and name too, so a cleared
        // password field gives no earlier password from getText.
        if(password && text != null && text.length() > 0) {
            // 密码框不显示真实内容
            name = text;
            // Masked with six asterisks whatever the real length is.
            super.label = "******";
        } else {
            super.label = text;
            if (password) {
                name = text;
            }
        }

        int textWidth = 0;
        if (textListener != null) {
            // The listener is notified with code 0 after every change, including text entered
            // through commandAction.
            textListener.visit(this, (byte) 0);
        }
    }

    /**
     * 获取文本框内容
     * @return 返回内容
     */
    public final String getText() {
        // Password fields keep the real text in name because label only holds the mask.
        if(password) {
            return name;
        }
       return super.label;
    }

    /**
     * 开启光标闪烁
     */
    public final void onShow() {
        // Finishing the old task first means repeated onShow calls leave only one blink task
        // scheduled.
        if (blinkTask != null) {
            blinkTask.finish();
            blinkTask = null;
        }
        blinkTask = new BlinkTask(
                this);
        TaskScheduler.getInstance().schedule(blinkTask);
    }

    public final boolean isInteractive() {
        return true;
    }

}
