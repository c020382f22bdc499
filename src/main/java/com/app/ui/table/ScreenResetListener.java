package com.app.ui.table;

import com.app.ui.rank.MenuManager;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class ScreenResetListener implements LayoutVisitor {
    ScreenResetListener(CardTable owner) {
    }

    /**
     * Any press declines the kick or pull. The button and widget are ignored.
     */
    public final void visit(TextWidget button, Widget widget) {
        MenuManager.onChoiceTimeout();
    }
}
