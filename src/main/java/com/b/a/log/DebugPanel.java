/*
 * Holds a hidden debug view and the two input sequences that open it. checkCode and checkRegion
 * take one input at a time and advance through static progress arrays. Progress is cleared on a
 * wrong input and after a full match, and initRegions must run before checkRegion can succeed.
 * appendLog keeps a bounded text buffer, which show copies into a scrollable label on a panel at
 * layer 9.
 */
package com.b.a.log;

import com.app.core.draw.Colors;
import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.ScrollContainer;
import com.app.draw.layout.LinearLayout;
import com.b.a.j.widget.TextLabel;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.core.app.GameManager;

public final class DebugPanel {

	/**
	 * The key values checkCode expects, in order.
	 */
	private static int[] code;
	private static boolean[] codeHit;

	/**
	 * The top-left corners of the six 100-by-100 tap regions, in the order they must be hit.
	 * areaHit tracks progress through them.
	 */
	private static int[][] areaPos;
	private static boolean[] areaHit;

	private static StringBuffer logText;
	private static DebugPanel debugPanel;

	public static DebugPanel getInstance() {
		if (debugPanel == null) {
			debugPanel = new DebugPanel();
		}

		return debugPanel;
	}

	private DebugPanel() {
	}

	static {
		code = new int[7];
		code[0] = 57;
		code[1] = 56;
		code[2] = 48;
		code[3] = 57;
		code[4] = 56;
		code[5] = 57;
		code[6] = 56;
		// codeHit[i] is set once code[i] has been matched in order.
		codeHit = new boolean[code.length];

		logText = new StringBuffer(16);
	}

	/**
	 * With width 480 and height 800 the corners are (190,0), (190,700), (0,350) and (380,350),
	 * then the left and right ones again. A non-positive size leaves any earlier regions in place.
	 */
	public static void initRegions(int width, int height) {
		if (width > 0 && height > 0) {
			areaHit = new boolean[6];
			areaPos = new int[6][2];
			areaPos[0][0] = (width - 100) / 2;
			areaPos[0][1] = 0;
			areaPos[1][0] = (width - 100) / 2;
			areaPos[1][1] = height - 100;
			areaPos[2][0] = 0;
			areaPos[2][1] = (height - 100) / 2;
			areaPos[3][0] = width - 100;
			areaPos[3][1] = (height - 100) / 2;
			areaPos[4][0] = areaPos[2][0];
			areaPos[4][1] = areaPos[2][1];
			areaPos[5][0] = areaPos[3][0];
			areaPos[5][1] = areaPos[3][1];
		}
	}

	public final void show() {
		DecoratedPanel panel;
		(panel = new DecoratedPanel()).setDecorType(2);
		panel.setCustomSize(
				GameManager.getInstance().getWidth(),
				GameManager.getInstance().getHeight());
		ScrollContainer container;
		(container = new ScrollContainer()).drawsBackground = true;
		container.backgroundColor = Colors.background;
		container.dragEnabled = true;
		container.setLinearLayout(new LinearLayout(1, 2, false));
		container.setFlags((byte) 1);
		TextLabel label = new TextLabel(GameScreen.getInstance().getWidth());
		container.addChild(label);
		label.setInteractive(true);
		// The label gets a copy of the log as it is now, so later appends do not show on an open
		// panel.
		label.setText(logText.toString());
		label.setCustomSize(label.prefWidth, label.prefHeight);
		container.layout();
		TextWidget backCommand = new TextWidget("\u8fd4\u56de");
		BackListener listener = new BackListener(this);
		panel.setRightCommand(backCommand);
		panel.setListener(listener);
		panel.addChild(container);
		panel.layout();
		GameScreen.getInstance().addView(panel, 9);
	}

	// Matches one more key of the sequence; true once the whole sequence was entered.
	public static boolean checkCode(int key) {
		// Finds the first unmatched step. A key that does not match clears all progress and is not
		// counted as the start of a new attempt.
		int i = 0;

		while (i < codeHit.length) {
			if (codeHit[i]) {
				++i;
			} else {
				if (key != code[i]) {
					for (i = 0; i < codeHit.length; ++i) {
						codeHit[i] = false;
					}

					return false;
				}

				codeHit[i] = true;
				break;
			}
		}

		i = 0;

		while (i < codeHit.length) {
			if (!codeHit[i]) {
				return false;
			}

			++i;
		}

		i = 0;

		// Progress is cleared after a full match so the next entry starts again from the first
		// step.
		while (i < codeHit.length) {
			codeHit[i] = false;
			++i;
		}

		return true;
	}

	// Matches one more tap against the region sequence; true once every region was hit in order.
	public static boolean checkRegion(int x, int y) {
		// This stays false until initRegions has created both arrays.
		if (areaHit != null && areaPos != null && areaPos.length == areaHit.length) {
			int i = 0;

			while (i < areaHit.length) {
				if (areaHit[i]) {
					++i;
				} else {
					// Passes the tap, the region's corner and the 100-by-100 size to
					// Widget.contains.
					if (!Widget.contains(x, y, areaPos[i][0],
							areaPos[i][1], 100, 100)) {
						for (i = 0; i < areaHit.length; ++i) {
							areaHit[i] = false;
						}

						return false;
					}

					areaHit[i] = true;
					break;
				}
			}

			i = 0;

			while (i < areaHit.length) {
				if (!areaHit[i]) {
					return false;
				}

				++i;
			}

			i = 0;

			while (i < areaHit.length) {
				areaHit[i] = false;
				++i;
			}

			return true;
		} else {
			return false;
		}
	}

	public static void appendLog(String message) {
		// Each message is prefixed by CRLF, and only the last 1500 characters are kept. At 1600
		// characters, the first 100 are deleted.
		logText.append(new StringBuffer("\r\n").append(message).toString());
		int length;
		if ((length = logText.length()) > 1500) {
			logText.delete(0, length - 1500);
		}

	}
}
