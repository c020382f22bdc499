package com.app.draw;

import com.belsanex.midlet.Emulator;

import org.junit.BeforeClass;
import org.junit.Test;

/** The panel measures its title with the phone's font, so the phone runs. */
public class DecoratedPanelTest {

    @BeforeClass
    public static void phone() throws Exception {
        Emulator.boot();
    }

    @Test
    public void aTitleSetToScrollScrolls() {
        final DecoratedPanel panel = new DecoratedPanel();
        panel.setTitle("比赛即将开始", true);
        try {
            Emulator.waitFor("the title to scroll", () -> DecoratedPanel.getScrollOffset(panel) != 0);
        } finally {
            panel.clearTitle();
        }
    }
}
