/*
 * Color box whose size is its label text plus 8 pixels each way, painted as one flat block when
 * pressed and as two color bands otherwise.
 */
package com.b.a.coupon;

import com.app.draw.Painter;
import com.b.a.j.widget.ColorBox;

final class HeaderPanel extends ColorBox
{
    HeaderPanel(HallScreen hallscreen, String s)
    {
        super(s);
    }

    public final void layout()
    {
        // Text 40 pixels wide with a 12-pixel font gives a 48 by 20 box.
        prefWidth = getRenderer().measureString(name) + 8;
        prefHeight = getRenderer().getFontHeight() + 8;
        setDrawFlags(9);
        getRenderer().setColor(0);
        foregroundColor = 0;
        super.layout();
    }

    protected final void paintBackground(Painter g)
    {
        int i;
        if (pressed)
        {
            g.saveState();
            g.setColor(15067732);
            g.fillRect(0, 0, prefWidth - 1, prefHeight - 1);
            g.restoreState();
        }
        else
        {
            g.saveState();
            g.setColor(11921151);
            // The upper third gets the first color and the rest the second; prefHeight 20 gives
            // bands of 6 and 13 rows, leaving the bottom row unpainted.
            i = prefHeight / 3;
            g.fillRect(0, 0, prefWidth, i);
            g.setColor(9624063);
            g.fillRect(0, i, prefWidth, prefHeight - i - 1);
            g.restoreState();
        }
    }
}
