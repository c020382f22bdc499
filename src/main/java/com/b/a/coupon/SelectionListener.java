/*
 * Confirms a choice in a sign-up list. Every event refreshes the hall. Only the given button reads
 * the container's focused child and, if it is a MenuItem with info, passes that info's type byte
 * to the sign-up screen.
 */
package com.b.a.coupon;

import com.app.draw.ScrollContainer;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class SelectionListener implements LayoutVisitor
{
    private final TextWidget button;
    private final ScrollContainer screen;
    private final SignUpScreen owner;

    SelectionListener(SignUpScreen owner, TextWidget button, ScrollContainer screen)
    {
        this.owner = owner;
        this.button = button;
        this.screen = screen;
    }

    public final void visit(TextWidget command, Widget source)
    {
        PopupUtil.refreshHall();
        if (command == button)
        {
            // Focused children that are not MenuItems, and MenuItems built with null info, are
            // ignored without any message.
            Widget item = screen.getFocusedChild();
            if (item instanceof MenuItem)
            {
                MenuItem menuItem = (MenuItem) item;
                if (menuItem.info != null)
                {
                    byte itemType = ItemInfo.getType(menuItem.info);
                    SignUpScreen.triggerSignUp(owner, itemType);
                }
            }
        }
    }
}
