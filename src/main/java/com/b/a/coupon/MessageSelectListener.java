/*
 * Key listener for an inbox page. For event type 2 with target 6 or 1, it sets the panel title to
 * the focus position over the item count, giving "1/3" for focus 0 of three items. Anything else
 * is declined.
 */
package com.b.a.coupon;

import com.app.draw.ScrollContainer;
import com.app.draw.visitor.NodeFilter;
import com.b.a.j.widget.Widget;

final class MessageSelectListener implements NodeFilter {
    private final MessageInbox owner;

    MessageSelectListener(MessageInbox inbox) {
        this.owner = inbox;
    }

    @Override
    public final boolean accept(byte eventType, int target, Widget source) {
        if (eventType != 2 || (target != 6 && target != 1)) {
            return false;
        }
        ScrollContainer sc = (ScrollContainer) source;
        MessageInbox.getDisplay(this.owner).setTitle(new StringBuffer().append(sc.focusIndex + 1).append("/").append(sc.getChildCount()).toString(), false);
        return true;
    }
}
