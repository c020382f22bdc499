/*
 * Owns the single socket to the proxy and handles its traffic: openSocket picks an address and
 * wires the socket to PacketDispatcher, handleConnected sends a plain-text CONNECT request, and
 * handleBytes reads the proxy's status digit, then switches to packet mode and sends the login
 * packet for the configured login type. After that, handlePacket and dispatchLoginPacket decode
 * binary packets by main and sub command, updating the static AccountConfig, the GameConfig data
 * and popups. handleFailure and closeConnection tear the link down, and the firstChunk and
 * canRetry flags limit automatic reconnects and login retries so that a repeated failure ends in a
 * dialog.
 */
package com.app.net.session;

import com.game.core.app.server.ServerListManager;
import com.game.client.app.shop.LoginManager;
import com.game.client.app.shop.ShopScreen;
import com.game.sdk.update.GameConfig;
import com.game.sdk.update.UpdateChecker;
import com.game.sdk.update.RecordData;
import com.b.a.game.ui.PopupUtil;
import com.game.engine.app.messaging.HeartbeatTimer;
import com.game.engine.app.messaging.MessageSender;
import com.game.engine.app.messaging.PacketDispatcher;
import com.b.a.quest.protocol.ChatInfo;
import com.b.a.quest.protocol.QuestDetail;
import com.b.a.quest.protocol.ServerConfig;
import com.cymetec.client.app.table.MessageRouter;
import com.b.a.coupon.MessageInbox;
import com.b.a.coupon.HallScreen;
import com.b.a.coupon.ServicePage;
import com.b.a.log.DebugPanel;
import com.b.a.log.Logger;
import com.b.a.io.PacketReader;
import com.b.a.io.PacketWriter;
import com.b.a.packet.Packet;
import com.b.a.packet.PacketHandler;
import com.b.a.packet.SocketClient;
import com.b.a.j.scheduler.SchedulerThread;
import com.b.a.j.widget.TextWidget;
import com.app.core.util.StringUtils;

public final class GameConnection implements PacketHandler {
    private SocketClient socket;
    /**
     * True until handleFailure uses its one automatic login retry; only the constructor sets it
     * true, so the retry happens at most once for the life of the singleton.
     */
    private boolean canRetry;
    /**
     * True while the current connection may still get one silent reconnect in handleBytes;
     * closeConnection sets it back to true and each reconnect path clears it right after.
     */
    private boolean firstChunk;
    private static GameConnection instance;
    /**
     * Replaced each time openSocket builds a socket, so the initial value only matters before the
     * first connection.
     */
    private static String serverAddress = "192.168.1.242:7000";
    /**
     * Set by every openSocket call. handleFailure reads it to decide whether to close the open dialog
     * for codes 64, 55 and 56.
     */
    public static boolean connectRequested = false;

    /**
     * Lazily creates the singleton; the constructor is private, so openSocket can register the
     * static instance as the dispatcher's fallback and it is always this object.
     */
    public static GameConnection getInstance() {
        if (instance == null) {
            instance = new GameConnection();
        }
        return instance;
    }

    private GameConnection() {
        canRetry = true;
        firstChunk = true;
    }

    public final void openSocket() {
        connectRequested = true;
        // The flag above is set even when a socket exists, and then nothing else happens; a new
        // socket is built only after closeConnection has cleared the old one.
        if (socket != null) {
            return;
        }

        // The configured address is used only as a pair of non-null host and port strings joined
        // as host:port; anything else, and any result StringUtils.isIpAddress rejects, falls back
        // to the fixed default.
        String[] addr = AccountConfig.getServerAddress();
        if (addr != null && addr.length == 2 && addr[0] != null && addr[1] != null) {
            serverAddress = new StringBuffer().append(addr[0]).append(":").append(addr[1]).toString();
        } else {
            serverAddress = "203.0.113.10:30000";
        }

        if (!StringUtils.isIpAddress(serverAddress)) {
            serverAddress = "203.0.113.10:30000";
        }
        socket = new SocketClient(serverAddress, 10, 3);
        // Starts out of packet mode. handleBytes turns packet mode on once the proxy status is 0.
        socket.setPacketMode(false);
        // This object becomes the dispatcher's fallback handler, the scheduler and socket both
        // report to PacketDispatcher, and the sender is pointed at the new socket, all before
        // start so the running socket is fully wired.
        PacketDispatcher.getInstance().setFallbackHandler(instance);
        SchedulerThread.getInstance().setListener(PacketDispatcher.getInstance());
        socket.setListener(PacketDispatcher.getInstance());
        MessageSender.getInstance().setConnection(socket);
        socket.start();
        DebugPanel.appendLog(new StringBuffer("openSocket=end:").append(serverAddress).toString());
    }

