package com.app.ui.table;

import com.app.draw.GameScreen;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.app.draw.visitor.LayoutVisitor;
import com.app.draw.visitor.NodeFilter;
import com.app.ui.net.PacketSender;
import com.app.ui.rank.ButtonItem;
import com.app.ui.rank.CardRenderer;
import com.app.ui.rank.ClockWidget;
import com.app.ui.rank.MainMenuScreen;
import com.app.ui.rank.MenuManager;
import com.app.ui.rank.RankScreen;
import com.app.ui.rank.TournamentScreen;
import com.b.a.game.ui.PopupUtil;
import com.b.a.io.PacketReader;
import com.b.a.io.PacketWriter;
import com.b.a.j.widget.ListItem;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.b.a.packet.Packet;
import com.b.a.quest.protocol.QuestNotice;
import com.b.a.sound.SoundPlayer;
import com.cymetec.client.app.table.GameSession;
import com.game.core.app.GameManager;
import com.game.engine.app.messaging.MessageSender;
import com.game.sdk.display.Scene;
import com.game.sdk.update.RecordData;
import com.solnodex.hand.HandUtils;

import javax.microedition.lcdui.Image;

/**
 * 斗地主 table: three seats, the deal, bidding, the kick/pull round, playing and the hand result,
 * driven by the server's main-100 packets (little-endian):
 * <ul>
 * <li>10 deal: byte n, n cards of the user's hand;</li>
 * <li>11 bid: byte seat that bid (-1 none), byte bid (0 no bid), byte next bidder (-1 none),
 * byte highest bid so far (-1: the next bidder may not pass);</li>
 * <li>12 landlord: byte seat, 3 bottom cards;</li>
 * <li>13 kick/pull: byte seat that chose (-1 none), byte choice (1 不拉, 2 拉, 3 不踢, 4 踢),
 * byte next seat (-1 none), byte target seat, byte pull allowed;</li>
 * <li>15 turn: byte seat, byte n, n cards to beat (0 when the seat leads);</li>
 * <li>16 played: byte seat, byte n, n cards (0 is a pass);</li>
 * <li>17 trustee: byte seat, byte on;</li>
 * <li>18 result: three times byte seat, byte won (1) or lost (-1), int 积分, int 乐豆;</li>
 * <li>19 match status: int score, int rank, int players, int tables left, int elimination
 * score;</li>
 * <li>20 award: the award notice.</li>
 * </ul>
 * The deal also gives the turn's seconds and the timeouts allowed before trustee: byte seconds,
 * byte timeouts, before the hand.
 */
public final class CardTable extends GameSession implements Scene, NodeFilter {

    private static CardTable instance = null;

    /** The user's seat, null when not seated. */
    public RankScreen userSeat;

    /** The seats by seat number. */
    public RankScreen[] seats;

    /** The seats' area. */
    public int screenWidth;
    public int screenHeight;

    /** The cards' area and the result panel. */
    public int tableWidth;
    public int tableHeight;

    /** The whole screen. */
    public int fullWidth;
    public int fullHeight;

    /** Width of a row of the result panel. */
    public int rowWidth;

    /** Seconds of a turn. */
    public int turnSeconds = 20;

    /** Timeouts allowed before trustee is asked for; negative turns the limit off. */
    public byte timeoutLimit = 2;

    /** Timeouts so far. */
    public byte timeouts = 1;

    /** Match score, rank and number of players. */
    public int matchScore;
    public int matchRank;
    public int playerCount;

    /** The soft-key layer shown: 0 the table, 1 the result panel, 2 the match panels. */
    public byte shownLayer;

    /** The layer shown before a match panel took the keys. */
    public byte savedLayer;

    /** 0 bidding, 1 kick/pull, 2 playing. */
    private byte phase;

    private byte[] bottomCards;

    private final TextWidget[][] layerCommands = new TextWidget[3][2];

    private final LayoutVisitor[] layerListeners = new LayoutVisitor[3];

    private CardTable() {
        drawsBackground = true;
    }

