/*
 * Visitor that, on any visit, sends the session back to the login screen (passing false) and then
 * closes the open dialog.
 */
package com.b.a.game.ui;

import com.app.net.session.LoginScreen;
import com.app.draw.visitor.AbstractVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class DismissHandler extends AbstractVisitor {
	@Override
	public void visit(TextWidget widget, Widget owner) {
		LoginScreen.getInstance().backToLogin(false);
		PopupUtil.closeDialog();
	}
}