    public final SocketClient getSocket() {
        return socket;
    }

    /**
     * Resets the dispatcher and stops the heartbeat before dropping the socket, so the next
     * openSocket builds a fresh one; resetting firstChunk gives that new connection its own silent
     * reconnect.
     */
    public final void closeConnection() {
        DebugPanel.appendLog("关闭网络连接:closeConn");
        PacketDispatcher.getInstance().reset();
        HeartbeatTimer.getInstance().stop();
        if (socket != null) {
            socket.stop();
            socket = null;
        }
        firstChunk = true;
    }

    public final void handleConnected() {
        // Sent as raw text because the socket is still out of packet mode; the proxy's reply comes
        // back as bytes to handleBytes.
        String request = "CONNECT1.0 cpID=000001,serviceID=000000000001,fid=1000\r\n\r\n";
        Logger.logDiagnose("sendGetProxyInfo");
        MessageSender.getInstance().send(new Packet(request));
    }

    /**
     * Returns true in every case. Codes 64, 55 and 56 keep the socket and start a relogin instead
     * of tearing anything down.
     */
    public final boolean handleFailure(int errorCode, String message) {
        switch (errorCode) {
            case 64: // '@'
            case 55: // '7'
            case 56: // '8'
                if (!connectRequested) {
                    PopupUtil.closeDialog();
                }
                PopupUtil.refreshHall();
                LoginScreen.getInstance().reLogin();
                LoginScreen.getInstance().reloginPending = true;
                return true;
        }
        // Every other code tears the connection down and resets the login loader and server list
        // before choosing between a retry and a dialog.
        Logger.logDiagnose("doError");
        closeConnection();
        LoginManager.getInstance().releaseLoader();
        ServerListManager.getInstance().reset();

        // Codes 53, 51 and 54 restart the login request once; clearing canRetry sends any later
        // such failure to the dialog below.
        if (canRetry && (errorCode == 53 || errorCode == 51 || errorCode == 54)) {
            LoginManager.getInstance().setState((byte) 0);
            LoginManager.getInstance().startRequest();
            canRetry = false;
            return true;
        }

        // The dialog text is the message followed by the code in brackets, e.g. code 58 from
        // dispatchLoginPacket ends in (58); its only button is handled by CloseDialogListener.
        CloseDialogListener listener = new CloseDialogListener(this);
        PopupUtil.showConfirm("提示", new StringBuffer().append(message).append("(").append(errorCode).append(")").toString(), null, new TextWidget("关闭"), listener);
        return true;
    }

