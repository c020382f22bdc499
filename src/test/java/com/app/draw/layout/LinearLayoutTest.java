/*
 * Checks where LinearLayout places the second of two 30 by 10 children in a horizontal row. With
 * the one-argument constructor it sits right after the first child, at x 30. With the constructor
 * given 4 and false it sits at x 38, on the same row.
 */
package com.app.draw.layout;

import static org.junit.Assert.assertEquals;

import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.b.a.j.widget.Widget;

import org.junit.Test;

public class LinearLayoutTest {

    /** A container of two children, 30 by 10 each, laid out by the layout. */
    private static ScrollContainer laidOut(LinearLayout layout) {
        ScrollContainer container = new ScrollContainer();
        for (int i = 0; i < 2; i++) {
            Widget child = new Widget() {
                public void paintContent(Painter painter, ScrollContainer parent) {
                }
            };
            child.setCustomSize(30, 10);
            container.addChild(child);
        }
        // The layout is called directly on the container, so only its own placement of the
        // children is measured.
        layout.layout(container);
        return container;
    }

    @Test
    public void horizontalConstructorsLayOutARow() {
        Widget second = laidOut(new LinearLayout(LinearLayout.HORIZONTAL)).getChild(1);
        assertEquals(30, second.offsetX);
        assertEquals(0, second.offsetY);
        second = laidOut(new LinearLayout(LinearLayout.HORIZONTAL, 4, false)).getChild(1);
        // This is the first child's 30 plus 8 more, twice the 4 passed in.
        assertEquals(38, second.offsetX);
        assertEquals(0, second.offsetY);
    }
}
