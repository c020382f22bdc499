/*
 * A seat panel for a card table game. For other players it draws the head, card count, bid, action
 * text and last played cards; for the local player it also draws a selectable hand and status
 * text, and it handles key and touch selection of cards. Which layout is drawn depends on
 * placement, which setLayout sets. The static entry points (loadData, hint, autoPlay, playMarked,
 * pass, updateCommands) all act on CardTable's userSeat. Card marks are kept by index in
 * HandUtils, so every step that changes the hand clears or rebuilds them. The shared toBeat is set
 * through setToBeat, cleared by a successful play, and reset along with handArea and landlordSeat
 * by clearState.
 */
package com.app.ui.rank;

import com.solnodex.hand.HandUtils;
import com.app.ui.net.PacketSender;
import com.app.ui.table.CardTable;
import com.app.draw.GameScreen;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.sdk.update.RecordData;
import com.cymetec.client.app.table.GameSession;
import com.b.a.game.ui.PopupUtil;
import com.game.platform.DeviceInfo;
import com.app.core.util.StringUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The panel for one seat. The static members act on CardTable's userSeat and share toBeat, handArea,
 * message and landlordSeat across instances.
 */
public final class RankScreen extends Widget {

	/**
	 * Action text code; -1 hides it, and any value from 0 up is drawn through drawActionText. pass
	 * and an empty setResult set it to 0.
	 */
	private byte action;
	/**
	 * Only ever 0 or -1 (see setNoBeat). At 0 the no-cards text is drawn above the own hand and
	 * the tip button is disabled.
	 */
	private byte noBeat;
	/**
	 * Chooses the paint branch: 0 and 1 are the side seats and halve prefWidth, and 2 is the own
	 * seat at full width.
	 */
	private byte placement;
	public RecordData item;
	/**
	 * Filtered and rank-sorted cards, or null. HandUtils marks and the cursor index into this
	 * array.
	 */
	private byte[] hand;
	/**
	 * Cards shown as this seat's latest play; null draws nothing.
	 */
	private byte[] playedCards;
	/**
	 * The cards to beat, shared by all seats. When null, any valid pattern may be played.
	 * playCards clears it after a play.
	 */
	private static byte[] toBeat;
	/**
	 * Count drawn for side seats. The own seat draws handSize() instead. The setters keep it at 0
	 * or above.
	 */
	private int cardCount;
	/**
	 * -1 when no landlord is known. Each seat's head image and resetCardCount's 20-card case read
	 * it.
	 */
	public static byte landlordSeat;
	/**
	 * Hand index moved by keys. It wraps at both ends and is reset to the first marked card after
	 * hints, touches and plays.
	 */
	private int cursor;
	public int outcome;
	private int bid;
	public long score;
	public long beans;
	private boolean trustee;
	/**
	 * Last index toggled during the current touch or key press. Repeated move events over the same
	 * card leave its mark alone instead of flipping it on every event.
	 */
	private int lastIndex;
	/**
	 * The previous touch point, where the next move event's range starts.
	 */
	private int touchX;
	private int touchY;
	/**
	 * Pixel gap between the head and the clock or number.
	 */
	private int margin;
	/**
	 * Touch area of the own hand, shared by all seats. It is built on the first paint that has a
	 * hand, and its width is recomputed on every move event.
	 */
	private static FocusRect handArea;
	private static String message;
	/**
	 * Head hit area for headContains; it stays null until a paint draws a head image.
	 */
	private FocusRect headRect;
	/**
	 * Two parts separated by ';', which placement 2 draws as two centered lines.
	 */
	private String rankText;
	private int eliminated;
	private String progress;
	private static int textColor;
	/**
	 * Shared by every instance and created by the first constructor; it is a proportional, bold,
	 * medium MIDP font.
	 */
	private static Font font;

	public RankScreen() {
		hand = null;
		playedCards = null;
		cardCount = 0;
		cursor = 0;
		outcome = 0;
		// -1 keeps the bid hidden; it is drawn only in phase 0 when positive.
		bid = -1;
		score = 0L;
		beans = 0L;
		trustee = false;
		item = null;
		action = -1;
		noBeat = -1;
		placement = 0;
		lastIndex = -1;
		margin = 2;
		headRect = null;
		// The panel starts at full screen size; setLayout halves the width for side seats.
		prefWidth = CardTable.getInstance().screenWidth;
		prefHeight = CardTable.getInstance().screenHeight;
		if (font == null)
			font = Font.getFont(32, 1, 0);
		// Lays the widget out at the full-screen size set just above, before any setLayout call.
		layout();
	}

	public final void setBid(int i) {
		bid = i;
	}

	public final void setCardCount(int i) {
		// A negative count is stored as 0, so the side-seat number never shows below zero.
		cardCount = i;
		if (cardCount < 0)
			cardCount = 0;
		validateState();
	}

	/**
	 * The loaders act on userSeat and do nothing when it is null.
	 */
	public final static void loadData(byte data[]) {
		if (data == null)
			return;
		loadData(data, 0, data.length);
	}

	public final static void loadData(byte data[], int offset, int length) {
		RankScreen screen;
		if ((screen = CardTable.getInstance().userSeat) == null)
			return;
		screen.decodeData(data, offset, length);
	}

	private void decodeData(byte data[], int offset, int length) {
		if (data == null || length < 0)
			return;
		// The range is copied before filtering, so the caller's array is never reordered. A length
		// of 0 gives an empty copy.
		byte copy[] = new byte[length];
		System.arraycopy(data, offset, copy, 0, length);
		// The hand is a filtered, rank-sorted copy of the range. sortByRank gets the last index,
		// not the length. A null result resets cardCount to 0.
		hand = HandUtils.filterValidCards(copy);
		if (hand != null)
			HandUtils.sortByRank(hand, 0, hand.length - 1);
		else
			cardCount = 0;
		repaint();
	}

	public final void appendData(byte data[]) {
		// cardCount goes back to 17 or 20 first, whether or not the cards are appended.
		resetCardCount();
		// The hand must already be loaded, because hand.length is read here. Data that would push
		// it past 20 is dropped; for example, 17 + 3 is accepted but 18 + 3 is not.
		if (hand.length + data.length <= 20)
			hand = HandUtils.appendCards(hand, data);
		repaint();
	}

