package com.game.sdk.update;

import com.b.a.quest.protocol.ActionInfo;
import com.b.a.quest.protocol.ItemInfo;
import com.b.a.quest.protocol.PlayerStatus;
import com.game.platform.DeviceInfo;

/**
 * The session's state: the user's record, the chosen hall item, the room status and the login
 * type, with the channel settings the MIDlet reads at start.
 */
public final class GameConfig {

    private static final String REDIRECT_URL = "http://redirect.example/redir.aspx?urlid=";

    /** Channel code, 8000 plus the main channel ("8001" by default). */
    public static String channelCode = "8001";

    /** The Channel property. */
    public static String mainChannelId = null;

    /** Four-digit sub-channel, "0000" when the property is missing or malformed. */
    public static String subChannelId = "0000";

    /** Client id sent with the login: channel code and sub-channel. */
    public static String cid = null;

    /** The GameOperate property. */
    public static byte gameOperate = 0;

    /** Guests may pay by SMS only for items under maxRetry * 100 points; set by the login reply. */
    public static int maxRetry = 0;

    /** Text of the service page's information item. */
    public static String infoText = null;

    /** The Game-Server property: "host:port" of the game server, in place of the server list. */
    public static String serverAddress = null;

    /** The Http-Proxy property: "host:port" of the WAP proxy the HTTP requests go through. */
    public static String proxyAddress = "10.0.0.172:80";

    private static GameConfig instance = null;

    private RecordData data;

    private ItemInfo itemInfo;

    private PlayerStatus playerStatus;

    private ActionInfo session;

    /** Login type: 2 account and password, 3 stored user name, 4 guest. */
    private byte loginType;

    private GameConfig() {
    }

    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    /** Builds the strings that depend on the channel, once the channel properties are read. */
    public static void initConfigStrings() {
        cid = channelCode + subChannelId;
        infoText = new StringBuffer("版本：").append(DeviceInfo.version)
                .append("\n渠道：").append(cid)
                .append("\n客服电话：0000-12345678").toString();
    }

    /** The redirect page of the given id, ready for more parameters. */
    public static String buildRedirectUrl(int urlId) {
        return new StringBuffer(REDIRECT_URL).append(urlId).append('&').toString();
    }

    /** The page a prompt's url id names. */
    public static String getPageUrl(int urlId) {
        return buildRedirectUrl(urlId);
    }

    public final RecordData getData() {
        return data;
    }

    public final void setData(RecordData data) {
        this.data = data;
    }

    /** The hall item (zone, room or match) the user chose last. */
    public final ItemInfo getItemInfo() {
        return itemInfo;
    }

    public final void setItemInfo(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    /** The status of the room the user is in. */
    public final PlayerStatus getPlayerStatus() {
        return playerStatus;
    }

    public final void setPlayerStatus(PlayerStatus playerStatus) {
        this.playerStatus = playerStatus;
    }

    public final ActionInfo getSession() {
        return session;
    }

    public final void setSession(ActionInfo session) {
        this.session = session;
    }

    public final byte getLoginType() {
        return loginType;
    }

    public final void setLoginType(byte loginType) {
        this.loginType = loginType;
    }
}
