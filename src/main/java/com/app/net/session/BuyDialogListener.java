/*
 * Button handler for the gift dialog: every press refreshes the hall, and only the 立即购买 button
 * sets the prop id as MessageRouter.roomId, queues a three-button prompt in mode 3 that carries
 * the id as extraValue, then requests the selected prop.
 */
package com.app.net.session;

import com.b.a.game.ui.PopupUtil;
import com.b.a.quest.protocol.ItemDetail;
import com.cymetec.client.app.table.MessageRouter;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class BuyDialogListener implements LayoutVisitor {
    /**
     * Parsed by GameConnection from the gift packet's propid value.
     */
    private final int propId;

    BuyDialogListener(GameConnection connection, int propId) {
        this.propId = propId;
    }

    public final void visit(TextWidget btn, Widget target) {
        PopupUtil.refreshHall();
        if (!"立即购买".equals(btn.name)) {
            return;
        }
        MessageRouter.roomId = propId;
        ItemDetail detail = new ItemDetail();
        detail.primaryText = "购买";
        detail.secondaryText = "取消";
        detail.tertiaryText = "更多";
        detail.mode = 3;
        detail.subtitle = "";
        detail.extraValue = propId;
        MessageRouter.pendingPrompt = detail;
        MessageRouter.requestSelectedProp();
    }
}
