package com.cymetec.client.app.table;

import com.game.engine.app.messaging.MessageSender;
import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.AbstractVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

/**
 * forceExit chooses between sendLeaveTable and sendStandUp; the change-table request also uses
 * sendStandUp. Both paths end in quitGame, which resets the session and returns to login.
 * Buttons are matched by identity.
 */
final class LeaveSeatDialogListener extends AbstractVisitor {
    private final GameSession owner;
    private final TextWidget confirmButton;
    private final boolean forceExit;
    private final TextWidget cancelButton;

    LeaveSeatDialogListener(final GameSession owner, final TextWidget confirmButton, final boolean forceExit, final TextWidget cancelButton) {
        this.owner = owner;
        this.confirmButton = confirmButton;
        this.forceExit = forceExit;
        this.cancelButton = cancelButton;
    }

    public final void visit(final TextWidget e, final Widget widget) {
        if (e == confirmButton) {
            PopupUtil.refreshHall();
            if (forceExit) {
                PopupUtil.showNotice("\u6b63\u5728\u8bf7\u6c42\u5f3a\u9000\uff01");
                MessageSender.getInstance().sendLeaveTable();
            } else {
                PopupUtil.showNotice("\u6b63\u5728\u8bf7\u6c42\u79bb\u5f00\u5ea7\u4f4d\uff01");
                MessageSender.getInstance().sendStandUp();
            }
            owner.quitGame();
        } else if (e == cancelButton) {
            PopupUtil.refreshHall();
        }
    }
}
