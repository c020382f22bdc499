/*
 * Base class for a three-seat game table screen. enterRoom builds the view inside the hall's table
 * panel, registers the session for packets and restores the seat from the shared GameConfig
 * record; onPacket then passes incoming packets to MessageRouter first and to the subclass second.
 * The seat state lives in seatUsers, mySeat and currentSeat and in the loadingRoom, exitPrompted
 * and returnPending flags. setCurrentUser, handleReconnect, onPlayerLeave and requestSeat move
 * these through seat requests, reconnection and leaving. Menu clicks arrive in visit and lead,
 * through small listener classes, to confirmReturnToHall, showExitDialog or requestSeat. Leaving
 * ends in exitGame, quitGame or release, and each of these tears down a different part of the
 * state.
 */
package com.cymetec.client.app.table;

import com.game.sdk.update.GameConfig;
import com.game.sdk.update.RecordData;
import com.game.core.app.hall.HallManager;
import com.game.client.hall.items.ItemBagScreen;
import com.app.net.session.AccountConfig;
import com.app.net.session.GameConnection;
import com.app.net.session.LoginScreen;
import com.b.a.coupon.HallScreen;
import com.b.a.coupon.SignUpScreen;
import com.b.a.coupon.TaskManager;
import com.game.engine.app.messaging.MessageListener;
import com.game.engine.app.messaging.MessageSender;
import com.game.engine.app.messaging.PacketDispatcher;
import com.b.a.quest.protocol.ActionInfo;
import com.b.a.quest.protocol.PlayerStatus;
import com.b.a.quest.protocol.QuestGroup;
import com.b.a.game.ui.ByteTest;
import com.b.a.game.ui.PopupUtil;
import com.game.core.app.settings.SettingsManager;
import com.client.app.game.room.notice.MessageScroller;
import com.game.core.app.GameListener;
import com.b.a.io.PacketWriter;
import com.b.a.log.Logger;
import com.b.a.packet.Packet;
import com.app.draw.DecoratedPanel;
import com.app.draw.DropdownMenu;
import com.app.draw.GameScreen;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.ListItem;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.app.core.util.StringUtils;

public abstract class GameSession extends ScrollContainer implements MessageListener, ByteTest, GameListener, LayoutVisitor {
    /**
     * Seat count; setCurrentUser always sets it to 3, and seatUsers is sized from it.
     */
    protected byte seatCount;
    /**
     * Table state. It starts at 1 and release restores 1; isReady treats 1 and 4 as not ready.
     */
    protected byte state = 1;
    /**
     * Seat used for menu lookups. Unlike mySeat, onPlayerLeave clears it to -1, and release leaves
     * it as it is.
     */
    protected byte currentSeat = -1;
    /**
     * Holds the record GameConfig already held when setCurrentUser ran, so the two share one
     * object. release sets it to null, after which handleReconnect shows an error instead of
     * sending its table packet.
     */
    protected RecordData currentUser;
    /**
     * Per-seat player records indexed 0 to 2; showSeatUser and the neighbour menu entries read
     * from it.
     */
    protected RecordData[] seatUsers;
    public byte mySeat = -1;
    public boolean changingTable;
    protected DecoratedPanel session;
    /**
     * Set once onPlayerLeave has shown its prompt, so later leave events are ignored; reseating in
     * handleReconnect or release clears it.
     */
    private boolean exitPrompted = false;
    /**
     * True while the session waits for its seat to be confirmed; handleReconnect seats the player
     * only in this phase.
     */
    private boolean loadingRoom = false;
    /**
     * Set by returnToLobby, confirmReturnToHall and ExitDialogListener; setCurrentUser and release
     * clear it.
     */
    public boolean returnPending = false; // return to lobby flag
    /**
     * Called once by enterRoom after tick.
     */
    protected abstract boolean isRoomReady();
    /**
     * Gets each packet that MessageRouter does not report as handled; its result becomes
     * onPacket's result.
     */
    public abstract boolean handleGamePacket(Packet packet);
    /**
     * Called by handleReconnect, with initial true on the path from enterRoom. onPlayerLeave also
     * calls it with false after resetting other players.
     */
    protected abstract void onPlayerEnter(RecordData data, boolean initial);
    /**
     * Called by release after beforeRelease and before the container itself is released.
     */
    protected abstract void onLeave();
    /**
     * Receives clicks whose widget is not a ListItem, including a null widget.
     */
    protected abstract void onDialogAction(TextWidget textWidget);
    /**
     * Runs in enterRoom before session.layout and the sizing that follows it.
     */
    protected void onEnter() {}
    // sets up the table screen, restores the seat state and shows it
    public final void enterRoom() {
        // Any dialog left open from the lobby is closed before the table is built.
        PopupUtil.closeDialog();
        PopupUtil.setPanelVisible(true);
        HallManager.getInstance().clearPanel();
        // Registered before handleReconnect sends its packets, so the replies reach onPacket.
        PacketDispatcher.getInstance().addListener(this);
        // GameConfig must already hold a record, since setCurrentUser throws on null. When
        // reconnecting without a seat, this call also sends a seat request.
        this.setCurrentUser(GameConfig.getInstance().getData());
        this.session = HallManager.getInstance().getTablePanel();
        this.onEnter();
        this.session.layout();
        // Uses the panel's inner size after layout, so this must follow the layout call.
        this.setCustomSize(this.session.innerWidth, this.session.innerHeight);
        this.tick();
        this.isRoomReady();
        // Passing true marks this as the first seat report for the table.
        this.handleReconnect(GameConfig.getInstance().getData(), true);
        // The session joins the panel only after its seat state is restored; the panel then
        // becomes the visible view.
        this.session.addChild(this);
        GameScreen.getInstance().setView1(this.session);
        final QuestGroup current;
        // A current quest group with a positive count is announced, with a delay, in the message
        // scroller.
        if ((current = TaskManager.current) != null && current.count > 0) {
            MessageScroller.getInstance().addMessageWithDelay(current.describe(), Painter.WHITE);
        }
        this.session.repaint();
    }
    /**
     * Any state other than 1 or 4 counts as ready. This decides whether promptLeaveRoom uses the
     * forceExit prompt, whether confirmReturnToHall asks first, and whether onFailure releases.
     */
    public final boolean isReady() {
        return this.state != 1 && this.state != 4;
    }

