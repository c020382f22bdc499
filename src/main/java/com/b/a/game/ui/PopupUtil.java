/*
 * Builds and shows the game's pop-ups, along with a few related purchase and drawing helpers.
 * Message and confirm dialogs are PopupDialog objects queued on MessageQueue, and their listeners
 * call refreshHall to dismiss the current one. A single wait overlay lives in GameScreen view 5:
 * showDialogInternal and showTitledDialog reuse it when its child count matches their layout,
 * showDialogPanel installs it with a scheduled CloseCommand held in pendingTask, and closeDialog
 * releases both under the shared lock. Purchases pass from confirmPurchase to startPurchase, which
 * sends guests to an SMS confirm and other users straight to a network request.
 */
package com.b.a.game.ui;

import com.app.draw.DecoratedPanel;
import com.app.draw.DropdownMenu;
import com.app.draw.GameScreen;
import com.app.draw.MessageQueue;
import com.app.draw.Painter;
import com.app.draw.PopupDialog;
import com.app.draw.ScrollContainer;
import com.app.draw.TextStyle;
import com.app.draw.ClipState;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.scheduler.Task;
import com.b.a.j.scheduler.TaskScheduler;
import com.b.a.j.widget.ImageWidget;
import com.b.a.j.widget.ListItem;
import com.b.a.j.widget.ProgressBar;
import com.b.a.j.widget.TextLabel;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.sdk.update.GameConfig;
import com.game.sdk.update.RecordData;
import com.game.platform.DeviceInfo;
import com.game.core.app.hall.HallManager;
import com.game.client.app.shop.LoginManager;
import com.game.client.app.shop.ShopScreen;
import com.game.engine.app.messaging.MessageSender;
import com.b.a.quest.protocol.PacketHeader;
import com.game.client.crypto.Signer;
import com.b.a.log.DebugPanel;
import com.b.a.log.Logger;
import com.game.core.app.GameManager;
import com.b.a.image.ImageLoader;
import com.app.core.util.StringUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 对话框工具类
 */
public final class PopupUtil {
    /** 延迟任务 */
    private static Task pendingTask = null;

    /**
     * Guards the wait overlay in view 5 and pendingTask, so that showDialogInternal,
     * showTitledDialog and closeDialog do not interleave.
     */
    private static Object lock = new Object();

    /**
     * Sprite strip of five equal match level frames, loaded on the first drawMatchLevel call; the
     * frame width and height below are set when it loads and stay 0 until then.
     */
    private static Image matchLevelImage = null;
    private static int matchLevelFrameWidth = 0;
    public static int matchLevelHeight = 0;

    /**
     * Asks the user before leaving the game for the fixed rules page in the system browser.
     */
    public static void openRulePage() {
        String requestKey = "http://rules.example/help/rule/index.html";
        confirmOpenBrowser(requestKey);
    }

    /**
     * Appends uid, timestamp and a signature to baseUrl as query parameters.
     */
    public static String buildSignedUrl(final String baseUrl) {

        String result = baseUrl;
        long timeStamp = System.currentTimeMillis();
        int gameId = GameConfig.getInstance().getData().count;
        StringBuffer source = new StringBuffer();
        source.append("uid=").append(gameId);
        source.append("&ts=").append(timeStamp);
        // The key field is part of the signed text only; the returned URL carries verifystring in
        // its place.
        source.append("&key=").append("YOUR_SIGN_KEY");
        // Both strings use the same uid and timestamp. baseUrl is appended as is, so it must
        // already end in a query separator: for uid 7 at ts 1000 the result is baseUrl followed by
        // uid=7&ts=1000&verifystring= and the signature of the text built above.
        result = new StringBuffer().append(baseUrl).append("uid=")
                .append(gameId).append("&ts=").append(timeStamp)
                .append("&verifystring=").append(Signer.sign(source.toString()))
                .toString();
        return result;
    }

    /**
     * Open is the left command and close is the right one; OpenUrlListener opens the browser only
     * when the open button is reported, and it dismisses the dialog for either choice.
     */
    public static void confirmOpenBrowser(String url) {
        TextWidget closeCommand = new TextWidget("关闭");
        TextWidget openCommand = new TextWidget("打开");
        String message = "点击确认将打开系统浏览器,客户端可能会被关闭.是否打开?";
        showConfirm(null, message, openCommand, closeCommand, new OpenUrlListener(openCommand,
                url));
    }