	/**
	 * Width and height are reset from the screen on every call, so calling it twice does not halve
	 * the width twice. For example, a 240-pixel screen gives 120 for placements 0 and 1.
	 */
	public final void setLayout(byte value) {
		prefWidth = CardTable.getInstance().screenWidth;
		prefHeight = CardTable.getInstance().screenHeight;
		placement = value;
		switch (placement) {
		case 0: // '\0'
		case 1: // '\001'
			prefWidth >>= 1;
			break;

		case 2: // '\002'
		default:
			break;
		}
	}

	public final void setItem(RecordData record) {
		item = record;
		if (item != null) {
			// The nickname's width limit is the scaled line height value. When that is not
			// positive, the limit is four times the measured width of one wide character.
			int i = CardRenderer.getInstance().getScaledLineHeightValue();
			if (i <= 0)
				i = getRenderer().measureString("\u56FD") << 2;
			// The record's own nickname field is overwritten with the shortened text.
			item.nickname = StringUtils.ellipsize(item.nickname, getRenderer()
					.getFont(), i);
		}
		// Assigning a record also shows the panel, even when the record is null; paintContent
		// still skips drawing then.
		visible = true;
		repaint();
	}

	protected final void paintContent(Painter g,
			ScrollContainer scrollcontainer) {
		// Nothing is drawn while hidden, without a record, or when the seat state is 1.
		if (!visible || item == null || item.seatState == 1)
			return;
		switch (placement) {
		case 1: {
			// right-hand seat: drawn relative to the table's right edge
			int tableWidth = CardTable.getInstance().screenWidth;
			int textY = 0;
			// Origin moves to the right edge, so this branch uses negative x values. Anchor 24 is
			// TOP|RIGHT in MIDP's constants, which keeps the content growing leftwards.
			g.translate(tableWidth, 0);
			RankScreen self = this;
			Image image = CardRenderer.getInstance().getHeadImage(self,
					landlordSeat);
			// Below level 6 the clock takes the head's place for the active seat, and the head
			// image is not drawn.
			if (!MenuManager.isLevelAtLeast6()
					&& ClockWidget.activeIndex == self.item.seatIndex) {
				int clockX = tableWidth - ClockWidget.getInstance().prefWidth
						- self.margin;
				ClockWidget.getInstance().setPosition(clockX, 0);
			} else if (image != null) {
				// Centers the image in the head column; for example, a column height of 40 and an
				// image of 30 give imageY 5.
				int imageY = (contentHeight() - image.getHeight()) >> 1;
				g.drawImage(image, 0, imageY, 24);
				if (self.placement == 1 && self.headRect == null) {
					int headHeight = CardRenderer.getInstance().getGameHeadHeight();
					int headWidth = CardRenderer.getInstance().getGameHeadWidth();
					// Built once, on the first paint with an image, and read by headContains. It
					// is in untranslated coordinates, hence the tableWidth term.
					self.headRect = new FocusRect(tableWidth - contentHeight(),
							imageY, headWidth, headHeight);
				}
				textY = contentHeight();
			} else if (!MenuManager.isLevelAtLeast5()) {
				g.saveState();
				g.setColor(Painter.WHITE);
				g.drawString(self.item.nickname, 0, 0, 24);
				g.restoreState();
			}
			if (GameSession.isReconnecting()) {
				PopupUtil.drawMatchLevel(g, 0, contentHeight(), self.item, 40);
			}
			// In phase 2, cardCount is drawn beside the head, in red at 2 or less.
			if (CardTable.getInstance().getPhase() == 2
					&& self.cardCount >= 0) {
				g.saveState();
				if (self.cardCount <= 2)
					g.setColor(Painter.RED);
				else
					g.setColor(Painter.WHITE);
				// The number is placed left of the head. For example, image width 30, digit width
				// 6 and margin 2 give numberX -(30 + 12 + 2) = -44.
				int numberX = image != null ? image.getWidth()
						: contentWidth();
				numberX = -(numberX + (CardRenderer.getInstance().getDigitWidth() << 1) + self.margin);
				int numberY = contentHeight() >> 1;
				CardRenderer.getInstance();
				CardRenderer.drawNumber(g, self.cardCount, numberX,
						numberY);
				g.restoreState();
			}
			int nameY = 0;
			if (image != null)
				nameY = contentHeight() + 2;
			MenuManager.isFeatureDisabled();
			// Display text sits under the head image when there is one, and textY moves below it
			// so the later rows stack under it.
			if (GameSession.isGameStarted() && self.item != null) {
				g.saveState();
				g.setColor(textColor);
				g.drawString((new StringBuffer()).append(self.item.displayText)
						.toString(), 0, nameY, 24);
				textY = nameY + self.getRenderer().getFontHeight();
				g.restoreState();
			}
			if (MenuManager.isLevelAtLeast5()) {
				int suffixY = textY + 2;
				g.saveState();
				g.setColor(Painter.WHITE);
				g.drawString(self.item.nickname, 0, suffixY, 24);
				g.restoreState();
				textY = suffixY + self.getRenderer().getFontHeight();
			}
			// The unary minus applies before the shift. For example, a contentWidth of 45 gives
			// -45 >> 1 = -23, the column center left of the edge.
			int centerX = -contentWidth() >> 1;
			int rowY = textY + 2;
			if (MenuManager.isLevelAtLeast6()
					&& ClockWidget.activeIndex == self.item.seatIndex) {
				// setPosition takes untranslated coordinates, so tableWidth is added back to the
				// translated x.
				int clockX = centerX - (contentWidth() >> 1);
				ClockWidget.getInstance().setPosition(clockX + tableWidth, rowY);
			}
			int okX = -contentWidth() >> 1;
			int okY = textY + 2;
			if (self.item.seatState == 3) {
				CardRenderer.getInstance().drawOkButton(g, okX, okY, 17);
			}
			if (CardTable.getInstance().getPhase() == 0
					&& self.bid > 0) {
				g.saveState();
				g.setFont(font);
				g.setColor(textColor);
				CardRenderer.getInstance().drawBidText(g, centerX, rowY,
						self.bid, 24);
				g.restoreState();
			}
			if (self.action >= 0) {
				g.saveState();
				g.setFont(font);
				g.setColor(textColor);
				CardRenderer.getInstance().drawActionText(g, centerX, rowY,
						self.action, 24);
				g.restoreState();
			}
			if (self.playedCards != null) {
				CardRenderer.getInstance().drawHandFromIndex(g,
						self.playedCards, rowY, 0, self.playedCards.length,
						self.prefWidth);
			}
			// Undoes the earlier translation so later painting is not shifted to the right edge.
			g.translate(-tableWidth, 0);
			break;
		}

		// Left seat: the same rows as placement 1, mirrored, with left-anchored drawing from x 0.
		case 0: { // '\0'
			RankScreen self = this;
			int textY = 0;
			Image image = CardRenderer.getInstance().getHeadImage(self,
					landlordSeat);
			if (!MenuManager.isLevelAtLeast6()
					&& ClockWidget.activeIndex == self.item.seatIndex) {
				int clockY = (contentHeight() - ClockWidget.getInstance().prefHeight) >> 1;
				ClockWidget.getInstance().setPosition(self.margin, clockY);
			} else if (image != null) {
				int imageY = (contentHeight() - image.getHeight()) >> 1;
				g.drawImage(image, 0, imageY, 0);
				if (self.placement == 0 && self.headRect == null) {
					int headHeight = CardRenderer.getInstance().getGameHeadHeight();
					int headWidth = CardRenderer.getInstance().getGameHeadWidth();
					self.headRect = new FocusRect(0, imageY, headWidth,
							headHeight);
				}
				textY = contentHeight();
			} else if (!MenuManager.isLevelAtLeast5()) {
				g.saveState();
				g.setColor(Painter.WHITE);
				g.drawString(self.item.nickname, 0, 0, 20);
				g.restoreState();
			}
			if (GameSession.isReconnecting()) {
				PopupUtil.drawMatchLevel(g, 0, contentHeight(), self.item, 36);
			}
			if (CardTable.getInstance().getPhase() == 2
					&& self.cardCount >= 0) {
				g.saveState();
				if (self.cardCount <= 2)
					g.setColor(Painter.RED);
				else
					g.setColor(Painter.WHITE);
				int imageWidth = image != null ? image.getWidth()
						: contentWidth();
				// The count is drawn just right of the head column, past the margin.
				int numberX = imageWidth + self.margin;
				int numberY = contentHeight() >> 1;
				CardRenderer.getInstance();
				CardRenderer.drawNumber(g, self.cardCount, numberX,
						numberY);
				g.restoreState();
			}
			int nameY = 0;
			if (image != null)
				nameY = contentHeight() + 2;
			MenuManager.isFeatureDisabled();
			if (GameSession.isGameStarted() && self.item != null) {
				g.saveState();
				g.setColor(textColor);
				g.drawString((new StringBuffer()).append(self.item.displayText)
						.toString(), 0, nameY, 0);
				textY = nameY + self.getRenderer().getFontHeight();
				g.restoreState();
			}
			if (MenuManager.isLevelAtLeast5()) {
				int suffixY = textY + 2;
				g.saveState();
				g.setColor(Painter.WHITE);
				g.drawString(self.item.nickname, 0, suffixY, 0);
				g.restoreState();
				textY = suffixY + self.getRenderer().getFontHeight();
			}
			int centerX = contentWidth() >> 1;
			int rowY = textY + 2;
			if (MenuManager.isLevelAtLeast6()
					&& ClockWidget.activeIndex == self.item.seatIndex) {
				int clockX = self.margin;
				ClockWidget.getInstance().setPosition(clockX, rowY);
			}
			if (CardTable.getInstance().getPhase() == 0
					&& self.bid > 0) {
				g.saveState();
				g.setFont(font);
				g.setColor(textColor);
				CardRenderer.getInstance().drawBidText(g, centerX, rowY,
						self.bid, 20);
				g.restoreState();
			}
			int okX = contentWidth() >> 1;
			int okY = textY + 2;
			if (self.item.seatState == 3) {
				CardRenderer.getInstance().drawOkButton(g, okX, okY, 20);
			}
			if (self.action >= 0) {
				g.saveState();
				g.setFont(font);
				g.setColor(textColor);
				CardRenderer.getInstance().drawActionText(g, centerX, rowY,
						self.action, 20);
				g.restoreState();
			}
			if (self.playedCards != null)
				CardRenderer.getInstance().drawHandLeftAligned(g,
						self.playedCards, rowY, 0, self.playedCards.length,
						self.prefWidth);
			return;
		}

		// bottom shrinks as each text row is drawn, so the head sits above the display text and
		// the nickname.
		case 2: { // '\002'
			// own seat: laid out upwards from the bottom edge
			RankScreen self = this;
			int bottom = prefHeight;
			// The top of the own hand's row, two pixels above the bottom edge.
			int handY = bottom - CardRenderer.getInstance().getCardHeightBase() - 2;
			bottom -= 2;
			if (MenuManager.isLevelAtLeast5()) {
				int suffixY = bottom - 2;
				g.saveState();
				g.setColor(Painter.WHITE);
				g.drawString(self.item.nickname, 0, suffixY, 36);
				g.restoreState();
				bottom = suffixY - self.getRenderer().getFontHeight();
			}
			int nameY = bottom - 2;
			MenuManager.isFeatureDisabled();
			if (GameSession.isGameStarted() && self.item != null) {
				g.saveState();
				g.setColor(textColor);
				g.drawString((new StringBuffer()).append(self.item.displayText)
						.toString(), 0, nameY, 36);
				bottom = nameY - self.getRenderer().getFontHeight();
				g.restoreState();
			}
			Image image = CardRenderer.getInstance().getHeadImageOrOffline(self,
					landlordSeat);
			// Kept so the head, match level and count all share one baseline, even though bottom
			// changes later.
			int headBottom = bottom;
			if (!MenuManager.isLevelAtLeast6()
					&& ClockWidget.activeIndex == self.item.seatIndex) {
				int clockY = headBottom - contentHeight() + ((contentHeight() - ClockWidget
						.getInstance().prefHeight) >> 1);
				ClockWidget.getInstance().setPosition(self.margin, clockY);
			} else if (image != null) {
				// With a bottom anchor, the image's bottom edge sits above headBottom by the half
				// gap, which centers it in the column.
				int imageY = headBottom
						- ((contentHeight() - image.getHeight()) >> 1);
				g.drawImage(image, 0, imageY, 36);
				if (self.placement == 2 && self.headRect == null) {
					int headHeight = CardRenderer.getInstance().getGameHeadHeight();
					int headWidth = CardRenderer.getInstance().getGameHeadWidth();
					self.headRect = new FocusRect(0, imageY - contentHeight(),
							headWidth, headHeight);
				}
			}
			if (GameSession.isReconnecting()) {
				PopupUtil.drawMatchLevel(g, 0, headBottom, self.item, 36);
			}
			// handSize() is never negative, so this depends only on the phase. The own seat shows
			// its real hand size with no red warning.
			if (CardTable.getInstance().getPhase() == 2
					&& self.handSize() >= 0) {
				int numberX = (image != null ? image.getWidth()
						: contentWidth()) + 0 + self.margin;
				int numberY = headBottom - (contentHeight() >> 1);
				CardRenderer.getInstance();
				CardRenderer.drawNumber(g, self.handSize(), numberX,
						numberY);
			}
			int centerX = self.prefWidth >> 1;
			int okY = bottom - 2;
			if (self.item.seatState == 3) {
				CardRenderer.getInstance().drawOkButton(g, centerX, okY, 17);
			}
			int iconX = centerX;
			if (MenuManager.isLevelAtLeast6()
					&& ClockWidget.activeIndex == self.item.seatIndex) {
				int clockX = (self.prefWidth - ClockWidget.getInstance().prefWidth) >> 1;
				int clockY = self.rowFromBottom(ClockWidget.getInstance().prefHeight);
				ClockWidget.getInstance().setPosition(clockX, clockY);
			}
			// The hand starts right of the widest of the head image, the scaled line height and
			// the nickname, so it does not cover them.
			if (self.hand != null) {
				int imageWidth = image != null ? image.getWidth()
						: contentWidth();
				int lineWidth = CardRenderer.getInstance().getScaledLineHeight();
				int nameWidth = self.getRenderer().measureString(self.item.nickname);
				int widest = imageWidth > lineWidth ? imageWidth : lineWidth;
				int handX = widest > nameWidth ? widest : nameWidth;
				// handArea keeps the handX from its first build until clearState, even if later
				// widths differ.
				if (handArea == null) {
					int cardHeight = CardRenderer.getInstance().getCardHeightBase();
					handArea = new FocusRect(handX, self.prefHeight - cardHeight,
							self.prefWidth, cardHeight);
				}
				CardRenderer.getInstance().drawSelectableHand(g, self.hand,
						handX + 0, handY, 0, self.handSize(), self.cursor,
						HandUtils.marked);
			}
			if (self.action >= 0) {
				// Action, bid and played cards are drawn at rows above the raised hand, through
				// rowFromBottom.
				int iconY = self.rowFromBottom(CardRenderer.getInstance().getTextHeight());
				g.saveState();
				g.setFont(font);
				g.setColor(textColor);
				CardRenderer.getInstance().drawActionText(g, iconX, iconY,
						self.action, 33);
				g.restoreState();
			}
			if (self.noBeat >= 0) {
				int tipX = centerX;
				int tipY = handY - 2;
				g.saveState();
				g.setFont(font);
				g.setColor(textColor);
				CardRenderer.getInstance().drawNoCardsText(g, tipX, tipY, 33);
				g.restoreState();
			}
			if (CardTable.getInstance().getPhase() == 0
					&& self.bid > 0) {
				g.saveState();
				g.setFont(font);
				g.setColor(textColor);
				int scoreY = self.rowFromBottom(CardRenderer.getInstance().getTextLineHeight());
				CardRenderer.getInstance().drawBidText(g, iconX, scoreY,
						self.bid, 33);
				g.restoreState();
			}
			if (self.playedCards != null) {
				int resultY = self.rowFromBottom(CardRenderer.getInstance().getCardImageHeight());
				CardRenderer.getInstance().drawCenteredHand(g, self.playedCards,
						resultY, 0, self.playedCards.length, self.prefWidth);
			}
			// The message is only drawn when screenCode is 6 or more, horizontally centered at two
			// fifths of the height.
			if (DeviceInfo.screenCode >= 6 && RankScreen.message != null) {
				g.saveState();
				g.setFont(font);
				g.setColor(textColor);
				int messageX = (self.prefWidth - font.stringWidth(RankScreen.message)) >> 1;
				int messageY = self.prefHeight * 2 / 5;
				g.drawString(RankScreen.message, messageX, messageY, 0);
				g.restoreState();
			}
			if (GameSession.isGameStarted())
				if (self.rankText != null) {
					g.saveState();
					g.setFont(self.getRenderer().getFont());
					g.setColor(textColor);
					String lines[] = StringUtils.splitToArray(self.rankText, ";");
					int width = self.prefWidth;
					int textWidth = self.getRenderer().getFont()
							.stringWidth(self.rankText);
					int lineX = 0;
					// The second line sits one font height above the two-fifths mark, and the
					// first line one more height above it. Since - binds tighter than >>, each
					// line is centered as (prefWidth - width) >> 1.
					int lineY = self.prefHeight * 2 / 5 - self.getRenderer().getFontHeight();
					if (lines != null) {
						if (lines.length > 0 && lines[0] != null) {
							lineX = self.prefWidth - self.getRenderer().getFont().stringWidth(lines[0]) >> 1;
							g.drawString(lines[0], lineX, lineY - self.getRenderer().getFontHeight(), 0);
						}
						if (lines.length > 1 && lines[1] != null) {
							lineX = self.prefWidth - self.getRenderer().getFont().stringWidth(lines[1]) >> 1;
							g.drawString(lines[1], lineX, lineY, 0);
						}
					}
					g.restoreState();
				}
			return;
		}

		default:
			break;
		}
	}

