/*
 * On visit, stamps ShopScreen's pending item with the current time, starting the one-hour block
 * that the buy handler checks.
 */
package com.game.client.app.shop;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class PurchaseCallback implements LayoutVisitor {
	PurchaseCallback(ShopScreen ss) {
	}

	public final void visit(TextWidget widget, Widget w) {
		ShopScreen.getSelectedItem().extraTime = System
				.currentTimeMillis();
	}
}