    /**
     * Handles raw proxy replies while out of packet mode. Returns true only for the two
     * silent-reconnect paths; every other path, including a sent login packet, returns false.
     */
    public final boolean handleBytes(byte[] data) {
        if (data == null || data.length <= 0) {
            return false;
        }

        // Decoded with the platform default charset and trimmed, so a reply of only whitespace
        // counts as empty.
        String text = new String(data).trim();
        Logger.logDiagnose(text);
        int len = text.length();
        // firstChunk must be cleared after closeConnection, because closeConnection sets it back
        // to true; otherwise every empty reply would reconnect again.
        if (len == 0 && firstChunk) {
            Logger.logDiagnose("len == 0 && isFirstChuantou");
            closeConnection();
            openSocket();
            firstChunk = false;
            return true;
        }

        // the proxy reply carries its status digit at index 15
        char ch = '4';
        // A reply of 15 characters or fewer, or a non-digit at index 15, is treated as status 4,
        // e.g. a 10-character reply takes the busy path.
        if (len > 15) {
            ch = text.charAt(15);
        }
        if (ch < '0' || ch > '9') {
            ch = '4';
        }

        if (ch >= '0' && ch <= '9') {
            // Digits 5 to 9 match no case and fall out with false, leaving the socket open and out
            // of packet mode.
            byte errorCode = Byte.parseByte(new StringBuffer().append(ch).toString());
            switch (errorCode) {
                case 0: // '\0'
                    // Packet mode is switched on before the login packet is sent. Login types 3, 2
                    // and 4 send main command 12 with sub-commands 12, 18 and 13. Any other type
                    // sends nothing.
                    socket.setPacketMode(true);
                    PopupUtil.showSimpleMessage("正在登录...");
                    switch (GameConfig.getInstance().getLoginType()) {
                        case 3: // '\003'
                            ServerConfig request = new ServerConfig();
                            request.userName = AccountConfig.userName;
                            MessageSender.getInstance().send(new Packet((short) 12, (short) 12, request.buildNameLoginPacket()));
                            break;
                    	case 2: // '\002'
                    		request = new ServerConfig();
                    		request.account = AccountConfig.currentUserId;
                    		request.password = AccountConfig.currentPassword;
                    		MessageSender.getInstance().send(new Packet((short) 12, (short) 18, request.buildAccountLoginPacket()));
                    		break;
                        case 4: // '\004'
                            // Guest login clears whitelistBusy before sending; dispatchLoginPacket
                            // sets it again for flags 5, 6 and any unlisted flag.
                            AccountConfig.whitelistBusy = false;
                            ServerConfig guestRequest = new ServerConfig();
                            MessageSender.getInstance().send(new Packet((short) 12, (short) 13, guestRequest.buildGuestLoginPacket()));
                            break;
                    }
                    break;
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                // Statuses 1 to 4 get the same one silent reconnect as an empty reply; once it is
                // used, a dialog shows the digit, e.g. status 3 ends in (105_3)...
                if (firstChunk) {
                    Logger.logDiagnose("case 4: isFirstChuantou");
                    closeConnection();
                    openSocket();
                    firstChunk = false;
                    return true;
                }
                ConfirmListener listener = new ConfirmListener(this);
                PopupUtil.showConfirm("提示", new StringBuffer("服务器繁忙,请稍候再试(105_").append(errorCode).append(")...").toString(), new TextWidget("确定"), null, listener);
                    break;
            }
        }
        return false;
    }

