package com.app.ui.rank;

import com.solnodex.hand.HandUtils;
import com.app.ui.table.CardTable;
import com.app.draw.Painter;
import com.app.draw.TextStyle;
import com.game.sdk.update.RecordData;
import com.cymetec.client.app.table.GameSession;
import com.b.a.game.ui.PopupUtil;
import com.b.a.image.ImageLoader;

import javax.microedition.lcdui.Image;

public final class CardRenderer {

    private static CardRenderer instance = null;

    // card image resources
    private Image cardImage = null;
    private Image kingImage = null;
    private Image kingBImage = null;
    private Image colorImage = null;
    private Image numberImage = null;
    private Image arrowImage = null;

    // dimensions
    private int numberHeight;
    private int numberWidth;
    private int colorHeight;
    private int colorWidth;
    private int cardHeightBase = 0;
    private int cardImageWidth = 0;
    private int cardImageHeight = 0;

    // cached head images
    private Image[] gameHeadImages;
    private Image[] headImages;        // [farmer, landlord]
    private int digitWidth;
    private Image okImage = null;
    private int scaledLineHeight = 0;
    private int scaledTextHeight = 0;
    private String[] bidNames = null;
    private int textLineHeight = 0;
    private String scoreText = null;
    private Image offlineImage = null;
    private String[] actionNames = null;

    // spacing configuration
    private int maxSpacing = 0;
    private int minSpacing = 0;
    private int visibleCount = 20;
    private int cardSpacing = 20;

    // area of the overflow row, for hit detection
    private FocusRect overflowArea = null;
    private int hiddenCount;
    private int gameHeadHeight = 0;
    private int gameHeadWidth = 0;
    public int highlightOffset = 0;
    private int textHeight = 0;
    private Image backgroundImage = null;
    private int cardOverlap = 0;
    private int headHeight = 0;
    private int headWidth = 0;

    // load background image
    public final Image getBackground() {
        if (this.backgroundImage == null) {
            this.backgroundImage = loadImage("gl_bg");
        }
        return this.backgroundImage;
    }

    // return cached instance
    public static CardRenderer getInstance() {
        if (instance == null) {
            instance = new CardRenderer();
        }
        return instance;
    }

    // base card height, defaults to 48
    public final int getCardHeightBase() {
        if (this.cardHeightBase <= 0) {
            this.cardHeightBase = 48;
        }
        return this.cardHeightBase;
    }

    // return width of the card image
    private int getCardWidth() {
        // If the image fails to load, the size stays 0 and every call tries the load again.
        if (this.cardImageWidth <= 0) {
            getCardImage();
        }
        return this.cardImageWidth;
    }

    // return height of the card image
    public final int getCardImageHeight() {
        if (this.cardImageHeight <= 0) {
            getCardImage();
        }
        return this.cardImageHeight;
    }

    // load single image from resource
    public static Image loadImage(String name) {
        if (name == null) {
            return null;
        }
        return ImageLoader.loadImage(name);
    }

    // load a set of images from resources
    private static Image[] loadImages(String[] names) {
        if (names == null || names.length <= 0) {
            return null;
        }
        return ImageLoader.loadImages(names);
    }

    /**
     * The spacing bounds come from the number and suit sheets, so building the renderer loads both
     * images through the getters. Number width 10 and suit width 8 give maxSpacing 20 and
     * minSpacing 12 or 14.
     */
    private CardRenderer() {
        this.highlightOffset = getNumberHeight();
        this.maxSpacing = getNumberWidth() << 1;
        int widest;
        int colorW;
        if (getNumberWidth() > (colorW = getColorWidth())) {
            widest = getNumberWidth();
        } else {
            widest = colorW;
        }
        if (MenuManager.isLevelAtLeast3()) {
            this.minSpacing = widest + 4;
        } else {
            this.minSpacing = widest + 2;
        }
        // Two thirds of the base height: with the default 48, the overflow row sits 32 px above
        // the visible row.
        this.cardOverlap = (getCardHeightBase() << 1) / 3;
    }

