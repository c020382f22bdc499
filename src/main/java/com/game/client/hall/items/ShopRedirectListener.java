/*
 * Handles the prompt shown when the bag holds no items. Every press closes the dialog and
 * refreshes the hall. Only the button given at construction then sets the ItemBagScreen singleton,
 * fetched through peekInstance, as the shop screen's listener.
 */
package com.game.client.hall.items;

import com.b.a.game.ui.PopupUtil;
import com.game.client.app.shop.ShopScreen;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.app.draw.visitor.LayoutVisitor;

final class ShopRedirectListener
implements LayoutVisitor {
    private final TextWidget returnButton;

    ShopRedirectListener(ItemBagScreen itemBagScreen, TextWidget textWidget) {
        this.returnButton = textWidget;
    }

    @Override
    public final void visit(TextWidget textWidget, Widget widget) {
        PopupUtil.closeDialog();
        PopupUtil.refreshHall();
        if (this.returnButton == textWidget) {
            ItemBagScreen itemBagScreen = ItemBagScreen.peekInstance();
            ShopScreen shopScreen = ShopScreen.getInstance();
            shopScreen.setListener(itemBagScreen);
        }
    }
}
