/*
 * Checks that a titled message shown right after a simple message ends up with its title and its
 * text both placed on screen without overlapping, in an emulator booted once for the class.
 */
package com.b.a.game.ui;

import com.belsanex.midlet.Emulator;

import org.junit.BeforeClass;
import org.junit.Test;

/** The notices of PopupUtil, in the emulator's JVM over the login form. */
public class PopupUtilTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.boot();
    }

    @Test
    public void aTitledMessageOverATitledNoticeIsDrawnBelowItsBar() {
        Emulator.onEventThread(() -> {
            PopupUtil.showSimpleMessage("正在登录...");
            PopupUtil.showTitledMessage("免注册快速登录...", "首次登录可能要较长时间，请耐心等待！");
        });
        try {
            Emulator.drawn("免注册快速登录", "首次登录可能要较长时间");
        } finally {
            // Runs even when the check fails, so that the dialog does not cover the screen for
            // later tests in the same JVM.
            Emulator.onEventThread(PopupUtil::closeDialog);
        }
    }
}