    /**
     * Plain notice with the default caption and a single close command; showAlert shows nothing
     * for null or blank text.
     */
    public static void showMessage(String message) {
        showAlert(null, message, 0, 1, null, null, null, null, 0L);
    }

    public static void showMessage(String caption, String message) {
        showAlert(caption, message, 0, 1, null, null, null, null, 0L);
    }

    /**
     * A positive timeout turns on auto close with that many milliseconds; 0 or less leaves the
     * dialog open.
     */
    public static void showTimedMessage(String caption, String message, long timeout) {
        showAlert(caption, message, 0, 1,
                null, null, null, null, timeout);
    }

    /**
     * Two-command dialog; if both commands are null, showAlert adds a 关闭 close command on the
     * right.
     */
    public static void showConfirm(String caption, String message, TextWidget left,
                                   TextWidget right, LayoutVisitor listener) {

        showAlert(caption, message, 0, 1, left, right, listener, null, 0L);
    }

    public static void showConfirm(String caption, String message, TextWidget left, TextWidget right, LayoutVisitor listener, TextWidget defView, long timeout) {
        showAlert(caption, message, 0, 1, left, right, listener, defView, timeout);
    }

    /**
     * Shows an arbitrary widget instead of text. Unlike showAlert, a missing right command is
     * replaced by 关闭 even when a left one is given, and the dialog is repainted right after it is
     * queued.
     */
    public static void showPanel(String caption, Widget content, TextWidget left, TextWidget right, LayoutVisitor listener, TextWidget defView, long timeout) {
        if (content == null) {
            return;
        }
        if (caption == null || caption.length() <= 0) {
            caption = "提示";
        }
        PopupDialog prompt = new PopupDialog(2);
        prompt.setCaption(caption);
        prompt.layout();
        if (listener != null) {
            prompt.setListener(listener);
        }
        if (right == null) {
            right = new TextWidget("关闭");
        }
        // The first layout covers only the caption; the second one runs with the content and
        // commands in place, and only then are the soft keys positioned from prefWidth and
        // prefHeight.
        prompt.addChild(content);
        prompt.setCommands(left, right);
        prompt.selected = defView;
        // 自动关闭始终未启用，timeout 参数不生效
        if (-1L > 0L) {
            prompt.timeout = -1L;
            prompt.autoClose = true;
        }
        prompt.layout();
        prompt.setSoftkeyBounds(prompt.offsetX + 4, prompt.offsetY + prompt.prefHeight - (prompt.getFooterHeight() >> 1), prompt.offsetX + prompt.prefWidth - 4, prompt.offsetY + prompt.prefHeight - (prompt.getFooterHeight() >> 1));
        layoutAlert(prompt);
        styleConfirmButton(right);
        styleConfirmButton(left);
        // 加入消息队列
        MessageQueue.getInstance().enqueue(prompt);
        // 马上刷新界面
        prompt.repaint();
    }

    /**
     * Single-button notice whose close result goes to listener, with no timeout.
     */
    public static void showMessage(String message, LayoutVisitor listener) {
        // 添加显示消息框
        showConfirm(null, message, null, null, listener, null, 0L);
    }

    /**
     * Anchors the soft keys on the middle of the footer, inset 4 px on each side, then lays out
     * again. For example, offsetY 10, prefHeight 100 and footer 20 put both keys at y 100.
     */
    private static void layoutAlert(PopupDialog alert) {
        // Every alert laid out here gets both a background and a border.
        alert.drawsBackground = true;
        alert.drawsBorder = true;
        alert.setSoftkeyBounds(alert.offsetX + 4, alert.offsetY + alert.prefHeight - (alert.getFooterHeight() >> 1), alert.offsetX + alert.prefWidth - 4, alert.offsetY + alert.prefHeight - (alert.getFooterHeight() >> 1));
        alert.layout();
    }

    /**
     * 用于设置按钮的绘制样式
     */
    private static void styleConfirmButton(TextWidget button) {
        // Null is accepted so that callers can pass an absent left or right command; the layout
        // after the font change recomputes the button size.
        if (button == null){
            return;
        }
        button.foregroundColor = 2702740;
        button.getRenderer().setFont(TextStyle.smallBoldFont);
        button.layout();
    }

