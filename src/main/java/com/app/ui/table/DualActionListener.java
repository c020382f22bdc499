/*
 * Handles the two buttons of a hall prompt after refreshing the hall. The first button signs up
 * for the tournament again, and the second restores the owner table as listener. Buttons are
 * matched by identity, so any other button only refreshes.
 */
package com.app.ui.table;

import com.app.ui.rank.TournamentScreen;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.b.a.game.ui.PopupUtil;

final class DualActionListener implements LayoutVisitor {
    private final TextWidget firstButton;
    private final TextWidget secondButton;
    private final CardTable owner;

    DualActionListener(CardTable owner, TextWidget firstButton, TextWidget secondButton) {
        this.owner = owner;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    public final void visit(TextWidget button, Widget widget) {
        PopupUtil.refreshHall();
        if (button == firstButton) {
            TournamentScreen.getInstance().signUpAgain();
            return;
        }
        if (button == secondButton) {
            CardTable.setListener(owner);
        }
    }
}