    public final byte getState() {
        return this.state;
    }

    // returns to the area list
    public final void exitGame() {
        PopupUtil.closeDialog();
        HallManager.getInstance();
        HallManager.prepare();
        HallScreen.getInstance().show();
        // reset runs last, after the hall screen is already showing.
        this.reset();
    }

    // full logout (return to login)
    public final void quitGame() {
        // Unlike exitGame, the session is reset before the dialog closes and the login screen
        // shows.
        this.reset();
        PopupUtil.closeDialog();
        LoginScreen.getInstance().backToLogin(true);
    }

    // reset game session state
    public final void reset() {
        // reset unregisters and drops the table panel but leaves the seat fields alone; release
        // clears those. A null session is skipped, so a second call does not touch the table panel.
        MessageSender.getInstance().sendServerInfo();
        PacketDispatcher.getInstance().removeListener(this);
        if (this.session != null) {
            this.session.release();
            this.session.removeAllChildren();
            this.session = null;
            HallManager.getInstance().clearTablePanel();
        }
        // A started game (action type 6) also asks for the match list again.
        if (isGameStarted()) {
            SignUpScreen.getInstance();
            SignUpScreen.requestMatchList();
        }
        PlayerStatus callback;
        // A state query carrying onlineCount goes out only when the count is zero or more; a
        // missing PlayerStatus skips it.
        if ((callback = GameConfig.getInstance().getPlayerStatus()) != null && callback.onlineCount >= 0) {
            int sessionId = callback.onlineCount;
            MessageSender.getInstance().sendStateQuery(sessionId);
        }
    }

