/*
 * Click handler for the error message handleReconnect shows when there is no current user; any
 * click resets the session.
 */
package com.cymetec.client.app.table;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class LeaveCallback implements LayoutVisitor {
    private final GameSession owner;

    LeaveCallback(final GameSession owner) {
        this.owner = owner;
    }

    @Override
    public final void visit(TextWidget c, Widget n) {
        owner.reset();
    }
}