    /**
     * Returns false for any main or sub command not matched below; a null packet counts as
     * consumed.
     */
    public final boolean handlePacket(Packet packet) {
    	if(packet == null) {
    		return true;
    	}
    	switch (packet.getFirst()) {
	        case 17: // '\021'
	            PacketReader reader = packet.getStream();
	            byte resultCode = reader.readByte();
	            // Only result code 0 triggers the user info request; other codes are consumed
	            // without action.
	            if (resultCode == 0) {
	                ShopScreen.getInstance();
	                ShopScreen.requestUserInfo();
	            }
	            return true;
	        case 10: // '\n'
	            // Sub 100 is consumed and sub 200 goes to MessageRouter; a packet without a stream
	            // or with another sub falls through to false.
	            if (packet.getStream() != null) {
                    switch (packet.getSecond()) {
                    	case 100:
                    		return true;
	                    case 200: // '\310'
	                        return MessageRouter.handleRoomPrompt(null, packet);
                    }
	            }
                break;
                
	        case 101: // 'e'
	        	switch (packet.getSecond()) {
                	case 753:
                		// Sub 753 is answered by writing its three ints back in the same order,
                		// with the writer set to little-endian, as sub 754; without a stream it is
                		// still consumed.
                		PacketReader pr = packet.getStream();
                		if(pr != null) {
                			int roomId = pr.readInt();
                			int seatIndex = pr.readInt();
                			int flag = pr.readInt();
                			MessageSender sender = MessageSender.getInstance();
                			PacketWriter writer = new PacketWriter();
                			writer.setBigEndian(false);
                			writer.writeInt(roomId);
                			writer.writeInt(seatIndex);
                			writer.writeInt(flag);
                			sender.send(new Packet((short) 101, (short) 754, writer));
                		}
                		return true;
                	// Subs 751 and 755 are consumed without reading.
                	case 751:
                	case 755:
                		return true;
                }
                break;
	            
	        case 18: // '\022'
	            switch (packet.getSecond()) {
	            	case 121:
	            		PacketReader reader7 = packet.getStream();
	            		if(reader7 != null) {
	            			// The whole payload is read as one fixed-length text, and each gift
	            			// field is taken from its quoted attribute in that text.
	            			String sourceText = reader7.readFixedString(packet.getDataLength());
	            			StringUtils.getAllTagContents("giftpack", sourceText);
	            			AccountConfig.giftTitle = StringUtils.getQuotedValue("title", sourceText);
	                        AccountConfig.giftDays = StringUtils.getQuotedValue("day", sourceText);
	                        AccountConfig.giftBeans = StringUtils.getQuotedValue("giftdesc", sourceText);
	                        AccountConfig.giftMemberMultiple = StringUtils.getQuotedValue("mbmultiple", sourceText);
	                        AccountConfig.giftPropShow = StringUtils.getQuotedValue("propshow", sourceText);
	                        AccountConfig.giftPropId = StringUtils.getQuotedValue("propid", sourceText);
	                        AccountConfig.giftRewardText = StringUtils.getQuotedValue(" desc", sourceText);
	                        // Without a title no dialog is shown and the parsed fields stay set
	                        // until the next 121 packet overwrites them.
	                        if (AccountConfig.giftTitle != null) {
	                            TextWidget w1 = new TextWidget("取消");
	                            TextWidget w2 = new TextWidget("立即购买");
	                            String giftDesc = new StringBuffer().append("").append("您已经连续登录了").append(AccountConfig.giftDays).append("天，获得了").append(AccountConfig.giftBeans).append("乐豆奖励。\n奖励说明：\n ").append(AccountConfig.giftRewardText).toString();
	                            // propshow 0 or 1 releases the buy button and passes null in its
	                            // place; 1 or 3 with a multiplier adds the member line. So 1 gives
	                            // a cancel-only dialog with the member line, 2 both buttons
	                            // without it, 3 both buttons with it.
	                            if (AccountConfig.giftPropShow.equals("0") || AccountConfig.giftPropShow.equals("1")) {
	                                w2.release();
	                                w2 = null;
	                            }
	                            if ((AccountConfig.giftPropShow.equals("1") || AccountConfig.giftPropShow.equals("3")) && AccountConfig.giftMemberMultiple != null) {
	                                giftDesc = new StringBuffer().append(giftDesc).append("会员享有").append(AccountConfig.giftMemberMultiple).append("乐豆奖励和更多惊喜！").toString();
	                            }
	                            // The id is parsed before the dialog opens and kept by
	                            // BuyDialogListener for when the buy button is pressed.
	                            int propId = Integer.parseInt(AccountConfig.giftPropId);
	                            PopupUtil.showConfirm(AccountConfig.giftTitle, giftDesc, w2, w1, new BuyDialogListener(this, propId));
	                            // All gift fields are cleared once the dialog is shown, so a later
	                            // packet starts from null values.
	                            AccountConfig.giftTitle = null;
	                            AccountConfig.giftDays = null;
	                            AccountConfig.giftBeans = null;
	                            AccountConfig.giftMemberMultiple = null;
	                            AccountConfig.giftPropShow = null;
	                            AccountConfig.giftRewardText = null;
	                            AccountConfig.giftPropId = null;
	                        }
	            		}
	            		return true;
	                case 102:
	                    // Sub 102 fields are read and discarded; the packet is only consumed.
	                    PacketReader reader3 = packet.getStream();
	                    if (reader3 != null) {
	                        reader3.readByteString();
	                        reader3.readShort();
	                        reader3.readShort();
	                    }
	                    return true;
	                case 103: // 'g'
	                    PacketReader reader4 = packet.getStream();
	                    if (reader4 == null) {
	                        return true;
	                    }
	                    // After a leading short, count gives the number of ChatInfo records; a
	                    // negative count drops the packet and zero loads an empty list. Each
	                    // record is marked unread before MessageInbox gets it.
	                    reader4.readShort();
                        short count = reader4.readShort();
                        if (count < 0) {
                            return true;
                        }
                        ChatInfo[] list = new ChatInfo[count];
                        for (int i = 0; i < list.length; i++) {
                            list[i] = new ChatInfo(reader4, (byte) 0);
                            list[i].unread = true;
                        }
                        MessageInbox.loadMessages(list);
	                    return true;
	                case 104: // 'h'
                        // Same layout as sub 103, but the records are built with type 1 instead of
                        // 0.
                        PacketReader reader5 = packet.getStream();
                        if (reader5 == null) {
                            return true;
                        }
                        reader5.readShort();
                        count = reader5.readShort();
                        if (count < 0) {
                            return true;
                        }
                        ChatInfo[] list2 = new ChatInfo[count];
                        for (int i = 0; i < list2.length; i++) {
                            list2[i] = new ChatInfo(reader5, (byte) 1);
                            list2[i].unread = true;
                        }
                        MessageInbox.loadMessages(list2);
	                    return true;
	                case 23: // '\027'
	                    return handleBeanInfo(packet);
	                case 27: // '\033'
	                    return handleResultStatus(packet);
	                case 116: // 't'
	                    PacketReader reader6 = packet.getStream();
	                    if (reader6 == null) {
	                        return true;
	                    }
	                    // Sub 116 updates nickname, bean count and gender on the current
	                    // GameConfig data, skipping the leading string and the long between them.
	                    reader6.readByteString();
	                    String nickname = reader6.readByteString();
	                    reader6.readLong();
	                    byte gender = reader6.readByte();
	                    int beanCount = reader6.readInt();
	                    RecordData userData = GameConfig.getInstance().getData();
	                    userData.nickname = nickname;
	                    userData.beanCount = beanCount;
	                    userData.gender = gender;
	                    return true;
	            }
	            break;
	        case 201:
                switch (packet.getSecond()) {
                    case 401: // '\u0191'
                        PacketReader reader11 = packet.getStream();
                        if (reader11 == null) {
                            return true;
                        }
                        // Sub 401 carries a long and a UTF text; the long is kept by
                        // GiftDialogListener, which stores it as the ItemInfo expireTime when the
                        // confirm button is pressed.
                        long expireTime = reader11.readLong();
                        String content = reader11.readUTF();
                        TextWidget w1 = new TextWidget("确定");
                        PopupUtil.showConfirm("通知", content, w1, new TextWidget("取消"), new GiftDialogListener(this, w1, expireTime));
                        return true;
                    default:
                        break;

                }
                break;
	     
	}
	return false;
}
    

