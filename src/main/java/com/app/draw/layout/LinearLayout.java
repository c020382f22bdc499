/*
 * layout first runs measure, which lays out nested containers and records the largest child width
 * and height, then walks the children again to assign offsets along its axis, call setBounds and
 * size the container. A child's size comes from getCustomSize, else computePreferredSize; a child
 * with neither keeps its offset and adds nothing to the total. maxWidth and maxHeight persist
 * between calls and only grow, so a reused layout keeps old maxima after children shrink.
 */
package com.app.draw.layout;

import com.app.draw.ScrollContainer;
import com.b.a.j.widget.Widget;

/**
 * Places the children of a ScrollContainer in one column or row, separated by gap, and sets the
 * container's preferred size. Child containers with their own layout (linearLayout) are laid out
 * before their size is read.
 */
public final class LinearLayout
{

    /**
     * Any other orientation value makes layout do nothing.
     */
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 1;
    private int orientation;
    private int gap;
    /**
     * When true, vertical layout sets every sized child's prefWidth to the widest child.
     */
    private boolean autoSize = true;
    private int maxWidth = 0;
    private int maxHeight = 0;

    public LinearLayout(int orientation)
    {
        this(orientation, 0);
    }

    public LinearLayout(int orientation, int gap)
    {
        this.orientation = orientation;
        this.gap = gap;
    }

    public LinearLayout(int orientation, int gap, boolean autoSize)
    {
        this.orientation = orientation;
        this.gap = gap;
        this.autoSize = autoSize;
    }

