/*
 * Draws a player's profile card: a header with optional avatar and badge images and a title, then
 * labelled rows for nickname, account, gender, points, level, beans, games played, win and escape
 * rates, plus unlabelled extra lines. layout() sizes the widget from fixed spacing constants and
 * the avatar size, and paintContent() draws only in modes 0 and 2 with a record. Mode 1 keeps no
 * record and gets a small fixed size. Callers set the images before layout() so the reserved
 * header matches what is painted.
 */
package com.b.a.game.ui;

import com.game.sdk.update.RecordData;
import com.cymetec.client.app.table.GameSession;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.app.draw.TextStyle;
import com.b.a.j.widget.Widget;
import com.game.core.app.GameListener;
import com.game.core.app.GameManager;

import javax.microedition.lcdui.Image;

public final class PlayerInfoPanel extends Widget {
	private Image avatar = null;
	private Image badge = null;
	/**
	 * Spacing in pixels; doubled, padding and smallGap give the card's outer margin of 12 px top
	 * and 10 px left.
	 */
	private static byte padding = 6;
	private static byte smallGap = 5;
	private static int rowHeight = 15;
	/**
	 * Static, so the width measured on the first paint is shared by every panel; a layout before
	 * that paint uses 47.
	 */
	private static int labelWidth = 47;
	private byte mode;
	private RecordData info;
	// 是否显示排名金钱情况
	private boolean showRecord = false;
	private String[] labels = null;

	public PlayerInfoPanel(byte widgetMode, RecordData record,
			boolean displayRecord) {
		this.mode = widgetMode;
		// In mode 1 the record is never stored, so info stays null and paintContent draws nothing.
		if (this.mode != 1 && record != null) {
			this.info = record;
		}
		this.showRecord = displayRecord;
		this.getRenderer().setFont(TextStyle.smallFont);
		this.getRenderer().setColor(18096);
	}

	protected final void paintContent(Painter painter,
			ScrollContainer scrollContainer) {
		if ((this.mode == 0 || this.mode == 2) && this.info != null) {
			int headerX = smallGap << 1;
			int headerY = padding << 1;
			if (this.avatar != null) {
				// Anchor 20 is Graphics.TOP | LEFT; the badge uses 3, HCENTER | VCENTER, so it
				// sits centred on the avatar.
				painter.drawImage(this.avatar, headerX, headerY, 20);
				if (this.badge != null) {
					painter.drawImage(this.badge, headerX
							+ (this.avatar.getWidth() >> 1), headerY
							+ (this.avatar.getHeight() >> 1), 3);
				}

				if (GameSession.isReconnecting()) {
					PopupUtil.drawMatchLevel(painter,
							headerX + this.avatar.getWidth(), headerY
									+ this.avatar.getHeight(), this.info, 40);
				}

				headerX += this.avatar.getWidth() + smallGap;
				headerY += padding;
			} else if (this.badge != null) {
				// Without an avatar the badge gets a filled frame 2 px wider on each side, and the
				// colour is then restored to the widget's foreground.
				painter.setColor(2254515);
				painter.fillRect(headerX - 2, headerY - 2, this.badge.getWidth()
						+ 4, this.badge.getHeight() + 4);
				painter.drawImage(this.badge, headerX, headerY, 20);
				if (GameSession.isReconnecting()) {
					PopupUtil.drawMatchLevel(painter,
							headerX + this.badge.getWidth(), headerY
									+ this.badge.getHeight(), this.info,
							40);
				}

				headerX += this.badge.getWidth() + smallGap;
				headerY += padding;
				painter.setColor(foregroundColor);
			}

			painter.drawString("已开通以下业务", headerX, headerY, 20);
			getRenderer().getFontHeight();
			if (this.labels == null) {
				this.labels = new String[] { "金币：", "帐号：", "性别：", "积分：", "等级：",
						"乐豆：", "总局数：", "胜率：", "逃率：", "昵称：" };
				// The label column is as wide as '总局数：', which has the most characters before the
				// colon of any label.
				labelWidth = getRenderer().measureString(this.labels[6]);
			}

			int x = smallGap << 1;
			int y = padding << 1;
			// Rows start below whichever header image was drawn, or below the 50 px header that
			// layout reserves without one.
			if (this.avatar != null) {
				y += this.avatar.getHeight() + padding;
			} else if (this.badge != null) {
				y += this.badge.getHeight() + padding;
			} else {
				y += 50 + padding;
			}

			// vertical offset that centres the text inside a row
			int textOffset = rowHeight - this.getRenderer().getFontHeight() >> 1;
			if (this.info.nickname != null) {
				painter.drawString(this.labels[9], x, y + textOffset, 20);
				painter.drawString(this.info.nickname,
						x + labelWidth + smallGap, y + textOffset, 20);
				// Each drawn row advances y by rowHeight + padding = 21 px; skipped rows take no
				// space.
				y += rowHeight + padding;
			}

			if (this.info.account != null) {
				painter.drawString(this.labels[1], x, y + textOffset, 20);
				painter.drawString(this.info.account,
						x + labelWidth + smallGap, y + textOffset, 20);
				y += rowHeight + padding;
			}

			painter.drawString(this.labels[2], x, y + textOffset, 20);
			// The parity of gender: even shows 女, odd shows 男.
			if (this.info.gender % 2 == 0) {
				painter.drawString("女", x + labelWidth + smallGap, y + textOffset,
						20);
			} else {
				painter.drawString("男", x + labelWidth + smallGap, y + textOffset,
						20);
			}

			y += rowHeight + padding;
			StringBuffer buffer = new StringBuffer();
			// Points and beans rows appear in every mode but 2, and in mode 2 only when showRecord
			// is set.
			if (this.mode != 2 || this.mode == 2 && this.showRecord) {
				painter.drawString(this.labels[3], x, y + textOffset, 20);
				buffer.append(this.info.points);
				painter.drawString(buffer.toString(), x + labelWidth + smallGap,
						y + textOffset, 20);
				buffer.delete(0, buffer.length());
				y += rowHeight + padding;
			}

			GameListener listener;
			// The level row needs a GameListener to format the value and is hidden while
			// reconnecting, when the header shows the match level instead.
			if ((listener = GameManager.getInstance().getListener()) != null
					&& !GameSession.isReconnecting()) {
				painter.drawString(this.labels[4], x, y + textOffset, 20);
				painter.drawString(listener.formatValue(this.info.points), x
						+ labelWidth + smallGap, y + textOffset, 20);
				y += rowHeight + padding;
			}

			if (this.mode != 2 || this.mode == 2 && this.showRecord) {
				painter.drawString(this.labels[5], x, y + textOffset, 20);
				painter.drawString(new StringBuffer().append(this.info.beanCount).toString(), x + labelWidth
						+ smallGap, y + textOffset, 20);
				y += rowHeight + padding;
			}

			painter.drawString(this.labels[6], x, y + textOffset, 20);
			// Games played is the sum of losses, draws, wins and escapes, and both rate rows
			// divide by it.
			long total = this.info.losses + this.info.draws
					+ this.info.wins + this.info.escapes;
			painter.drawString(new StringBuffer().append(total).toString(), x + labelWidth
					+ smallGap, y + textOffset, 20);
			y += rowHeight + padding;
			painter.drawString(this.labels[7], x, y + textOffset, 20);
			// rates are kept in tenths of a percent
			long winRate = 0L;
			if (total > 0L && this.info.wins > 0) {
				// E.g. 7 wins of 30 games: 7000 / 30 = 233, printed as 23.3%; with no games or no
				// wins it prints 0.0%.
				winRate = this.info.wins * 1000 / total;
			}

			buffer.append(winRate / 10L).append('.').append(winRate % 10L)
					.append('%');
			painter.drawString(buffer.toString(), x + labelWidth + smallGap,
					y + textOffset, 20);
			buffer.delete(0, buffer.length());
			y += rowHeight + padding;
			painter.drawString(this.labels[8], x, y + textOffset, 20);
			long escapeRate = 0L;
			if (total > 0L && this.info.escapes > 0) {
				escapeRate = this.info.escapes * 1000 / total;
			}

			buffer.append(escapeRate / 10L).append('.').append(escapeRate % 10L)
					.append('%');
			painter.drawString(buffer.toString(), x + labelWidth + smallGap,
					y + textOffset, 20);
			buffer.delete(0, buffer.length());
			y += rowHeight + padding;
			// Extra lines have no label and start one smallGap in; A and B share a line, separated
			// by a space.
			if (this.info.extraA != null || this.info.extraB != null) {
				if (this.info.extraA != null) {
					buffer.append(this.info.extraA);
					buffer.append(" ");
				}

				if (this.info.extraB != null) {
					buffer.append(this.info.extraB);
				}

				painter.drawString(buffer.toString(), x + smallGap, y
						+ textOffset, 20);
				buffer.delete(0, buffer.length());
				y += rowHeight + padding;
			}

			if (this.info.extraC != null && this.info.extraC != null) {
				buffer.append(this.info.extraC);
				buffer.append(" ");
				painter.drawString(buffer.toString(), x + smallGap, y
						+ textOffset, 20);
				buffer.delete(0, buffer.length());
			}

		}
	}

