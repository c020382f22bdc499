/*
 * Runs when the ranking notice is dismissed: closes the dialog and takes the tournament screen's
 * back step, which returns to a pending handler or to the main panel.
 */
package com.app.ui.rank;

import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.app.draw.visitor.LayoutVisitor;

final class DismissListener implements LayoutVisitor{
	private final TournamentScreen contest;
	DismissListener( TournamentScreen c ){
		contest = c;
	}
	@Override
	public final void visit( TextWidget widget, Widget parent ) {
		PopupUtil.closeDialog();
		TournamentScreen.goBackOf(contest);
	}
}
