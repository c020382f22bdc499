/*
 * MIDlet entry point that sets up the game the first time the application starts. startApp
 * initializes GameManager with this MIDlet's Display and shows GameScreen. It then calls the
 * subclass's initGame and startGame. The remaining methods offer exit, URL opening and access to
 * application properties.
 */
package com.game.core.app;

import com.app.draw.GameScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 客户端入口
 * 
 */
public abstract class BaseMidlet extends MIDlet {

    public String subChannelId = "00007";
    
    private Display display;

    /**
     * Static, so a later startApp, such as a resume after pauseApp, does not set up the game
     * again.
     */
    private static boolean started;

    public BaseMidlet() {
        display = Display.getDisplay(this);
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        if (!started) {
            started = true;
            GameManager.init(this, display);
            display.setCurrent(GameScreen.getInstance());
            initGame();
            startGame();
        }
    }

    /**
     * GameManager.getInstance throws NullPointerException if init has not run, so calling this
     * before startApp throws.
     */
    public void startGame() {
        GameManager.getInstance();
    }

    public final void exit()  {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException err) {
            err.printStackTrace();
        }
    }

    public abstract boolean initGame();

    /**
     * Returns the result of platformRequest; a null url or any exception gives false.
     */
    public final boolean openUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            return platformRequest(url);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return false;
    }

    public final String getProperty(String name) {
        // Reads an attribute from the application descriptor or manifest.
        return getAppProperty(name);
    }

    /**
     * Blocks the calling thread for one second, then destroys the app.
     */
    public final void exitAfterDelay() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException err) {
            err.printStackTrace();
        }
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException err) {
            err.printStackTrace();
        }
    }
}
