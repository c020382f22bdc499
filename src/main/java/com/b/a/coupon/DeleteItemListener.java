package com.b.a.coupon;

import com.game.engine.app.messaging.MessageSender;
import com.b.a.game.ui.ByteTest;
import com.b.a.quest.protocol.PlayerStatus;

final class DeleteItemListener
    implements ByteTest
{

    DeleteItemListener(HallScreen hallscreen, PlayerStatus playerstatus)
    {
        status = playerstatus;
    }

    /**
     * Whatever code arrives, this sends a level query for the player status given at construction
     * and returns true.
     */
    public final boolean accepts(byte func)
    {
        MessageSender.getInstance().sendLevelQuery(status.onlineCount);
        return true;
    }

    private final PlayerStatus status;
}
