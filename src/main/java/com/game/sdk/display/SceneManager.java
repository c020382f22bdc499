package com.game.sdk.display;

import com.game.core.app.GameManager;

/**
 * Gives the scene the user may be in: the card table, which the MIDlet registers as the game
 * listener.
 */
public final class SceneManager {

    private static SceneManager instance = null;

    private SceneManager() {
    }

    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    public final Scene getCurrentScene() {
        return (Scene) GameManager.getInstance().getListener();
    }
}
