package com.app.ui.table;

import com.app.ui.rank.RankScreen;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class PauseListener implements LayoutVisitor {
    private final CardTable owner;

    PauseListener(CardTable owner) {
        this.owner = owner;
    }

    /**
     * The seat's pass runs first, and only then does the owner end the turn.
     */
    public final void visit(TextWidget button, Widget widget) {
        RankScreen.pass();
        owner.endTurn();
    }
}