	/**
	 * Gives the y coordinate that leaves room for the raised hand below. For example, prefHeight
	 * 320, highlightOffset 10, card height 60 and i 20 give 320 - 10 - 60 - 4 - 20 = 226.
	 */
	private int rowFromBottom(int i) {
		return prefHeight - CardRenderer.getInstance().highlightOffset
				- CardRenderer.getInstance().getCardHeightBase() - 4 - i;
	}

	/**
	 * The head column's height: the largest of the game head height, the head height and, from
	 * level 6 on, the clock height. It is static, so it is the same for every seat.
	 */
	private static int contentHeight() {
		int i = CardRenderer.getInstance().getGameHeadHeight();
		int j = CardRenderer.getInstance().getHeadHeight();
		int k = 0;
		if (MenuManager.isLevelAtLeast6())
			k = ClockWidget.getInstance().prefHeight;
		i = i > j ? i : j;
		i = i > k ? i : k;
		return i;
	}

	/**
	 * The head column's width, found the same way as contentHeight.
	 */
	private static int contentWidth() {
		int i = CardRenderer.getInstance().getGameHeadWidth();
		int j = CardRenderer.getInstance().getHeadWidth();
		int k = 0;
		if (MenuManager.isLevelAtLeast6())
			k = ClockWidget.getInstance().prefWidth;
		i = i > j ? i : j;
		i = i > k ? i : k;
		return i;
	}