    protected final void setCurrentUser(final RecordData currentUser) {
        // A null record is rejected with a NullPointerException before any field changes.
        if (currentUser == null) throw new NullPointerException("Current user is Null");
        this.seatCount = 3;
        final RecordData value;
        // When GameConfig already holds a record, its contents are overwritten and that same
        // instance is kept. Otherwise the given record becomes GameConfig's.
        if ((value = GameConfig.getInstance().getData()) != null) {
            value.copyFrom(currentUser);
            this.currentUser = value;
        } else {
            GameConfig.getInstance().setData(currentUser);
            this.currentUser = currentUser;
        }
        // The array is reused when its length already matches seatCount, and only its entries are
        // cleared; otherwise a new one is made.
        if (this.seatUsers == null || this.seatUsers.length != this.seatCount) {
            this.seatUsers = new RecordData[this.seatCount];
        } else {
            for (int i = this.seatCount - 1; i >= 0; --i) {
                if (this.seatUsers[i] != null) this.seatUsers[i] = null;
            }
        }
        // Both seat fields start from the record's seat; a negative index means there is no seat
        // yet.
        this.mySeat = currentUser.seatIndex;
        this.currentSeat = currentUser.seatIndex;
        // Entering clears returnPending, and loadingRoom is set before a seat request can run.
        this.loadingRoom = true;
        this.returnPending = false;
        // When reconnecting, a seat state of 1 or a missing seat sends a new seat request, which
        // shows a timed popup.
        if (isReconnecting() && (currentUser.seatState == 1 || this.currentSeat < 0)) {
            this.requestSeat();
        }
    }
    // checks whether the current session action type is 6
    public static boolean isGameStarted() {
        // Reads GameConfig's current session on each call; false when there is none.
        ActionInfo session;
        return (session = GameConfig.getInstance().getSession()) != null && session.actionType == 6;
    }

    protected final void handleReconnect(final RecordData data, final boolean initial) {
        // While loading, a report is accepted only for the configured user (same count) with a
        // seat state above 1. Anything else is dropped without calling onPlayerEnter.
        if (this.loadingRoom) {
            final RecordData data3;
            if (data != null && (data3 = GameConfig.getInstance().getData()) != null && data.count == data3.count && data.seatState > 1) {
                // Only a report with both a table and a seat ends the loading phase. Without them
                // the packets below are still sent, and loading goes on.
                if (data.tableNo >= 0 && data.seatIndex >= 0) {
                    this.loadingRoom = false;
                    this.currentSeat = data.seatIndex;
                    this.mySeat = this.currentSeat;
                    PopupUtil.closeDialog();
                    this.onPlayerEnter(data, initial);
                    this.exitPrompted = false;
                }
                // The waiting notice is shown even when the seat was just adopted.
                PopupUtil.showNotice("\u8bf7\u7a0d\u5019...");
                // Without a PlayerStatus callback the packet names room 0, as a fresh PlayerStatus does.
                final PlayerStatus callback = GameConfig.getInstance().getPlayerStatus();
                final int onlineCount = callback != null ? callback.onlineCount : 0;
                // After release currentUser is null. The user then gets an error message, whose
                // click resets the session, instead of the table packet.
                if (this.currentUser == null) {
                    PopupUtil.closeDialog();
                    Logger.logInfo("into game myUserInfo is null");
                    PopupUtil.showMessage("\u6e38\u620f\u4fe1\u606f\u9519\u8bef\uff0c\u8bf7\u8fd4\u56de\u5206\u533a\u5217\u8868\u91cd\u65b0\u8fdb\u5165\uff01", new LeaveCallback(this));
                } else {
                    // Packet 15 payload, little-endian: onlineCount as an int, then the table as a short
                    // written twice.
                    final short table = this.currentUser.tableNo;
                    // Example: onlineCount 7 and table 4 give the bytes 07 00 00 00 04 00 04 00.
                    final PacketWriter writer = new PacketWriter();
                    writer.setBigEndian(false);
                    writer.writeInt(onlineCount);
                    writer.writeShort(table);
                    writer.writeShort(table);
                    MessageSender.getInstance().send(new Packet((short) 15, (short) 0, writer));
                }
                // Packet 101/1 payload: byte 0.
                final PacketWriter readyWriter = new PacketWriter();
                readyWriter.setBigEndian(false);
                readyWriter.writeByte(0);
                // Sent for every accepted report, whether or not packet 15 went out.
                MessageSender.getInstance().send(new Packet((short) 101, (short) 1, readyWriter));
            }
            // In the loading phase the method never falls through to the code below.
            return;
        }
        final RecordData data2;
        // Outside loading, a report for the configured user with seat state 1 starts loading
        // again. It also clears the seat and table of any record held at currentSeat.
        if ((data2 = GameConfig.getInstance().getData()) != null && data != null && data.count == data2.count && data.seatState == 1) {
            this.loadingRoom = true;
            if (this.seatUsers != null && this.currentSeat >= 0 && this.currentSeat < 3 && this.seatUsers[this.currentSeat] != null) {
                this.seatUsers[this.currentSeat].seatIndex = -1;
                this.seatUsers[this.currentSeat].tableNo = -1;
            }
        }
        // Every report that gets this far, seated or not, goes to the subclass.
        this.onPlayerEnter(data, initial);
    }