    /**
     * 设置按钮的另一种绘制样式
     */
    public static void styleCancelButton(TextWidget button) {
        // Uses the same null handling and relayout as styleConfirmButton, but with the medium
        // font.
        if (button == null){
            return;
        }
        button.foregroundColor = 271425;
        button.getRenderer().setFont(TextStyle.mediumFont);
        button.layout();
    }

    /*
     * 显示消息框
     */
    public static void showAlert(String caption, String message, int color, int textSize, TextWidget left, TextWidget right, LayoutVisitor l, TextWidget defView, long timeout) {
        // Blank or whitespace-only text shows nothing, and no listener is called.
        if (message == null || message.trim().length() == 0){
            return;
        }
        // The renderer mode follows the trimmed text length: under 30 characters gives 1, over 500
        // gives 3, and 30 to 500 keeps 2. For example, 20 characters give 1, 30 give 2 and 600
        // give 3.
        int renderer = 2;
        int messageWidth = 0;
        messageWidth = message.trim().length();
        if (messageWidth < 30) {
            renderer = 1;
        } else if (messageWidth > 500) {
            renderer = 3;
        }

        if (caption == null || caption.length() <= 0) {
            caption = "提示";
        }
        PopupDialog prompt = new PopupDialog(message, renderer);
        prompt.getRenderer().setColor(color);
        Font font = null;
        // textSize 1 to 3 picks the small, medium or large font; any other value leaves font null
        // and passes that to the renderer. Every wrapper in this file passes 1.
        switch (textSize) {
            case 1:
                font = TextStyle.smallFont;
                break;
            case 2:
                font = TextStyle.mediumFont;
                break;
            case 3:
                font = TextStyle.largeFont;
                break;
        }
        prompt.getRenderer().setFont(font);
        prompt.setCaption(caption);
        prompt.layout();
        if (l != null) {
            prompt.setListener(l);
        }
        // A close command is added only when both are null, so a dialog with just a left command
        // gets no right one.
        if (left == null && right == null) {
            right = new TextWidget("关闭");
        }
        prompt.setCommands(left, right);
        prompt.selected = defView;
        // Only a positive value enables auto close, and the value itself becomes the dialog's timeout.
        if (timeout > 0) {
            prompt.timeout = timeout;
            prompt.autoClose = true;
        }
        // The soft keys are placed after the commands and the timeout are set; the commands are
        // then styled, and the dialog is queued without an explicit repaint.
        layoutAlert(prompt);
        styleConfirmButton(left);
        styleConfirmButton(right);
        MessageQueue.getInstance().enqueue(prompt);
    }

    /**拼接道具购买请求串**/
    public static String buildRequestKey(int typeIndex) {
        // Concatenates, with no separators: the player name if set, the item info for typeIndex,
        // the player id if set, the padded hex uid followed by eight zeros, and the app's key
        // property.
        StringBuffer buffer = new StringBuffer();
        if (ShopScreen.playerName != null) {
            buffer.append(ShopScreen.playerName);
        }
        String itemInfo = ShopScreen.getItemInfo(typeIndex);
        buffer.append(itemInfo);
        if (ShopScreen.playerId != null) {
            buffer.append(ShopScreen.playerId);
        }
        // uid stays 0 when no config record is loaded.
        int uidValue = 0;
        RecordData data = GameConfig.getInstance().getData();
        if (data != null) {
            uidValue = data.count;
        }
        String uid = StringUtils.toPaddedHex(uidValue);
        buffer.append(uid + "00000000");

        String uk = GameManager.getInstance().getMidlet().getProperty("key");
        // A missing or empty property, or the literal text null, adds nothing.
        if (uk == null || uk.length() <= 0 || uk.equals("null")) {
            uk = "";
        }
        buffer.append(uk);
        // The full string is written to the debug log before it is returned.
        DebugPanel.appendLog(buffer.toString());
        return buffer.toString();
    }

