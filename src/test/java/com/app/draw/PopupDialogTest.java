package com.app.draw;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.b.a.j.widget.TextWidget;
import com.belsanex.midlet.Emulator;

import org.junit.BeforeClass;
import org.junit.Test;

/** The dialog is queued over the phone's login screen. */
public class PopupDialogTest {

    @BeforeClass
    public static void phone() throws Exception {
        Emulator.boot();
    }

    @Test
    public void aCloseCommandOfAnyStringClosesTheDialog() {
        final PopupDialog dialog = new PopupDialog(2);
        Emulator.onEventThread(() -> MessageQueue.getInstance().enqueue(dialog));
        assertSame(dialog, GameScreen.getInstance().getTopView());
        // The command's name is built at run time, as one read from a packet is.
        Emulator.onEventThread(() -> dialog.visit(new TextWidget(new StringBuffer("关").append("闭").toString()), dialog));
        assertNotSame(dialog, GameScreen.getInstance().getTopView());
    }
}
