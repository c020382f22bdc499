/*
 * Selectable text row in a sign-up list. It shows an ItemInfo's text across the dialog's width and
 * paints a filled highlight with an outline when its group index equals the parent's focus index.
 */
package com.b.a.coupon;

import com.app.draw.PopupDialog;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.b.a.j.widget.TextLabel;

/**
 * 可以被选择的菜单项.
 * 
 */
final class MenuItem extends TextLabel
{

    public ItemInfo info = null;

    public MenuItem(SignUpScreen page, ItemInfo iteminfo)
    {
        // With null info the row keeps no text or size, and SelectionListener skips it because
        // info stays null.
        if (iteminfo == null)
        {
            return;
        }
        info = iteminfo;
        setText(info.getText());
        // setText has already sized the row to the text; the width is then replaced by the dialog
        // width while the font-based height stays.
        prefWidth = PopupDialog.computeWidth();
        setCustomSize(prefWidth, prefHeight);
    }

    public final boolean isInteractive()
    {
        return true;
    }

    protected final void paintContent(Painter g, ScrollContainer parent)
    {
        if (parent != null && parent.focusIndex == groupId)
        {
            g.saveState();
            g.setColor(0xff8c00);
            g.fillRect(0, 0, prefWidth, prefHeight);
            g.setColor(0xff0073ff);
            g.drawRect(1, 0, prefWidth - 3, prefHeight - 1);
            g.restoreState();
        }
        String text = name;
        if (text == null)
        {
            return;
        }
        // Vertical offset that centers the text; a row height of 14 with a 12-pixel font gives 1.
        int baseLine = (prefHeight - this.getRenderer().getFontHeight()) >> 1;
        g.drawString(text, 2, baseLine, 0);
    }

    public final void setText(String s)
    {
        name = s;
        // Height pads the font by 2 and width pads the text by 4, which leaves room for the
        // 2-pixel left indent used when painting.
        prefHeight = this.getRenderer().getFontHeight() + 2;
        prefWidth = this.getRenderer().measureString(name) + 4;
    }
}
