package com.game.core.app.hall;

import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.b.a.image.ImageLoader;
import com.game.core.app.GameManager;

import javax.microedition.lcdui.Image;

/**
 * Supplies the full-screen panels of the login and hall screens, and the panel the card table is
 * shown on, and lets them go when they are no longer shown.
 */
public final class HallManager {

    private static HallManager instance = null;

    private Image logo = null;

    /** The last panel handed to a hall screen. */
    private DecoratedPanel hallPanel = null;

    /** The plain panel shown while the program starts. */
    private DecoratedPanel startPanel = null;

    /** The card table's panel. */
    private DecoratedPanel tablePanel = null;

    private HallManager() {
    }

    public static HallManager getInstance() {
        if (instance == null) {
            instance = new HallManager();
        }
        return instance;
    }

    /** Closes the table's menus and its chat before the hall is shown again. */
    public static void prepare() {
        GameScreen screen = GameScreen.getInstance();
        screen.removeView(2);
        screen.removeView3();
        screen.removeView4();
    }

    public final Image getLogoImage() {
        if (logo == null) {
            logo = ImageLoader.loadImage("hall_logo");
        }
        return logo;
    }

    /** A new hall panel with the logo in its title, laid out. */
    public final DecoratedPanel openHallPanelWithLogo() {
        hallPanel = createPanel(3);
        hallPanel.setTitleImage(getLogoImage());
        hallPanel.layout();
        return hallPanel;
    }

    /** A new hall panel without a title, for screens that draw the logo themselves. */
    public final DecoratedPanel openHallPanel() {
        hallPanel = createPanel(2);
        hallPanel.layout();
        return hallPanel;
    }

    /** A new plain panel. */
    public final DecoratedPanel openPanel() {
        startPanel = createPanel(0);
        startPanel.layout();
        return startPanel;
    }

    /** Lets the start panel go once another panel is shown. */
    public final void releasePanel() {
        if (startPanel != null && GameScreen.getInstance().getView1() != startPanel) {
            startPanel.release();
            startPanel = null;
        }
    }

    /** Empties the hall panel when the table takes the screen. */
    public final void clearPanel() {
        if (hallPanel != null) {
            hallPanel.removeAllChildren();
            hallPanel = null;
        }
    }

    /** The card table's panel, made once and kept until clearTablePanel. */
    public final DecoratedPanel getTablePanel() {
        if (tablePanel == null) {
            tablePanel = createPanel(0);
        }
        return tablePanel;
    }

    public final void clearTablePanel() {
        tablePanel = null;
    }

    private static DecoratedPanel createPanel(int decorType) {
        DecoratedPanel panel = new DecoratedPanel();
        panel.setDecorType(decorType);
        panel.setCustomSize(GameManager.getInstance().getWidth(), GameManager.getInstance().getHeight());
        panel.drawsBackground = true;
        panel.backgroundColor = 0xB0EBFF;
        return panel;
    }
}
