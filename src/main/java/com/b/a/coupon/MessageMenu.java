/*
 * Tab bar shown in the inbox header. Key and pointer events go first to ItemList. Only when that
 * reports the event handled does the inbox switch to the page at the new selectedIndex, so
 * unhandled events leave the page unchanged.
 */
package com.b.a.coupon;

import com.app.draw.DecoratedPanel;
import com.b.a.j.widget.ItemList;

final class MessageMenu extends ItemList {
    private final MessageInbox owner;

    MessageMenu(MessageInbox inbox, DecoratedPanel panel) {
        super(panel);
        this.owner = inbox;
    }

    @Override
    public final boolean handleKeyEvent(byte key, int action) {
        if (!super.handleKeyEvent(key, action)) {
            return false;
        }
        MessageInbox.showPageFor(this.owner, this.selectedIndex);
        return true;
    }

    @Override
    public final boolean handleEvent(byte type, int x, int y) {
        if (!super.handleEvent(type, x, y)) {
            return false;
        }
        MessageInbox.showPageFor(this.owner, this.selectedIndex);
        return true;
    }
}
