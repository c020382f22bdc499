package com.app.ui.table;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.engine.app.messaging.MessageSender;

final class SoundCheckListener implements LayoutVisitor {
    private final CardTable owner;

    SoundCheckListener(CardTable owner) {
        this.owner = owner;
    }

    public final void visit(TextWidget button, Widget widget) {
        // No stand-up request is sent while the owner is changing tables.
        if (!owner.changingTable) {
            MessageSender.getInstance().sendStandUp();
        }
    }
}
