package com.app.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.b.a.j.widget.Widget;
import com.belsanex.midlet.Emulator;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ScrollContainer's focus index and scrolling, on containers of its own. Repaints go up to the
 * GameScreen, so the phone runs.
 */
public class ScrollContainerTest {

    @BeforeClass
    public static void phone() throws Exception {
        Emulator.boot();
    }

    private static Widget widget(boolean interactive) {
        Widget w = new Widget() {
            public void paintContent(Painter painter, ScrollContainer parent) {
            }
        };
        w.setInteractive(interactive);
        return w;
    }

    @Test
    public void focusStaysOnItsChild() {
        // addChild of a lower zOrder renumbers the children after it and moves the focus with b.
        ScrollContainer c = new ScrollContainer();
        Widget a = widget(true);
        Widget b = widget(true);
        a.priority = 0;
        b.priority = 1;
        c.addChild(a);
        c.addChild(b);
        c.focusIndex = b.groupId;
        Widget d = widget(true);
        d.priority = 0;
        c.addChild(d);
        assertEquals(2, b.groupId);
        assertSame(b, c.getFocusedChild());

        // Inserting or removing before a focused nested container keeps the focus on it.
        c = new ScrollContainer();
        Widget x = widget(false);
        ScrollContainer nested = new ScrollContainer();
        nested.addChild(widget(true));
        nested.focusIndex = 0;
        c.addChild(x);
        c.addChild(nested);
        c.focusIndex = 1;
        c.insertChild(widget(false), 0);
        assertEquals(2, c.focusIndex);
        c.removeChild(x);
        assertEquals(1, c.focusIndex);

        // Emptying the container drops the focus, so new children are not focused.
        c.removeAllChildren();
        c.addChild(widget(true));
        c.addChild(widget(true));
        assertNull(c.getFocusedChild());

        // enableWrap(false) turns wrapping off: Down from the last child goes nowhere.
        c.focusIndex = 1;
        c.enableWrap(true);
        c.enableWrap(false);
        assertFalse(c.moveFocus((byte) 2));
        assertEquals(1, c.focusIndex);
    }

    @Test
    public void scrollsByWhatTheUserAsks() throws Exception {
        // 100 by 200 showing content 1000 high: verticalPage is 100, horizontalPage 50.
        ScrollContainer c = new ScrollContainer();
        c.setFlags((byte) 1);
        c.addChild(widget(false));
        c.setBounds(0, 0, 100, 200);
        c.prefWidth = 100;
        c.prefHeight = 1000;
        c.layout();
        c.offsetY = -300;
        // A page key (type 3) on Up scrolls up by the vertical page.
        c.handleKeyEvent((byte) 3, 1);
        assertEquals(-200, c.offsetY);

        // Each drag move adds only the distance since the move before it. Points are in the
        // content's coordinates, which start 200 above the view.
        c.dragEnabled = true;
        c.handleEvent((byte) 2, 10, 350);
        c.handleEvent((byte) 1, 10, 340);
        c.handleEvent((byte) 1, 10, 330);
        assertEquals(-220, c.offsetY);

        // With both scroll flags, content that overflows only vertically keeps its bar.
        c = new ScrollContainer();
        c.setFlags((byte) 3);
        c.addChild(widget(false));
        c.setBounds(0, 0, 100, 100);
        c.prefWidth = 100;
        c.prefHeight = 300;
        c.layout();
        Field bar = ScrollContainer.class.getDeclaredField("scrollBar");
        bar.setAccessible(true);
        assertNotNull(bar.get(c));
    }
}