    // return width of a single number image
    private int getNumberWidth() {
        if (this.numberWidth <= 0) {
            getNumberImage();
        }
        return this.numberWidth;
    }

    // return height of a single number image
    private int getNumberHeight() {
        if (this.numberHeight <= 0) {
            getNumberImage();
        }
        return this.numberHeight;
    }

    // return width of a single color image
    private int getColorWidth() {
        if (this.colorWidth <= 0) {
            getColorImage();
        }
        return this.colorWidth;
    }

    // draw a number string at given position
    public static void drawNumber(Painter painter, int number, int x, int y) {
        painter.setColor(Painter.WHITE);
        String text = new StringBuffer().append(number).toString();
        painter.drawString(text, x, y, 0);
    }

    // return digit width (for small font number)
    public final int getDigitWidth() {
        if (this.digitWidth <= 0) {
            this.digitWidth = TextStyle.smallFont.charWidth('4');
        }
        return this.digitWidth;
    }

    // return result text for game state
    public static String getResultText() {
        RankScreen player = CardTable.getInstance().userSeat;
        if (player == null) {
            return null;
        }
        // Only -1 and 1 give text; any other outcome, or a missing seat, yields null.
        int result = player.outcome;
        if (result == -1) {
            return "您输了！";
        }
        if (result == 1) {
            return "恭喜！您赢了！";
        }
        return null;
    }

    // head image for the record: game head when position is -1, else farmer/landlord head
    public final Image getHeadImage(RecordData record, int position) {
        if (record == null) {
            return null;
        }
        Image[] images = null;
        if (position != -1) {
            images = getHeadImages();
        } else {
            images = getGameHeadImages();
        }
        // Position -1 picks a game head by record.gender, which must be 0 or 1 since only two
        // images load. Any other position picks the landlord head (index 1) when it equals
        // record.seatIndex, else the farmer head.
        return images != null ? images[position == -1 ? record.gender : position == record.seatIndex ? (byte)1 : (byte)0] : null;
    }

    // head image for the player: game head when position is -1, else farmer/landlord head
    public final Image getHeadImage(RankScreen player, int position) {
        if (player == null || player.item == null) {
            return null;
        }
        Image[] images = null;
        if (position != -1) {
            images = getHeadImages();
        } else {
            images = getGameHeadImages();
        }
        if (images != null) {
            int level = position == -1 ? player.item.gender : position == player.item.seatIndex ? 1 : 0;
            return images[level];
        }
        return null;
    }

    // load game head images
    private Image[] getGameHeadImages() {
        if (this.gameHeadImages == null) {
            String[] names = new String[]{"hall_gameheadg", "hall_gameheadb"};
            this.gameHeadImages = loadImages(names);

            if (this.gameHeadImages != null && this.gameHeadImages[0] != null) {
                this.gameHeadHeight = this.gameHeadImages[0].getHeight();
                this.gameHeadWidth = this.gameHeadImages[0].getWidth();
            }
        }
        return this.gameHeadImages;
    }

    // return gameHeadWidth
    public final int getGameHeadWidth() {
        if (this.gameHeadWidth <= 0) {
            getGameHeadImages();
        }
        return this.gameHeadWidth;
    }

    // return gameHeadHeight
    public final int getGameHeadHeight() {
        if (this.gameHeadHeight <= 0) {
            getGameHeadImages();
        }
        return this.gameHeadHeight;
    }

    // load head images (farmer / landlord avatars)
    private Image[] getHeadImages() {
        if (this.headImages == null) {
            String[] names = new String[]{"gl_farmerhead", "gl_landlordhead"};
            // This order must match the [farmer, landlord] indexing used by the head lookups.
            this.headImages = loadImages(names);

            if (this.headImages != null && this.headImages[0] != null) {
                this.headHeight = this.headImages[0].getHeight();
                this.headWidth = this.headImages[0].getWidth();
            }
        }
        return this.headImages;
    }

    // return headWidth
    public final int getHeadWidth() {
        if (this.headWidth <= 0) {
            getHeadImages();
        }
        return this.headWidth;
    }

    // return headHeight
    public final int getHeadHeight() {
        if (this.headHeight <= 0) {
            getHeadImages();
        }
        return this.headHeight;
    }