    public static CardTable getInstance() {
        if (instance == null) {
            instance = new CardTable();
        }
        return instance;
    }

    /** Plays a sound of the table. */
    public static void playSound(String sound) {
        SoundPlayer.getInstance().play(sound, 1);
    }

    /** Gives the table's keys back to the table. */
    public static void setListener(CardTable table) {
        table.setListener((LayoutVisitor) table);
    }

    /** Ends the user's turn when no play can be found. */
    public static void stopGame() {
        getInstance().endTurn();
    }

    public final byte getPhase() {
        return phase;
    }

    /** 3 while a hand is played. */
    public final byte getStage() {
        return getState();
    }

    public final boolean isActive() {
        return session != null;
    }

    public final void deactivate() {
        exitGame();
    }

    public final String formatValue(long value) {
        return MenuManager.getRankName(value);
    }

    public final void tick() {
        fullWidth = GameManager.getInstance().getWidth();
        fullHeight = GameManager.getInstance().getHeight();
        screenWidth = prefWidth > 0 ? prefWidth : fullWidth;
        screenHeight = prefHeight > 0 ? prefHeight : fullHeight;
        tableWidth = screenWidth;
        tableHeight = screenHeight;
        rowWidth = tableWidth * 9 / 10;
    }

    /** Seated with no hand on (state 4) until a deal. */
    protected final void onEnter() {
        state = 4;
        MenuManager.initStrings();
        MenuManager.createMenuButtons();
    }

    /** Builds the seats, the clock and the buttons once the table's size is known. */
    protected final boolean isRoomReady() {
        if (seats == null) {
            seats = new RankScreen[3];
            for (int i = 0; i < 3; i++) {
                seats[i] = new RankScreen();
                // The user's seat takes the arrows and FIRE: they move and mark the hand's pointer.
                seats[i].setKeyCodes(new int[] { 1, 2, 5, 6, 8 });
            }
            addChild(ClockWidget.getInstance());
            MenuManager.createGameButtons();
            MenuManager.hideAllButtons();
            setLayerListener(0, this);
            setLayerCommands(0, MenuManager.menuCommand, null);
            setKeyCodes(new int[] { 6, 1, 2, 5, 42, 35 });
            setKeyListener(this);
        }
        return true;
    }

    /** Shows the seats' records, the user's seat at the bottom, the next seat on the right. */
    protected final void onPlayerEnter(RecordData data, boolean initial) {
        // A record of status 1 has left the table: onPlayerLeave offers the match's queue again.
        onPlayerLeave(data);
        if (seats == null || mySeat < 0 || mySeat > 2) {
            return;
        }
        seatUsers[mySeat] = currentUser;
        for (int i = 0; i < 3; i++) {
            removeChild(seats[i]);
        }
        for (int n = 2; n >= 0; n--) {
            int i = (mySeat + n) % 3;
            RankScreen seat = seats[i];
            RecordData record = seatUsers[i];
            seat.setLayout((byte) (n == 0 ? 2 : n == 1 ? 1 : 0));
            seat.setItem(record != null && record.count > 0 ? record : null);
            seat.offsetX = 0;
            seat.offsetY = 0;
            seat.setInteractive(n == 0);
            addChild(seat);
            seat.layout();
            seat.width = n == 2 ? screenWidth >> 1 : screenWidth;
        }
        userSeat = seats[mySeat];
        if (initial) {
            Widget.attachChain(userSeat, this);
            GameScreen.getInstance().setSelectedView(getFocusedChild());
        }
        repaint();
    }

