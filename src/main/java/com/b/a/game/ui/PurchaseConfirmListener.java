/*
 * Handles the guest SMS purchase confirm. It first dismisses the current dialog, and then, only
 * for a command named 确定, shows a 5000 ms notice, builds the request string for the stored item id
 * with PopupUtil.buildRequestKey, and sends it with the shop's server code through SmsSender.
 * Last, it calls the optional callback with null arguments.
 */
package com.b.a.game.ui;

import com.app.draw.visitor.LayoutVisitor;
import com.game.client.app.shop.ShopScreen;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.sdk.update.SmsSender;

final class PurchaseConfirmListener implements LayoutVisitor {
    private final int propId;
    private final LayoutVisitor callback;

    PurchaseConfirmListener(int propId, LayoutVisitor callback) {
        this.propId = propId;
        this.callback = callback;
    }

    public final void visit(TextWidget command, Widget ui) {
        PopupUtil.refreshHall();
        if (command == null || !("确定").equals(command.name)) {
            return;
        }
        SmsSender sender = SmsSender.getInstance();
        String message = "您的购买请求已提交，系统正在处理，购买成功后将有信息提醒。话费不足、卡类限制、超过日限/月限等将导致购买失败。有疑问请致电：0000-12345678 ";
        PopupUtil.showTimedMessage("提示", message, 5000L);
        String url = PopupUtil.buildRequestKey(propId);
        String serverCode = ShopScreen.serverCode;
        sender.send(url, serverCode);
        if (callback != null) {
            callback.visit(null, null);
        }
    }
}
