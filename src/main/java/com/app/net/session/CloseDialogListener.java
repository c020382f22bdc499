/*
 * Button handler for the failure dialog from handleFailure: only the 关闭 button closes the
 * connection and the dialog, refreshes the hall and returns to the login screen; null and other
 * buttons are ignored.
 */
package com.app.net.session;

import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class CloseDialogListener implements LayoutVisitor {
    private final GameConnection owner;

    CloseDialogListener(GameConnection connection) {
        owner = connection;
    }

    public final void visit(TextWidget btn, Widget target) {
        if (btn == null || !btn.name.equals("关闭")) {
            return;
        }
        owner.closeConnection();
        PopupUtil.closeDialog();
        PopupUtil.refreshHall();
        LoginScreen.getInstance().backToLogin(false);
    }
}
