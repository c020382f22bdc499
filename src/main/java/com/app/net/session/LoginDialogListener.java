/*
 * Handles the yes/no dialog shown when the account is logged in elsewhere: yes shows a notice and
 * relogs, no closes the dialog and returns to login; a null button is ignored.
 */
package com.app.net.session;

import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class LoginDialogListener implements LayoutVisitor {
    public final void visit(TextWidget btn, Widget target) {
        if (btn == null) {
            return;
        }
        PopupUtil.refreshHall();
        if (btn.name.equals("是")) {
            PopupUtil.showNotice("正在登录..");
            LoginScreen.getInstance().reLogin();
            return;
        }
        if (btn.name.equals("否")) {
            PopupUtil.closeDialog();
            LoginScreen.getInstance().backToLogin(false);
        }
    }
}