	public final void layout() {
		int height;
		int width;
		// Without an avatar the header is 50 × 50, so height is 12·6 + 50 + 11·15 = 287 px; width
		// covers the margins, header, title and five gaps, widened to fit the nickname row if that
		// is longer.
		if (this.mode == 0 || this.mode == 2) {
			height = width = 50;
			if (this.avatar != null) {
				width = this.avatar.getWidth();
				height = this.avatar.getHeight();
			}

			String title = "已开通以下业务";
			int titleWidth = getRenderer().measureString(title);
			int totalHeight = padding * 12 + height + rowHeight * 11;
			width = (smallGap << 2) + width + titleWidth
					+ smallGap * 5;
			int nameWidth = 0;
			if (this.info != null) {
				if (this.info.nickname != null) {
					nameWidth = (smallGap << 1) + labelWidth + smallGap
							+ getRenderer().measureString(this.info.nickname);
				}

				if (width < nameWidth) {
					width = nameWidth;
				}
			}

			this.setCustomSize(width, totalHeight);
		} else if (this.mode == 1) {
			// Mode 1 gets 10·6 + 3·15 = 105 px of height and room for a label plus ten '手机'
			// widths; other modes set no custom size.
			int totalHeight = padding * 10 + rowHeight * 3;
			this.setCustomSize((smallGap << 2) + labelWidth
					+ getRenderer().measureString("手机") * 10,
					totalHeight);
		}

		super.layout();
	}

	public final boolean isInteractive() {
		return true;
	}

	public final void setBadge(Image image) {
		this.badge = image;
	}

	public final void setAvatar(Image image) {
		this.avatar = image;
	}

	/**
	 * Drops images, record and cached labels; the labels are rebuilt on the next paint that has a
	 * record.
	 */
	public final void release() {
		this.avatar = null;
		this.badge = null;
		this.info = null;
		this.labels = null;
		super.release();
	}
}
