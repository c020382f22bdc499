/*
 * After refreshing the hall, a source named 确定 sends the session back to login, resets the current
 * hall screen and has the owning screen clear its instance. Any other source, including null,
 * stops after the refresh.
 */
package com.b.a.coupon;

import com.app.net.session.LoginScreen;
import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class ConfirmClickListener implements LayoutVisitor {
    private final HallScreen owner;

    ConfirmClickListener(HallScreen screen) {
        this.owner = screen;
    }

    @Override
    public final void visit(TextWidget source, Widget parent) {
        PopupUtil.refreshHall();
        if (source != null && "确定".equals(source.name)) {
            LoginScreen.getInstance().backToLogin(true);
            HallScreen.currentInstance().reset();
            this.owner.clearInstance(this.owner);
        }
    }
}