    // return head image — offline image in trustee, else player image
    public final Image getHeadImageOrOffline(RankScreen player, int position) {
        if (player == null || player.item == null) {
            return null;
        }
        // Players in trustee show the offline image whatever the position.
        if (player.isInTrustee()) {
            if (this.offlineImage == null) {
                this.offlineImage = loadImage("gl_offlinesystem");
            }
            return this.offlineImage;
        }

        Image[] images = null;
        if (position != -1) {
            images = getHeadImages();
        } else {
            images = getGameHeadImages();
        }
        if (images != null) {
            int level = position == -1 ? player.item.gender : position == player.item.seatIndex ? 1 : 0;
            return images[level];
        }
        return null;
    }

    // draw action text at given position and alignment
    public final void drawActionText(Painter painter, int x, int y, int action, int align) {
        if (this.actionNames == null) {
            this.actionNames = new String[]{"不出", "不拉", "拉", "不踢", "踢", "不叫"};
        }
        // action indexes actionNames directly and must be 0 to 5.
        painter.drawString(this.actionNames[action], x, y, align);
    }

    // return textHeight
    public final int getTextHeight() {
        if (this.textHeight <= 0) {
            this.textHeight = TextStyle.smallFont.getHeight();
        }
        return this.textHeight;
    }

    // draw OK button image at given position and alignment
    public final void drawOkButton(Painter painter, int x, int y, int align) {
        if (this.okImage == null) {
            this.okImage = loadImage("hall_ok");
            if (this.okImage != null) {
                this.okImage.getWidth();
                this.okImage.getHeight();
            }
        }
        if (this.okImage == null) {
            return;
        }
        painter.drawImage(this.okImage, x, y, align);
    }

    // draw bid text  (bid 1-3 -> 一分 二分 三分)
    public final void drawBidText(Painter painter, int x, int y, int bid, int align) {
        if (this.bidNames == null) {
            this.bidNames = new String[]{"一分", "二分", "三分"};
        }
        // bid is 1-based; 0 or values above 3 throw ArrayIndexOutOfBoundsException.
        painter.drawString(this.bidNames[bid - 1], x, y, align);
    }

    // return textLineHeight
    public final int getTextLineHeight() {
        if (this.textLineHeight <= 0) {
            this.textLineHeight = TextStyle.smallFont.getHeight();
        }
        return this.textLineHeight;
    }

    // draw "can not beat" hint text; the alignment is always 33
    public final void drawNoCardsText(Painter painter, int x, int y, int align) {
        if (this.scoreText == null) {
            this.scoreText = "没有牌大过上家";
        }
        painter.drawString(this.scoreText, x, y, 33);
    }

    // draw the rank name of the record unless reconnecting
    public static boolean drawRankName(Painter painter, int x, int y, RecordData record, int align) {
        if (record == null) {
            return false;
        }
        if (!GameSession.isReconnecting()) {
            // Saving and restoring keeps the caller's colour after drawing in 0xB2E5. Returns true
            // only when the name was drawn.
            painter.saveState();
            painter.setColor(0xB2E5);
            painter.drawString(MenuManager.getRankName(record.points), x, y, align);
            painter.restoreState();
            return true;
        }
        return false;
    }

    // return scaledLineHeight
    public final int getScaledLineHeight() {
        if (this.scaledLineHeight <= 0) {
            this.scaledLineHeight = TextStyle.smallFont.getHeight() * 4;
        }
        return this.scaledLineHeight;
    }

    public static void reset() {
    }

    // draw a row of cards; card backs are shown before phase 2
    public final void drawHand(Painter painter, byte[] cards, byte style) {
        if (cards == null) {
            return;
        }
        int length = cards.length;
        int width = availableWidth(0);
        // Centres a fixed 81 px span of three 27 px slots; table width 240 gives offset 79. Longer
        // hands run past that span to the right.
        int offsetX = width - 81 >> 1;
        painter.translate(offsetX, 0);
        // Card backs hide the faces until phase 2.
        boolean showBacks = CardTable.getInstance().getPhase() < 2;
        for (int i = 0; i < length; i++) {
            if (showBacks) {
                Image back = this.getCardImage();
                if (back != null) {
                    painter.drawImage(back, i * 27, 0, 0);
                }
            } else {
                this.drawCard(painter, cards[i], i * 27, 0, (byte)0, false, 0);
            }
        }
        painter.translate(-offsetX, 0);
    }

