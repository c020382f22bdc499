package com.app.net.session;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

/**
 * Closes the registration notice and returns to the login form, which now holds the new account.
 */
final class CancelListener implements LayoutVisitor {
    private final LoginScreen owner;

    CancelListener(LoginScreen screen) {
        owner = screen;
    }

    public final void visit(TextWidget btn, Widget target) {
        PopupUtil.refreshHall();
        owner.backToLogin(false);
    }
}
