package com.app.ui.table;

import com.app.ui.rank.RankScreen;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class ExitListener implements LayoutVisitor {
    ExitListener(CardTable owner) {
    }

    /**
     * Any press plays the user's turn automatically, whatever button fired.
     */
    public final void visit(TextWidget button, Widget widget) {
        RankScreen.autoPlay();
    }
}
