/*
 * Shows one player's profile inside a hall panel and routes the panel's commands. show() stores
 * its arguments, builds the panel, loads the header images if needed and hands the panel to the
 * game screen. visit() handles the back and shop commands, and both first call release(), which
 * discards the panel and drops the images. The saved player, entry type and callback let
 * onReturn() rebuild the same view after the shop, and the single shared instance is the panel's
 * listener.
 */
package com.b.a.game.ui;

import com.game.sdk.update.RecordData;
import com.game.core.app.hall.HallManager;
import com.game.client.app.shop.ShopScreen;
import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.ScrollContainer;
import com.app.draw.layout.LinearLayout;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.b.a.image.ImageLoader;

import javax.microedition.lcdui.Image;

/**
 * Singleton screen wrapping a PlayerInfoPanel. As a ByteTest it is reopened through onReturn()
 * when the shop returns.
 */
public final class HallScreen implements ByteTest, LayoutVisitor {
	private DecoratedPanel menu = null;
	/**
	 * Receives code 2 when the user presses back; when null, the coupon hall is shown instead.
	 */
	private ByteTest callback = null;
	private static HallScreen instance = null;
	private RecordData playerInfo;
	private byte entryType;
	private Image tabHeadBg = null;
	private Image maleHead = null;
	private Image femaleHead = null;

	private HallScreen() {
	}

	public static HallScreen getInstance() {
		if (instance == null) {
			instance = new HallScreen();
		}

		return instance;
	}

	public final void show(RecordData info, int type,
			ByteTest listener) {
		menu = HallManager.getInstance().openHallPanelWithLogo();
		this.callback = listener;
		this.playerInfo = info;
		this.entryType = (byte) type;
		// Only entry type 2 gets a shop command; the back command is always added, and visit()
		// tells them apart by label text.
		TextWidget shopCommand = type == 2 ? new TextWidget("商城") : null;
		TextWidget backCommand = new TextWidget("返回");
		this.menu.setCommands(shopCommand, backCommand);
		this.menu.setListener(instance);
		this.menu.layout();

		// Images are loaded only while tabHeadBg is null; release() clears all three, so a show
		// after release reloads them.
		if (this.tabHeadBg == null) {
			this.tabHeadBg = ImageLoader.loadImage("hall_tabheadbg");
			this.maleHead = ImageLoader.loadImage("hall_headg");
			this.femaleHead = ImageLoader.loadImage("hall_headb");
		}

		ScrollContainer container = new ScrollContainer();
		container.setLinearLayout(new LinearLayout(1));
		container.setFlags((byte) 1);
		container.setBoundsFrom(this.menu);
		container.prefWidth = this.menu.innerWidth;
		PlayerInfoPanel panel = new PlayerInfoPanel(this.entryType, info, false);
		panel.setAvatar(this.tabHeadBg);
		// An odd gender picks femaleHead.
		panel.setBadge(info.gender % 2 == 1 ? this.femaleHead : this.maleHead);
		panel.layout();
		// Fixes the panel at the size its own layout computed before it goes into the scroll
		// container.
		panel.setCustomSize(panel.prefWidth, panel.prefHeight);
		container.addChild(panel);
		this.menu.addChild(container);
		this.menu.layout();
		GameScreen.getInstance().setView1(this.menu);
	}

	public final void visit(TextWidget textWidget, Widget widget) {
		if (textWidget == null) {
			return;
		}
		String name;
		if ("返回".equals(name = textWidget.name)) {
			this.release();
			if (this.callback != null) {
				this.callback.onReturn((byte) 2);
				return;
			} else {
				com.b.a.coupon.HallScreen.getInstance().show();
				return;
			}
		} else if ("商城".equals(name)) {
			this.release();
			// The shop calls back into onReturn(), which rebuilds this screen from the saved
			// arguments.
			ShopScreen.getInstance().setListener(this);
		}
	}

	private void release() {
		if (this.menu != null) {
			this.menu.release();
			this.menu.removeAllChildren();
			this.menu = null;
		}

		if (this.tabHeadBg != null) {
			this.tabHeadBg = null;
			this.femaleHead = null;
			this.maleHead = null;
		}
	}

	/**
	 * Ignores the code and rebuilds the view from the arguments saved by the last show().
	 */
	public final boolean onReturn(byte b) {
		this.show(this.playerInfo, this.entryType, this.callback);
		return true;
	}
}