    protected final void onPlayerLeave(final RecordData data) {
        // Returns at once for a null record or when the prompt is already showing.
        if (data == null || this.exitPrompted) return;
        // Acts only for a reconnecting player whose game has not started.
        if (isReconnecting() && !isGameStarted()) {
            if (data.seatState != 1) return;
            final RecordData data2;
            if ((data2 = GameConfig.getInstance().getData()) == null) return;
            // Only a leave by the configured user (same count) is handled, and only when seats
            // exist.
            if (this.seatUsers != null && data.count == data2.count) {
                for (int i = 0; i < this.seatUsers.length; ++i) {
                    // Every other seated player is reset and passed to onPlayerEnter with initial
                    // false, so the subclass can redraw them.
                    if (this.seatUsers[i] != null && this.seatUsers[i].count != data.count) {
                        this.seatUsers[i].reset();
                        this.onPlayerEnter(this.seatUsers[i], false);
                    }
                }
                this.currentSeat = -1;
                this.exitPrompted = true;
                final TextWidget exitButton = new TextWidget("\u9000\u51fa");
                final TextWidget continueButton = new TextWidget("\u7ee7\u7eed");
                // continueButton is the default and fires after 15000 ms, so ConfirmCallback
                // requests a seat unless the other button is pressed.
                PopupUtil.showConfirm("\u63d0\u793a", "15\u79d2\u540e\u5c06\u4f1a\u7ee7\u7eed\u52a0\u5165\u6392\u961f\u6bd4\u8d5b\uff0c\u70b9\u7ee7\u7eed\u7acb\u5373\u52a0\u5165\uff0c\u70b9\u9000\u51fa\u8fd4\u56de\u5206\u533a\u5217\u8868\uff01", exitButton, continueButton, new ConfirmCallback(this, exitButton, continueButton), continueButton, 15000L);
            }
        }
    }

    protected final void requestSeat() {
        // The popup waits 30000 ms when a game has started and 10000 ms otherwise. Its callback,
        // SeatRequestCallback, sends packet 101/12 and returns to the lobby.
        final int n = isGameStarted() ? 30000 : 10000;
        PopupUtil.closeDialog();
        PopupUtil.setPanelVisible(true);
        PopupUtil.showTimedPopup("\u6b63\u5728\u4e3a\u60a8\u7ec4\u684c...", n, new TextWidget("\u9000\u51fa"), new SeatRequestCallback(this));
        // Packet 101 subtype 11 goes out with no payload. loadingRoom is then set, so the next
        // seat report takes the loading branch of handleReconnect.
        MessageSender.getInstance().send(new Packet((short) 101, (short) 11));
        this.loadingRoom = true;
    }

