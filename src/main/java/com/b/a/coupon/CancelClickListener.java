/*
 * Handles the cancel action of the inbox's wait notice. If the inbox holds a callback, the
 * callback is told 1 and the inbox is reset, and the dialog closes in either case.
 */
package com.b.a.coupon;

import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class CancelClickListener implements LayoutVisitor {
    private final MessageInbox owner;

    CancelClickListener(MessageInbox inbox) {
        this.owner = inbox;
    }

    @Override
    public final void visit(TextWidget source, Widget parent) {
        if (MessageInbox.getCallback(this.owner) != null) {
            MessageInbox.getCallback(this.owner).onReturn((byte) 1);
            this.owner.reset();
        }
        PopupUtil.closeDialog();
    }
}
