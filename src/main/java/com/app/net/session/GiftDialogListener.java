/*
 * Handles the notice dialog opened for packet 201/401: when the pressed button has the confirm
 * button's name, it builds an ItemInfo holding the notice's long value, sends a hall request for
 * the current user, and enters the sign-up screen over the hall.
 */
package com.app.net.session;

import com.game.sdk.update.GameConfig;
import com.game.sdk.update.RecordData;
import com.b.a.game.ui.PopupUtil;
import com.game.engine.app.messaging.MessageSender;
import com.b.a.quest.protocol.ItemInfo;
import com.b.a.coupon.HallScreen;
import com.b.a.coupon.SignUpScreen;
import com.game.sdk.display.Scene;
import com.game.sdk.display.SceneManager;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class GiftDialogListener implements LayoutVisitor {
    private final TextWidget confirmButton;
    private final long requestId;

    GiftDialogListener(GameConnection connection, TextWidget confirmButton, long requestId) {
        this.confirmButton = confirmButton;
        this.requestId = requestId;
    }

    public final void visit(TextWidget btn, Widget target) {
        PopupUtil.refreshHall();
        // Buttons are matched by name, not identity; any other button only refreshes the hall.
        if (!confirmButton.name.equals(btn.name)) {
            return;
        }
        ItemInfo questInfo = new ItemInfo();
        questInfo.expireTime = requestId;
        questInfo.itemId = 100;
        questInfo.category = 109;
        RecordData currentUser = GameConfig.getInstance().getData();
        // Without current user data nothing is sent and the scene is left as it is.
        if (currentUser == null) {
            return;
        }
        MessageSender.getInstance().sendHallRequest(currentUser.count, questInfo.itemId);
        Scene scene = SceneManager.getInstance().getCurrentScene();
        // The current scene is deactivated and SignUpScreen left, and the item info is stored,
        // before enter runs.
        if (scene.isActive()) {
            scene.deactivate();
        }
        SignUpScreen.getInstance().leave();
        GameConfig.getInstance().setItemInfo(questInfo);
        SignUpScreen.getInstance().enter(HallScreen.getInstance());
    }
}
