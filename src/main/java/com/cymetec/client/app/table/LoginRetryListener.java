/*
 * Handles the retry prompt from onFailure, matching buttons by name. The first label releases a
 * session that is not ready, logs in again and shows a notice that reports back here. The second
 * label always releases and goes back to login.
 */
package com.cymetec.client.app.table;

import com.app.net.session.LoginScreen;
import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class LoginRetryListener implements LayoutVisitor {
    private final GameSession owner;

    LoginRetryListener(final GameSession owner) {
        this.owner = owner;
    }

    public final void visit(final TextWidget e, final Widget widget) {
        if (e != null && "\u786e\u5b9a".equals(e.name)) {
            PopupUtil.closeDialog();
            PopupUtil.refreshHall();
            if (!this.owner.isReady()) this.owner.release();
            LoginScreen.getInstance().reLogin();
            PopupUtil.showNoticeWithCallback("\u6b63\u5728\u767b\u5f55...", this);
        } else if (e != null && "\u53d6\u6d88".equals(e.name)) {
            this.owner.release();
            LoginScreen.getInstance().backToLogin(false);
        }
    }
}
