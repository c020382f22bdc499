package com.cymetec.client.app.table;

import com.game.engine.app.messaging.MessageSender;
import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.AbstractVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

/**
 * Buttons are matched by identity, so only the instances created in confirmReturnToHall act.
 */
final class ExitDialogListener extends AbstractVisitor {
    private final GameSession owner;
    private final TextWidget confirmButton;
    private final TextWidget cancelButton;

    ExitDialogListener(final GameSession owner, final TextWidget confirmButton, final TextWidget cancelButton) {
        this.owner = owner;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
    }

    public final void visit(final TextWidget e, final Widget widget) {
        if (e == confirmButton) {
            PopupUtil.refreshHall();
            GameSession.showNotice("\u6b63\u5728\u8fd4\u56de\u5206\u533a.....");
            // returnToLobby sets the same flag. sendLeaveTable is sent before the session leaves the
            // table.
            owner.returnPending = true;
            MessageSender.getInstance().sendLeaveTable();
            owner.returnToLobby();
        } else if (e == cancelButton) {
            PopupUtil.refreshHall();
        }
    }
}