	private int handSize() {
		if (hand == null)
			return 0;
		else
			return hand.length;
	}

	public final void resetCardCount() {
		// Only cardCount changes here: to 17, or to 20 when seatId equals landlordSeat. cursor
		// is left as it is.
		cardCount = 17;
		// Without a record, the count stays at 17.
		if (item == null)
			return;
		if (landlordSeat == item.seatIndex)
			cardCount = 20;
	}

	public final boolean handleKeyEvent(byte type, int i) {
		switch (type) {
		case 2: // '\002'
			RankScreen self = this;

			// Outside phase 2 the keys move nothing and are not consumed.
			if (CardTable.getInstance().getPhase() == 2)
				switch (i) {
				case 2: // '\002'
					// Moving before the first card wraps to the last one. With an empty hand the
					// cursor becomes -1.
					if (--self.cursor < 0)
						self.cursor = self.handSize() - 1;
					self.repaint();
					break;

				case 5: // '\005'
					if (++self.cursor >= self.handSize())
						self.cursor = 0;
					self.repaint();
					break;

				case 1: // '\001'
					// The last l cards form a second row. From the first row the cursor goes down
					// into it: with 20 cards and 3 hidden, i1 is 17, so cursor 5 jumps to 17 and
					// cursor 15 becomes 18, capped at 19.
					int l = CardRenderer.getInstance().getHiddenCount();
					int i1 = self.hand.length - l;
					if (self.cursor < i1) {
						if (self.cursor < i1 - l) {
							if (l > 0)
								self.cursor = i1;
						} else {
							self.cursor += l;
							if (self.cursor >= self.hand.length)
								self.cursor = self.hand.length - 1;
						}
						self.repaint();
					}
					break;

				case 6: // '\006'
					// Only a cursor in the last l cards moves back up by l, with a floor of 0; for
					// example, 18 becomes 15 when 3 are hidden.
					if (self.cursor >= self.hand.length
							- CardRenderer.getInstance().getHiddenCount()) {
						self.cursor -= CardRenderer.getInstance().getHiddenCount();
						if (self.cursor < 0)
							self.cursor = 0;
						self.repaint();
					}
					break;

				case 8: // '\b'
					// lastIndex is cleared so toggleCard toggles the cursor card even if it was
					// the last one toggled.
					self.lastIndex = -1;
					self.toggleCard(self.cursor);
					updateCommands();
					self.repaint();
					break;

				default:
					break;
				}
			// The hand's keys are consumed in phase 2, so the table does not also move the focus off it.
			return CardTable.getInstance().getPhase() == 2;

		case 1: // '\001'
		default:
			return false;
		}
	}

