/*
 * Builds and shows a chat dialog inside a hall panel, with a text input field above a scrollable
 * list of fixed phrase bubbles and two commands on the dialog. show creates the widgets and
 * registers this object as the listener of the dialog and of every bubble, then hands the dialog
 * to the game screen. visit routes each callback by which command widget fired. Picking a bubble
 * copies its name into the input field. Sending non-empty input passes it to onMessageSent and
 * then close. close notifies the listener, releases and nulls every widget and removes view 4, so
 * show must run again before further use.
 */
package com.b.a.game.ui;

import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.app.draw.TextStyle;
import com.app.draw.layout.LinearLayout;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.InputField;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.core.app.hall.HallManager;

public class GameChatDialog implements LayoutVisitor {
    private ScrollContainer panel;
    private TextWidget sendButton;
    private TextWidget replyButton;
    private TextWidget okButton;
    private TextWidget cancelButton;
    private DecoratedPanel dialog;
    /**
     * Gap placed above the input field and between it and the phrase list; it is counted three
     * times when the list's height is worked out.
     */
    private int margin;
    private InputField inputField;
    /**
     * Notified with code 2 by close, then cleared so that a second close does not notify it again.
     */
    private ByteTest listener;

    /**
     * Protected so that a subclass can be created and override onMessageSent.
     */
    protected GameChatDialog() {
        panel = null;
        sendButton = null;
        replyButton = null;
        okButton = null;
        cancelButton = null;
        dialog = null;
        margin = 6;
        inputField = null;
        listener = null;
    }

    public final void show(ByteTest listener) {
        dialog = HallManager.getInstance().openHallPanelWithLogo();
        // With no hall panel, show returns before the listener or any widget is stored.
        if (dialog == null) return;
        // The command widgets are recreated on every call, but the content panel below is built
        // only while panel is null, which holds on the first show and after close.
        sendButton = new TextWidget("\u53D1\u9001");
        // Only send and reply get foregroundColor 128; ok and cancel keep the default.
        sendButton.foregroundColor = 128;
        replyButton = new TextWidget("\u8FD4\u56DE");
        replyButton.foregroundColor = 128;
        okButton = new TextWidget("\u786E\u5B9A");
        cancelButton = new TextWidget("\u53D6\u6D88");
        this.listener = listener;
        if (panel == null) {
            panel = new ScrollContainer();
            panel.locked = false;
            // The content panel fills the dialog's inner area, and the input field and phrase list
            // take their widths from it.
            panel.prefWidth = dialog.innerWidth;
            panel.prefHeight = dialog.innerHeight;
            inputField = new InputField();
            inputField.drawsBorder = true;
            inputField.backgroundColor = Painter.WHITE;
            inputField.foregroundColor = 0;
            inputField.drawsBackground = true;
            inputField.offsetY = margin;
            inputField.prefWidth = panel.prefWidth;
            // The field's height follows the default font: the width of one wide character plus
            // 12.
            inputField.prefHeight = TextStyle.defaultFont.charWidth('\u56FD') + 12;
            panel.addChild(inputField);
            int inputBottom = inputField.offsetY + inputField.prefHeight;
            // list of preset phrases below the input field
            ScrollContainer scrollcontainer = new ScrollContainer();
            panel.addChild(scrollcontainer);
            scrollcontainer.offsetX = 0;
            scrollcontainer.offsetY = inputBottom + margin;
            scrollcontainer.prefWidth = panel.prefWidth;
            scrollcontainer.posX = 0;
            scrollcontainer.posY = scrollcontainer.offsetY;
            scrollcontainer.width = scrollcontainer.prefWidth;
            // The list's height subtracts the input height and three margins: one above the input,
            // one between, one below the list. With inner height 200, input height 26 and margin
            // 6, the list starts at 38 and is 200 - (26 + 18) = 156 high, which leaves 6 at the
            // bottom.
            scrollcontainer.height = panel.prefHeight - (inputField.prefHeight + margin * 3);
            scrollcontainer.drawsBorder = true;
            scrollcontainer.drawsBackground = true;
            scrollcontainer.backgroundColor = 6143462;
            int screenWidth = GameScreen.getInstance().getWidth();
            // Row padding scales with the screen under integer division; a 240-wide screen gives
            // 7.
            int rowPadding = screenWidth / 32;
            int rowWidth = scrollcontainer.prefWidth;
            int rowHeight = scrollcontainer.getRenderer().getFontHeight() + rowPadding;
            scrollcontainer.setFlags((byte) 1);
            scrollcontainer.setLinearLayout(new LinearLayout(1, 2));
            scrollcontainer.dragEnabled = true;
            String phrases[] = {"\u5927\u5BB6\u597D\uFF0C\u8BF7\u591A\u591A\u5173\u7167\u54E6\uFF01",
                    "\u5927\u5BB6\u597D\uFF0C\u5F88\u9AD8\u5174\u89C1\u5230\u5404\u4F4D\uFF01", "\u54C7\uFF01\u592A\u7ED9\u529B\u4E86", "\u55e8\uff01\u4f60\u73a9\u7684\u592a\u5389\u5bb3\u4e86",
                    "\u62DC\u6258\uFF0C\u4F60\u6562\u518D\u5FEB\u70B9\u5417\uFF1F", "\u670B\u53CB\uFF0C\u65F6\u95F4\u5C31\u662F\u91D1\u94B1\u554A\uFF01",
                    "\u6211\u53C8\u8D62\u4E86\uFF0C\u770B\u6765\u4FFA\u7684\u8FD0\u6C14\u4E0D\u9519\u554A", "\u5404\u4F4D\u670B\u53CB\uFF0C\u4E0D\u597D\u610F\u601D\uFF0C\u6211\u8981\u5148\u79BB\u5F00\u4E00\u4F1A",
                    "\u4E0B\u6B21\u518D\u73A9\u5427\uFF01\u6211\u5148\u8D70\u4E86\uFF01", "\u4E0D\u8981\u8D70\uFF0C\u54B1\u4EEC\u518D\u5927\u6218\u4E09\u767E\u56DE\u5408\uFF01"};
            for (int i = 0; i < phrases.length; i++) {
                // Each bubble is row-sized, reports to this object and carries replyButton as its
                // command; a callback with replyButton and a bubble reaches handleDismiss, which
                // copies the bubble's getName() into the input field.
                SpeechBubble bubble = new SpeechBubble(rowWidth, rowHeight);
                bubble.showMessage(phrases[i]);
                bubble.setListener(this);
                bubble.setCommand(replyButton);
                scrollcontainer.addChild(bubble);
            }

            panel.repaint();
        }
        // The send branch of visit requires the widget to be a DecoratedPanel, which matches this
        // dialog.
        dialog.setCommands(sendButton, replyButton);
        dialog.setListener(this);
        dialog.addChild(panel);
        dialog.layout();
        GameScreen.getInstance().setView1(dialog);
    }

