package com.b.a.coupon;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.scheduler.TaskQueue;
import com.b.a.j.widget.CheckBox;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

/**
 * Keeps at most one box checked among those added: a click toggles the clicked box and unchecks
 * every other box in the group.
 */
final class OptionGroup implements LayoutVisitor
{
    private TaskQueue items;
    private TextWidget label = new TextWidget("");

    OptionGroup(CouponPage page)
    {
    }

    public final void visit(TextWidget command, Widget source)
    {
        if (command != null && source instanceof CheckBox)
        {
            // The box has toggled itself before telling the group.
            CheckBox b1 = (CheckBox) source;
            if (items == null)
            {
                return;
            }
            for (int i = 0; i < items.size(); i++)
            {
                CheckBox b2;
                // Boxes are compared by identity, so the clicked box keeps its new state.
                if ((b2 = (CheckBox) items.elementAt(i)) != b1)
                {
                    b2.setChecked(false);
                    b2.repaint();
                }
            }
        }
    }

    /**
     * Adds a box to this container.
     * 
     * @param b1 the checkbox to be added. 
     */
    public final void add(CheckBox b1)
    {
        if (b1 == null)
        {
            return;
        }
        // Every box gets the shared label as its command and this group as its listener, so its
        // clicks come back to visit.
        b1.setCommand(label);
        b1.setListener(this);
        if (items == null)
        {
            items = new TaskQueue();
        }
        items.addElement(b1);
    }

    /**
     * Returns the selected box in this container.
     * 
     * @return the checkbox that is selected. 
     */
    public final CheckBox getSelected()
    {
        if (items == null)
        {
            return null;
        }
        for (int i = 0; i < items.size(); i++)
        {
            CheckBox b1;
            if ((b1 = (CheckBox) items.elementAt(i)).isChecked())
            {
                return b1;
            }
        }
        return null;
    }

    /**
     * Reset this container.
     */
    public final void clear()
    {
        if (items != null)
        {
            items.removeAllElements();
            items = null;
        }
        // After clear, add makes a new queue, and boxes added later get a new shared label.
        label = new TextWidget("");
    }
}
