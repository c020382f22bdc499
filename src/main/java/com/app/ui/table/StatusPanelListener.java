/*
 * Calls MenuManager.onBidTimeout whatever button or widget fires it. The table argument is not
 * kept.
 */
package com.app.ui.table;

import com.app.ui.rank.MenuManager;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class StatusPanelListener implements LayoutVisitor {
    StatusPanelListener(CardTable owner) {
    }

    public final void visit(TextWidget button, Widget widget) {
        MenuManager.onBidTimeout();
    }
}
