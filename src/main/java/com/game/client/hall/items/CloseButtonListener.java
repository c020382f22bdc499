/*
 * Handles the item bag's waiting popup. Every button press closes the dialog, and pressing the
 * button given at construction also closes the owning ItemBagScreen through its package-level
 * closeFrom hook.
 */
package com.game.client.hall.items;

import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.app.draw.visitor.LayoutVisitor;

final class CloseButtonListener
implements LayoutVisitor {
    private final ItemBagScreen outer;
    private final TextWidget closeButton;

    CloseButtonListener(ItemBagScreen outer, TextWidget closeButton) {
        this.outer = outer;
        this.closeButton = closeButton;
    }

    @Override
    public final void visit(TextWidget textWidget, Widget widget) {
        PopupUtil.closeDialog();
        if (this.closeButton == textWidget) {
            ItemBagScreen.closeFrom(this.outer);
        }
    }
}
