/*
 * Singleton that ties the MIDlet to the full-screen GameScreen and to a game's GameListener. init,
 * called from BaseMidlet.startApp, creates the one instance and starts SchedulerThread; later init
 * calls are ignored. getInstance throws until init has run. tick forwards to the listener, and the
 * other methods expose the screen, its size and its current view.
 */
package com.game.core.app;

import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.b.a.j.scheduler.SchedulerThread;
import com.b.a.j.widget.Widget;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

/**
 * 游戏管理器
 * 
 */
public final class GameManager {

    private BaseMidlet midlet;

    private GameScreen canvas;

    private GameListener listener;

    private static GameManager instance;

    /**
     * Creating the instance also puts the canvas in full-screen mode and starts the scheduler
     * thread, so both happen once.
     */
    private GameManager(BaseMidlet midlet, Display display) {
        this.midlet = midlet;
        canvas = GameScreen.getOrCreate(display);
        canvas.setFullScreenMode(true);
        SchedulerThread.getInstance().start();
    }

    public final void openUrl(String url) {
        if (url == null || url.trim() == null || !url.startsWith("http://"))
            return;
        try {
            if (this.midlet != null)
                this.midlet.platformRequest(url);
        } catch (ConnectionNotFoundException err) {
            err.printStackTrace();
        }
    }

    public static GameManager getInstance() {
        if (instance == null)
            throw new NullPointerException("MGameManager is NULL");
        return instance;
    }

    public static void init(BaseMidlet baseMidlet, Display display) {
        if (instance == null)
            instance = new GameManager(baseMidlet, display);
    }

    public final boolean setListener(GameListener listener) {
        if (listener == null)
            return false;
        this.listener = listener;
        return true;
    }

    
    public final GameListener getListener() {
        return listener;
    }

    /**
     * Returns false when no listener is set or its tick throws, so the caller can tell a skipped
     * or failed tick from a good one.
     */
    public final boolean tick(DecoratedPanel panel) {
        if (listener == null)
            return false;
        try {
            listener.tick();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public final void showPanel(DecoratedPanel panel) {
        canvas.setView1(panel);
    }

    public final int getWidth() {
        return canvas.getWidth();
    }

    public final int getHeight() {
        return canvas.getHeight();
    }

    public final Widget getView() {
        return canvas.getView1();
    }

    public final BaseMidlet getMidlet() {
        return midlet;
    }

    /**
     * 0 until a listener is set and 100 after, with no steps in between.
     */
    public final int getProgress() {
        if (this.listener == null)
            return 0;
        return 100;
    }
}
