/*
 * Backs out of a pending service-list fetch from the waiting notice. It closes the dialog,
 * releases the page, then returns code 2 to the callback or shows the hall screen.
 */
package com.b.a.coupon;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class ServiceRetryAction implements LayoutVisitor
{
    private final ServicePage page;

    ServiceRetryAction(ServicePage page)
    {
        this.page = page;
    }

    public final void visit(TextWidget command, Widget source)
    {
        PopupUtil.closeDialog();
        // Releasing resets the loader and drops it, along with the request and any list.
        page.release();
        if (ServicePage.getCallback(page) != null)
        {
            ServicePage.getCallback(page).onReturn((byte) 2);
        }
        else
        {
            HallScreen.getInstance().show();
        }
    }
}
