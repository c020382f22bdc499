/*
 * Handles a click in a prompt. Any non-null button refreshes the hall. A button whose name matches
 * the first label GameSession gives the prompt then calls promptForceExit in mode 1 or
 * promptLeaveRoom in mode 2; other modes do nothing.
 */
package com.cymetec.client.app.table;

import com.b.a.game.ui.PopupUtil;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class DisconnectListener implements LayoutVisitor {
    private final GameSession owner;
    private final int mode;

    DisconnectListener(final GameSession owner, final int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    public final void visit(final TextWidget e, final Widget widget) {
        if (e == null) return;
        PopupUtil.refreshHall();
        if ("\u786e\u5b9a".equals(e.name)) {
            if (this.mode == 1) {
                GameSession.promptForceExit(this.owner);
            } else if (this.mode == 2) {
                GameSession.promptLeaveRoom(this.owner);
            }
        }
    }
}