    /**
     * 显示购买确认框
     * @param prop  需要购买的物品
     */
    public static void confirmPurchase(PacketHeader prop, LayoutVisitor l) {
        // Without an item only a log line is written and no dialog appears.
        if (prop == null) {
            Logger.logInfo("showShopAlert HSHOP_PROP is null");
            return;
        }
        TextWidget leftCommand = new TextWidget("确定");
        TextWidget rightCommand = new TextWidget("取消");
        // DialogResultListener is built from the confirm command, the item and the caller's
        // listener.
        DialogResultListener dialoglistener = new DialogResultListener(leftCommand, prop, l);
        StringBuffer buffer = new StringBuffer();
        buffer.append("您正在购买：");
        buffer.append(prop.title);
        buffer.append("\n需要支付：");
        // sequence is shown as the price in points.
        buffer.append(prop.sequence);
        buffer.append("点");
        String message = "\n如果您的移动点数不足，剩余将从您的话费扣取（1元=100点）\n确定购买吗？\n有疑问请致电：0000-12345678 ";
        buffer.append(message);
        PopupUtil.showConfirm("购买确认", buffer.toString(), leftCommand, rightCommand, dialoglistener);
    }

    /**
     * Starts a purchase with no completion listener.
     */
    public static void buyItem(PacketHeader prop){
        PopupUtil.startPurchase(prop, null);
    }

    /*
     * 发送商品购买请求
     */
    public static void startPurchase(PacketHeader prop, LayoutVisitor l) {
        if (LoginManager.isGuest()) {//游客使用短信支付
            // Guests pay by SMS. Items whose sequence, divided by 100 in integer division, reaches
            // GameConfig.maxRetry are refused with a message. With a maxRetry of 5, sequence 500
            // gives 5 and is refused, while 499 gives 4 and goes on to the confirm.
            if (prop != null && prop.sequence / 100 >= GameConfig.maxRetry) {
                showMessage("抱歉！此道具能通过CMWAP购买，请确认你的网络接入点重新登录购买！");
                return;
            } else {
                // The caller's listener is handed to PurchaseConfirmListener, which calls it after
                // sending, so this path does not call it here.
                int itemId = prop.code;
                LayoutVisitor purchaseListener = new PurchaseConfirmListener(itemId, l);
                String message = "您将使用短信支付功能，请按确定键提交支付请求！（本功能仅支持移动用户）";
                PopupUtil.showConfirm("提示", message, new TextWidget("确定"), new TextWidget("取消"), purchaseListener);
                return;
            }
        }
        int itemId = prop.code;
        boolean notice = false;
        int pay = 2;
        if (!LoginManager.isGuest() /*移动用户*/) {
            RecordData data = GameConfig.getInstance().getData();
            // Without a config record nothing is sent and the listener is not called.
            if (data != null) {
                String transactionId = RecordData.SIGNATURE;
                int propId = data.count;
                String oid = GameConfig.mainChannelId;
                String sid = GameConfig.subChannelId;
                // The channel id is the main and sub channel ids joined by a hash, for example
                // 12#3.
                String channelId = new StringBuffer().append(oid).append("#").append(sid).toString();
                if (channelId == null) {
                    channelId = "";
                }
                String msisdn = LoginManager.propUserId;
                /**
                 * 网络支付
                 */
                int type = 0;
                Logger.logDiagnose("网络支付");
                // The notice is queued before the request is sent and auto closes after 5000 ms.
                showTimedMessage("提示", "您的购买请求已提交，系统正在处理，购买成功后将有信息提醒。话费不足、卡类限制、超过日限/月限等将导致购买失败。有疑问请致电：0000-12345678 ",5000L);
                MessageSender.getInstance().sendRoleCreate(propId, type, (short) pay, itemId, transactionId, channelId, msisdn, 0L, 1);
                notice = true;
            }
        }
        // The listener runs right after the request is sent, with null arguments.
        if (notice && l != null) {
            l.visit(null, null);
        }
    }

    /**
     * Wait overlay with no command and a close delay of 30000 ms.
     */
    public static void showNotice(String message) {
        showNoticeWithCallback(message, null);
    }

    public static void showNoticeWithCallback(String message, LayoutVisitor listener) {
        PopupUtil.showDialogInternal(message, null, null, listener, 30000);
    }

    /**
     * 显示具有自动关闭功能的进度框
     */
    public static void showTimedPopup(String message, int millisecond, TextWidget command, LayoutVisitor listener) {
        // millisecond sets the delay before the CloseCommand task runs.
        PopupUtil.showDialogInternal(message, null, command, listener, millisecond);
    }

    /**
     * 显示“菊花”等待框
     */
    public static void showPopupWithCallback(String message, TextWidget command, LayoutVisitor listener) {
        PopupUtil.showDialogInternal(message, null, command, listener, 30000);
    }