    /**
     * Sets, rather than adds to, the bean balance from the bean tag's content; a missing or
     * non-numeric value is caught and sets the balance to 0.
     */
    private static boolean handleBeanInfo(Packet packet) {
        PacketReader reader = packet.getStream();
        String beanStr = StringUtils.getTagContent("bean", reader.readFixedString(packet.getDataLength()));
        int beanAmount = 0;
        try {
            beanAmount = Integer.parseInt(beanStr);
        }
        catch (Exception ex) {
        }
        GameConfig.getInstance().getData().beanCount = beanAmount;
        return true;
    }

    /**
     * The msg value is shown whatever the status. Only status 0 adds the bean value, e.g. a
     * balance of 500 and bean "200" gives 700; a missing or non-numeric bean leaves the balance
     * unchanged.
     */
    private static boolean handleResultStatus(Packet packet) {
        PacketReader reader = packet.getStream();
        String content = reader.readFixedString(packet.getDataLength());
        String statusStr = StringUtils.getQuotedValue("result status", content);
        String beanStr = StringUtils.getQuotedValue("bean", content);
        String msg = StringUtils.getQuotedValue("msg", content);
        PopupUtil.showMessage(msg);
        if (statusStr != null && statusStr.equals("0")) {
            try {
                int beanAmount = Integer.parseInt(beanStr);
                GameConfig.getInstance().getData().beanCount += beanAmount;
            }
            catch (Exception ex) {
            }
        }
        return true;
    }

