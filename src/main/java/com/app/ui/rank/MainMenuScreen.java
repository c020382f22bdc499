/*
 * Builds and shows the end-of-hand result panel on layer 1 of CardTable: a title from CardRenderer
 * and one ScoreRow per seat, spaced evenly by a linear layout. showResult reuses the panel by
 * clearing its children, then starts a countdown whose MenuNavigationListener calls visit with
 * exit or continue. visit handles both commands, and continue ends in closeResult. ScoreRow fills
 * the shared labelWidth and rowHeight the first time, and later rows reuse them.
 */
package com.app.ui.rank;

import com.app.ui.table.CardTable;
import com.app.draw.GameScreen;
import com.app.draw.ScrollContainer;
import com.app.draw.TextStyle;
import com.app.draw.layout.LinearLayout;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextLabel;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.sdk.update.GameConfig;
import com.game.sdk.update.RecordData;
import com.cymetec.client.app.table.GameSession;

public final class MainMenuScreen implements LayoutVisitor {
    private static MainMenuScreen instance = null;
    private ScrollContainer menuPanel = null;
    /**
     * Filled by the first ScoreRow and reused by the later rows. 0 means not yet measured.
     */
    int labelWidth = 0;
    int rowHeight = 0;
    private static String beansLabel = "乐豆：";
    private static String scoreLabel = "积分：";

    public static final MainMenuScreen getInstance() {
        if (instance == null) {
            instance = new MainMenuScreen();
        }

        return instance;
    }

    public final void showResult() {
        CardTable.getInstance().showLayer(1);
        CardTable.getInstance();
        GameSession.showLoading(true);
        RankScreen[] seats;
        // With no seats, no panel is built or refreshed, and the existing panel, possibly null,
        // still goes to showResultPanel below.
        if ((seats = CardTable.getInstance().seats) != null) {
            if (this.menuPanel == null) {
                this.menuPanel = new ScrollContainer();
                this.menuPanel.setFlags((byte) 1);
                this.menuPanel.prefWidth = CardTable.getInstance().tableWidth;
                this.menuPanel.prefHeight = CardTable.getInstance().tableHeight;
                this.menuPanel.width = this.menuPanel.prefWidth;
                this.menuPanel.height = this.menuPanel.prefHeight;
                this.menuPanel.backgroundColor = 79218;
                this.menuPanel.drawsBackground = true;
                this.menuPanel.setBackgroundImage(CardRenderer.getInstance().getBackground());
            } else {
                // Old rows are removed before rebuilding so they do not pile up on reuse.
                this.menuPanel.removeAllChildren();
            }

            // Starts at 1 and gains one for the title and one per seat, so 3 seats give 5. The
            // spacing then divides the free height by 6.
            int rowCount = 1;
            CardRenderer.getInstance();
            String title = CardRenderer.getResultText();
            TextLabel titleLabel;
            (titleLabel = new TextLabel()).setText(title);
            titleLabel.setCustomSize(titleLabel.prefWidth, titleLabel.prefHeight);
            // Centred horizontally, because the shift applies after the subtraction.
            titleLabel.offsetX = this.menuPanel.prefWidth - titleLabel.prefWidth >> 1;
            titleLabel.foregroundColor = 16760903;
            titleLabel.getRenderer().setFont(TextStyle.mediumFont);
            titleLabel.getRenderer().setColor(titleLabel.foregroundColor);
            this.menuPanel.addChild(titleLabel);
            int totalHeight = 0 + titleLabel.prefHeight;
            ++rowCount;
            RecordData self = GameConfig.getInstance().getData();

            for (int index = 0; index < seats.length; ++index) {
                ScoreRow row = new ScoreRow(this, seats[index]);
                // The current player's row, matched by count, is highlighted; an empty seat or
                // missing player data highlights none.
                if (self != null && seats[index].item != null && seats[index].item.count == self.count) {
                    row.getRenderer().setColor(16776192);
                }

                row.offsetX = this.menuPanel.prefWidth - row.prefWidth >> 1;
                this.menuPanel.addChild(row);
                totalHeight += row.prefHeight;
                ++rowCount;
            }

            // Spread the free height evenly between the rows
            int spacing;
            if (rowCount > 0) {
                // Example: height 320, a title of 20 and three rows of 40 make 140. Then (320 -
                // 140) / 6 = 30.
                spacing = (this.menuPanel.prefHeight - totalHeight) / (rowCount + 1);
            } else {
                spacing = GameScreen.getInstance().getHeight() / 32;
            }

            LinearLayout spacer;
            (spacer = new LinearLayout(1, spacing)).disableAutoSize(false);
            // The computed spacing is passed to the layout.
            this.menuPanel.setLinearLayout(spacer);
            this.menuPanel.layout();
            // Reapplied after layout so the panel keeps the table's size whatever layout computed.
            this.menuPanel.prefWidth = CardTable.getInstance().tableWidth;
            this.menuPanel.prefHeight = CardTable.getInstance().tableHeight;
            this.menuPanel.width = this.menuPanel.prefWidth;
            this.menuPanel.height = this.menuPanel.prefHeight;
        }

        CardTable.getInstance().showResultPanel(this.menuPanel);
        // Before the game starts, layer 1 gets this screen as listener plus exit and continue
        // commands. Once started, the commands are removed.
        if (!GameSession.isGameStarted()) {
            CardTable.getInstance().setLayerListener(1, this);
            CardTable.getInstance().setLayerCommands(1, MenuManager.exitCommand, MenuManager.continueCommand);
        } else {
            CardTable.getInstance().setLayerCommands(1, (TextWidget) null, (TextWidget) null);
        }

        // Index -1 keeps the clock hidden. When the count ends, MenuNavigationListener picks exit
        // or continue.
        CardTable.getInstance().startCountdown(-1, 20, 20, new MenuNavigationListener(this));
        CardTable.getInstance().repaint();
    }

