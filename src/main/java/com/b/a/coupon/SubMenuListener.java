/*
 * Handles hall sub-menu commands. A confirm press strips spaces from the widget's name and
 * compares it with the owner's first three tab titles. The first opens match detail and the second
 * opens match ranking, each with the owner's URL id; the third shows the owner again. After any
 * confirm with a widget the panel is made visible; cancel hides it.
 */
package com.b.a.coupon;

import com.app.draw.visitor.AbstractVisitor;
import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.app.core.util.StringUtils;

final class SubMenuListener extends AbstractVisitor {

	SubMenuListener(HallScreen page, TextWidget confirmButton,
			TextWidget cancelButton) {
		owner = page;
		this.confirmButton = confirmButton;
		this.cancelButton = cancelButton;
	}

	/**
	 * Callback when the specific widget on the layout trigger the event.
	 * 
	 * @param command
	 *            the command that was pressed
	 * @param current
	 *            the widget that catches the event
	 */
	public final void visit(TextWidget command, Widget current) {
		if (command == confirmButton) {
			if (current == null) {
				return;
			}
			String str = StringUtils.removeChars(current.name, " ");
			// Titles are read by index 0 to 2 in turn, so the owner's title array needs three
			// entries whenever the earlier titles do not match.
			if (str.equals(HallScreen.getTabTitles(owner)[0])) {
				HallScreen.openMatchDetail(owner, HallScreen.getDetailUrlId(owner));
			}
			else if (str.equals(HallScreen.getTabTitles(owner)[1])) {
				HallScreen.openMatchRanking(owner, HallScreen.getRankingUrlId(owner));
			}
			else if (str.equals(HallScreen.getTabTitles(owner)[2])) {
				owner.show();
			}
			// Runs even when the name matched none of the titles.
			PopupUtil.setPanelVisible(true);
		} else if (command == cancelButton) {
			PopupUtil.setPanelVisible(false);
		}
	}

	private final TextWidget confirmButton;
	private final TextWidget cancelButton;
	private final HallScreen owner;

}
