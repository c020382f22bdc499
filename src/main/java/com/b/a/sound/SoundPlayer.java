/*
 * Plays one MIDI resource at a time through a lazily created singleton that holds the current
 * MMAPI player and its source stream. play stops any earlier player, loads the resource, then
 * prepares and starts it at the stored volume. stop closes both the player and the stream. volume
 * and playing are static, and setVolume also reapplies the level to a live player.
 */
package com.b.a.sound;

import com.b.a.log.Logger;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	private static SoundPlayer instance;
	private static byte volume = 2;

	private Player player = null;
	private VolumeControl volumeControl;
	private InputStream resourceStream = null;

	private boolean enabled = true;
	private static boolean playing = false;

	public static SoundPlayer getInstance() {
		if (null == instance) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	private SoundPlayer() {
	}

	public final void setVolume(byte vol) {
		// Negative values are ignored; 0 mutes a live player and makes later play calls return
		// early.
		if (vol >= 0) {
			volume = vol;
			if (vol <= 0) {
				applyVolume((byte) 0);
			} else {
				applyVolume(volume);
			}
			playing = false;
		}
	}

	private void applyVolume(byte level) {
		if (player == null) {
			return;
		}
		volumeControl = (VolumeControl) player
				.getControl("VolumeControl");
		// Clamps to the 0 to 100 range that VolumeControl accepts, e.g. 150 becomes 100 and -5
		// changes nothing.
		if (level < 100) {
			if (level >= 0) {
				volumeControl.setLevel(level);
			}
		} else {
			volumeControl.setLevel(100);
		}
	}

	/**
	 * 描述:播放音乐
	 * 
	 * @param url
	 *            音乐URL地址 ,repeats,循环次数
	 */
	public final void play(String url, int repeats) {
		if (!enabled || null == url) {
			return;
		}
		if (volume <= 0) {
			return;
		}

		if (playing) {
			return;
		}
		// Closes the previous player and stream before a new one replaces the fields.
		stop();
		playing = false;

		try {
			if (!loadPlayer(url)) {
				return;
			}
			playing = true;
			try {
				if (null == player) {
					return;
				}
				/* 做好播放的准备 */
				player.realize();
				player.prefetch();
				/* 设置循环次数 */
				if (0 != repeats) {
					player.setLoopCount(repeats);
				}
				// 播放前先判断音量改变情况
				applyVolume(volume);
				/* 开始播放音乐 */
				player.start();
			} catch (Exception e) {
				Logger.logError("MPlayer play" + e.toString());
				/* 播放失败 */
				playing = false;
			}
			playing = false;
		} catch (Exception e) {
			Logger.logError(e.toString());
			/* 播放失败 */
			playing = false;
		}
		// Cleared again here after both try blocks finish or fail.
		playing = false;
	}

	private boolean loadPlayer(String url) {

		if (url == null || url.length() <= 0) {
			return false;
		}

		String type = "audio/midi"; // midi格式
		resourceStream = null;

		try {
			// A path without a leading slash is resolved relative to this class's package by
			// Class.getResourceAsStream.
			resourceStream = getClass().getResourceAsStream(url);
			if (resourceStream != null) {
				player = Manager.createPlayer(resourceStream, type);
			} else {
				Logger.logError("声音文件加载失败，请检查路径是否正确！url=" + url);
				return false;
			}

			return true;
		} catch (Exception e) {
			Logger.logError("MPlayer load " + e.toString() + "path=" + url);
		}

		return false;
	}

	public final void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException e) {

				Logger.logError("MPlayer MediaException" + e.toString());
			}
			player.close();
			player = null;
			volumeControl = null;
		}
		// A stream whose player could not be created is closed here too.
		if (resourceStream != null) {
			try {
				resourceStream.close();
			} catch (IOException e) {
				Logger.logError("MPlayer is close" + e.toString());
			}
			resourceStream = null;
		}
	}
}