    /**
     * Dispatch compares by identity, so only the exact instances created in show match a branch.
     */
    public final void visit(TextWidget textwidget, Widget widget) {
        if (textwidget == replyButton) handleDismiss(widget);
        else if (textwidget == okButton) {
            if (widget instanceof ScrollContainer) {
                ScrollContainer scrollcontainer = (ScrollContainer) widget;
                // For the ok command on a scroll container, the focused child is passed on, so a
                // focused bubble fills the input field.
                widget = scrollcontainer.getFocusedChild();
                handleDismiss(widget);
            }
        } else if (textwidget == cancelButton) {
            if (widget instanceof ScrollContainer) {
                // Cancel only removes view 4; the widgets stay allocated until close.
                GameScreen.getInstance().removeView4();
            }
        } else if (textwidget == sendButton && (widget instanceof DecoratedPanel) && inputField != null) {
            String s = inputField.getText();
            // Null or empty text is ignored and the dialog stays open.
            if (s != null && s.length() > 0) {
                onMessageSent(s, Painter.WHITE);
                close();
            }
        }
    }

    /**
     * Empty hook for subclasses. It is called before close, while inputField still exists.
     */
    protected void onMessageSent(String s, int color) {
    }

    /**
     * A bubble fills the input field with its name, the dialog panel closes everything, and any
     * other widget is ignored.
     */
    private void handleDismiss(Widget widget) {
        if (widget instanceof SpeechBubble) {
            String s = widget.getName();
            if (inputField != null) {
                inputField.setText(s);
                inputField.repaint();
            }
        } else if (widget instanceof DecoratedPanel) {
            close();
        }
    }

    /**
     * Each step checks for null before releasing, so a repeated call finds nothing left to release
     * and only re-checks view 4.
     */
    private void close() {
        if (listener != null) {
            listener.onReturn((byte) 2);
            listener = null;
        }
        if (dialog != null) dialog.removeAllChildren();
        if (okButton != null) {
            okButton.release();
            okButton = null;
        }
        if (cancelButton != null) {
            cancelButton.release();
            cancelButton = null;
        }
        if (panel != null) {
            panel.release();
            panel.removeAllChildren();
            panel = null;
        }
        if (sendButton != null) {
            sendButton.release();
            sendButton = null;
        }
        if (replyButton != null) {
            replyButton.release();
            replyButton = null;
        }
        if (dialog != null)
            dialog = null;
        if (inputField != null) {
            inputField.release();
            inputField = null;
        }
        // View 4 is removed only when the screen reports one.
        if (GameScreen.getInstance().getView4() != null)
            GameScreen.getInstance().removeView4();
        if (listener != null)
            listener = null;
    }

}
