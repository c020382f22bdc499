package com.app.net.session;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

/**
 * Cancelling the wait for the password change returns to the login form.
 */
final class ExitListener implements LayoutVisitor {
    private final LoginScreen owner;

    ExitListener(LoginScreen screen) {
        owner = screen;
    }

    public final void visit(TextWidget btn, Widget target) {
        owner.backToLogin(false);
    }
}