    // load gl_card image lazily
    private Image getCardImage() {
        if (this.cardImage == null) {
            this.cardImage = loadImage("gl_card");
            if (this.cardImage != null) {
                this.cardImageWidth = this.cardImage.getWidth();
                this.cardImageHeight = this.cardImage.getHeight();
            }
        }
        return this.cardImage;
    }

    // draw cards centered, wrapping into left-aligned rows
    public final void drawCenteredHand(Painter painter, byte[] cards, int y, int startIdx, int endIdx, int maxWidth) {
        if (cards == null || cards.length <= 0) {
            return;
        }
        int width = availableWidth(0);
        int step = this.minSpacing;
        int x = 0;
        // Centres a row of endIdx cards. Its width is endIdx steps plus the part of the last card
        // that sticks out past its step. Table 240, 10 cards, step 12 and card 37 give (240 - 145)
        // / 2 = 47.
        int offsetX = width - (endIdx * step + (this.getCardWidth() - step)) >> 1;
        painter.translate(offsetX, y);
        for (int i = 0; i < endIdx; i++) {
            this.drawCard(painter, cards[i], x, 0, (byte)0, false, 20);
            if (x + this.getCardWidth() >= maxWidth) {
                // The next row starts one number glyph, one suit glyph and 4 px lower. This is
                // relative to y, since that translation is still active.
                int nextY = this.getColorHeight() + this.getNumberHeight() + 4;
                // Skips the card just drawn so the continuation starts with the next one.
                i++;
                // Drops the centring shift before handing over; drawHandLeftAligned applies its
                // own 2 px margin.
                painter.translate(-offsetX, 0);
                this.drawHandLeftAligned(painter, cards, nextY, i, endIdx, maxWidth);
                // y is undone only after the recursive call, whose rows are placed relative to
                // this one.
                painter.translate(0, -y);
                return;
            }
            x += step;
        }
        painter.translate(-offsetX, -y);
    }

    // return colorHeight
    private int getColorHeight() {
        if (this.colorHeight <= 0) {
            getColorImage();
        }
        return this.colorHeight;
    }

    // draw card row starting at specific index (for multi-row layout)
    public final void drawHandFromIndex(Painter painter, byte[] cards, int y, int startIdx, int endIdx, int maxWidth) {
        if (cards == null || cards.length <= 0) {
            return;
        }
        // Keeps half a card width of margin: maxWidth 200 with card width 37 gives 182.
        int limit = maxWidth - (this.getCardWidth() >> 1);
        int step = this.minSpacing;
        int x = 0;
        int rowWidth = (endIdx - startIdx) * step + (this.getCardWidth() - step) + 2;
        // The row is shifted left by its own width, capped at limit, so it ends at the current
        // origin and grows leftward.
        int offsetX = rowWidth;
        if (rowWidth > limit) {
            offsetX = limit;
        }
        painter.translate(-offsetX, y);
        for (int i = startIdx; i < endIdx; i++) {
            this.drawCard(painter, cards[i], x, 0, (byte)0, false, 20);
            if (x + this.getCardWidth() > limit) {
                int nextY = this.getColorHeight() + this.getNumberHeight() + 4;
                i++;
                painter.translate(offsetX, 0);
                this.drawHandFromIndex(painter, cards, nextY, i, endIdx, maxWidth);
                painter.translate(0, -y);
                return;
            }
            x += step;
        }
        painter.translate(offsetX, -y);
    }

