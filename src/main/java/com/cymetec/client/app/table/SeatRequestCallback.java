/*
 * Callback for the timed popup that requestSeat shows. It sends packet 101 subtype 12 with no
 * payload, then returns the session to the lobby.
 */
package com.cymetec.client.app.table;

import com.game.engine.app.messaging.MessageSender;
import com.b.a.packet.Packet;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class SeatRequestCallback implements LayoutVisitor {
    private final GameSession owner;

    SeatRequestCallback(final GameSession owner) {
        this.owner = owner;
    }

    @Override
    public final void visit(TextWidget c, Widget n) {
        MessageSender.getInstance().send(new Packet((short) 101, (short) 12));
        owner.returnToLobby();
    }
}