    public final void visit(final TextWidget button, final Widget widget) {
        // A null button is ignored. A ListItem widget is a menu pick, and any other widget goes to
        // onDialogAction.
        if (button == null) return;
        if (widget != null && widget instanceof ListItem) {
            final ListItem item = (ListItem) widget;
            if (item != null && button.name != null) {
                // Only a button with this name acts on the item; any other button name hides the
                // panel without acting.
                if (button.name.equals("\u786e\u5b9a")) {
                    // An item with a submenu opens it instead of running an action.
                    if (item.hasSubMenu()) {
                        DropdownMenu.openSubMenu(item);
                        return;
                    }
                    final String name;
                    if ((name = item.name) == null) {
                        return;
                    }
                    // Spaces are removed from the item name before it is compared with each action
                    // label.
                    final String action = StringUtils.removeChars(name, " ");
                    PopupUtil.setPanelVisible(true);
                    if (action.equals("\u6362\u684c")) {
                        // changingTable blocks repeated requests. Only release clears it, and only
                        // a seated player of status 2 or 3 may ask.
                        if (this.currentSeat >= 0 && (this.seatUsers[this.currentSeat].seatState == 2 || this.seatUsers[this.currentSeat].seatState == 3) && !this.changingTable) {
                            this.changingTable = true;
                            final String msg = "\u6b63\u5728\u8bf7\u6c42\u6362\u684c\uff0c\u8bf7\u7a0d\u7b49\uff01";
                            PopupUtil.showNotice(msg);
                            MessageSender.getInstance().sendStandUp();
                        }
                        return;
                    }
                    if (action.equals("\u8fd4\u56de\u5927\u5385") || action.equals("\u8fd4\u56de\u5206\u533a")) {
                        // A non-empty remaining-task text is confirmed first. DisconnectListener
                        // mode 1 then calls confirmReturnToHall.
                        if (TaskManager.current != null && TaskManager.current.describeRemaining() != null && TaskManager.current.describeRemaining().length() != 0) {
                            final String msg2 = TaskManager.current.describeRemaining();
                            final DisconnectListener onClick = new DisconnectListener(this, 1);
                            PopupUtil.showConfirm("\u63d0\u793a", msg2, new TextWidget("\u786e\u5b9a"), new TextWidget("\u53d6\u6d88"), onClick);
                            return;
                        }
                        // With no remaining-task text, confirmReturnToHall runs at once.
                        this.confirmReturnToHall();
                        return;
                    } else if (action.equals("\u804a\u5929")) {
                        // onReturn later closes hall 2 and restores the table panel as the view.
                        PopupUtil.openHall(2);
                        MessageScroller.getInstance().show(this);
                        return;
                    } else if (action.equals("\u4e2a\u4eba")) {
                        // Shows the player's own seat; with currentSeat -1, showSeatUser shows
                        // nothing.
                        this.showSeatUser(this.currentSeat);
                        return;
                    } else if (action.equals("\u5de6\u5bb6")) {
                        // Two seats on, modulo 3: seat 0 gives 2, seat 1 gives 0 and seat 2 gives
                        // 1. An unseated -1 gives seat 1.
                        this.showSeatUser((this.currentSeat + 2) % 3);
                        return;
                    } else if (action.equals("\u53f3\u5bb6")) {
                        // One seat on, modulo 3: seat 0 gives 1 and seat 2 gives 0. An unseated -1
                        // gives seat 0.
                        this.showSeatUser((this.currentSeat + 1) % 3);
                        return;
                    } else if (action.equals("\u8bbe\u7f6e")) {
                        PopupUtil.openHall(2);
                        SettingsManager.getInstance().show(this);
                        return;
                    } else if (action.equals("\u5e2e\u52a9")) {
                        PopupUtil.openRulePage();
                        return;
                    } else if (action.equals("\u9053\u5177")) {
                        ItemBagScreen.getInstance().show(this);
                        return;
                    } else if (action.equals("\u4efb\u52a1")) {
                        if (TaskManager.hasContent()) {
                            MessageScroller.getInstance().addMessageWithDelay(TaskManager.current.describe(), Painter.WHITE);
                        } else {
                            MessageScroller.getInstance().addMessageWithDelay("\u4efb\u52a1\u63d0\u793a\uff1a\u60a8\u5f53\u524d\u6ca1\u6709\u4efb\u52a1\u4fe1\u606f...", Painter.WHITE);
                        }
                        return;
                    } else {
                        // Any other label is passed to the subclass.
                        this.onCustomAction(item);
                    }
                    return;
                }
                PopupUtil.setPanelVisible(false);
            }
            return;
        }
        this.onDialogAction(button);
    }
    /**
     * Shows a notice, then leaves through returnToLobby; confirmReturnToHall calls it when the
     * session is not ready.
     */
    protected final void returnToHall() {
        final String msg = "\u6b63\u5728\u8fd4\u56de\u5927\u5385...";
        PopupUtil.showNotice(msg);
        this.returnToLobby();
    }

    public static boolean isReconnecting() {
        PlayerStatus playerStatus;
        // True only when a PlayerStatus exists and reports online.
        return (playerStatus = GameConfig.getInstance().getPlayerStatus()) != null && playerStatus.isOnline();
    }

    public static boolean vibrate(final int n) {
        // Passes 1200 and the vibration setting to GameScreen and returns its result.
        return GameScreen.getInstance().vibrate(1200, SettingsManager.vibrateOn);
    }