	public final boolean handleEvent(byte type, int i, int j) {
		switch (type) {
		case 2: // '\002'
			// The starting point is recorded, and no card is toggled until a move event arrives.
			touchX = i;
			touchY = j;
			// A touch starts with lastIndex cleared, so its first card toggles even if the last
			// touch ended on it.
			lastIndex = -1;
			return true;

		case 3: // '\003'
			if (CardTable.getInstance().getPhase() != 2)
				return false;
			if (handArea != null) {
				// The width is trimmed to the slot x for the current card count, so touches to the
				// right of the last card miss the hand.
				handArea.width = CardRenderer.getInstance().getSlotX(
						handSize());
			}
			// The range runs from the previous point to the current one. The stored point then
			// moves forward, so each move event covers only the new segment.
			int from = findTouchedIndex(touchX, touchY);
			touchX = i;
			touchY = j;
			int to = findTouchedIndex(i, j);
			if (from != -1 && to != -1) {
				if (from > to) {
					int swap = from;
					from = to;
					to = swap;
				}
				// Every index from the lower end up to, but not including, the higher end is
				// toggled here. toggleCard below toggles the higher end, and lastIndex stays one
				// short of it so that call is not skipped. For example, a drag from 2 to 5 toggles
				// 2, 3 and 4, then 5.
				for (int index = from; index < to; index++) {
					if (lastIndex != index) {
						lastIndex = index;
						HandUtils.setMarked(index,
								!HandUtils.isMarked(index));
					}
				}
			}
			toggleCard(to);
			// After a touch the cursor follows the first marked card instead of staying where the
			// keys left it.
			cursor = HandUtils.firstMarkedIndex();
			updateCommands();
			repaint();
			return true;

		case 1: // '\001'
		default:
			return false;
		}
	}