    public final void layout(ScrollContainer container)
    {
        switch(orientation)
        {
            case VERTICAL:
            {
                // measure has to run first because the loop uses maxWidth for autoSize widths.
                measure(container);

                // adjust position after computing the max size
                if(container != null && container.children != null && container.children.size() != 0)
                {
                    // An empty vertical container is left untouched; the horizontal branch has no
                    // such check.
                    int totalHeight = 0;

                    Widget widget = null;
                    final int numOfChildren = container.children.size();
                    int[] widgetWxH = null;
                    // Running y starts one gap down, e.g. gap 4, heights 10, 20 and 30 with no
                    // nested containers place children at 4, 18 and 42, totalHeight 72 and
                    // prefHeight 76.
                    int offsetY = gap;
                    Widget nextWidget = null;
                    for(int i = 0; i < numOfChildren; i++)
                    {
                        widget = (Widget) container.children.elementAt(i);
                        if(widget instanceof ScrollContainer)
                        {
                            // Laying out the nested container first makes its reported size
                            // reflect its own children's placement.
                            LinearLayout nested = ((ScrollContainer) widget).linearLayout;
                            if(nested != null)
                            {
                                nested.layout((ScrollContainer) widget);
                            }
                        }
                        widgetWxH = widget.getCustomSize();
                        if(widgetWxH == null)
                        {
                            widgetWxH = widget.computePreferredSize();
                        }
                        if(widgetWxH != null)
                        {
                            final int childH = widgetWxH[1];
                            widget.offsetY = offsetY;
                            if(autoSize)
                            {
                                widget.prefWidth = maxWidth;
                            }

                            // no gap before a nested container
                            boolean nextIsContainer = false;
                            nextWidget = null;
                            if((container != null) && (container.getChildCount() > 0))
                            {

                                if((i >= 0) && (i < container.getChildCount() - 1))
                                {
                                    nextWidget = container.getChild(i + 1);
                                    if(nextWidget != null)
                                    {
                                        if(nextWidget instanceof ScrollContainer)
                                        {
                                            nextIsContainer = true;
                                        }
                                    }
                                }
                            }
                            // When the next child is a ScrollContainer, the gap after this child
                            // is skipped so the two touch; the last child always gets a trailing
                            // gap.
                            if(nextIsContainer)
                            {
                                totalHeight += childH;
                                offsetY += childH;
                            }
                            else
                            {
                                totalHeight += gap + childH;
                                offsetY += gap + childH;
                            }
                        }

                        // setBounds takes the widget's prefWidth and prefHeight fields, not
                        // widgetWxH, and keeps its current offsetX.
                        widget.setBounds(widget.offsetX, widget.offsetY, widget.prefWidth, widget.prefHeight);
                    }
                    // The container width only grows to the widest child, never shrinks here.
                    if(container.prefWidth < maxWidth)
                    {
                        container.prefWidth = maxWidth;
                    }

                    // Adds the bottom gap; this size is also passed to setCustomSize, which the
                    // horizontal branch does not do.
                    container.prefHeight = totalHeight + gap;
                    container.setCustomSize(container.prefWidth, container.prefHeight);
                }
            }
            break;
            case HORIZONTAL:
            {
                measure(container);
                // adjust position after computing the max size
                if(container != null && container.children != null)
                {
                    int totalWidth = 0;

                    Widget widget = null;
                    final int numOfChildren = container.children.size();
                    int[] widgetWxH = null;
                    // E.g. gap 2 and widths 10 and 20 place children at 2 and 14, totalWidth 34
                    // and prefWidth 36; an empty container gets prefWidth equal to gap.
                    int offsetX = gap;
                    for(int i = 0; i < numOfChildren; i++)
                    {
                        widget = (Widget) container.children.elementAt(i);
                        if(widget instanceof ScrollContainer)
                        {
                            LinearLayout nested = ((ScrollContainer) widget).linearLayout;
                            if(nested != null)
                            {
                                nested.layout((ScrollContainer) widget);
                            }
                        }
                        widgetWxH = widget.getCustomSize();
                        if(widgetWxH == null)
                        {
                            widgetWxH = widget.computePreferredSize();
                        }
                        if(widgetWxH != null)
                        {
                            int childW = widgetWxH[0];
                            widget.offsetX = offsetX;

                            // A gap goes before every child, containers included.
                            totalWidth += gap + childW;
                            offsetX += gap + childW;
                        }
                        widget.setBounds(widget.offsetX, widget.offsetY, widget.prefWidth, widget.prefHeight);
                    }
                    // Height only grows to the tallest child; children's y offsets are left as
                    // they were.
                    if(container.prefHeight < maxHeight)
                    {
                        container.prefHeight = maxHeight;
                    }
                    container.prefWidth = totalWidth + gap;
                }
            }
            break;
            default:
                break;

        }

    }

    public final void disableAutoSize(boolean autoSize)
    {
        // Sets autoSize to false whatever the argument.
        this.autoSize = false;
    }

    private void measure(ScrollContainer container)
    {
        // A null container or child list leaves the maxima unchanged.
        if(container == null || container.children == null)
        {
            return;
        }
        Widget widget = null;
        final int numOfChildren = container.children.size();
        int[] widgetWxH = null;


        // find max width and max height
        for(int i = 0; i < numOfChildren; i++)
        {
            widget = (Widget) container.children.elementAt(i);
            if(widget instanceof ScrollContainer)
            {
                LinearLayout nested = ((ScrollContainer) widget).linearLayout;
                if(nested != null)
                {
                    // Nested containers are laid out here and again in layout's loop, so each is
                    // laid out at least twice per pass.
                    nested.layout((ScrollContainer) widget);
                }
            }

            widgetWxH = widget.getCustomSize();
            if(widgetWxH == null)
            {
                widgetWxH = widget.computePreferredSize();
            }

            if(widgetWxH != null)
            {
                final int childW = widgetWxH[0];
                final int childH = widgetWxH[1];
                // The maxima are fields that are not reset here, so they only increase across
                // calls.
                if(childW > maxWidth)
                {
                    maxWidth = childW;
                }

                if(childH > maxHeight)
                {
                    maxHeight = childH;
                }
            }

        }
    }
}
