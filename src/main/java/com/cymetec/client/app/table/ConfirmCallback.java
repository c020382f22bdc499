package com.cymetec.client.app.table;

import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

/**
 * exitButton and continueButton are the buttons of the prompt made by onPlayerLeave; continue is
 * its timed default, which requests a seat again.
 */
final class ConfirmCallback implements LayoutVisitor {
    private final GameSession owner;
    private final TextWidget exitButton;
    private final TextWidget continueButton;

    ConfirmCallback(final GameSession owner, final TextWidget exitButton, final TextWidget continueButton) {
        this.owner = owner;
        this.exitButton = exitButton;
        this.continueButton = continueButton;
    }

    public final void visit(final TextWidget e, final Widget widget) {
        // This runs for every widget, including ones that match neither button.
        PopupUtil.refreshHall();
        if (e == exitButton) {
            owner.returnToLobby();
        } else if (e == continueButton) {
            owner.requestSeat();
        }
    }
}
