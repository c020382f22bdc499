/*
 * Pointer listener for an inbox page. Only event 3 is handled: it rewrites the panel title as the
 * focus position over the item count, so the second of five items gives "2/5". Other events return
 * false.
 */
package com.b.a.coupon;

import com.app.draw.ScrollContainer;
import com.app.draw.visitor.ChildPredicate;
import com.b.a.j.widget.Widget;

final class MessageItemListener implements ChildPredicate {
    private final MessageInbox owner;

    MessageItemListener(MessageInbox inbox) {
        this.owner = inbox;
    }

    @Override
    public final boolean test(byte event, Widget source) {
        if (event != 3) {
            return false;
        }
        ScrollContainer sc = (ScrollContainer) source;
        MessageInbox.getDisplay(this.owner).setTitle(new StringBuffer().append(sc.focusIndex + 1).append("/").append(sc.getChildCount()).toString(), false);
        return true;
    }
}
