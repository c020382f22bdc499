/*
 * Any event refreshes the hall and closes the open dialog. If the configured player status exists
 * with a non-negative onlineCount, it then sends a state query with that value.
 */
package com.b.a.coupon;

import com.app.draw.visitor.AbstractVisitor;
import com.game.engine.app.messaging.MessageSender;
import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.b.a.quest.protocol.PlayerStatus;
import com.game.sdk.update.GameConfig;

final class RefreshListener extends AbstractVisitor
{
    RefreshListener(HallScreen hallscreen)
    {
    }

    public final void visit(TextWidget command, Widget source)
    {
        PopupUtil.refreshHall();
        PopupUtil.closeDialog();
        final PlayerStatus curPlayerStatus;
        final int playerId;
        // A missing status or a negative onlineCount skips only the query; the refresh and close
        // have already run.
        if ((curPlayerStatus = GameConfig.getInstance().getPlayerStatus()) != null && (playerId = curPlayerStatus.onlineCount) >= 0)
        {
            MessageSender.getInstance().sendStateQuery(playerId);
        }
    }
}