    /**
     * 显示进度框
     */
    private static void showDialogInternal(String message, TextWidget left, TextWidget right, LayoutVisitor listener, int millisecond) {
        // The whole build-or-reuse step runs under lock, so it cannot interleave with closeDialog
        // or another overlay update. Only the right command is passed on to showDialogPanel.
        synchronized (lock) {
            ScrollContainer dialog = null;
            Widget view = GameScreen.getInstance().getView5();
            TextLabel label = null;
            ProgressBar pbar = null;
            if (view instanceof ScrollContainer) {
                dialog = (ScrollContainer) view;
                // A view 5 container with exactly two children is treated as an earlier overlay
                // from this method (label, then progress bar), so only the text changes and the
                // label is re-centred.
                if (dialog.getChildCount() == 2) {
                    label = (TextLabel) dialog.getChild(0);
                    pbar = (ProgressBar) dialog.getChild(1);
                    label.setText(message);
                    // 修改文本标签的位置
                    int hoffset = (dialog.prefHeight - (label.prefHeight + pbar.prefHeight + 2)) >> 1;
                    int woffset = dialog.prefWidth - label.prefWidth;
                    label.offsetX = woffset >> 1;
                    label.offsetY = hoffset;
                    label.posX = label.offsetX;
                    label.posY = label.offsetY;
                    label.width = label.prefWidth;
                    label.height = label.prefHeight;
                    // 显示提示框
                    showDialogPanel(null, right, listener, millisecond, dialog, pbar);
                    return;
                }
            }
            // Otherwise a new overlay is built: a container as wide as the progress bar and tall
            // enough for the bar, the label and 4 px of gaps.
            dialog = new ScrollContainer();
            label = new TextLabel();
            label.foregroundColor = Painter.WHITE;
            label.setText(message);
            pbar = new ProgressBar();
            dialog.setCustomSize(pbar.prefWidth, pbar.prefHeight + 4 + label.prefHeight);
            dialog.layout();
            // Centred on screen: a 240 x 320 screen and a 100 x 40 dialog give offsets 70 and 140.
            dialog.offsetX = (GameScreen.getInstance().getWidth() - dialog.prefWidth) >> 1;
            dialog.offsetY = (GameScreen.getInstance().getHeight() - dialog.prefHeight) >> 1;
            dialog.posX = dialog.offsetX;
            dialog.posY = dialog.offsetY;
            // 设置标签的位置
            int centerOffset = (dialog.prefWidth - label.prefWidth) >> 1;
            label.offsetX = centerOffset;
            label.offsetY = 2;
            // 设置进度条的位置
            pbar.offsetX = (dialog.prefWidth - pbar.prefWidth) >> 1;
            // The bar sits 2 px below the label, which itself starts 2 px from the top.
            pbar.offsetY = label.offsetY + 2 + label.prefHeight;
            pbar.setState((byte) 1);
            dialog.addChild(label);
            dialog.addChild(pbar);
            pbar.layout();
            // After the bar's own layout, its preferred height is overwritten with the medium font
            // height.
            pbar.prefHeight = TextStyle.mediumFont.getHeight();
            // 显示提示框
            showDialogPanel(null, right, listener, millisecond, dialog, pbar);
        }
    }

    /**
     * 关闭对话框
     */
    public static void closeDialog() {
        // Releases the overlay, finishes its pending close task and removes it from view 5; when
        // no overlay is shown, only the task is finished and the view removal still runs.
        synchronized (lock) {
            // 释放之前显示的提示框
            Widget dialog = GameScreen.getInstance().getView5();
            if (dialog != null) {
                dialog.release();
            }
            if (pendingTask != null) {
                pendingTask.finish();
                pendingTask = null;
            }
            GameScreen.getInstance().removeView5();
        }
    }

    /**
     * Shows the full-screen titled overlay with message used as the title and null as the text
     * below the bar.
     */
    public static void showSimpleMessage(String message) {
        showTitledDialog(message, null, null, null, null, 30000);
    }

    public static void showTitledMessage(String title, String message) {
        showTitledDialog(title, message, null, null, null, 30000);
    }

