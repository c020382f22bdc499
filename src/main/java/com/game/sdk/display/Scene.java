package com.game.sdk.display;

/**
 * A screen the user can be taken away from, such as the card table.
 */
public interface Scene {

    boolean isActive();

    /** Leaves the scene. */
    void deactivate();
}