    // draw card row left-aligned with margin (for wrap continuation)
    public final void drawHandLeftAligned(Painter painter, byte[] cards, int y, int startIdx, int endIdx, int maxWidth) {
        if (cards == null || cards.length <= 0) {
            return;
        }
        int limit = maxWidth - (this.getCardWidth() >> 1);
        int step = this.minSpacing;
        int x = 0;
        // The 2 px left margin is undone on both return paths.
        painter.translate(2, y);
        for (int i = startIdx; i < endIdx; i++) {
            this.drawCard(painter, cards[i], x, 0, (byte)0, false, 20);
            if (x + this.getCardWidth() > limit) {
                int nextY = this.getColorHeight() + this.getNumberHeight() + 4;
                i++;
                painter.translate(-2, 0);
                this.drawHandLeftAligned(painter, cards, nextY, i, endIdx, maxWidth);
                painter.translate(0, -y);
                return;
            }
            x += step;
        }
        painter.translate(-2, -y);
    }

    // return x coordinate of card slot at given index (spacing-based)
    public final int getSlotX(int index) {
        int spacing;
        // Uses the spacing from the last drawSelectableHand call. Index 3 with spacing 20 and card
        // width 37 gives 77, the width of a three-card row.
        return index * (spacing = this.cardSpacing) + (this.getCardWidth() - spacing);
    }

    // return effective card horizontal spacing given max-width budget
    public final int computeSpacing(int cardCount) {
        // Returns 1 rather than 0 so callers can divide by the result.
        if (cardCount <= 0) {
            return 1;
        }
        // The budget is the table width minus two fifths of the card image height. Width 240 and
        // height 50 leave 220, so 20 cards get 11 px before clamping to minSpacing..maxSpacing.
        int maxBudget = availableWidth(0) - (this.getCardImageHeight() << 1) / 5;
        int spacing = maxBudget / cardCount;
        if (spacing > this.maxSpacing) return this.maxSpacing;
        if (spacing < this.minSpacing) return this.minSpacing;
        return spacing;
    }

    // draw a selectable hand: overflow cards above, visible row below
    public final void drawSelectableHand(Painter painter, byte[] cards, int startX, int y, int reserved, int count, int selectedIdx, boolean[] selection) {
        // cards and selection must each hold at least count entries. selectedIdx is an absolute
        // card index, matched in both rows.
        if (cards == null || count <= 0 || cards.length <= 0) {
            return;
        }
        // available width from the starting X position
        int availW = availableWidth(startX);

        // step between consecutive cards, clamped to min/max spacing
        int spacing = this.computeSpacing(count);
        // Guards the division below: computeSpacing returns maxSpacing, which stays 0 when the
        // number sheet failed to load.
        if (spacing <= 0) return;

        // maxFitCount = floor((availW - cardW + spacing) / spacing)
        int maxFitCount = (availW - this.getCardWidth() + spacing) / spacing;

        // visible = count if count <= maxFitCount, else maxFitCount
        this.visibleCount = count > maxFitCount ? maxFitCount : count;

        // cardSpacing = spacing (step between consecutive cards)
        this.cardSpacing = spacing;

        // hiddenCount = overflow if count > maxFitCount, else 0
        int hiddenCount = count > maxFitCount ? count - maxFitCount : 0;
        this.hiddenCount = hiddenCount;
        // Example: availW 240, card width 37 and spacing 20 give maxFitCount (240 - 37 + 20) / 20
        // = 11. With 15 cards, 11 stay in the lower row and 4 go to the overflow row.
        int vis = maxFitCount > count ? count : maxFitCount;

        // visRowWidth = (vis * spacing + cardW - spacing)
        int visRowWidth = vis * spacing + (this.getCardWidth() - spacing);

        // hidRowWidth = (hiddenCount * spacing + cardW - spacing)
        int hidRowWidth = hiddenCount * spacing + (this.getCardWidth() - spacing);

        // availW2 = availW - visRowWidth
        int availW2 = availW - visRowWidth;

        // overflow row x = availW - hidRowWidth - max(0, availW2)
        int shiftX = availW - hidRowWidth - (availW2 < 0 ? 0 : availW2);

        // overflow area y = -cardOverlap
        int overflowY = -this.cardOverlap;

        int overflowWidth = hidRowWidth;

        if (this.overflowArea == null) {
            this.overflowArea = new FocusRect();
        }
        // Continuing the example: the lower row is 237 wide, the overflow row 97, and the slack is
        // 3. So shiftX = 240 - 97 - 3 = 140, and the overflow row ends flush with the lower row's
        // right edge. The rect is in table coordinates, hence startX and y are added.
        this.overflowArea.x = startX + shiftX;
        this.overflowArea.y = y + overflowY;
        this.overflowArea.width = overflowWidth;
        // Only the top cardOverlap pixels of the overflow cards stay uncovered, because the lower
        // row is painted over them afterwards.
        this.overflowArea.height = this.cardOverlap;

        painter.translate(startX, y);

        // overflow row (above visible): from index maxFitCount to count
        if (count > maxFitCount) {
            // The overflow row is painted first so that the lower row overlaps it; swapping the
            // order would hide the lower row's top.
            painter.translate(shiftX, overflowY);
            int x = 0;

            for (int i = maxFitCount; i < count; i++) {
                // Selected cards are lifted by highlightOffset, the height of one number glyph.
                int py = -(selection[i] ? this.highlightOffset : 0);

                // arrow above the card at selectedIdx
                if (i == selectedIdx) {
                    painter.drawImage(this.getArrowImage(), x + (spacing >> 1), py - 2, 33);
                }

                this.drawCard(painter, cards[i],
                        x, py, (byte) 1, selection[i], 0);
                x += spacing;
            }

            // Undoes only the row shift; the startX/y translation is kept for the lower row.
            painter.translate(-shiftX, -overflowY);
        }

        // visible row: x increments by spacing
        int x = 0;

        for (int i = 0; i < vis; i++) {
            int py = -(selection[i] ? this.highlightOffset : 0);

            // arrow above the card at selectedIdx
            if (i == selectedIdx) {
                painter.drawImage(this.getArrowImage(), x + (spacing >> 1), py - 2, 33);
            }

            this.drawCard(painter, cards[i],
                    x, py, (byte) 1, selection[i], 0);
            x += spacing;
        }

        // Every translate in this class is undone before returning, since the painter's origin is
        // shared with the caller.
        painter.translate(-startX, -y);
    }

