/*
 * Measures and paints one player's result row. The constructor reads the record, score, beans and
 * head icon from the seat and fills the owner's shared label width and row height once. It then
 * computes the preferred size and the spacing between columns. paintContent draws the icon, the
 * rank name and nickname, and the beans and score labels and values. The MenuManager show flags
 * decide which of these appear and where.
 */
package com.app.ui.rank;

import com.app.ui.table.CardTable;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.b.a.j.widget.Widget;
import com.game.sdk.update.RecordData;

import javax.microedition.lcdui.Image;

/**
 * One result row: icon, name, then labels with score and beans values.
 */
final class ScoreRow extends Widget {
    private Image headIcon;
    private long scoreValue;
    private long beansValue;
    private RecordData record;
    private int iconWidth;
    private int iconHeight;
    private Image cachedImage;
    private int gapWidth;
    private int padding;
    private final MainMenuScreen owner;

    /**
     * A null seat returns here with defaults: no record, no icon and no size, so paint draws no
     * icon or name.
     */
    public ScoreRow(MainMenuScreen owner, RankScreen seat) {
        this.owner = owner;
        this.headIcon = null;
        this.record = null;
        this.iconWidth = 0;
        this.iconHeight = 40;
        this.cachedImage = null;
        this.gapWidth = 0;
        this.padding = 2;
        if (seat == null) {
            return;
        }

        this.getRenderer().setColor(Painter.WHITE);
        // The score label's width serves as the label column width for both labels.
        if (this.owner.labelWidth == 0) {
            this.owner.labelWidth = this.getRenderer().measureString(MainMenuScreen.getScoreLabel());
        }

        if (this.owner.rowHeight == 0) {
            this.owner.rowHeight = this.getRenderer().getFontHeight();
        }

        this.record = seat.item;
        this.headIcon = CardRenderer.getInstance().getHeadImage(this.record, RankScreen.landlordSeat);
        if (this.headIcon != null) {
            this.iconWidth = this.headIcon.getWidth();
            this.iconHeight = this.headIcon.getHeight();
        }

        this.scoreValue = seat.score;
        this.beansValue = seat.beans;
        this.prefWidth = CardTable.getInstance().rowWidth;
        // padding is still 2 here, before it is recomputed below. Height is the largest of icon
        // height, text height and font height. For example, icon 40 and text 12+14+2=28 give 40;
        // without an icon the default height of 40 applies.
        int textHeight = CardRenderer.getInstance().getScaledTextHeight() + this.getRenderer().getFontHeight() + this.padding;
        int fontHeight = this.getRenderer().getFontHeight();
        this.prefHeight = this.iconHeight > textHeight ? this.iconHeight : textHeight;
        this.prefHeight = this.prefHeight > fontHeight ? this.prefHeight : fontHeight;
        this.setCustomSize(this.prefWidth, this.prefHeight);
        int lineValue = CardRenderer.getInstance().getScaledLineHeightValue();
        // The name column is three wide characters wide, or the scaled line value if that is
        // larger.
        int nameWidth = this.getRenderer().measureString("\u56fd") * 3;
        this.gapWidth = lineValue > nameWidth ? lineValue : nameWidth;
        // Free width after the icon, name column, label width and four digit widths, split into 6.
        // Example: 240 - (40 + 42 + 36 + 28) = 94, and 94 / 6 = 15. It is negative when the
        // content is wider than the row.
        this.padding = (this.prefWidth - (this.iconWidth + this.gapWidth + this.owner.labelWidth + (this.getRenderer().measureString("4") << 2))) / 6;
    }

    protected final void paintContent(Painter painter, ScrollContainer container) {
        int left = this.padding;
        if (this.headIcon != null) {
            // Anchor 6 places the icon at the left padding, centred vertically.
            painter.drawImage(this.headIcon, left, 0 + (this.prefHeight >> 1), 6);
        }

        int nameX = left + (this.iconWidth + this.padding);
        int bottom = 0 + this.prefHeight;
        CardRenderer.getInstance();
        int nameY;
        // If the rank name was drawn at the bottom, the name goes to the top. Otherwise the name is
        // centred vertically.
        if (CardRenderer.drawRankName(painter, nameX, bottom, this.record, 36)) {
            nameY = 0;
        } else {
            nameY = this.prefHeight - this.getRenderer().getFontHeight() >> 1;
        }

        if (this.record != null && this.record.nickname != null) {
            painter.drawString(this.record.nickname, nameX, nameY, 0);
        }

        int labelX = nameX + (this.gapWidth + this.padding);
        int labelTopY = 0;
        int labelBottomY;
        // The beans label and value go at the top, centred when the score is not shown. The score
        // label and value go at the bottom.
        if (MenuManager.isBeansShown()) {
            if (!MenuManager.isScoreShown()) {
                labelTopY = 0 + (this.prefHeight - this.owner.rowHeight >> 1);
            }

            painter.drawString(MainMenuScreen.getBeansLabel(), labelX, labelTopY, 0);
            labelBottomY = 0 + this.prefHeight;
        } else {
            // Without the beans, the bottom line sits at (height + rowHeight) >> 1, the bottom of a
            // centred line.
            labelBottomY = this.prefHeight + this.owner.rowHeight >> 1;
        }

        if (MenuManager.isScoreShown()) {
            painter.drawString(MainMenuScreen.getScoreLabel(), labelX, labelBottomY, 36);
        }

        // The value column starts after the label width plus half the padding.
        int valueX = labelX + (this.owner.labelWidth + (this.padding >> 1));
        int valueTopY = 0;
        int valueBottomY;
        if (MenuManager.isBeansShown()) {
            if (!MenuManager.isScoreShown()) {
                valueTopY = 0 + (this.prefHeight - this.owner.rowHeight >> 1);
            }

            painter.drawString((new StringBuffer()).append(this.beansValue).toString(), valueX, valueTopY, 0);
            valueBottomY = 0 + this.prefHeight;
        } else {
            valueBottomY = 0 + (this.prefHeight + this.owner.rowHeight >> 1);
        }

        if (MenuManager.isScoreShown()) {
            // Anchor 36 aligns the score to the bottom of the row, or to the bottom of a centred
            // line when beans are hidden.
            painter.drawString((new StringBuffer()).append(this.scoreValue).toString(), valueX, valueBottomY, 36);
        }

    }

    public final void release() {
        this.headIcon = null;
        this.record = null;
        this.cachedImage = null;
    }
}
