/*
 * Handles the button pressed in the dialog opened by ShopScreen.onBuyResult, holding that result's
 * points byte and int. Only the dialog's first label acts; any other widget, or null, does nothing
 * beyond refreshing the hall.
 */
package com.game.client.app.shop;

import com.game.client.hall.items.ItemBagScreen;
import com.game.sdk.update.GameConfig;
import com.b.a.coupon.HallScreen;
import com.game.engine.app.messaging.MessageSender;
import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class UseCallback implements LayoutVisitor {
    private final int points, id;
    
    UseCallback(int points, int id) {
        super();
        this.points = points;
        this.id = id;
    }
    
    public final void visit(TextWidget widget, Widget unused) {
        PopupUtil.refreshHall();
        if (null != widget && "\u786e\u5b9a".equals(widget.name)) {
            // Both values must be positive to send the chat-target request with the config count;
            // otherwise the item bag opens over the hall screen.
            if(this.points > 0 && this.id > 0) {
            	final int count = GameConfig.getInstance().getData().count;
				MessageSender.getInstance().sendChatTarget(count, this.id);
            }	else {
            	ItemBagScreen.getInstance().show(HallScreen.getInstance());
            }
        }
    }
}
