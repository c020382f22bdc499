package com.game.client.hall.items;

import com.cymetec.client.app.table.MessageRouter;
import com.b.a.quest.protocol.MessageInfo;
import com.b.a.quest.protocol.PacketHeader;
import com.b.a.game.ui.PopupUtil;
import com.game.client.app.shop.ShopScreen;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.app.draw.visitor.LayoutVisitor;

/**
 * Handles the purchase offer that follows a use result. The buy button looks the item named in the
 * result up in the shop's catalogue (the bag cannot hold it) and starts buying it. Other buttons
 * only refresh the hall.
 */
final class UseItemConfirmListener
implements LayoutVisitor {
    private final ItemBagScreen owner;
    private final TextWidget confirmButton;
    private final MessageInfo info;

    UseItemConfirmListener(ItemBagScreen itemBagScreen, TextWidget textWidget, MessageInfo messageInfo) {
        this.owner = itemBagScreen;
        this.confirmButton = textWidget;
        this.info = messageInfo;
    }

    @Override
    public final void visit(TextWidget textWidget, Widget widget) {
        PopupUtil.refreshHall();
        if (this.confirmButton == textWidget) {
            PacketHeader packetHeader = ShopScreen.findItem(this.info.messageId);
            MessageRouter.sendRequest((short)101);
            PopupUtil.buyItem(packetHeader);
        }
    }
}