    /**
     * 带标题的对话框提示框
     */
    private static void showTitledDialog(String title, String message, TextWidget left, TextWidget right, LayoutVisitor listener, int millisecond) {
        // Follows the same build-or-reuse scheme as showDialogInternal, but on a full-screen
        // layout with a logo. The delay is fixed at 30000 ms, and no commands or listener reach
        // showDialogPanel, so the bar gets a DismissHandler and a default 取消 command.
        synchronized (lock) {
            ScrollContainer dialog = null;
            Widget view = GameScreen.getInstance().getView5();
            TextLabel label_title = null;
            ProgressBar pbar = null;
            TextLabel label_message = null;
            if (view instanceof ScrollContainer) {
                dialog = (ScrollContainer) view;
                // Reuse relies on the child order added below: 0 is the logo, 1 the title, 2 the
                // bar and 3 the message.
                if (dialog.getChildCount() == 4) {
                    label_title = (TextLabel) dialog.getChild(1);
                    pbar = (ProgressBar) dialog.getChild(2);
                    label_message = (TextLabel) dialog.getChild(3);
                    label_title.setText(title);
                    int hoffset = (dialog.prefHeight - (label_title.prefHeight + pbar.prefHeight + 2)) >> 1;
                    int woffset = dialog.prefWidth - label_title.prefWidth;
                    label_title.offsetX = woffset >> 1;
                    label_title.offsetY = hoffset;
                    label_title.posX = label_title.offsetX;
                    label_title.posY = label_title.offsetY;
                    label_title.width = label_title.prefWidth;
                    label_title.height = label_title.prefHeight;
                    label_message.setText(message);
                    // The message is centred under the bar's horizontal span, 6 px below it.
                    label_message.offsetX = (pbar.offsetX + ((pbar.prefWidth - label_message.prefWidth) >> 1));
                    label_message.offsetY = pbar.offsetY + pbar.prefHeight + 6;
                    label_message.posX = label_message.offsetX;
                    label_message.posY = label_message.offsetY;
                    label_message.width = label_message.prefWidth;
                    label_message.height = label_message.prefHeight;
                    showDialogPanel(null, null, null, 30000, dialog, pbar);
                    return;
                }
            }
            dialog = new ScrollContainer();
            label_title = new TextLabel();
            label_title.foregroundColor = Painter.WHITE;
            label_title.setText(title);
            pbar = new ProgressBar();
            // The new container covers the whole screen, so the centring offsets below come out as
            // 0.
            dialog.setCustomSize(GameScreen.getInstance().getWidth(), GameScreen.getInstance().getHeight());
            dialog.backgroundColor = 0x5DBDE6;
            dialog.drawsBackground = true;
            dialog.layout();
            dialog.offsetX = (GameScreen.getInstance().getWidth() - dialog.prefWidth) >> 1;
            dialog.offsetY = (GameScreen.getInstance().getHeight() - dialog.prefHeight) >> 1;
            dialog.posX = dialog.offsetX;
            dialog.posY = dialog.offsetY;

            ImageWidget image = new ImageWidget(HallManager.getInstance().getLogoImage());
            int woffset = dialog.prefWidth - image.prefWidth;
            image.offsetX = woffset >> 1;
            // The logo is centred horizontally, one eighth of the screen height from the top.
            image.offsetY = dialog.prefHeight >> 3;
            image.layout();
            // 设置标签的位置
            int hoffset = (dialog.prefHeight - (label_title.prefHeight + pbar.prefHeight + 2)) >> 1;
            woffset = dialog.prefWidth - label_title.prefWidth;
            label_title.offsetX = woffset >> 1;
            label_title.offsetY = hoffset;
            // 设置进度条的位置
            pbar.offsetX = (dialog.prefWidth - pbar.prefWidth) >> 1;
            pbar.offsetY = label_title.offsetY + 2 + label_title.prefHeight;
            pbar.setState((byte) 1);
            // 添加进度条后面的提示语.
            label_message = new TextLabel(pbar.prefWidth);
            label_message.setText(message);
            label_message.offsetX = pbar.offsetX + ((pbar.prefWidth - label_message.prefWidth) >> 1);
            label_message.offsetY = pbar.offsetY + pbar.prefHeight + 6;
            // Children are added in the order in which the reuse path reads them back.
            dialog.addChild(image);
            dialog.addChild(label_title);
            dialog.addChild(pbar);
            dialog.addChild(label_message);
            pbar.layout();
            pbar.prefHeight = TextStyle.mediumFont.getHeight();
            // 显示提示框
            showDialogPanel(null, null, null, 30000, dialog, pbar);
        }
    }

