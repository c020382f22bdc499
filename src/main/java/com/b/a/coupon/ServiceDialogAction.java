/*
 * Handles the button of the service page's error dialog. Only that button acts: it releases the
 * page, returns code 2 to the callback or shows the hall screen without one, then refreshes the
 * hall.
 */
package com.b.a.coupon;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class ServiceDialogAction implements LayoutVisitor
{
    private final ServicePage page;
    private final TextWidget button;

    ServiceDialogAction(ServicePage page, TextWidget button)
    {
        this.page = page;
        this.button = button;
    }

    public final void visit(TextWidget command, Widget source)
    {
        if (command == button)
        {
            // release does not clear the callback, so the callback is still there to be read just
            // below.
            page.release();
            if (ServicePage.getCallback(page) != null)
            {
                ServicePage.getCallback(page).onReturn((byte) 2);
            }
            else
            {
                HallScreen.getInstance().show();
            }
            PopupUtil.refreshHall();
        }
    }
}
