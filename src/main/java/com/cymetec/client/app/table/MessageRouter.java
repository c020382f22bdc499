/*
 * Routes game packets by their first and second type codes to handlers. These handlers read the
 * packet stream, update the seat records in the game session and the local player record, and show
 * alerts, confirm dialogs or scrolling text. The prop flow shares static state. A room prompt of
 * kind 101 stores roomId and pendingPrompt. requestSelectedProp then asks for the item list or the
 * item description through a newly registered CommandDispatcher. handlePropPurchase and
 * handlePropDescription fill selectedProp from the replies, and showPropConfirm builds the
 * purchase dialog from both. The dialog listeners in this package carry the prompt data into the
 * button callbacks.
 */
package com.cymetec.client.app.table;

import com.game.sdk.update.GameConfig;
import com.game.sdk.update.RecordData;
import com.b.a.coupon.HallScreen;
import com.app.net.session.GameConnection;
import com.app.net.session.LoginScreen;
import com.client.app.game.room.notice.MessageScroller;
import com.game.engine.app.messaging.MessageSender;
import com.b.a.quest.protocol.ItemDetail;
import com.b.a.quest.protocol.PacketHeader;
import com.b.a.quest.protocol.PlayerStatus;
import com.game.client.app.shop.ShopScreen;
import com.b.a.game.ui.PopupUtil;
import com.game.core.app.GameManager;
import com.b.a.io.PacketReader;
import com.b.a.log.Logger;
import com.b.a.packet.Packet;
import com.game.base.ui.Colors;
import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

/**
 * <p>Title: 消息处理器</p>
 * <p>Description: 处理房间、提示、踢人及道具相关的游戏消息</p>
 */
public final class MessageRouter {
    /**
     * Item found for roomId in the prop flow. requestSelectedProp and handlePropPurchase set it,
     * handlePropDescription gives it a description, and clearPending clears it.
     */
    private static PacketHeader selectedProp;