	public final static void updateCommands() {
		// Outside phase 2 only the right command is cleared; the left one keeps its current value.
		if (CardTable.getInstance().getPhase() != 2) {
			CardTable.getInstance().setRightCommand((TextWidget) null);
			return;
		}
		RankScreen screen;
		if ((screen = CardTable.getInstance().userSeat) == null)
			return;
		// The left command is put-down while any card is marked, and menu otherwise.
		if (HandUtils.hasAnyMark())
			CardTable.getInstance().setLeftCommand(
					MenuManager.putDownCommand);
		else
			CardTable.getInstance().setLeftCommand(
					MenuManager.menuCommand);
		RecordData record = screen.item;
		// The right command stays empty unless it is this seat's turn, as given by the clock's
		// active index.
		if (record == null || record.seatIndex != ClockWidget.activeIndex)
			CardTable.getInstance().setRightCommand((TextWidget) null);
		else {
			byte selected[];
			// With nothing selected the seat can only pass, and only when there is something to
			// beat; the left command is forced back to menu.
			if ((selected = HandUtils.selectMarked(screen.hand)) == null
					|| selected.length <= 0) {
				if (toBeat != null)
					CardTable.getInstance().setRightCommand(
							MenuManager.passCommand);
				else
					CardTable.getInstance()
							.setRightCommand((TextWidget) null);
				CardTable.getInstance().setLeftCommand(
						MenuManager.menuCommand);
			} else if (HandUtils.hasPattern(selected, 0, selected.length)) {
				if (toBeat != null) {
					if (!HandUtils.beatsHand(toBeat, selected, toBeat.length,
							selected.length))
						CardTable.getInstance().setRightCommand(
								MenuManager.passCommand);
					else
						CardTable.getInstance().setRightCommand(
								MenuManager.playCommand);
				} else {
					CardTable.getInstance().setRightCommand(
							MenuManager.playCommand);
				}
			} else if (toBeat != null)
				CardTable.getInstance().setRightCommand(
						MenuManager.passCommand);
			else
				CardTable.getInstance()
						.setRightCommand((TextWidget) null);
		}
	}

	public final boolean headContains(int i, int j) {
		// Always false until a paint with a head image has built headRect.
		if (headRect != null && headRect.contains(i, j))
			return true;
		return false;
	}

	private void toggleCard(int i) {
		// A repeat on the same index in one touch is ignored, so a move that stays on one card
		// does not flip it back.
		if (lastIndex == i)
			return;
		lastIndex = i;
		boolean flag = HandUtils.isMarked(i);
		HandUtils.setMarked(i, !flag);
		// findMatchingGroup runs only when the card became marked; toBeat may be null here.
		if (!flag)
			HandUtils.findMatchingGroup(hand, toBeat);
	}

	private int findTouchedIndex(int i, int j) {
		if (handArea == null)
			return -1;
		// Both hit areas are extended upward by the lift so a raised, marked card can still be
		// touched.
		int lift = CardRenderer.getInstance().highlightOffset;
		FocusRect overflowRow = CardRenderer.getInstance().getOverflowArea();
		FocusRect handHitArea = new FocusRect(handArea.x, handArea.y - lift,
				handArea.width, handArea.height + lift);
		FocusRect overflowHitArea = new FocusRect(overflowRow.x, overflowRow.y - lift,
				overflowRow.width, overflowRow.height + lift);
		if (handHitArea.contains(i, j)) {
			int k = handSize();
			int l = CardRenderer.getInstance().getVisibleCount();
			int spacing = CardRenderer.getInstance().computeSpacing(k);
			// The column is found from the x offset; for example, x 100, handArea.x 40 and spacing
			// 15 give index 4. It is then clamped to the last card of the first row.
			int index = (i - handArea.x) / spacing;
			if (index >= l)
				index = l - 1;
			boolean flag = HandUtils.isMarked(index);
			// The mark state chosen decides whether the raised or the resting area is tested.
			if (hitTest(i, j, lift, handArea, flag))
				return index;
			// A miss on the hand's row can still hit the overflow row where the two lifted areas
			// overlap.
			if (overflowHitArea.contains(i, j))
				return findIndexAt(i, j, 0, overflowRow);
		} else if (overflowHitArea.contains(i, j))
			return findIndexAt(i, j, 0, overflowRow);
		return -1;
	}

	private int findIndexAt(int i, int j, int k, FocusRect row) {
		// k is not read. The overflow row is tested with no lift.
		int l = CardRenderer.getInstance().getVisibleCount();
		int hidden = CardRenderer.getInstance().getHiddenCount();
		int spacing = CardRenderer.getInstance().computeSpacing(handSize());
		// The overflow row's index is clamped to hiddenCount - 1 and returned shifted by visibleCount,
		// so it indexes the whole hand.
		int index = (i - row.x) / spacing;
		if (index >= hidden)
			index = hidden - 1;
		boolean flag = HandUtils.isMarked(index + l);
		if (hitTest(i, j, 0, row, flag))
			return index + l;
		else
			return -1;
	}

	// a marked card is drawn raised, so its hit area is shifted by the lift
	private static boolean hitTest(int i, int j, int k, FocusRect rect,
			boolean flag) {
		if (rect == null)
			return false;
		// A marked card's point is moved down by k before the test, which is the same as raising
		// the rectangle. For example, a rectangle from y 200 to 260, a lift of 10 and a touch at
		// 195 give 205, which hits.
		if (!flag && rect.contains(i, j) || flag
				&& rect.contains(i, j + k))
			return true;
		return false;
	}

