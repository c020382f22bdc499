package com.app.net.session;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

/**
 * The busy server's dialog: its confirm button closes the connection and returns to login.
 */
final class ConfirmListener implements LayoutVisitor {
    private final GameConnection owner;

    ConfirmListener(GameConnection connection) {
        owner = connection;
    }

    public final void visit(TextWidget btn, Widget target) {
        if (btn == null || !btn.name.equals("确定")) {
            return;
        }
        owner.closeConnection();
        PopupUtil.closeDialog();
        PopupUtil.refreshHall();
        LoginScreen.getInstance().backToLogin(false);
    }
}