    /**
     * Menu font and item gap follow DeviceInfo.screenCode: above 11 gives the large font with gap
     * 16, 9 to 11 the medium font with gap 16, and anything lower the default font with gap 4.
     */
    public static void showListDialog(String[] messagArray, TextWidget left,
                                      TextWidget right, LayoutVisitor l) {
        DropdownMenu scroll = new DropdownMenu();
        if (DeviceInfo.screenCode > 11) {
            scroll.getRenderer().setFont(TextStyle.largeFont);
            scroll.setItemGap((byte) 16);
        } else if (DeviceInfo.screenCode > 8) {
            scroll.getRenderer().setFont(TextStyle.mediumFont);
            scroll.setItemGap((byte) 16);
        } else {
            scroll.setItemGap((byte) 4);
        }
        // The menu copies its bounds from view 1, which must be a DecoratedPanel for this cast,
        // and is then installed as view 2.
        scroll.copyBounds((DecoratedPanel) GameScreen.getInstance().getView1());
        scroll.show(messagArray, l, left, right, false);
        GameScreen.getInstance().setView2(scroll);
    }

    /**
     * Removes the item from its parent, which must be a ScrollContainer.
     */
    public static void removeListItem(ListItem item){
        GameScreen.getInstance().getView2();
        ((ScrollContainer) item.parent).removeChild(item);
    }

    /**
     * Looks up the item with this caption in the view 2 menu. If found, it builds a sub-menu that
     * copies the menu's renderer, decoration and bounds, shows info with the item's own listener
     * and commands, and attaches it to the item. Nothing happens when no item matches.
     */
    public static void replaceListItem(String caption, String[] info) {
        DropdownMenu oldPanel = GameScreen.getInstance().getView2();
        Widget content = oldPanel.findItem(caption);
        if (content != null) {
            DropdownMenu newPanel = new DropdownMenu();
            newPanel.getRenderer().copyFrom(oldPanel.getRenderer());
            newPanel.setDecorType(oldPanel.getDecorType());
            newPanel.copyBounds(oldPanel);
            newPanel.show(info, content.listener, content.leftCommand, content.rightCommand, true);
            oldPanel.attachTo(content, newPanel);
        }
    }

    /**
     * true removes view 3 and then closes the menus; false removes view 3 and stops if a menu is
     * shown there, and otherwise only closes the menus.
     */
    public static void setPanelVisible(boolean level) {
        if (level) {
            GameScreen.getInstance().removeView3();
        } else {
            DropdownMenu menu = GameScreen.getInstance().getView3();
            if (menu != null) {
                GameScreen.getInstance().removeView3();
                return;
            }
        }
        GameScreen.getInstance().closeMenus();
    }

    /**
     * Shows the hall screen for the record with 2 as its mode argument; a null record is ignored.
     */
    public static void queryHallDialog(RecordData item, ByteTest processor) {
        if (item == null) {
            return;
        }
        HallScreen.getInstance().show(item, 2, processor);
    }

    public static final void drawMatchLevel(Painter g, int x, int y, RecordData item, int anchor) {
        if (item == null) {
            return;
        }
        byte level = item.matchLevel;
        // Only levels 1 to 5 are drawn; any other level draws nothing.
        if (level > 0 && level <= 5) {
            // The strip is loaded once; if loading fails it stays null, and the load is tried
            // again on the next call.
            if (matchLevelImage == null) {
                matchLevelImage = ImageLoader.loadImage("hall_matchlevel");
                if (matchLevelImage != null) {
                    matchLevelHeight = matchLevelImage.getHeight();
                    matchLevelFrameWidth = matchLevelImage.getWidth() / 5;
                }
            }
            if (matchLevelImage == null) {
                return;
            }
            // The frame for level n starts at (n - 1) times the frame width: a 100 px strip gives
            // 20 px frames, so level 3 draws source x 40 to 60.
            g.drawRegion(matchLevelImage, (level - 1) * matchLevelFrameWidth, 0,
                    matchLevelFrameWidth, matchLevelHeight, 0, x, y, anchor);
        }
    }

    /**
     * Drops the strip, so the next drawMatchLevel call loads it again.
     */
    public static void releaseMatchLevelImage() {
        if (matchLevelImage != null) {
            matchLevelImage = null;
        }
    }