    /**
     * Returns true when the packet counts as handled. A null packet counts as handled. An unknown
     * first or second type returns false, except an unknown second type under first type 10, which
     * returns true. Example: first 2 and second 101 go to handleSeatMove.
     */
    public static boolean handleMessage(GameSession room, Packet pm) {
        if (pm == null)
            return true;
        int type = pm.getFirst();
        switch (type) {
            case 2:
                switch (pm.getSecond()) {
                    case 101:
                        return handleSeatMove(room, pm);
                    default:
                        return false;
                }
            case 10:
                if (pm.getFirst() != 10) {
                    return false;
                }
                switch (pm.getSecond()) {
                    case 107:
                        return handlePacketInstant(pm);
                    case 200:
                        return handleRoomPrompt(room, pm);
                    default:
                        return true;
                }
            case 12:
                switch (pm.getSecond()) {
                    case 2:
                        return handleRelogin(room);
                    default:
                        return false;
                }
            case 15:
                switch (pm.getSecond()) {
                    case 2:
                        return handlePacketRecover(room, pm);
                    default:
                        return false;
                }
            case 18:
                return handleKickMessage(room, pm);
            case 101:
                switch (pm.getSecond()) {
                    case 200:
                        return handleTalkMessage(room, pm);
                    case 300:
                        return handleStringMessage(room, pm);
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /*
     *  即时消息: 按显示方式弹框或滚动显示
     */
    private static boolean handlePacketInstant(Packet pm) {
        PacketReader reader;
        if ((reader = pm.getStream()) != null) {
            // The fixed layout is kind, show mode, icon kind, one skipped byte, icon id, one
            // skipped short, and then the UTF text.
            byte kind = reader.readByte();
            byte showMode = reader.readByte();
            byte iconKind = reader.readByte();
            reader.readByte();
            int iconId = reader.readInt();
            reader.readShort();
            String text = reader.readUTF();
            String title;
            // Kinds 0 to 4 map to a title, and any other kind leaves the title null.
            switch (kind) {
                case 0:
                    title = "系统消息";
                    break;
                case 1:
                    title = "GM通知";
                    break;
                case 2:
                    title = "获奖公告";
                    break;
                case 3:
                    title = "活动公告";
                    break;
                case 4:
                    title = "比赛结果";
                    break;
                default:
                    title = null;
                    break;
            }
            // Mode 1 shows an alert, and modes 2, 4, 8 and 16 push the text to the scroller. Any
            // other mode shows nothing, yet the packet still counts as handled.
            switch (showMode) {
                case 1:
                    PopupUtil.showAlert(title, text, iconId, iconKind, null, null, null, null, 5000L);
                    break;
                case 2:
                case 4:
                case 8:
                case 16:
                    MessageScroller.getInstance().enqueue(text);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /*
     *  账号在异地登录, 询问是否重新登录
     */
    private static boolean handleRelogin(GameSession room) {
        // The connection is closed and the room released before the question appears, so the
        // dialog is shown with the session already torn down. The answer goes to a LoginListener
        // built with the same room.
        GameConnection.getInstance().closeConnection();
        TextWidget yes = new TextWidget("是");
        TextWidget no = new TextWidget("否");
        if (room != null) {
            room.beforeRelease();
        }
        PopupUtil.showConfirm("提示",
                "您的账号已在异地登录，是否重新登录？",
                yes, no, new LoginListener(room), yes, 3000L);
        return true;
    }

    /*
     *  恢复房间内各座位的用户信息
     */
    private static boolean handlePacketRecover(GameSession room, Packet pm) {
        // Any open dialog is closed first, and closed again at the end once the records are
        // restored.
        PopupUtil.closeDialog();
        PacketReader reader;
        // The restore runs only when the leading short equals 1. Two skipped bytes follow, then
        // the record count.
        if ((reader = pm.getStream()) != null && reader.readShort() == 1) {
            reader.readByte();
            reader.readByte();
            short count = reader.readShort();
            RecordData[] users;
            // A session with no seat records skips both the count reset and the merge, but the
            // dialog is still closed.
            if ((users = room.seatUsers) != null) {
                byte mySeat = room.mySeat;
                // Before merging, every other seat whose count differs from the player's own seat
                // has its count set to 0. The player's own seat is never touched here.
                for (int i = users.length - 1; i >= 0; i--) {
                    if (users[i] != null && users[mySeat] != null && users[i].count != users[mySeat].count && i != mySeat) {
                        users[i].count = 0;
                    }
                }
            }
            if (count > 0 && users != null) {
                // Each record lands at its own seatIndex, and an empty slot gets a fresh
                // RecordData first. The reconnect handler runs once after all records, and only
                // when the count is positive.
                for (int i = 0; i < count; i++) {
                    RecordData data = new RecordData(reader);
                    byte seat = data.seatIndex;
                    if (users[seat] == null) {
                        users[seat] = new RecordData();
                    }
                    users[seat].copyFrom(data);
                }
                room.handleReconnect(null, false);
            }
            PopupUtil.closeDialog();
        }
        return true;
    }

    /*
     *  聊天消息, 以发送者昵称为前缀滚动显示
     */
    private static boolean handleTalkMessage(GameSession room, Packet pm) {
        PacketReader reader;
        (reader = pm.getStream()).setBigEndian(false);
        short length = reader.readShort();
        int color = reader.readInt();
        int userId = reader.readInt();
        reader.readInt();
        String text = reader.readFixedString(length);
        // An unknown sender gets no prefix, while a known sender with a null nickname gets a bare
        // ":".
        RecordData sender = PopupUtil.findItemByType(room.seatUsers, userId);
        String prefix = "";
        if (sender != null) {
            String name = sender.nickname == null ? "" : sender.nickname;
            prefix = name + ":";
        }
        MessageScroller.getInstance().addMessageWithDelay(prefix + text, color);
        return true;
    }

    /*
     *  文本消息: 类型1滚动显示, 其它弹出提示
     */
    private static boolean handleStringMessage(GameSession room, Packet pm) {
        PacketReader reader;
        // Second type 300 is checked again here. A missing stream skips everything but the packet
        // still returns true.
        if (pm.getSecond() == 300 && (reader = pm.getStream()) != null) {
            short flag = reader.readShort();
            String msg = reader.readUTF();
            // Bit 0x1000 of the flag sends the room back to the hall before the text is shown.
            if (room != null && (flag & 0x1000) == 0x1000) {
                room.returnToHall();
            }
            // Only a flag of exactly 1 scrolls the text in the highlight color. Any other value,
            // including one with bit 0x1000 set, pops up a timed message. Example: flag 0x1001
            // returns to the hall and then shows the popup.
            switch (flag) {
                case 1:
                    MessageScroller.getInstance().addMessageWithDelay(msg, Colors.highlight);
                    break;
                default:
                    PopupUtil.showTimedMessage("提示", msg, 7000L);
                    break;
            }
        }
        return true;
    }

    /*
     *  房间内弹出信息
     */
    public static boolean handleRoomPrompt(GameSession room, Packet pm) {
        // A null packet counts as handled, but a packet without a stream returns false.
        if (pm == null)
            return true;
        PacketReader stream = null;
        if ((stream = pm.getStream()) == null)
            return false;
        ItemDetail rp = new ItemDetail(stream);
        // sourceId serves as the action flag for applyFlags, targetId as the display flag for kind
        // 0, and kind picks the handler.
        int flag = rp.sourceId;
        int showFlag = rp.targetId;
        int type = rp.kind;
        switch (type) {
            case 0:
                applyFlags(room, flag);
                showNormalMessage(rp, showFlag);
                break;
            case 1:
                showConfirmMessage(room, flag, rp);
                break;
            case 2:
                showChoiceMessage(room, flag, rp);
                break;
            // Kind 101 starts the prop flow. The prompt and its extraValue are kept in static
            // fields for the later replies, and requestSelectedProp then either shows the confirm
            // now or sends a request.
            case 101:
                roomId = rp.extraValue;
                pendingPrompt = rp;
                applyFlags(room, flag);
                requestSelectedProp();
                return true;
            case 102:
                // Kind 102 applies the prompt's sourceId as action flags inside usePropAgain
                // before asking to use the prop again.
                usePropAgain(room, rp);
                break;
            case 201:
                showRedirectMessage(room, flag, rp);
                break;
            default:
                break;
        }
        return true;
    }

    /*
     *  显示系统消息框
     */
    private static void showNormalMessage(ItemDetail rp, int flag) {
        if (rp == null)
            return;
        // The display flag bits act independently: 1 shows an alert, 2 or 4 scrolls the subtitle,
        // and 8 sets the subtitle as view1's title when that view is a DecoratedPanel. Example:
        // flag 9 shows the alert and sets the title but scrolls nothing.
        if ((flag & 1) == 1) {
            PopupUtil.showAlert(rp.title, rp.subtitle, rp.sequence, rp.typeCode, null, null, null, null, 0L);
        }
        if ((flag & 2) == 2 || (flag & 4) == 4) {
            MessageScroller.getInstance().enqueue(rp.subtitle);
        }
        Widget w;
        if ((flag & 8) == 8 && (w = GameScreen.getInstance().getView1()) != null && w instanceof DecoratedPanel) {
            ((DecoratedPanel) w).setTitle(rp.subtitle, false);
        }
    }

    /*
     *  弹出确认框
     */
    private static void showConfirmMessage(GameSession room, int flag, ItemDetail rp) {
        // The action flags are applied before the dialog, so a positive flag closes any open
        // dialog first. The listener keeps the whole prompt.
        applyFlags(room, flag);
        String confirm = rp.primaryText;
        String cancel = rp.secondaryText;
        showDialog(rp.title, rp.subtitle, confirm, cancel, new PromptResultListener(rp));
    }

    /*
     *  弹出选择框
     */
    private static void showChoiceMessage(GameSession room, int flag, ItemDetail rp) {
        applyFlags(room, flag);
        String confirm = rp.primaryText;
        String cancel = rp.secondaryText;
        // Unlike showConfirmMessage, the pressed button here leads to a browser confirm for a page
        // id taken from the prompt's params.
        showDialog(rp.title, rp.subtitle, confirm, cancel, new RedirectUrlListener(rp));
    }

    /*
     *  调用web页面链接确认框
     */
    private static void showRedirectMessage(GameSession room, int flag, ItemDetail rp) {
        applyFlags(room, flag);
        // The page id is the first nonzero value of paramC, paramB and paramA, checked in that
        // order. If all three are 0, no dialog shows. Example: paramC 0 and paramB 7 give page 7.
        short urlId = 0;
        if (rp.paramC != 0)
            urlId = rp.paramC;
        else if (rp.paramB != 0)
            urlId = rp.paramB;
        else if (rp.paramA != 0)
            urlId = rp.paramA;
        if (urlId != 0) {
            GameConfig.getInstance();
            String url = PopupUtil.buildSignedUrl(GameConfig.getPageUrl(urlId));
            final TextWidget cancel = new TextWidget(rp.secondaryText);
            final TextWidget confirm = new TextWidget(rp.primaryText);
            // The listener acts only when the pressed widget is this confirm widget, compared by
            // reference.
            TextClickListener listener = new TextClickListener(confirm, url);
            PopupUtil.showConfirm(rp.title, rp.subtitle, confirm, cancel, listener);
        }
    }

    /*
     *  弹出重复消费道具确认框
     */
    private static void usePropAgain(GameSession room, ItemDetail rp) {
        // count stays 0 when there is no player status. It becomes the seat id that
        // UseItemListener packs into the trade property.
        int count = 0;
        PlayerStatus call = GameConfig.getInstance().getPlayerStatus();
        if (call != null) {
            count = call.onlineCount;
        }
        applyFlags(room, rp.sourceId);
        // UseItemListener acts only on the button whose name equals the first of these two fixed
        // labels.
        showDialog(rp.title, rp.subtitle, "使用", "返回", new UseItemListener(rp, count));
    }

    /**
     * 申请道具信息
     */
    public static void requestSelectedProp() { // 获取当前道具的信息
        // With no item list loaded, this asks for the list and sends a ping, and
        // handlePropPurchase picks up the reply. With a list loaded, a cached description shows
        // the confirm at once; otherwise the description is requested and handlePropDescription
        // finishes the flow.
        if (ShopScreen.items == null) {
            // A dispatcher for 17/753 replies is registered before anything is sent.
            sendRequest((short) 201);
            MessageSender.getInstance().sendPing();
        } else {
            selectedProp = ShopScreen.findItem(roomId);
            // An id missing from the loaded list logs an error and ends the flow with no dialog.
            if (selectedProp == null) {
                Logger.logError(" list prop have not this prop ");
                return;
            }
            if (selectedProp.description != null) {
                showPropConfirm();
                return;
            }
            sendRequest((short) 202);
            MessageSender.getInstance().sendRoomEnter(roomId);
        }
    }

    /**
     * Packs three fields into one long: bits 0-15 hold lowShort, bits 16-47 hold middleInt, and
     * bits 48-63 hold highShort. The layout holds only for nonnegative lowShort and middleInt,
     * since both are sign-extended before the OR. Example: (102, 5, 0) gives 102 | 5<<16 = 327782.
     */
    public static long packFields(short lowShort, int middleInt, short highShort) {
        long rvalue = 0;
        rvalue = lowShort;
        rvalue |= ((long) middleInt) << 16;
        rvalue |= ((long) highShort) << 48;
        return rvalue;
    }

    /**
     * Reverses packFields. Casting the value shifted by 16 to int keeps bits 16-47, and both
     * shorts come back as unsigned values from 0 to 65535. Example: 327782 gives {102, 5, 0}.
     */
    public static int[] unpackFields(long con) {
        int pc[] = new int[3];
        pc[0] = (int) (con & 0xffff);
        pc[1] = (int) (con >> 16);
        pc[2] = (int) ((con >> 48) & 0xffff);
        return pc;
    }

    /**
     * Maps a request code to the reply pair the new dispatcher waits for: 102 to 17/781, 101 to
     * 17/757, 201 to 17/753, and 202 to 17/755.
     */
    public static void sendRequest(short type) {
        short[][] types = null;
        if (type == 102) {
            types = new short[][]{{17,
                    781}};
        } else if (type == 101) {
            types = new short[][]{{17,
                    757}};
        } else if (type == 201) {
            types = new short[][]{{17,
                    753}};
        } else if (type == 202) {
            types = new short[][]{{17,
                    755}};
        }
        CommandDispatcher cp = new CommandDispatcher(types);
        cp.register();
    }

    public static boolean handlePropDescription(Packet pm) {
        PacketReader stream = null;
        if ((stream = pm.getStream()) == null)
            return true;
        // The description applies only when its code matches the currently selected item.
        // Otherwise the reply is dropped and no dialog opens.
        int code = stream.readInt();
        String desc = stream.readUTF();
        if (selectedProp == null || selectedProp.code != code) {
            return true;
        }
        // The description is stored on selectedProp and on the entry found in the shop list. A
        // later requestSelectedProp for this id then finds it cached and skips the request.
        selectedProp.description = desc;
        PacketHeader item = ShopScreen.findItem(code);
        if (item != null) {
            item.description = desc;
        }
        showPropConfirm();
        return true;
    }

    public static boolean handlePropPurchase(Packet pm) {
        // The reply fills the shop item list first, so that the lookup by roomId can succeed. The
        // description request then goes out with the item's code, without checking for a cached
        // description.
        ShopScreen.onItemList(pm);
        selectedProp = ShopScreen.findItem(roomId);
        if (selectedProp != null) {
            sendRequest((short) 202);
            MessageSender.getInstance().sendRoomEnter(selectedProp.code);
        }
        return true;
    }

    private static void showPropConfirm() {
        // Both the kind-101 prompt and the selected item must be present, or nothing is shown.
        if (pendingPrompt == null || selectedProp == null) {
            return;
        }
        String okText = pendingPrompt.primaryText;
        String cancelText = pendingPrompt.secondaryText;
        String subTitle = pendingPrompt.subtitle;
        // 只显示 '^' 之前的部分
        if (subTitle != null && subTitle.indexOf('^') != -1) {
            int pos = subTitle.indexOf('^');
            subTitle = subTitle.substring(0, pos);
        }
        String title = "提示";
        // The message joins the trimmed subtitle with the item's title, its sequence shown as the
        // price in points, and its description.
        String msg = subTitle + "你可以购买以下道具获取." +
                "\n道具名：" + selectedProp.title +
                "\n价格：" + selectedProp.sequence + " 点" +
                "\n描述：" + selectedProp.description;
        TextWidget ok = new TextWidget(okText);
        TextWidget cancel = new TextWidget(cancelText);
        PopupUtil.showConfirm(title, msg,
                ok, cancel,
                new PayConfirmListener(ok, cancel));
    }

    /**
     * 弹出对话框, 两个按钮文本都为空时取消按钮显示"取消"
     *
     * @param title            弹框标题
     * @param subTitle         弹框内容
     * @param confirmText      确定按钮文本
     * @param cancelText       取消按钮文本
     * @param visitor          按钮点击监听
     */
    private static void showDialog(String title, String subTitle, String confirmText,
                                   String cancelText, LayoutVisitor visitor) {
        // When both texts are null or empty, the cancel button gets the default label.
        if ((confirmText == null || confirmText.length() <= 0) && (cancelText == null || cancelText.length() <= 0)) {
            cancelText = "取消";
        }
        TextWidget confirm = new TextWidget(confirmText);
        TextWidget cancel = new TextWidget(cancelText);
        PopupUtil.showConfirm(title, subTitle, confirm, cancel, visitor);
    }

    /**
     * Action flag bits are applied in this order: any positive flag closes the open dialog, bit 4
     * resets the room, bit 2 shows the hall, and bit 1 goes back to login. Example: flag 6 closes
     * the dialog, resets the room, then shows the hall. A negative flag closes nothing but can
     * still match the bit tests. The result is always true.
     */
    private static boolean applyFlags(GameSession room, int flag) {
        if (flag > 0) {
            PopupUtil.closeDialog();
        }
        if ((flag & 4) == 4 && room != null) {
            room.reset();
        }
        if ((flag & 2) == 2) {
            HallScreen.getInstance().show();
        }
        if ((flag & 1) == 1) {
            LoginScreen.getInstance().backToLogin(false);
        }

        return true;
    }

    /**
     * Applies one little-endian seat record. When the record's count equals the local record's
     * count, it is treated as the player's own update.
     */
    public static boolean handleSeatMove(GameSession room, Packet pm) {
        PacketReader stream = null;
        if ((stream = pm.getStream()) == null)
            return true;
        stream.setBigEndian(false);
        RecordData data = new RecordData(stream);
        RecordData local = GameConfig.getInstance().getData();
        int localCount = local.count;
        int count = data.count;
        byte seatState = data.seatState;
        // Outside a room, only a self update with seat state 2 is applied, and it also enters the
        // table.
        if (room == null) {
            if (count == localCount && seatState == 2) {
                local.copyFrom(data);
                ((GameSession) GameManager.getInstance().getListener()).enterRoom();
            }
            return true;
        }
        byte seat = data.seatIndex;
        short tableNo = data.tableNo;
        // Seat states 6 and 1, a negative seat or a negative table go to the leave branch.
        // Everything else is a seat placement.
        if (seatState != 6 && seatState != 1 && seat >= 0 && tableNo >= 0) {
            count = data.count;
            localCount = local.count;
            RecordData[] rd;
            if ((rd = room.seatUsers) != null) {
                // For the player's own placement during a table change, the flag is cleared, the
                // record becomes the current user, and the new table number is shown counted from
                // 1. Otherwise the local record takes the new data. Example: tableNo 4 shows table
                // 5.
                if (count == localCount) {
                    if (room.changingTable) {
                        room.changingTable = false;
                        room.setCurrentUser(data);
                        room.handleReconnect(data, true);
                        PopupUtil.closeDialog();
                        String ds = "你当前是在第" + (data.tableNo + 1) + "桌";
                        PopupUtil.showMessage(ds);
                    } else {
                        boolean isChange = isSeatChanged(room, data);
                        local.copyFrom(data);
                        room.handleReconnect(data, isChange);
                    }
                } else {
                    // Another player's record goes into its seat slot, which is created if empty.
                    // isSeatChanged runs before the copy, because after the copy the slot would
                    // always match.
                    seat = data.seatIndex;
                    if (rd[seat] == null)
                        rd[seat] = new RecordData();
                    boolean isChange = isSeatChanged(room, data);
                    rd[seat].copyFrom(data);
                    room.handleReconnect(data, isChange);
                }
            }
        } else {
            count = data.count;
            localCount = local.count;
            byte status = data.seatState;
            // For the player's own leave or drop: state 6 with a pending return exits the game,
            // and state 6 otherwise shows a notice. A table change in progress sends a sit-down.
            // Otherwise, an offline status or a pending return exits. Every path that does not
            // return copies the data into the local record and reports it.
            if (count == localCount) {
                if (status == 6) {//本人掉线,重新登录
                    if (room.returnPending) {
                        local.copyFrom(data);
                        room.handleReconnect(local, false);
                        room.exitGame();
                        return true;
                    }
                    PopupUtil.showMessage("您已掉线，请重新登录！代码：101");
                } else if (room.changingTable) {
                    MessageSender.getInstance().sendSitDown();
                } else {
                    // The game exits when there is no player status or the status reports offline.
                    if (GameConfig.getInstance().getPlayerStatus() == null
                            || !GameConfig.getInstance().getPlayerStatus().isOnline()) {
                        local.copyFrom(data);
                        room.handleReconnect(local, false);
                        room.exitGame();
                        return true;
                    }
                    if (room.returnPending) {
                        local.copyFrom(data);
                        room.handleReconnect(local, false);
                        room.exitGame();
                        return true;
                    }
                }
                local.copyFrom(data);
                room.handleReconnect(local, false);
            } else {
                // Without seat records, or when no seat matches, nothing changes and the result is
                // still true.
                RecordData[] rd;
                if ((rd = room.seatUsers) != null) {
                    for (int i = 0; i < rd.length; i++) {
                        // Only the first seat holding the same positive count changes. Status 6
                        // keeps the seat; anything else sets seat state 1 and count 0, with a notice
                        // only in a ready room.
                        if (rd[i] != null && rd[i].count > 0 && rd[i].count == count) {
                            if (status == 6) {
                                rd[i].seatState = 6;
                            } else {
                                rd[i].seatState = 1;
                                rd[i].count = 0;
                                if (room.isReady()) {
                                    PopupUtil.showMessage(data.nickname + "已强制离开此桌");
                                }
                            }
                            room.handleReconnect(rd[i], false);
                            return true;
                        }
                    }
                    return true;
                }
            }
        }

        return true;
    }

    /**
     * The order of the checks matters: a session without seat records reports a change even for a
     * null record. Example: the slot holds count 12 on table 3 and the record has count 12 on
     * table 4, so a change is reported.
     */
    private static boolean isSeatChanged(GameSession room, RecordData rd) {
        if (room == null)
            return false;
        if (room.seatUsers == null)
            return true;
        if (rd == null || rd.seatIndex < 0 || rd.count <= 0) {
            return false;
        }

        return room.seatUsers[rd.seatIndex] == null
                || room.seatUsers[rd.seatIndex].count != rd.count
                || room.seatUsers[rd.seatIndex].tableNo != rd.tableNo
                || room.seatUsers[rd.seatIndex].seatIndex != rd.seatIndex;
    }

    /**
     * 踢人消息
     * ID 18
     */
    public static boolean handleKickMessage(GameSession room, Packet pm) {
        // Only second type 0 is handled, and any other second type returns false.
        switch (pm.getSecond()) {
            case 0: {
                PacketReader reader = pm.getStream();
                // With a return pending, the kick is ignored before the stream is read. A message
                // containing either of the two fixed phrases is also dropped.
                if (room != null && room.returnPending) {
                    return true;
                }
                short flag = reader.readShort();
                String msg = reader.readUTF();
                if (msg.indexOf("房间没有开启") != -1
                        || msg.indexOf("与房间断开") != -1) {
                    return true;
                }
                // Bit 0x1000 or 0x4000 sets the local seat state to 1 and returns to the hall before
                // the text shows.
                if ((flag & 0x1000) != 0
                        || (flag & 0x4000) != 0) {
                    if (room != null) {
                        RecordData data = GameConfig.getInstance().getData();
                        data.seatState = 1;
                        room.returnToHall();
                    }
                    PopupUtil.closeDialog();
                    PopupUtil.showMessage(msg);
                    return true;
                }
                // Otherwise, in a ready room the player is sent to log in again without seeing the
                // text. Outside a ready room, the text is simply shown.
                if (room != null && room.isReady()) {
                    PopupUtil.closeDialog();
                    PopupUtil.refreshHall();
                    LoginScreen.getInstance().reLogin();
                } else {
                    PopupUtil.showMessage(msg);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Sends a trade request that uses the local record's count as the seat index and the player
     * status's onlineCount as the table number. The 17/781 dispatcher is registered before the
     * send.
     */
    static void requestSeat(int pay, long property) {
        RecordData rd = GameConfig.getInstance().getData();
        int seatIndex = rd.count;
        int tableNo = GameConfig.getInstance().getPlayerStatus().onlineCount;
        MessageRouter.sendRequest((short) 102);
        MessageSender.getInstance().sendTradeRequest(seatIndex, pay, 0L, tableNo, property);
    }

    /**
     * 清除当前选中的道具
     */
    static PacketHeader clearPending(PacketHeader pendingProp) {
        // Clears selectedProp and returns null. Assigning the parameter changes only the local
        // copy, so a caller must use the return value to clear its own reference.
        pendingProp = null;
        selectedProp = null;
        return pendingProp;
    }

    static PacketHeader getPending() {
        return selectedProp;
    }


    /**
     * Item id from the last kind-101 prompt. requestSelectedProp and handlePropPurchase look the
     * item up by this id.
     */
    public static int roomId;
    /**
     * Kind-101 prompt kept for showPropConfirm, which takes its button texts and subtitle from it.
     */
    public static ItemDetail pendingPrompt;
}
