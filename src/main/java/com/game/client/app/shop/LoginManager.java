package com.game.client.app.shop;

import com.app.core.util.StringUtils;
import com.app.net.session.AccountConfig;
import com.app.net.session.GameConnection;
import com.app.net.session.LoginScreen;
import com.b.a.game.ui.PopupUtil;
import com.b.a.log.DebugPanel;
import com.b.a.packet.HttpRequest;
import com.b.a.packet.RequestHandler;
import com.b.a.packet.RequestInfo;
import com.game.sdk.update.GameConfig;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * 登录管理: state 0 fetches the login configuration over HTTP (servers, whitelist account,
 * notices), saves it and opens the socket; state 2 logs in through the operator's gateway, which
 * names the phone number and key that point payments and balance queries need.
 */
public final class LoginManager implements RequestHandler {

    private static final String HOST = "login.example";

    /** Phone number the gateway login gave, or null. */
    public static String propUserId = null;

    /** Key the gateway login gave, or null. */
    public static String propKey = null;

    /** Service code sent with the gateway login; channel 66 has its own. */
    public static String serviceCode = "420120000000";

    private static LoginManager instance = null;

    private byte state = 0;

    private HttpRequest loader = null;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** A guest has no phone number from the gateway and pays by SMS. */
    public static boolean isGuest() {
        return propUserId == null;
    }

    public static boolean isLoggedIn() {
        return propUserId != null && propKey != null;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    /** Starts the request of the current state, dropping one still running. */
    public final void startRequest() {
        releaseLoader();
        StringBuffer path = new StringBuffer();
        if (state == 0) {
            path.append("login/config.aspx?cid=").append(GameConfig.cid)
                    .append("&nv=").append(AccountConfig.getNoticesListVersion());
        } else {
            path.append("login/gateway.aspx?cid=").append(GameConfig.cid)
                    .append("&service=").append(serviceCode);
        }
        loader = new HttpRequest(null, 0, 3);
        loader.setCodec(this);
        loader.send(new RequestInfo((byte) 1, HOST, path.toString(), null), true);
    }

    /** Starts the gateway login. */
    public final void login() {
        setState((byte) 2);
        startRequest();
    }

    public final void releaseLoader() {
        if (loader != null) {
            loader.reset();
            loader = null;
        }
    }

    /**
     * Reads a login configuration: {@code <config version= whitelist= account= token=>} holding
     * {@code <server host= port=/>} and {@code <notice host= port=/>} entries. The servers and the
     * version go to AccountConfig and into RMS; returns false when the text names no server.
     */
    public final boolean parseServerList(String text) {
        Vector servers = StringUtils.getAllTagContents("server", text);
        if (servers == null || servers.size() == 0) {
            return false;
        }
        String version = StringUtils.getQuotedValue("version", text);
        AccountConfig.whitelistEnabled = "1".equals(StringUtils.getQuotedValue("whitelist", text));
        AccountConfig.accountId = StringUtils.getQuotedValue("account", text);
        AccountConfig.token = StringUtils.getQuotedValue("token", text);
        // Records 2 to 4 of the saved configuration; the servers follow from record 5.
        AccountConfig.extraEntries = new String[] { version, AccountConfig.accountId, AccountConfig.token };
        AccountConfig.serverHosts = new String[servers.size()];
        AccountConfig.serverPorts = new String[servers.size()];
        for (int i = 0; i < servers.size(); i++) {
            String server = (String) servers.elementAt(i);
            AccountConfig.serverHosts[i] = StringUtils.getQuotedValue("host", server);
            AccountConfig.serverPorts[i] = StringUtils.getQuotedValue("port", server);
        }
        AccountConfig.saveLoginConfig();
        Vector notices = StringUtils.getAllTagContents("notice", text);
        String[] hosts = new String[notices.size()];
        String[] ports = new String[notices.size()];
        for (int i = 0; i < hosts.length; i++) {
            hosts[i] = StringUtils.getQuotedValue("host", (String) notices.elementAt(i));
            ports[i] = StringUtils.getQuotedValue("port", (String) notices.elementAt(i));
        }
        AccountConfig.saveNoticesList(version, hosts, ports);
        return true;
    }

    public final byte[] decode(byte[] data) {
        return data;
    }

    public final byte[] encode(byte[] data) {
        return data;
    }

    public final boolean validate(RequestInfo info) {
        String text;
        try {
            text = new String(info.getReply(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        DebugPanel.appendLog(text);
        if (state == 0) {
            if (!parseServerList(text)) {
                return false;
            }
            GameConnection.getInstance().openSocket();
            return true;
        }
        propUserId = StringUtils.getTagContent("msisdn", text);
        propKey = StringUtils.getTagContent("key", text);
        return propUserId != null;
    }

    /** A failed configuration ends the login; without the gateway the user stays a guest. */
    public final void onError(int code, String message) {
        loader = null;
        if (state == 0) {
            PopupUtil.showMessage(new StringBuffer(message).append("(").append(code).append(")").toString());
            LoginScreen.getInstance().backToLogin(false);
        } else {
            DebugPanel.appendLog(new StringBuffer("gateway login failed:").append(code).toString());
        }
    }
}