    /**
     * 绘制特殊的数字，,负数前带-号。
     * @param imgNum    保存数字的图片
     * @param num   数字
     * @param space 间距
     */
    public static void drawNumber(Painter g, Image imgNum, long num, int space, int x, int y) {
        // The digit image is a strip of ten equal frames for 0 to 9. Painter state and clip are
        // saved here and restored at the end.
        if (imgNum == null || g == null) {
            return;
        }

        g.saveState();
        ClipState curClipState = g.createClipState();

        // A negative number gets a minus sign in the medium font, just left of x and centred on y;
        // x then moves right by the sign's width plus 5 px before the digits are centred on it.
        if (num < 0) {
            //绘制负号
            String str = "-";
            g.setFont(TextStyle.mediumFont);
            int widthStr = g.getFont().stringWidth(str);
            int heightStr = g.getFont().getHeight();
            g.setClipRect(x - widthStr, y - heightStr / 2, widthStr, heightStr);
            g.drawString(str, x - widthStr, y - heightStr / 2, 0);
            x += widthStr + 5;
            num = Math.abs(num);
        }

        if (num < 0) {
            return;
        }

        int singleWidth = imgNum.getWidth() / 10;
        int singleHeight = imgNum.getHeight();
        int length = 1;
        long temp = num;
        // Counts the digits: 305 gives 3, and 0 gives 1 because the loop does not run.
        while (temp >= 10) {
            length++;
            temp = temp / 10;
        }
        // The digits are centred on x and y: with 10 px frames, three digits at x 50 start at 35.
        int offset = x - ((length * singleWidth) >> 1);
        int offset_y = ((y - (singleHeight >> 1)));
        byte[] bytes = new byte[length];
        temp = num;
        // Digits are stored lowest first, so 305 becomes 5, 0, 3, and they are read back to front
        // so the highest digit is drawn first.
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (temp % 10);
            temp = temp / 10;
        }
        for (int j = 0; j < length; j++) {
            int flag = length - 1 - j;
            g.setClipRect(offset, offset_y, singleWidth, singleHeight);
            // Each cell is clipped to one frame and the whole strip is shifted left by the digit
            // times the frame width, so only that digit shows: digit 3 in the cell at 35 draws the
            // strip at x 5.
            g.drawImage(imgNum, offset - bytes[flag] * singleWidth, offset_y, 20);
            offset = offset + singleWidth;
        }
        g.restoreClipState(curClipState);
        g.restoreState();
    }

    /**
     * Returns the first non-null record whose count equals type, or null when none matches or the
     * array is null.
     */
    public static RecordData findItemByType(RecordData[] items, int type) {
        if (items == null) {
            return null;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].count == type) {
                return items[i];
            }
        }
        return null;
    }

    public static void openHall(int sessionId){
        MessageQueue.getInstance().setFlag(2);
    }

    public static void closeHall(int sessionId){
        MessageQueue.getInstance().clearFlag(2);
    }

    /**
     * Dismisses the queue's current dialog; the listeners in this package call it to close the
     * dialog whose choice they handle.
     */
    public static void refreshHall() {
        final MessageQueue messageQueue = MessageQueue.getInstance();
        messageQueue.dismissCurrent();
    }

    /**
     * 显示等待窗口。
     */
    private static void showDialogPanel(TextWidget left, TextWidget right,
                                        LayoutVisitor listener, int millisecond,
                                        ScrollContainer dialog, ProgressBar pbar) {
        // Without a listener, the bar gets a new DismissHandler.
        if (listener == null) {
            pbar.setListener(new DismissHandler());
        } else {
            pbar.setListener(listener);
        }
        // The container replaces whatever is shown in view 5.
        GameScreen.getInstance().setView5(dialog);
        TextWidget rightCommand = right;
        if (rightCommand == null) {
            rightCommand = new TextWidget("取消");
        }
        // The right command is hidden yet still used: the scheduled CloseCommand shows it
        // after the delay.
        rightCommand.visible = false;
        pbar.setCommands(left, rightCommand);
        Widget.attachChain(pbar, dialog);
        // The previous close task is finished before the new one is scheduled, so at most one
        // CloseCommand is pending, and closeDialog can stop it through pendingTask.
        if (pendingTask != null) {
            pendingTask.finish();
            pendingTask = null;
        }
        pendingTask = new CloseCommand(rightCommand);
        pendingTask.setDelay(millisecond);
        TaskScheduler.getInstance().schedule(pendingTask);
    }
}
