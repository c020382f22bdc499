/*
 * Button listener for kind-1 room prompts. Any press refreshes the hall through PopupUtil.
 */
package com.cymetec.client.app.table;

import com.b.a.quest.protocol.ItemDetail;
import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class PromptResultListener implements LayoutVisitor {

    private final ItemDetail prompt;

    PromptResultListener(ItemDetail rp) {
        this.prompt = rp;
    }

    public final void visit(TextWidget widget, Widget panel) {
        PopupUtil.refreshHall();
        // A null widget skips the name comparisons with the prompt's button texts.
        if (widget != null && !prompt.primaryText.equals(widget.name)) {
            prompt.tertiaryText.equals(widget.name);
        }
    }
}
