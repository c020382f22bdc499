/*
 * Shows a panel of choices for using an item and sends the chosen one back to the server. open
 * keeps the bag, item and reply, splits the reply's text into the prompt and the choices, and adds
 * one check box per choice to an OptionGroup that reports to this page. visit handles the panel's
 * two soft keys. It reads the state that open stored, so open must run first on the shared
 * instance.
 */
package com.b.a.coupon;

import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.ScrollContainer;
import com.app.draw.layout.LinearLayout;
import com.app.draw.visitor.LayoutVisitor;
import com.app.core.util.StringUtils;
import com.b.a.game.ui.PopupUtil;
import com.b.a.image.ImageLoader;
import com.b.a.j.widget.CheckBox;
import com.b.a.j.widget.TextLabel;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.b.a.quest.protocol.MessageInfo;
import com.b.a.quest.protocol.PacketHeader;
import com.game.client.hall.items.ItemBagScreen;
import com.game.engine.app.messaging.MessageSender;
import com.game.sdk.update.GameConfig;
import com.game.core.app.hall.HallManager;

/**
 * 兑换券: when using an item needs a choice (use result 81, kind 2), the reply's text holds the
 * prompt and the choices, separated by '|'. The chosen one goes back with the item in a new use
 * request, whose use type is the reply's code and whose last field is the choice's number.
 */
public final class CouponPage implements LayoutVisitor {

    private static CouponPage instance = null;

    private ItemBagScreen bag;

    private PacketHeader item;

    private MessageInfo info;

    private OptionGroup options;

    /** The prompt, then the choices. */
    private String[] parts;

    private TextWidget okButton;

    private CouponPage() {
    }

    public static CouponPage getInstance() {
        if (instance == null) {
            instance = new CouponPage();
        }
        return instance;
    }

    public final void open(ItemBagScreen bag, PacketHeader item, MessageInfo info) {
        // Bad input only shows the failure message and leaves the fields from the last open in
        // place.
        if (item == null || info == null || info.content == null) {
            PopupUtil.showMessage("道具使用失败");
            return;
        }
        this.bag = bag;
        this.item = item;
        this.info = info;
        DecoratedPanel panel = HallManager.getInstance().openHallPanelWithLogo();
        ScrollContainer list = new ScrollContainer();
        list.setLinearLayout(new LinearLayout(1, 6, false));
        list.setCustomSize(panel.innerWidth, panel.innerHeight);
        list.setFlags((byte) 1);
        // For example "Pick one|A|B" gives the prompt "Pick one", with A as choice 1 and B as
        // choice 2.
        parts = StringUtils.splitToArray(info.content, "|");
        TextLabel prompt = new TextLabel(panel.innerWidth - 10);
        prompt.setText(item.title + "\n" + parts[0]);
        prompt.setCustomSize(prompt.prefWidth, prompt.prefHeight);
        list.addChild(prompt);
        options = new OptionGroup(this);
        for (int i = 1; i < parts.length; i++) {
            // The first choice starts selected.
            CheckBox box = new CheckBox(parts[i], null, i == 1);
            box.setIcon(ImageLoader.loadImage("hall_duo"));
            box.layout();
            box.setCustomSize(box.prefWidth, box.prefHeight);
            options.add(box);
            list.addChild(box);
        }
        list.layout();
        okButton = new TextWidget("确定");
        panel.setCommands(okButton, new TextWidget("返回"));
        panel.setListener(this);
        panel.addChild(list);
        panel.layout();
        GameScreen.getInstance().setView1(panel);
        GameScreen.getInstance().focusTopView();
    }

    public final void visit(TextWidget command, Widget source) {
        // This compares by reference, so only the button made by the latest open matches.
        if (command == okButton) {
            CheckBox chosen = options.getSelected();
            if (chosen == null) {
                PopupUtil.showMessage("请选择一项");
                return;
            }
            int choice = 1;
            // The number sent is the first index whose text equals the chosen box's name, so two
            // equal choices both send the lower number.
            while (!chosen.name.equals(parts[choice])) {
                choice++;
            }
            PopupUtil.showNotice("请稍候...");
            // The choice number is sent as the request's last field, after the reply's extraCode.
            MessageSender.getInstance().sendTradeRequest(GameConfig.getInstance().getData().count,
                    item.attribute, item.serverTime, info.extraCode, choice);
        } else if (command == null || !"返回".equals(command.name)) {
            return;
        }
        // Both 确定 (after sending) and 返回 end here, clearing the group and showing the bag again.
        options.clear();
        bag.show(null);
    }
}
