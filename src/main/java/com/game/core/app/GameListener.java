/*
 * Callbacks a game registers with GameManager, whose tick calls tick.
 */
package com.game.core.app;

/**
 * 游戏监听器
 * 
 */
public interface GameListener {

  public boolean isReady();

  public void tick();

  public String formatValue(long value);

  public void reset();
}
