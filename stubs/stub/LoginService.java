/*
 * Stand-in game server (not the real server): the login area. Guests get a registration-free
 * name, which logs them in again later; accounts log in with their password; a guest completes
 * registration by giving a password. Heartbeats are echoed (while the server's heartbeats flag is
 * on) so the client's timeout stays armed. The version reply offers the server's newest version
 * to a client whose properties name an older one.
 */
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LoginService implements StandInServer.Service {

    /** Login flags of the (12,7) reply the client acts on. */
    static final byte FLAG_ID_LOGIN = 2;
    static final byte FLAG_FREE = 4;
    static final byte FLAG_REGISTERED = 6;
    private static final Pattern VERSION = Pattern.compile("ver=\"([0-9.]+)\"");

    public boolean handle(StandInServer.Session s, Wire.Frame f) throws IOException {
        if (f.main == 11) {
            if (s.server().heartbeats) {
                s.send(11, 1, null);
            }
            return true;
        }
        if (f.main != 12) {
            return false;
        }
        StandInServer server = s.server();
        Wire.In in = f.in();
        // The login bodies end with the phone's properties, which name the client's version.
        Matcher version = VERSION.matcher(new String(f.body, StandardCharsets.UTF_8));
        if (version.find()) {
            s.state.put("version", version.group(1));
        }
        switch (f.sub) {
        case 13: {
            // A guest is known by its phone: the body's cid and device properties.
            skipHead(in);
            in.i();
            in.i();
            in.bstr();
            String device = in.str();
            StandInServer.Account a = null;
            for (StandInServer.Account known : server.accounts.values()) {
                if (device.equals(known.device)) {
                    a = known;
                }
            }
            if (a == null) {
                a = server.newAccount(null, null);
                a.token = "u" + a.uid + Integer.toHexString((a.uid * 7919) ^ 0x5a5a);
                a.device = device;
                server.save();
            }
            loggedIn(s, a, FLAG_FREE);
            return true;
        }
        case 12: {
            skipHead(in);
            StandInServer.Account a = server.byToken(in.bstr());
            if (a == null) {
                // Unknown registration-free name: the client starts a free login again.
                s.send(12, 6, new Wire.Out().b(22).bstr("请重新登录"));
            } else {
                loggedIn(s, a, FLAG_FREE);
            }
            return true;
        }
        case 18: {
            skipHead(in);
            StandInServer.Account a = server.byAccount(in.bstr());
            String password = in.bstr();
            if (a == null || a.password == null || !a.password.equals(password)) {
                s.send(12, 6, new Wire.Out().b(1).bstr("账号或密码错误"));
            } else {
                loggedIn(s, a, FLAG_ID_LOGIN);
            }
            return true;
        }
        case 15: {
            in.i();
            StandInServer.Account a = server.byToken(in.bstr());
            String password = in.bstr();
            if (a == null || password.length() < 6) {
                s.send(12, 6, new Wire.Out().b(103).bstr(""));
            } else {
                a.password = password;
                server.save();
                loggedIn(s, a, FLAG_REGISTERED);
            }
            return true;
        }
        case 14:
            return true;
        default:
            return false;
        }
    }

    /**
     * The version reply (12,8): one update notice when the newest version is newer than the
     * client's, else none.
     */
    static Wire.Out versions(String newest, String client, int httpPort) {
        if (newest == null || client == null || compare(newest, client) <= 0) {
            return new Wire.Out().bstr("1").s(0);
        }
        return new Wire.Out().bstr("1").s(1).b(0).s(0).i(1).bstr("").bstr(newest)
                .bstr("http://127.0.0.1:" + httpPort + "/help/update.html?ver=" + newest)
                .str("新版本" + newest + "已发布，您的版本是" + client + "，是否升级？").str("");
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** int flags, int 0, byte protocol, bstr cid: the head the login bodies share. */
    private static void skipHead(Wire.In in) {
        in.i();
        in.i();
        in.b();
        in.bstr();
    }

    private static void loggedIn(StandInServer.Session s, StandInServer.Account a, byte flag) {
        StandInServer server = s.server();
        synchronized (server.sessions) {
            for (StandInServer.Session other : server.sessions) {
                if (other != s && other.user != null && other.user.uid == a.uid) {
                    other.send(12, 2, null);
                    other.user = null;
                }
            }
        }
        s.user = a;
        String signature = flag == FLAG_ID_LOGIN ? "s" + a.uid + Long.toHexString(System.nanoTime()) : a.token;
        // maxRetry 5: guests may pay by SMS for items under 500 points.
        int config = 5 << 8;
        s.send(12, 7, new Wire.Out().i(a.uid).i(0).b(a.level).i(1).i(0).bstr("").bstr(a.account).bstr(a.nick)
                .i(config).i(0).bstr(signature).b(flag).i(a.beans));
        s.send(12, 8, versions(server.newestVersion, (String) s.state.get("version"), server.httpPort));
        for (StandInServer.Service service : server.services) {
            service.loggedIn(s);
        }
    }
}
