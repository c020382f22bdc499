/*
 * Handles the first payment dialog by comparing button names. OK opens a second yes/no
 * confirmation handled by a PayConfirmedListener bound to that yes button. Cancel clears
 * MessageRouter's pending request and sends a packet holding the config record's data string.
 */
package com.cymetec.client.app.table;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.sdk.update.GameConfig;
import com.game.engine.app.messaging.MessageSender;
import com.b.a.game.ui.PopupUtil;
import com.b.a.io.PacketWriter;
import com.b.a.packet.Packet;

final class PayConfirmListener implements LayoutVisitor
{

	PayConfirmListener(TextWidget theOkButton, TextWidget theCancelButton)
	{
		okButton = theOkButton;
		cancelButton = theCancelButton;
	}

	public final void visit(TextWidget widget, Widget parent)
	{
		// Runs before the null check, so it happens even for a null widget.
		PopupUtil.refreshHall();

		if(widget == null || widget.name == null)
			return;

		// Buttons are matched by name, not by reference, so any widget with the same name takes
		// this branch.
		if(widget.name.equals(okButton.name))
		{			
			TextWidget yesButton = new TextWidget("是");
			
			// The text warns that point payment is for mobile users, that any shortfall is charged
			// at 1 yuan = 100 points, and asks for confirmation.
			PopupUtil.showConfirm(null, "点数支付仅支持移动用户，如果点数不足，剩余部分将从花费扣取(1元=100点)，确认支付吗?", yesButton, new TextWidget("否"), new PayConfirmedListener(yesButton));
		}
		else if(widget.name.equals(cancelButton.name))
		{			
			MessageRouter.clearPending(null);
			
			MessageSender sender = MessageSender.getInstance();
			PacketWriter writer = new PacketWriter();
			// Little-endian packet with only the raw data string.
			writer.setBigEndian(false);
			writer.writeStringRaw(GameConfig.getInstance().getData().data);
			sender.send(new Packet((short)0x12, (short)0x1a, writer));
		}
	}

	private final TextWidget okButton;
	private final TextWidget cancelButton;
}