    /**
     * Drops the panel and the instance, so the next getInstance builds a new screen.
     */
    public final void release() {
        if (this.menuPanel != null) {
            this.menuPanel.release();
            this.menuPanel = null;
        }

        instance = null;
    }

    /**
     * Quit leaves for the hall only in state 4. Continue while reconnecting depends on the player
     * data: seat state 1 or less queues for a new table if the game has not started, and a higher
     * seat state asks for the next hand. Continue then closes the result.
     */
    public final void visit(TextWidget button, Widget widget) {
        if (button == null) {
            return;
        }

        if (button.equals(MenuManager.exitCommand)) {
            // Exit outside state 4 does nothing and leaves the result open.
            if (CardTable.getInstance().getState() == 4) {
                CardTable.getInstance().leaveToHall();
                return;
            }
        } else if (button.equals(MenuManager.continueCommand)) {
            if (GameSession.isReconnecting()) {
                RecordData data;
                if ((data = GameConfig.getInstance().getData()) == null) {
                    // Without player data, continue returns without closing the result.
                    return;
                }

                if (data.seatState <= 1) {
                    if (!GameSession.isGameStarted()) {
                        CardTable.getInstance().queueAgain();
                    }
                } else {
                    CardTable.getInstance().nextHand();
                }
            } else {
                // When not reconnecting, continue always asks for the next hand.
                CardTable.getInstance().nextHand();
            }

            this.closeResult();
        }

    }

    /**
     * Restores the table view after the result panel: menu and prepare commands, cleared layer
     * 1, a reset table, and the panel taken off the table.
     */
    public final void closeResult() {
        // The renderer is released first; then the table gets its own listener and the menu and
        // ready commands back.
        CardRenderer.getInstance().release();
        CardTable.getInstance().setLayerListener(1, CardTable.getInstance());
        CardTable.getInstance().setLayerCommands(1, MenuManager.menuCommand, MenuManager.readyCommand);
        CardTable.getInstance().clearLayer(1);
        // Shows the current layer again after layer 1 is cleared.
        CardTable.getInstance().showLayer((int) CardTable.getInstance().shownLayer);
        CardTable.getInstance().resetTable();
        CardTable.getInstance().hideResultPanel(this.menuPanel);
        CardTable.getInstance().repaint();
    }

    static String getScoreLabel() {
        return scoreLabel;
    }

    static String getBeansLabel() {
        return beansLabel;
    }
}