    /**
     * Handles main command 12 only; returns false for any other main or unknown sub, and true once
     * a known sub has been handled.
     */
    public static boolean dispatchLoginPacket(Packet packet) {
		if (packet.getFirst() != 12) {
        return false;
	    }
		switch (packet.getSecond()) {
	    	case 2: // '\002'
	            Logger.logDiagnose("MSUB_MULTI_LOGIN");
	            // The account was logged in elsewhere: the connection is closed first, then
	            // LoginDialogListener handles the yes or no choice.
	            getInstance().closeConnection();
	            PopupUtil.showConfirm("提示", "您的账号已在异地登录，是否重新登录？", new TextWidget("是"), new TextWidget("否"), new LoginDialogListener());
	            break;
	        case 7: // '\007'
	            PacketReader reader = packet.getStream();
	            int roomId = reader.readInt();
	            // A negative first int goes to handleFailure with code 58. That code neither relogs
	            // nor retries, so it tears down and shows the message.
	            if (roomId >= 0) {
	                // Fields must be read in wire order; the skipped int, strings and the
	                // 4-character block keep the reader aligned with the later fields.
	                RecordData userData = new RecordData();
	                userData.count = roomId;
	                userData.code = reader.readInt();
	                userData.gender = reader.readByte();
	                // The rank arrives as an int and only its low byte is kept.
	                userData.rank = (byte)reader.readInt();
	                reader.readInt();
	                reader.readByteString();
	                userData.account = reader.readByteString();
	                userData.nickname = reader.readByteString();
	                int configValue = reader.readInt();
	                reader.readFixedString(4);
	                RecordData.SIGNATURE = reader.readByteString();
	                byte flag = reader.readByte();
	                userData.beanCount = reader.readInt();
	                // Bit 3 clear means bits 8 to 11 set GameConfig.maxRetry, e.g. configValue
	                // 1280 (0x500) gives maxRetry 5; with bit 3 set maxRetry keeps its old value.
	                if (((configValue & 8) >> 3) == 0) {
	                    GameConfig.maxRetry = (configValue & 3840) >> 8;
	                }
	                // Read before setData replaces it, so flag 5 can compare the old count with
	                // the new one and relogin when they differ.
	                RecordData existing = GameConfig.getInstance().getData();
	                // Flag 4 turns on auto login and sends the whitelist binding, 6 adopts the new
	                // account and completes registration, 2 only records the account, and 5 or any
	                // unlisted flag stores the signature as user name with auto login off.
	                switch (flag) {
	                    case 4: // '\004'
	                        AccountConfig.hasUserName = true;
	                        AccountConfig.userName = RecordData.SIGNATURE;
	                        AccountConfig.autoLogin = true;
	                        Logger.logDiagnose("免注册登录成功");
	                        AccountConfig.sendWhitelistBinding();
	                        break;
	                    case 5: // '\005'
	                        AccountConfig.userName = RecordData.SIGNATURE;
	                        AccountConfig.whitelistBusy = true;
	                        AccountConfig.autoLogin = false;
	                        if (existing != null && existing.count != userData.count) {
	                            DebugPanel.appendLog("白名单绑定成功重新登录");
	                            LoginScreen.getInstance().reLogin();
	                        }
	                        break;
	                    case 6: // '\006'
	                        AccountConfig.userName = RecordData.SIGNATURE;
	                        AccountConfig.whitelistBusy = true;
	                        AccountConfig.autoLogin = false;
	                        AccountConfig.authAccount = userData.account;
	                        AccountConfig.currentPassword = AccountConfig.authSecret;
	                        AccountConfig.currentUserId = userData.account;
	                        LoginScreen.getInstance().onRegisterSuccess(userData, true);
	                        break;
	                    case 2: // '\002'
	                        AccountConfig.currentUserId = userData.account;
	                        break;
	                    default:
	                        AccountConfig.userName = RecordData.SIGNATURE;
	                        AccountConfig.autoLogin = false;
	                        AccountConfig.whitelistBusy = true;
	                        break;
	                }
	                // For every flag the new data becomes current, accounts are saved and the
	                // heartbeat starts.
	                ServicePage.needsFetch = true;
	                GameConfig.getInstance().setData(userData);
	                AccountConfig.saveUserAccounts();
	                HeartbeatTimer.getInstance().start();
	                // A completed registration goes back to login; any other login opens the hall.
	                if (flag != 6) {
	                    HallScreen.getInstance().show();
	                }
	            } else {
	                GameConnection.getInstance().handleFailure(58, "玩家信息不完整,请重新登录...");
	            }
	            break;
	        case 8: // '\b'
	            return handleServerList(packet);
	        case 6: // '\006'
	            PacketReader reader2 = packet.getStream();
	            if (reader2 == null) {
	                return true;
	            }
	            // A zero code carries no message string. Codes 102 and 22 return without a popup
	            // or a return to login; every other code shows a message and goes back to login.
	            byte errorCode = reader2.readByte();
	            String errorMsg = null;
	            if (errorCode != 0) {
	                errorMsg = reader2.readByteString();
	            }
	            DebugPanel.appendLog(new StringBuffer("登录失败协议：").append(errorMsg).append("(").append(errorCode).append(")").toString());
	            String fullMsg;
	            if (errorCode == 1) {
	                fullMsg = new StringBuffer("账号或密码错误，请重新输入(").append(errorCode).append(")").toString();
	            } else if (errorCode == 102) {
	                return true;
	            } else if (errorCode == 103) {
	                fullMsg = new StringBuffer("网络繁忙，密码修改失败，请稍后再试(").append(errorCode).append(")").toString();
	            } else if (errorCode == 22) {
	                LoginScreen.getInstance().resetAndLoginFree();
	                return true;
	            } else {
	                // The server text is preferred, e.g. code 9 with text X shows X(9); a null or
	                // empty text uses the generic busy message with the code.
	                fullMsg = ((errorMsg == null) || (errorMsg.length() <= 0)) ? new StringBuffer("网络繁忙，登陆失败，请稍后再试(").append(errorCode).append(")").toString() : new StringBuffer().append(errorMsg).append("(").append(errorCode).append(")").toString();
	            }
	            PopupUtil.showMessage(fullMsg);
	            LoginScreen.getInstance().backToLogin(false);
	            break;
	        default:
	            return false;
	    }
	    return true;
	}
	private static boolean handleServerList(Packet packet) {
		PacketReader reader = packet.getStream();
		// The server list is read little-endian, and its leading string is kept as lastLoginInfo.
		reader.setBigEndian(false);
	    String serverInfo = null;
	    serverInfo = reader.readByteString();
	    AccountConfig.lastLoginInfo = serverInfo;
	    short serverCount = reader.readShort();
	    // serverCount is trusted only while bytes remain, so a short packet stops the loop early.
	    if (reader.available() > 0) {
	        for (int i = 0; i < serverCount; i++) {
	            if (reader.available() <= 0) {
	                break;
	            }
	            // Each entry starts with a skipped byte and a skipped block whose length is the
	            // next short, then the id and a skipped string.
	            reader.readByte();
	            reader.skip(reader.readShort());
	            int serverId = reader.readInt();
	            reader.readByteString();
	            String cmd = null;
	            cmd = reader.readByteString();
	            String path = null;
	            path = reader.readByteString();
	            String desc = null;
	            desc = reader.readUTF();
	            String report = null;
	            report = reader.readUTF();
	            QuestDetail id = new QuestDetail();
	            id.id = serverId;
	            id.name = cmd;
	            id.title = path;
	            id.description = desc;
	            id.note = report;
	            // Every entry is queued in pendingUpdates; those UpdateChecker.matchesVersion
	            // accepts are also checked at once and save the login flag.
	            UpdateChecker.pendingUpdates.addElement(id);
	            if (UpdateChecker.matchesVersion(id, 0, 0)) {
	                UpdateChecker.checkUpdate(id, 0, 0);
	                AccountConfig.getInstance().saveLoginFlag();
	            }
	        }
	    }
	    return true;
	}

  
}
