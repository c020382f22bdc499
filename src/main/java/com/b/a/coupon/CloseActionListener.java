/*
 * Reacts to a hall widget action. The hall is refreshed on every call, but only the widget
 * captured at construction leads on to leaving. If auto-login is possible, the
 * complete-registration screen is shown with an ErrorCallback, which exits when answered;
 * otherwise the midlet exits at once.
 */
package com.b.a.coupon;

import com.app.net.session.LoginScreen;
import com.b.a.game.ui.ByteTest;
import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.core.app.GameManager;

final class CloseActionListener implements LayoutVisitor {
    private final TextWidget target;

    CloseActionListener(HallScreen screen, TextWidget source) {
        this.target = source;
    }

    @Override
    public final void visit(TextWidget source, Widget parent) {
        PopupUtil.refreshHall();
        if (source == this.target) {
            ByteTest callback = new ErrorCallback(this);
            if (LoginScreen.getInstance().canAutoLogin()) {
                LoginScreen.getInstance().showCompleteRegister(callback, null);
            } else {
                GameManager.getInstance().getMidlet().exit();
            }
        }
    }
}
