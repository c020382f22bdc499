/*
 * Shows two check boxes that start from the static flags, and applies or drops them once a command
 * is chosen. show builds the panel and keeps the boxes and the OK widget in fields, then registers
 * this instance as the panel's listener. visit compares the chosen command with that stored
 * widget, so show must run before any command reaches visit.
 */
package com.game.core.app.settings;

import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.ScrollContainer;
import com.app.draw.layout.LinearLayout;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.game.ui.ByteTest;
import com.b.a.image.ImageLoader;
import com.b.a.j.widget.CheckBox;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.core.app.hall.HallManager;

/**
 * 设置: whether the phone vibrates on game events and whether others may watch the user's games.
 * 确定 keeps the choices, 返回 drops them; both go back to the screen that opened the settings.
 */
public final class SettingsManager implements LayoutVisitor {

    /**
     * Each show reads this flag as its box's starting tick, and only 确定 overwrites it.
     */
    public static boolean vibrateOn = true;

    /**
     * Follows the same rule as vibrateOn, for the spectate box.
     */
    public static boolean allowSpectate = true;

    private static SettingsManager instance = null;

    /**
     * Receives onReturn(0) whichever command is chosen.
     */
    private ByteTest callback;

    private CheckBox vibrateBox;

    private CheckBox spectateBox;

    /**
     * Kept so that visit can tell 确定 apart by identity; the back widget is not kept, so any other
     * command cancels.
     */
    private TextWidget okButton;

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public final void show(ByteTest callback) {
        this.callback = callback;
        DecoratedPanel panel = HallManager.getInstance().openHallPanelWithLogo();
        ScrollContainer list = new ScrollContainer();
        list.setLinearLayout(new LinearLayout(1, 10, false));
        list.setCustomSize(panel.innerWidth, panel.innerHeight);
        vibrateBox = new CheckBox("震动", null, vibrateOn);
        spectateBox = new CheckBox("允许旁观", null, allowSpectate);
        vibrateBox.setIcon(ImageLoader.loadImage("hall_duo"));
        spectateBox.setIcon(ImageLoader.loadImage("hall_duo"));
        // Without a listener a box takes no focus, so it is made interactive to be toggled.
        vibrateBox.setInteractive(true);
        spectateBox.setInteractive(true);
        vibrateBox.layout();
        // Fixes each box at the size its own layout measured, before the list lays out.
        vibrateBox.setCustomSize(vibrateBox.prefWidth, vibrateBox.prefHeight);
        spectateBox.layout();
        spectateBox.setCustomSize(spectateBox.prefWidth, spectateBox.prefHeight);
        list.addChild(vibrateBox);
        list.addChild(spectateBox);
        list.layout();
        okButton = new TextWidget("确定");
        panel.setCommands(okButton, new TextWidget("返回"));
        panel.setListener(this);
        panel.addChild(list);
        panel.layout();
        // Replaces the main view with the new panel, then moves focus to it.
        GameScreen.getInstance().setView1(panel);
        GameScreen.getInstance().focusTopView();
    }

    public final void visit(TextWidget command, Widget source) {
        // A null command saves nothing and leaves the callback untold.
        if (command == null) {
            return;
        }
        if (command == okButton) {
            vibrateOn = vibrateBox.isChecked();
            allowSpectate = spectateBox.isChecked();
        }
        callback.onReturn((byte) 0);
    }
}
