/*
 * Confirms a purchase: only the exact yes-button instance, checked by reference, sends request
 * 101, buys the pending item and then clears it. Any other button only refreshes the hall.
 */
package com.cymetec.client.app.table;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.b.a.game.ui.PopupUtil;

final class PayConfirmedListener implements LayoutVisitor
{

	PayConfirmedListener(TextWidget theOkButton)
	{
		okButton = theOkButton;
	}

	public final void visit(final TextWidget widget, Widget parent)
	{
		PopupUtil.refreshHall();
		if(widget == okButton)
		{
			MessageRouter.sendRequest((short)101);
			
			PopupUtil.buyItem(MessageRouter.getPending());
			
			MessageRouter.clearPending(null);
		}
	}

	private final TextWidget okButton;
}
