package com.b.a.coupon;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class ButtonActionListener implements LayoutVisitor
{
    private final TextWidget expectedButton;

    private final SignUpScreen owner;
    private final TextWidget otherButton;

    ButtonActionListener(SignUpScreen owner, TextWidget expectedButton, TextWidget otherButton)
    {
        this.owner = owner;
        this.expectedButton = expectedButton;
        this.otherButton = otherButton;
    }

    /**
     * Refreshes the hall on every event, and only the expected button leaves the sign-up screen.
     * command must not be null, since equals is called on it.
     */
    public final void visit(TextWidget command, Widget source)
    {
        PopupUtil.refreshHall();
        if (command.equals(expectedButton))
        {
            SignUpScreen.exitScreen(owner);
            return;
        }
        if (command.equals(otherButton))
        {
        }
    }
}
