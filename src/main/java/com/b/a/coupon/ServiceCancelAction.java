/*
 * Leaves the service page from its "no service information" notice. It refreshes the hall, returns
 * code 1 to the page's callback or shows the hall screen when there is no callback, then releases
 * the page.
 */
package com.b.a.coupon;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class ServiceCancelAction implements LayoutVisitor
{
    private final ServicePage page;

    ServiceCancelAction(ServicePage page)
    {
        this.page = page;
    }

    public final void visit(TextWidget command, Widget source)
    {
        PopupUtil.refreshHall();
        if (ServicePage.getCallback(page) != null)
        {
            ServicePage.getCallback(page).onReturn((byte) 1);
        }
        else
        {
            HallScreen.getInstance().show();
        }
        page.release();
    }
}