    public final boolean handleGamePacket(Packet packet) {
        PacketReader in;
        if (packet.getFirst() != 100 || (in = packet.getStream()) == null || seats == null) {
            return false;
        }
        in.setBigEndian(false);
        switch (packet.getSecond()) {
        case 10:
            turnSeconds = in.readByte();
            timeoutLimit = in.readByte();
            deal(readCards(in));
            break;
        case 11: {
            byte seat = in.readByte();
            byte bid = in.readByte();
            byte next = in.readByte();
            byte highest = in.readByte();
            if (seat >= 0) {
                if (bid > 0) {
                    seats[seat].setBid(bid);
                } else {
                    seats[seat].setAction((byte) 5);
                }
            }
            if (next == mySeat) {
                PacketSender.enabled = true;
                MenuManager.showBidButtons(highest, next);
                focusTurn();
            } else if (next >= 0) {
                startCountdown(next, turnSeconds, turnSeconds, null);
            }
            break;
        }
        case 12: {
            byte landlord = in.readByte();
            bottomCards = new byte[3];
            in.read(bottomCards, 0, 3);
            ClockWidget.getInstance().stop();
            MenuManager.setBidButtonsVisible(false);
            RankScreen.setLandlordSeat(landlord);
            phase = 1;
            for (int i = 0; i < 3; i++) {
                seats[i].setBid(-1);
                seats[i].setAction((byte) -1);
                seats[i].resetCardCount();
            }
            if (landlord == mySeat) {
                userSeat.appendData(bottomCards);
            }
            break;
        }
        case 13: {
            byte seat = in.readByte();
            byte choice = in.readByte();
            byte next = in.readByte();
            byte target = in.readByte();
            boolean canPull = in.readByte() != 0;
            if (seat >= 0) {
                seats[seat].setAction(choice);
            }
            if (next == mySeat) {
                PacketSender.enabled = true;
                MenuManager.showChoiceButtons(canPull, target, next);
                focusTurn();
            } else if (next >= 0) {
                startCountdown(next, turnSeconds, turnSeconds, null);
            }
            break;
        }
        case 15:
            turn(in.readByte(), readCards(in));
            break;
        case 16: {
            byte seat = in.readByte();
            byte[] cards = readCards(in);
            if (seat != mySeat) {
                if (cards.length > 0) {
                    seats[seat].consumeResult(cards);
                } else {
                    seats[seat].setAction((byte) 0);
                }
            }
            break;
        }
        case 17: {
            byte seat = in.readByte();
            seats[seat].setTrustee(in.readByte() != 0);
            if (seat == mySeat) {
                setCommands(MenuManager.menuCommand, userSeat.isInTrustee() ? MenuManager.cancelCommand : null);
                if (!userSeat.isInTrustee()) {
                    // Trustee off: the turn's own keys again (不出 on the user's turn with cards to beat).
                    RankScreen.updateCommands();
                }
                RankScreen.showMessage(userSeat.isInTrustee() ? MenuManager.cancelTrusteeHint : null);
            }
            break;
        }
        case 18:
            endTurn();
            // The hand is over: its cards take no more keys or touches under the result.
            phase = 0;
            RankScreen.showMessage(null);
            MenuManager.hideAllButtons();
            for (int i = 0; i < 3; i++) {
                RankScreen seat = seats[in.readByte()];
                seat.setOutcome(in.readByte());
                seat.setScore(in.readInt());
                seat.setBeans(in.readInt());
            }
            state = 4;
            MainMenuScreen.getInstance().showResult();
            break;
        case 19:
            matchScore = in.readInt();
            matchRank = in.readInt();
            playerCount = in.readInt();
            TournamentScreen.getInstance().setRemainingMatches(in.readInt());
            userSeat.setEliminated(in.readInt());
            userSeat.setProgress(matchRank + "/" + playerCount);
            if (state == 4) {
                TournamentScreen.getInstance().showMain();
            }
            break;
        case 20:
            TournamentScreen.getInstance().showReward(new QuestNotice(in));
            break;
        default:
            return false;
        }
        repaint();
        return true;
    }

    /** The keys go to what the turn's buttons or cards focused, unless a panel or menu over the table holds them. */
    private void focusTurn() {
        GameScreen screen = GameScreen.getInstance();
        if (screen.getTopView() == root(this)) {
            screen.setSelectedView(getFocusedChild());
        }
    }