    // load card arrow image
    private Image getArrowImage() {
        if (this.arrowImage == null) {
            this.arrowImage = loadImage("gl_cardarrow");
        }
        return this.arrowImage;
    }

    // return scaledTextHeight
    public final int getScaledTextHeight() {
        if (GameSession.isReconnecting()) {
            // While reconnecting, the popup height is returned and nothing is cached.
            return PopupUtil.matchLevelHeight;
        }
        if (this.scaledTextHeight <= 0) {
            this.scaledTextHeight = TextStyle.smallFont.getHeight();
        }
        return this.scaledTextHeight;
    }

    // return scaledLineHeight
    public final int getScaledLineHeightValue() {
        return this.getScaledLineHeight();
    }

    // return cardOverlap
    public final int getCardOverlap() {
        return this.cardOverlap;
    }

    // table width remaining after startX
    private static int availableWidth(int startX) {
        return CardTable.getInstance().tableWidth - startX;
    }

    // return hiddenCount
    public final int getHiddenCount() {
        return this.hiddenCount;
    }

    // return overflowArea rect
    public final FocusRect getOverflowArea() {
        return this.overflowArea;
    }

    // return visibleCount
    public final int getVisibleCount() {
        return this.visibleCount;
    }

    // draw a single card face at the given position
    private void drawCard(Painter painter, byte card, int x, int y, byte style, boolean selected, int anchor) {
        if (painter == null) return;
        painter.translate(x, y);

        // draw card background and border
        int cardW, cardH;
        // Style 1 draws the 37x47 face used by the selectable hand; any other style draws the
        // 26x36 face.
        if (style == 1) {
            cardW = 37;
            cardH = 47;
        } else {
            cardW = 26;
            cardH = 36;
        }
        painter.setColor(Painter.WHITE);
        painter.fillRect(0, 0, cardW, cardH);
        painter.setColor(0x000000);
        painter.drawRect(0, 0, cardW, cardH);

        // orange border if selected
        if (selected) {
            // The orange outline is drawn over the black one.
            painter.setColor(0xFF8C00);
            painter.drawRect(0, 0, cardW, cardH);
        }

        // getRank is shifted to 0-based so it can index rows of the number sheet.
        byte rank = (byte) (HandUtils.getRank(card) - 1);
        byte suit = HandUtils.getSuit(card);

        int offsetX = 2;
        // Anchor 24 mirrors the 2 px inset to -2; all other anchors keep +2.
        if (anchor == 24) {
            offsetX = -2;
        } else if (anchor == 20) {
            offsetX = 2;
        }

        // ranks above 12 are drawn from one half of the king image
        if (rank > 12) {
            // Ranks 13 and 14 draw the left and right halves of the king sheet; other ranks above
            // 12 draw nothing. Each style loads its own king sheet.
            Image kingSheet = null;
            if (style == 1) {
                if (this.kingBImage == null) {
                    this.kingBImage = loadImage("gl_cardkingb");
                }
                kingSheet = this.kingBImage;
            } else if (style == 0) {
                if (this.kingImage == null) {
                    this.kingImage = loadImage("gl_cardking");
                }
                kingSheet = this.kingImage;
            }
            if (rank == 13) {
                painter.drawRegion(kingSheet, 0, 0, kingSheet.getWidth() >> 1, kingSheet.getHeight(), 0, 0, 0, anchor);
            } else if (rank == 14) {
                painter.drawRegion(kingSheet, kingSheet.getWidth() >> 1, 0, kingSheet.getWidth() >> 1, kingSheet.getHeight(), 0, 0, 0, anchor);
            }
            // Each exit undoes the translate made on entry.
            painter.translate(-x, -y);
            return;
        }

        // even suits use the second half of the number sheet
        int numberY;
        // The number sheet has 26 rows: 0-12 for odd suits and 13-25 for even suits. Rank 0 with
        // suit 2 reads row 13.
        if (suit % 2 == 0) {
            numberY = (rank + 13) * this.getNumberHeight();
        } else {
            numberY = rank * this.getNumberHeight();
        }
        painter.drawRegion(getNumberImage(), 0, numberY, this.getNumberWidth(), this.getNumberHeight(), 0, offsetX, 2, anchor);

        // suit symbol below the number
        int suitY = 2 + (this.getNumberHeight() + 2);
        // The suit symbol starts one number height plus 4 px below the top. Suits 0-3 select a row
        // of the colour sheet; suit 4 or above gets no symbol.
        if (suit < 4) {
            int colorY = suit * this.getColorHeight();
            painter.drawRegion(getColorImage(), 0, colorY, this.getColorWidth(), this.getColorHeight(), 0, offsetX, suitY, anchor);
        }
        painter.translate(-x, -y);
    }

