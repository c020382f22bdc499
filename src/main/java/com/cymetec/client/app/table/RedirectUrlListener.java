/*
 * Button listener for choice-type room prompts. Any press refreshes the hall, then the pressed
 * button's name picks a page id from the prompt and a browser confirm is shown for it.
 */
package com.cymetec.client.app.table;

import com.b.a.quest.protocol.ItemDetail;
import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class RedirectUrlListener implements LayoutVisitor {
    private final ItemDetail prompt;

    RedirectUrlListener(ItemDetail pm) {
        this.prompt = pm;
    }

    public final void visit(TextWidget widget, Widget panel) {
        PopupUtil.refreshHall();
        if (widget == null)
            return;
        String url = "http://redirect.example/redir.aspx" + "?urlid=";
        // The primary button uses paramA and the tertiary button uses paramC. Any other button
        // also falls back to paramA, so paramB is not read here.
        if (prompt.primaryText.equals(widget.name)) {
            url += prompt.paramA;

        } else if (prompt.tertiaryText.equals(widget.name)) {
            url += prompt.paramC;
        } else {
            url += prompt.paramA;
        }
        PopupUtil.confirmOpenBrowser(url);
    }
}