    /** Keys the seat refuses: '*' presses 提示 and '#' 不出 while shown, through the button's own listener. */
    public final boolean accept(byte type, int keyCode, Widget widget) {
        ButtonItem button = keyCode == 42 && MenuManager.isTipShown() ? MenuManager.getTipButton()
                : keyCode == 35 && MenuManager.isPassShown() ? MenuManager.getPassButton() : null;
        if (type != 2 || button == null || !button.visible) {
            return false;
        }
        button.fireCommand(button.command);
        return true;
    }

    /** 提示 and 不出 take no focus, so the table's children skip them on a touch: they are tried first. */
    public final boolean handleEvent(byte type, int x, int y) {
        return tap(MenuManager.getTipButton(), type, x, y) || tap(MenuManager.getPassButton(), type, x, y)
                || super.handleEvent(type, x, y);
    }

    private static boolean tap(Widget button, byte type, int x, int y) {
        return button != null && button.handleEvent(type, x - button.offsetX, y - button.offsetY);
    }

    private static Widget root(Widget w) {
        while (w.parent != null) {
            w = w.parent;
        }
        return w;
    }

    private static byte[] readCards(PacketReader in) {
        byte[] cards = new byte[in.readByte()];
        in.read(cards, 0, cards.length);
        return cards;
    }

    private void deal(byte[] hand) {
        // Takes the last hand's result and the match panel off the table, which resets it, and a
        // notice the seating left open (换桌's or 请稍候...), as entering the room does.
        PopupUtil.closeDialog();
        MainMenuScreen.getInstance().closeResult();
        TournamentScreen.getInstance().close();
        state = 3;
        setCommands(MenuManager.menuCommand, null);
        bottomCards = new byte[3];
        timeouts = 1;
        for (int i = 0; i < 3; i++) {
            seats[i].setCardCount(17);
        }
        RankScreen.loadData(hand);
    }

    private void turn(byte seat, byte[] toBeat) {
        phase = 2;
        RankScreen.showMessage(RankScreen.isUserInTrustee() ? MenuManager.cancelTrusteeHint : null);
        seats[seat].clearResult();
        RankScreen.setToBeat(toBeat.length > 0 ? toBeat : null);
        if (seat != mySeat) {
            startCountdown(seat, turnSeconds, turnSeconds, null);
            RankScreen.updateCommands();
            if (RankScreen.isUserInTrustee()) {
                // Under trustee the right key still cancels it, as the seat's hint says.
                setRightCommand(MenuManager.cancelCommand);
            }
            return;
        }
        PacketSender.enabled = true;
        Widget.attachChain(userSeat, this);
        focusTurn();
        startCountdown(seat, turnSeconds, turnSeconds, new BackListener(this));
        userSeat.setNoBeat(userSeat.canBeat() ? (byte) -1 : (byte) 0);
        RankScreen.updateCommands();
        if (userSeat.isInTrustee()) {
            RankScreen.autoPlay();
        }
    }

    /** Empties the seats and the bottom cards for the next hand. */
    public final void resetTable() {
        phase = 0;
        bottomCards = null;
        RankScreen.clearState();
        if (seats != null) {
            for (int i = 0; i < 3; i++) {
                seats[i].reset();
            }
        }
    }

    /** Continues to the next hand. */
    public final void nextHand() {
        sendReady();
    }

    private void sendReady() {
        PacketWriter writer = new PacketWriter();
        writer.setBigEndian(false);
        writer.writeByte(0);
        MessageSender.getInstance().send(new Packet((short) 101, (short) 1, writer));
        setCommands(MenuManager.menuCommand, null);
    }

    /** Ends the user's turn: the clock stops and the play keys go. */
    public final void endTurn() {
        ClockWidget.getInstance().stop();
        MenuManager.setPlayButtonsVisible(false);
        setRightCommand(null);
    }

    /** Leaves the table for the hall. */
    public final void leaveToHall() {
        returnToHall();
    }

    /** Queues for a new table. */
    public final void queueAgain() {
        requestSeat();
    }

    /** Leaves the table without showing the hall. */
    public final void clearGame() {
        reset();
    }