	public final static void autoPlay() {
		RankScreen screen;
		if ((screen = CardTable.getInstance().userSeat) == null)
			return;
		// The turn ends before any checks, so a timeout still ends the turn when the hand is
		// empty.
		CardTable.getInstance().endTurn();
		if (screen.hand == null || screen.hand.length <= 0)
			return;
		// Marks the player made are dropped, so the automatic move does not play them.
		HandUtils.clearMarks();
		if (!screen.trustee) {
			byte limit = CardTable.getInstance().timeoutLimit;
			// The count before this timeout is the one compared. With timeoutLimit 3 and timeouts 3 the
			// seat asks for trustee and timeouts becomes 4. A negative timeoutLimit turns the limit off.
			byte count = CardTable.getInstance().timeouts++;
			if (limit >= 0 && count >= limit)
				screen.requestTrustee(true);
			// When there are cards to beat, the automatic move is a pass, and
			// nothing below runs.
			if (toBeat != null) {
				pass();
				return;
			}
		}
		// A special hand is only copied into playedCards for display; nothing is sent.
		if (HandUtils.isSpecialHand(screen.hand)) {
			screen.playedCards = new byte[screen.hand.length];
			System.arraycopy(screen.hand, 0, screen.playedCards, 0,
					screen.hand.length);
			return;
		}
		// This is reached with toBeat set only when the seat is in trustee. It sends the command
		// without cards and shows 不出 and the no-beat text.
		if (toBeat != null) {
			screen.playedCards = null;
			HandUtils.clearMarks();
			PacketSender.getInstance().sendPass();
			screen.setNoBeat((byte) 0);
			screen.setAction((byte) 0);
			screen.repaint();
			return;
		}
		// Otherwise the suggested selection is played. When suggest finds nothing or no cards
		// end up marked, stopGame is called instead.
		boolean flag = screen.suggest();
		screen.playedCards = HandUtils.selectMarked(screen.hand);
		if (flag && screen.playedCards != null)
			screen.playCards(screen.playedCards);
		else {
			CardTable.getInstance();
			CardTable.stopGame();
		}
	}

	/**
	 * Marks a suggested selection and refreshes the commands so play or pass matches it.
	 */
	public final static void hint() {
		RankScreen screen;
		if ((screen = CardTable.getInstance().userSeat) == null)
			return;
		screen.suggest();
		updateCommands();
		screen.repaint();
	}

	/**
	 * When leading, a default group is marked; otherwise a group that beats toBeat is marked. It
	 * returns whether a group was found.
	 */
	private boolean suggest() {
		boolean flag;
		if (toBeat == null)
			flag = HandUtils.loadDefaultAndMark(hand);
		else
			flag = HandUtils.loadAndMark(hand,
					toBeat, toBeat.length);
		cursor = HandUtils.firstMarkedIndex();
		return flag;
	}

	/**
	 * It returns whenever userSeat or a record is missing; with both present it does nothing more.
	 */
	private void validateState() {
		RankScreen screen;
		if ((screen = CardTable.getInstance().userSeat) == null)
			return;
		if (screen.item == null || item == null)
			return;
	}

	/**
	 * Invalid or losing selections are rejected quietly inside playCards.
	 */
	public final static void playMarked() {
		RankScreen screen;
		if ((screen = CardTable.getInstance().userSeat) == null)
			return;
		if (screen.hand == null || screen.hand.length <= 0)
			return;
		byte selected[];
		if ((selected = HandUtils.selectMarked(screen.hand)) == null)
			return;
		screen.playCards(selected);
	}

	private boolean playCards(byte cards[]) {
		// Checks run in order: non-empty, a valid pattern, then beating toBeat when it is set. Any
		// failure returns false and changes nothing.
		if (cards == null || cards.length <= 0)
			return false;
		if (!HandUtils.hasPattern(cards, 0, cards.length))
			return false;
		if (toBeat != null
				&& !HandUtils.beatsHand(toBeat, cards, toBeat.length,
						cards.length))
			return false;
		// playedCards is set before toBeat is cleared. Marks are cleared before decodeData because
		// they are kept by index, and the indices shift once the played cards are removed and the
		// rest is re-sorted.
		playedCards = cards;
		toBeat = null;
		// The count is sent as a byte, which is enough for a hand of at most 20 cards.
		PacketSender.getInstance().sendPlay((byte) playedCards.length,
				playedCards);
		byte rest[] = HandUtils.removeCards(hand, playedCards);
		HandUtils.clearMarks();
		HandUtils.resetCache();
		// When removeCards returns null the old hand is kept in the field.
		if (rest != null)
			decodeData(rest, 0, rest.length);
		// The turn clock stops once the play is sent.
		ClockWidget.getInstance().stop();
		cursor = HandUtils.firstMarkedIndex();
		notifyResult(playedCards);
		// The same waiting text that showWaiting sets is shown until the server answers.
		showMessage("\u8bf7\u7a0d\u5019");
		return true;
	}

	public final void setResult(byte cards[]) {
		// An empty result shows action 0 (不出) without a refresh.
		if (cards == null || cards.length <= 0) {
			setAction((byte) 0);
			playedCards = null;
		} else {
			// A non-empty result is filtered first, then announced with a sound, and any action
			// text is hidden.
			playedCards = HandUtils.filterValidCards(cards);
			notifyResult(playedCards);
			setAction((byte) -1);
			repaint();
		}
	}

	/**
	 * Shows the result and subtracts it from the drawn count; for example, 17 cards minus a 4-card
	 * play leaves 13. An empty result leaves playedCards null, so nothing is subtracted.
	 */
	public final void consumeResult(byte cards[]) {
		setResult(cards);
		if (playedCards != null) {
			int i = playedCards.length;
			cardCount -= i;
			if (cardCount < 0)
				cardCount = 0;
			validateState();
		}
	}

	private static void notifyResult(byte cards[]) {
		// Sounds play only in stage 3. The first byte of classifyHand's result chooses the sound,
		// and types 13 and 14 also vibrate.
		if (CardTable.getInstance().getStage() != 3)
			return;
		if (cards == null || cards.length <= 0)
			return;
		byte handType[];
		if ((handType = HandUtils.classifyHand(cards, 0,
				cards.length)) == null)
			return;
		switch (handType[0]) {
		case 13: // '\r'
			CardTable.playSound(MenuManager.bombSoundPath);
			GameSession.vibrate(1200);
			break;

		case 2: // '\002'
			CardTable.playSound(MenuManager.doubleSoundPath);
			break;

		case 14: // '\016'
			CardTable.playSound(MenuManager.missileSoundPath);
			GameSession.vibrate(1200);
			break;

		case 6: // '\006'
		case 7: // '\007'
		case 8: // '\b'
			CardTable.playSound(MenuManager.lineSoundPath);
			break;

		default:
			CardTable.playSound(MenuManager.outCardSoundPath);
			break;
		}
	}

