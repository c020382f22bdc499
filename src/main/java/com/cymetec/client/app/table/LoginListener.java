/*
 * Handles the buttons of the re-login prompt. A "是" press releases the session unless its state is
 * 3, asks LoginScreen to log in again and shows a waiting notice. "否" or "取消" closes the dialog,
 * releases the session and returns to the login screen.
 */
package com.cymetec.client.app.table;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.app.net.session.LoginScreen;
import com.b.a.game.ui.PopupUtil;

final class LoginListener implements LayoutVisitor
{

	LoginListener(GameSession theSession)
	{
		session = theSession;
	}

	public final void visit(TextWidget widget, Widget parent)
	{
		if(widget == null)
			return;
		
		// Runs for every non-null widget, before the name is checked.
		PopupUtil.refreshHall();
		if(widget.name.equals("是"))
		{
			if(session != null)
			{
				// A session in state 3 is not released before re-login.
				if(session.state != 3)
					session.release();
				
				LoginScreen.getInstance().reLogin();
			}
			
			// Shown even when the session is null. This listener is passed again, so the notice's
			// buttons come back to visit.
			PopupUtil.showNoticeWithCallback("正在登录,请稍候...", this);
		}
		else if (widget.name.equals("否") || widget.name.equals("取消"))
		{
			PopupUtil.closeDialog();
			if(session != null)
				session.release();
			LoginScreen.getInstance().backToLogin(false);
		}
	}

	private final GameSession session;
}
