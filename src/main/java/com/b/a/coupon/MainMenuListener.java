/*
 * Handles hall menu commands. A confirm press takes the widget's name, strips its spaces, and
 * compares it with fixed captions to open the service page, start a quick game, set up the shop
 * screen, open the item bag, inbox, settings or profile dialog, ask to log out, or show the exit
 * dialog. Most of these branches then reset the current hall screen. After any confirm with a
 * widget the panel is made visible; cancel hides it.
 */
package com.b.a.coupon;

import com.app.draw.visitor.AbstractVisitor;
import com.game.client.app.shop.ShopScreen;
import com.game.client.hall.items.ItemBagScreen;
import com.game.core.app.settings.SettingsManager;
import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.app.core.util.StringUtils;
import com.game.sdk.update.GameConfig;

//大厅列表事件接口

final class MainMenuListener extends AbstractVisitor {

	MainMenuListener(HallScreen page, TextWidget confirmButton,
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
			// A confirm with no current widget does nothing, not even the panel visibility change
			// below.
			if (current == null) {
				return;
			}
			// Spaces are removed so captions padded with spaces still match the fixed strings
			// below.
			String str = StringUtils.removeChars(current.name, " ");
			// 服务
			if (str.equals("服务")) {
				ServicePage page = ServicePage.getInstance();
				// 设置Callback以便接口处理信息
				page.show(HallScreen.getInstance());
				// Resets the hall after handing it to the service page as its return callback.
				HallScreen.currentInstance().reset();
			}
			// 快速游戏
			else if (str.equals("快速游戏")) {
				HallScreen.startQuickGame(owner);
			}
			// 商城
			else if (str.equals("商城")) {
				// The shop branch only sets the shop screen's listener to the current hall screen
				// and resets the hall; it shows nothing itself.
				ShopScreen shop = ShopScreen.getInstance();
				// 设置关闭购物界面之后的界面
				shop.setListener(HallScreen.currentInstance());
				HallScreen.currentInstance().reset();
			}
			// 背包
			else if (str.equals("背包")) {
				ItemBagScreen bag = ItemBagScreen.getInstance();
				bag.show(HallScreen.getInstance());
				HallScreen.currentInstance().reset();
			}
			// 消息
			else if (str.equals("消息")) {
				// Unlike the other screen-opening branches, the inbox branch does not reset the
				// hall.
				MessageInbox inbox = MessageInbox.getInstance();
				// 设置关闭消息框之后的界面
				inbox.show(HallScreen.getInstance());
			}
			// 设置
			else if (str.equals("设置")) {
				SettingsManager.getInstance().show(HallScreen.currentInstance());
				HallScreen.currentInstance().reset();
			}
			// 查看玩家信息
			else if (str.equals("个人资料")) {
				PopupUtil.queryHallDialog(GameConfig.getInstance().getData(),
						HallScreen.currentInstance());
				HallScreen.currentInstance().reset();
			}
			// 注销
			else if (str.equals("注销登录")) {
				// Logout and exit only open dialogs through the owner and leave the hall as it is.
				HallScreen.confirmQuit(owner);
			}
			// 退出
			else if (str.equals("退出")) {
				HallScreen.showExitDialog(owner);
			}
			// Runs for every confirm with a widget, even when the caption matched none of the
			// entries.
			PopupUtil.setPanelVisible(true);
		} else if (command == cancelButton) {
			PopupUtil.setPanelVisible(false);
		}
	}

	private final TextWidget confirmButton;
	private final TextWidget cancelButton;
	private final HallScreen owner;

}
