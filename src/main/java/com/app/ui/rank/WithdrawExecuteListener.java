/*
 * Handles the final withdraw warning: the hall refresh runs for any button, and only a button
 * named 确定 quits the contest through the screen held by the owning confirm listener.
 */
package com.app.ui.rank;

import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.app.draw.visitor.LayoutVisitor;

final class WithdrawExecuteListener implements LayoutVisitor{
	private final WithdrawConfirmListener owner;
	WithdrawExecuteListener( WithdrawConfirmListener p ){
		owner = p;
	}
	@Override
	public final void visit( TextWidget widget, Widget parent ) {
		PopupUtil.refreshHall();
		if( widget.name.equals( "确定" ) ){
			TournamentScreen.quitOf( WithdrawConfirmListener.getScreen( owner ) );
		}
	}
}