    protected final void returnToLobby() {
        final PlayerStatus callback;
        // exitGame, which shows the hall and resets, runs only when a PlayerStatus exists; the two
        // flags below are set in both cases.
        if ((callback = GameConfig.getInstance().getPlayerStatus()) != null) {
            this.exitGame();
        }
        this.returnPending = true;
        this.loadingRoom = false;
    }

    /**
     * Hook run by release, and by onFailure before its retry prompt.
     */
    protected void beforeRelease() {}

    // confirm dialog for leaving: confirm sends a forced exit or a seat leave, then logs out
    private void showExitDialog(final String s, final boolean forceExit) {
        final TextWidget confirmButton = new TextWidget("\u786e\u5b9a");
        final TextWidget cancelButton = new TextWidget("\u53d6\u6d88");
        final LeaveSeatDialogListener onClick = new LeaveSeatDialogListener(this, confirmButton, forceExit, cancelButton);
        // The listener gets the same two button instances, since it matches clicks by identity.
        PopupUtil.showConfirm("\u63d0\u793a", s, confirmButton, cancelButton, onClick);
    }

    public static void showLoading(final boolean panelVisible) {
        PopupUtil.setPanelVisible(panelVisible);
    }

    public final void setListener(final LayoutVisitor listener) {
        // Does nothing before enterRoom sets session or after reset clears it; the setters below
        // follow the same rule.
        if (this.session == null) return;
        this.session.setListener(listener);
    }

    public void setRightCommand(final TextWidget rightCommand) {
        if (this.session == null) return;
        this.session.setRightCommand(rightCommand);
    }

    public void setLeftCommand(final TextWidget leftCommand) {
        if (this.session == null) return;
        this.session.setLeftCommand(leftCommand);
    }

    public void setCommands(final TextWidget leftCommand, final TextWidget rightCommand) {
        if (this.session == null) return;
        this.session.setCommands(leftCommand, rightCommand);
    }

    public final void showToast(final String title) {
        if (this.session == null) return;
        this.session.setTitle(title, false);
    }

    // paints the parent content, then the scrolling messages
    public final void paintContent(final Painter painter, final ScrollContainer parent) {
        super.paintContent(painter, parent);
        MessageScroller.getInstance().show(painter);
    }

    public final boolean onFailure(final int n, final String s) {
        // Codes 64 and 56 skip the prompt and log in again at once, releasing first only when the
        // session is not ready.
        if (n == 64 || n == 56) {
            PopupUtil.closeDialog();
            PopupUtil.refreshHall();
            if (!this.isReady()) this.release();
            LoginScreen.getInstance().reLogin();
            return true;
        }
        this.beforeRelease();
        final LoginRetryListener onClick = new LoginRetryListener(this);
        final TextWidget confirmButton = new TextWidget("\u786e\u5b9a");
        String msg;
        // A null or empty text falls back to a default message.
        if (s == null || s.length() == 0) {
            msg = "\u7f51\u7edc\u8fde\u63a5\u65ad\u5f00";
        } else {
            msg = s;
        }
        // The code is appended in parentheses: code 3 gives the message, then "(3)" and a fixed
        // suffix. The confirm button fires by default after 5000 ms, and LoginRetryListener
        // handles the click.
        PopupUtil.showConfirm("\u63d0\u793a", new StringBuffer().append(msg).append("(").append(n).append("),\u70b9\u51fb\u786e\u5b9a\u81ea\u52a8\u91cd\u65b0\u767b\u5f55\uff01").toString(), confirmButton, new TextWidget("\u53d6\u6d88"), onClick, confirmButton, 5000L);
        // The connection is closed after the prompt is up; both branches return true.
        GameConnection.getInstance().closeConnection();
        return true;
    }

    public final boolean onPacket(final Packet packet) {
        boolean b = false;
        // MessageRouter gets the first look; only a packet it does not handle reaches the
        // subclass.
        if (!(b = MessageRouter.handleMessage(this, packet))) {
            b = this.handleGamePacket(packet);
        }
        return b;
    }

    public final boolean onReturn(final byte b) {
        // Closes hall 2, opened by two of the menu actions in visit, and puts the table panel back
        // as the view.
        PopupUtil.closeHall(2);
        GameScreen.getInstance().setView1(this.session);
        return true;
    }

