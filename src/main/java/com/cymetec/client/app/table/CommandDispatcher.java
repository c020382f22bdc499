/*
 * Filters incoming packets for the type pairs it was built with and routes shop and prop replies
 * under main type 17 to their handlers. MessageRouter.sendRequest builds and registers one of
 * these per request.
 */
package com.cymetec.client.app.table;

import com.game.engine.app.messaging.MessageFilter;
import com.game.client.app.shop.ShopScreen;
import com.b.a.packet.Packet;

final class CommandDispatcher extends MessageFilter {

    CommandDispatcher(short[][] types) {
        super(types);
    }

    public final boolean handle(Packet packet) {
        if (packet == null)
            return false;
        // Any packet whose first type is not 17 is left unhandled, so the result is false.
        if (packet.getFirst() != 17) {
            return false;
        }
        switch (packet.getSecond()) {
            case 753:
                return MessageRouter.handlePropPurchase(packet);
            case 755:
                return MessageRouter.handlePropDescription(packet);
            case 757:
                return ShopScreen.onBuyResult(packet);
            case 781:
                return ShopScreen.onUseResult(packet);
        }

        return false;
    }

}
