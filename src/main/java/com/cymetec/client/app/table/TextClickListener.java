/*
 * Listener that refreshes the hall on any press and offers to open the stored address in a
 * browser, but only for the one given widget.
 */
package com.cymetec.client.app.table;

import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class TextClickListener implements LayoutVisitor {
    private final TextWidget target;
    private final String text;

    TextClickListener(TextWidget tw, String text) {
        this.target = tw;
        this.text = text;
    }

    public final void visit(TextWidget widget, Widget panel) {
        PopupUtil.refreshHall();
        // The check compares by reference, so a different widget with the same text does not
        // match.
        if (widget == target) {
            PopupUtil.confirmOpenBrowser(text);
        }
    }

}
