package com.b.a.coupon;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class ConfirmListener implements LayoutVisitor
{
    private final TextWidget button;
    private final SignUpScreen owner;

    ConfirmListener(SignUpScreen owner, TextWidget button)
    {
        this.owner = owner;
        this.button = button;
    }

    /**
     * A null command is ignored before the refresh. Only the given button leaves the sign-up
     * screen; other commands just refresh the hall.
     */
    public final void visit(TextWidget command, Widget source)
    {
        if (command == null)
        {
            return;
        }
        PopupUtil.refreshHall();
        if (command == button)
        {
            SignUpScreen.exitScreen(owner);
        }
    }
}
