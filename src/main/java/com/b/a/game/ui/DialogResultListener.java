/*
 * Layout visitor for a dialog: when the visited text widget has the same name as the owner widget,
 * it starts a purchase with the stored header and listener.
 */
package com.b.a.game.ui;

import com.b.a.quest.protocol.PacketHeader;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class DialogResultListener implements LayoutVisitor
{
    private final TextWidget owner;
    private final PacketHeader handler;
    private final LayoutVisitor listener;
    
    DialogResultListener(final TextWidget owner, final PacketHeader handler, final LayoutVisitor listener) {
        super();
        this.owner = owner;
        this.handler = handler;
        this.listener = listener;
    }
    
    public final void visit(final TextWidget textWidget, final Widget widget) {
        // Compares by name rather than by reference, so owner.name must be non-null.
        if (this.owner.name.equals(textWidget.name)) {
            PopupUtil.startPurchase(this.handler, this.listener);
        }
        // Runs after every visit, so the hall is refreshed even when no purchase was started.
        PopupUtil.refreshHall();
    }
}
