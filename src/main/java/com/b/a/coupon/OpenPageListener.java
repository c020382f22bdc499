package com.b.a.coupon;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

/**
 * Any event, from any widget, leaves the given sign-up screen.
 */
final class OpenPageListener implements LayoutVisitor
{
    private final SignUpScreen page;

    OpenPageListener(SignUpScreen page)
    {
        this.page = page;
    }

    public final void visit(TextWidget command, Widget source)
    {
        SignUpScreen.exitScreen(page);
    }
}
