/*
 * Key filter for the hall screen that starts a quick game and consumes the event when the type is
 * 2 and the key code is 42; any other event passes through.
 */
package com.b.a.coupon;

import com.app.draw.visitor.NodeFilter;
import com.b.a.j.widget.Widget;

final class KeyListener implements NodeFilter
{
    private final HallScreen owner;

    KeyListener(HallScreen owner)
    {
        this.owner = owner;
    }

    public final boolean accept(byte type, int keyCode, Widget widget)
    {
        if (type == 2 && keyCode == 42)
        {
            HallScreen.startQuickGame(owner);
            return true;
        }
        return false;
    }
}