    // load number sheet (26 rows)
    private Image getNumberImage() {
        if (this.numberImage == null) {
            this.numberImage = loadImage("gl_cardno");
            if (this.numberImage != null) {
                this.numberWidth = this.numberImage.getWidth();
                // One glyph's height is the sheet height over 26, so the sheet must hold 26 equal
                // rows.
                this.numberHeight = this.numberImage.getHeight() / 26;
            }
        }
        return this.numberImage;
    }

    // load suit sheet (4 rows)
    private Image getColorImage() {
        if (this.colorImage == null) {
            this.colorImage = loadImage("gl_cardcolor");
            if (this.colorImage != null) {
                this.colorWidth = this.colorImage.getWidth();
                // The suit sheet likewise must hold four equal rows.
                this.colorHeight = this.colorImage.getHeight() / 4;
            }
        }
        return this.colorImage;
    }

    // drop the instance and cached images
    public final void release() {
        // Clearing the static instance makes the next getInstance build a fresh renderer that
        // reloads every image.
        instance = null;
        this.cardImage = null;
        this.kingImage = null;
        this.kingBImage = null;
        this.colorImage = null;
        this.numberImage = null;
        this.arrowImage = null;
        this.offlineImage = null;
        this.gameHeadImages = null;
        this.headImages = null;
        this.okImage = null;
    }
}
