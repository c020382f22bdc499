/*
 * Listener for the use-prop-again dialog. A press on the button named "使用" sends a trade request,
 * with the prompt's extraValue as the payment and a packed property.
 */
package com.cymetec.client.app.table;

import com.b.a.quest.protocol.ItemDetail;
import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class UseItemListener implements LayoutVisitor {

    private final ItemDetail prompt;
    private final int seatId;

    UseItemListener(ItemDetail rp, int pId) {
        this.prompt = rp;
        this.seatId = pId;
    }

    public final void visit(TextWidget widget, Widget panel) {
        PopupUtil.refreshHall();
        if (widget == null || widget.name == null)
            return;
        if ("使用".equals(widget.name)) {
            long property = 0;
            int trans = prompt.sourceId;
            // Bit 2 of the prompt's sourceId packs 102 and the seat id into the property; without
            // it the property stays 0. Example: seatId 5 gives 327782.
            if ((trans & 2) == 2) {
                property = MessageRouter.packFields((short) 102, seatId, (short) 0);
            }
            MessageRouter.requestSeat(prompt.extraValue, property);
        }
    }
}
