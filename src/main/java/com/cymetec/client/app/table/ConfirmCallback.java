package com.cymetec.client.app.table;

import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

/**
 * confirmButton holds the exit button and cancelButton the continue button, as passed by
 * onPlayerLeave. The timed default therefore requests a seat again.
 */
final class ConfirmCallback implements LayoutVisitor {
    private final GameSession owner;
    private final TextWidget confirmButton;
    private final TextWidget cancelButton;

    ConfirmCallback(final GameSession owner, final TextWidget confirmButton, final TextWidget cancelButton) {
        this.owner = owner;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
    }

    public final void visit(final TextWidget e, final Widget widget) {
        // This runs for every widget, including ones that match neither button.
        PopupUtil.refreshHall();
        if (e == confirmButton) {
            owner.returnToLobby();
        } else if (e == cancelButton) {
            owner.requestSeat();
        }
    }
}