    /**
     * n must be 0 to 2; a negative n (no seat yet) shows nothing.
     */
    public final void showSeatUser(final int n) {
        // Needs a three-slot seatUsers. Any n from 0 to 2 is queried, including an empty seat,
        // which passes null to queryHallDialog.
        if (this.seatUsers == null || this.seatUsers.length != 3 || n < 0) return;
        final RecordData data;
        PopupUtil.queryHallDialog(data = this.seatUsers[n], this);
    }

    public static void showNotice(final String msg) {
        PopupUtil.showNotice(msg);
    }

    // release - clean up all game session resources
    public final void release() {
        // Listener removal comes first, so the session stops getting packets before it is torn
        // down.
        PacketDispatcher.getInstance().removeListener(this);
        PopupUtil.setPanelVisible(true);
        // The subclass hooks run before the container's own release.
        this.beforeRelease();
        this.onLeave();
        super.release();
        // Other players' records are reset, but the current user's record (same count) is kept.
        // None are reset when currentUser is already null.
        if (this.seatUsers != null) {
            for (int i = this.seatUsers.length - 1; i >= 0; --i) {
                if (this.seatUsers[i] != null
                        && this.currentUser != null
                        && this.seatUsers[i].count != this.currentUser.count) {
                    this.seatUsers[i].reset();
                }
            }
        }
        // The remaining fields go back to their start values except currentSeat and seatCount;
        // session is not cleared here.
        this.state = 1;
        this.mySeat = -1;
        this.currentUser = null;
        this.changingTable = false;
        this.loadingRoom = false;
        this.returnPending = false;
        this.exitPrompted = false;
        // TaskManager is unregistered and reset together with the session.
        PacketDispatcher.getInstance().removeListener(TaskManager.getInstance());
        PopupUtil.refreshHall();
        PopupUtil.closeDialog();
        AccountConfig.sendWhitelistBinding();
        TaskManager.getInstance().reset();
        this.removeAllChildren();
    }

    // onCustomAction(ListItem) - called from visit() for generic menu items
    // Defaults to no-op; subclasses override to handle their specific menus
    protected void onCustomAction(ListItem item) {}
    // used by DisconnectListener in mode 1: return to the hall
    static void promptForceExit(GameSession session) {
        // Goes through the same readiness check as the menu's return action.
        session.confirmReturnToHall();
    }

    // used by DisconnectListener in mode 2: asks before leaving the room
    static void promptLeaveRoom(GameSession session) {
        PopupUtil.setPanelVisible(true);
        PopupUtil.refreshHall();
        // A ready session gets the forceExit prompt; any other session gets the prompt without it.
        if (session.isReady()) {
            session.showExitDialog("\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u60a8\u5c06\u5f3a\u9000\u51fa\u6e38\u620f\uff0c\u7cfb\u7edf\u673a\u5668\u4eba\u5c06\u5e2e\u4f60\u7ee7\u7eed\u6253\u724c\uff0c\u662f\u5426\u5f3a\u9000\u51fa\u6e38\u620f", true);
        } else {
            session.showExitDialog("\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f", false);
        }
    }

    private void confirmReturnToHall() {
        PopupUtil.setPanelVisible(true);
        PopupUtil.refreshHall();
        // A ready session must confirm first, through ExitDialogListener; a session that is not
        // ready returns straight away.
        if (this.isReady()) {
            final TextWidget confirmButton = new TextWidget("\u786e\u5b9a");
            final TextWidget cancelButton = new TextWidget("\u53d6\u6d88");
            final ExitDialogListener onClick = new ExitDialogListener(this, confirmButton, cancelButton);
            PopupUtil.showConfirm("\u63d0\u793a", "\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u60a8\u5c06\u5f3a\u9000\u51fa\u6e38\u620f\uff0c\u7cfb\u7edf\u673a\u5668\u4eba\u5c06\u5e2e\u4f60\u7ee7\u7eed\u6253\u724c\uff0c\u662f\u5426\u5f3a\u9000\u51fa\u6e38\u620f", confirmButton, cancelButton, onClick);
            return;
        }
        this.returnPending = true;
        this.returnToHall();
    }

}