	public final void setOutcome(int i) {
		outcome = i;
	}

	/**
	 * The whole screen refreshes, since every seat's head image depends on the landlord seat.
	 */
	public final static void setLandlordSeat(int i) {
		landlordSeat = (byte) i;
		GameScreen.getInstance().refresh();
	}

	public final static void setToBeat(byte cards[]) {
		// The cache depends on toBeat, so it is reset first. Pass is visible exactly when there are
		// cards to beat.
		HandUtils.resetCache();
		toBeat = cards;
		MenuManager
				.setPassButtonEnabled(cards != null);
	}

	public final boolean canBeat() {
		// With no cards to beat, the hand is acceptable. An empty toBeat or an empty hand is not.
		if (toBeat == null)
			return true;
		// A non-null but empty toBeat, or a missing hand, counts as unable to beat.
		if (toBeat.length <= 0 || hand == null
				|| hand.length <= 0)
			return false;
		if (HandUtils.loadSolutions(hand,
				toBeat, toBeat.length))
			return true;
		else
			return false;
	}

	public final void clearResult() {
		// Hides the played cards, the action text and the no-beat text together.
		playedCards = null;
		action = -1;
		noBeat = -1;
	}

	public final void reset() {
		// message is static, so this clears it for every seat. Only clearState resets toBeat,
		// handArea and landlordSeat.
		message = null;
		bid = -1;
		// The count returns to 20 here, unlike resetCardCount, which gives 17 to non-landlords.
		cardCount = 20;
		cursor = 0;
		outcome = 0;
		score = 0L;
		beans = 0L;
		trustee = false;
		hand = null;
		clearResult();
		// Marks and the cache belong to HandUtils, so they are cleared along with the hand they
		// index.
		HandUtils.clearMarks();
		HandUtils.resetCache();
	}

	public final static void pass() {
		RankScreen screen;
		if ((screen = CardTable.getInstance().userSeat) == null)
			return;
		// Without a hand nothing is sent.
		if (screen.hand == null || screen.hand.length <= 0)
			return;
		screen.clearResult();
		PacketSender.getInstance().sendPass();
		screen.setAction((byte) 0);
		CardTable.getInstance().endTurn();
		HandUtils.clearMarks();
		HandUtils.resetCache();
		showMessage("\u8bf7\u7a0d\u5019");
	}

	public final void setAction(byte value) {
		action = value;
		repaint();
	}

	public final void setNoBeat(byte value) {
		// Any nonzero value is stored as -1, so the tip button is only disabled while the no-cards
		// text is shown.
		if (value != 0)
			value = -1;
		noBeat = value;
		MenuManager.setTipButtonEnabled(noBeat != 0);
		repaint();
	}

	public final void setBeans(long value) {
		beans = value;
	}

	public final void setScore(long value) {
		score = value;
	}

	/**
	 * This only sends the request; the trustee field changes when setTrustee is called.
	 */
	public final void requestTrustee(boolean flag) {
		if (item == null)
			return;
		PacketSender.getInstance().sendTrustee((short) item.seatIndex, flag);
	}

	public final void setTrustee(boolean flag) {
		trustee = flag;
		// Turning trustee off restarts the counter that autoPlay compares with timeoutLimit.
		if (!trustee)
			CardTable.getInstance().timeouts = 1;
		repaint();
	}

	public final void release() {
		// After release the panel is hidden, and headRect is rebuilt on the next paint that has a
		// head image.
		super.release();
		headRect = null;
		rankText = null;
		progress = null;
		visible = false;
	}

	public final static void clearState() {
		// Clears the static state that reset leaves in place, for all seats at once.
		handArea = null;
		landlordSeat = -1;
		toBeat = null;
	}

	public final static boolean isUserInTrustee() {
		if (CardTable.getInstance().userSeat != null
				&& CardTable.getInstance().userSeat.trustee)
			return true;
		return false;
	}

	public final boolean isInTrustee() {
		return trustee;
	}

	public final static void showWaiting() {
		showMessage("\u8bf7\u7a0d\u5019");
	}

	public final static void showMessage(String s) {
		// Only userSeat is refreshed, since it is the one that draws the message.
		message = s;
		Widget seat;
		if ((seat = CardTable.getInstance().userSeat) != null)
			seat.repaint();
	}

	public final void setEliminated(int i) {
		eliminated = i;
		// A missing progress is shown as "0/0".
		String s = progress;
		if (progress == null)
			s = "0/0";
		updateRankText(s);
	}

	private void updateRankText(String s) {
		// For example, progress "3/10" and eliminated 250 give the rank label with 3/10, then ";
		// ", then the elimination label with 250. A value of 0 or less shows the fixed text
		// instead of a number.
		rankText = (new StringBuffer()).append(
				"\u6392\u540D:").append(s).toString();
		rankText += "; \u6DD8\u6C70\u5206:";
		if (eliminated > 0)
			rankText += eliminated;
		else
			rankText += "\u65E0";
	}

	public final void setProgress(String s) {
		// The text is rebuilt with the current eliminated value.
		progress = s;
		String text = progress;
		if (progress == null) {
			text = "0/0";
		}
		updateRankText(text);
	}

	static {
		toBeat = null;
		landlordSeat = -1;
		handArea = null;
		message = null;
		// The RGB color shared by the bid, action, message and rank texts.
		textColor = 0xd8c100;
		font = null;
	}

	public static void noop() {}

	public static void hintUnlessMarked() {
		RankScreen screen;
		if ((screen = CardTable.getInstance().userSeat) == null) return;
		byte data[];
		// A hint is only given when no card is marked, so the player's own selection is kept.
		if ((data = HandUtils.selectMarked(screen.hand)) != null && data.length > 0) {
			return;
		}
		hint();
	}

}