    public final void startCountdown(int seat, int seconds, int interval, LayoutVisitor listener) {
        ClockWidget.getInstance().startCountdown(seat, seconds, interval, MenuManager.okCommand, listener);
    }

    /** Shows the given layer's soft keys and listener. */
    public final void showLayer(int layer) {
        if (layer == 2 && shownLayer != 2) {
            savedLayer = shownLayer;
        }
        shownLayer = (byte) layer;
        setCommands(layerCommands[layer][0], layerCommands[layer][1]);
        setListener(layerListeners[layer] != null ? layerListeners[layer] : (LayoutVisitor) this);
    }

    /** The layer no longer holds the keys; the table's own layer does. */
    public final void clearLayer(int layer) {
        if (shownLayer >= layer) {
            shownLayer = 0;
        }
    }

    public final void setLayerCommands(int layer, TextWidget left, TextWidget right) {
        layerCommands[layer][0] = left;
        layerCommands[layer][1] = right;
        if (layer >= shownLayer) {
            setCommands(left, right);
        }
    }

    public final void setLayerListener(int layer, LayoutVisitor listener) {
        layerListeners[layer] = listener;
        if (layer >= shownLayer) {
            setListener(listener);
        }
    }

    public final void showPanel(Widget panel) {
        if (panel != null) {
            addChild(panel);
            repaint();
        }
    }

    public final void removePanel(Widget panel) {
        if (panel != null) {
            removeChild(panel);
            repaint();
        }
    }

    /** Shows the result panel over the table. */
    public final void showResultPanel(ScrollContainer panel) {
        showPanel(panel);
    }

    /** Takes the result panel off the table. */
    public final void hideResultPanel(ScrollContainer panel) {
        removePanel(panel);
    }

    protected final void paintBackground(Painter painter) {
        super.paintBackground(painter);
        Image background = CardRenderer.getInstance().getBackground();
        if (background != null) {
            painter.drawImage(background, prefWidth >> 1, prefHeight >> 1, 3);
        }
        if (bottomCards != null) {
            painter.translate(0, 2);
            CardRenderer.getInstance().drawHand(painter, bottomCards, (byte) 0);
            painter.translate(0, -2);
        }
    }

    /** The table's soft keys. */
    protected final void onDialogAction(TextWidget button) {
        if (button == MenuManager.menuCommand) {
            String[] items;
            if (state != 3) {
                items = MenuManager.menuItemsWithChangeTable;
            } else if (userSeat != null && userSeat.isInTrustee()) {
                items = MenuManager.menuItemsWithCancelTrustee;
            } else {
                items = MenuManager.menuItemsWithTrustee;
            }
            PopupUtil.showListDialog(items, new TextWidget("确定"), new TextWidget("取消"), this);
            PopupUtil.replaceListItem("玩家信息", new String[] { "个人", "左家", "右家" });
        } else if (button == MenuManager.readyCommand) {
            sendReady();
        } else if (button == MenuManager.playCommand) {
            RankScreen.playMarked();
        } else if (button == MenuManager.passCommand) {
            MenuManager.setPlayButtonsVisible(false);
            RankScreen.pass();
        } else if (button == MenuManager.putDownCommand) {
            HandUtils.clearMarks();
            RankScreen.updateCommands();
            repaint();
        } else if (button == MenuManager.cancelCommand && userSeat != null) {
            userSeat.requestTrustee(false);
        }
    }

    /** 托管 and 取消托管 of the table's menu. */
    protected final void onCustomAction(ListItem item) {
        if (userSeat != null) {
            userSeat.requestTrustee(item.name.indexOf("取消") < 0);
        }
    }

    protected final void beforeRelease() {
        ClockWidget.getInstance().stop();
        MenuManager.hideAllButtons();
    }

    protected final void onLeave() {
        RankScreen.showMessage(null);
        MainMenuScreen.getInstance().release();
        MenuManager.releaseAllButtons();
        ClockWidget.getInstance().release();
        RankScreen.clearState();
        seats = null;
        userSeat = null;
        bottomCards = null;
        phase = 0;
        shownLayer = 0;
    }
}
