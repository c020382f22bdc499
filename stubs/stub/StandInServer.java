/*
 * Stand-in game server (not the real server): a plain local replacement that answers what the
 * client sends, so the client can be run and tested on this machine. It listens on 127.0.0.1: a
 * game port speaking the client's socket protocol, and an HTTP port that acts as the WAP proxy
 * the client's HTTP requests go through (login configuration, gateway login, service page).
 * Accounts are kept in a properties file so that saved logins survive a restart.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class StandInServer {

    /** Handles the frames of one area; returns false for frames it does not know. */
    public interface Service {
        boolean handle(Session session, Wire.Frame frame) throws IOException;

        /** The session's connection ended. */
        default void closed(Session session) {
        }

        /** The session's user has logged in. */
        default void loggedIn(Session session) {
        }
    }

    /** A player account. */
    public static final class Account {
        public final int uid;
        public String account;
        public String password;
        /** The registration-free name the client saves and logs in with again. */
        public String token;
        public String nick;
        public byte level;
        public int beans = 1000;
        public int points;
        /** The phone a guest logged in from. */
        public String device;

        Account(int uid) {
            this.uid = uid;
        }
    }

    /** One client connection. */
    public final class Session implements Runnable {
        public final Socket socket;
        private final OutputStream out;
        public Account user;
        /** Anything the services keep per connection. */
        public final Map<String, Object> state = new LinkedHashMap<String, Object>();

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public synchronized void send(int main, int sub, Wire.Out body) {
            try {
                Wire.write(out, main, sub, body == null ? new byte[0] : body.toBytes());
            } catch (IOException e) {
                close();
            }
        }

        public StandInServer server() {
            return StandInServer.this;
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // The proxy handshake: a text request ending in a blank line, answered with a
                // 20-byte status line whose 16th character is the status digit.
                StringBuilder request = new StringBuilder();
                while (!request.toString().endsWith("\r\n\r\n")) {
                    request.append((char) in.readUnsignedByte());
                }
                synchronized (this) {
                    out.write(handshakeReply.getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                while (true) {
                    Wire.Frame frame = Wire.read(in);
                    received.add(frame);
                    if (!dispatch(this, frame)) {
                        log("unhandled " + frame);
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                sessions.remove(this);
                for (Service s : services) {
                    s.closed(this);
                }
                close();
            }
        }
    }

    public final int gamePort;
    public final int httpPort;
    /** The reply to the proxy handshake; status 0 lets the client log in. */
    public volatile String handshakeReply = "CONNECT1.0 REP=0\r\n\r\n";
    /** The newest client version (start argument 4 or -Dstub.newestVersion); a login from an older one is offered it. */
    public volatile String newestVersion = System.getProperty("stub.newestVersion");
    /** Whether heartbeats are answered; a server that stops answering lets the client time out. */
    public volatile boolean heartbeats = true;
    /** Every frame received, for tests. */
    public final List<Wire.Frame> received = java.util.Collections.synchronizedList(new ArrayList<Wire.Frame>());
    public final List<Session> sessions = java.util.Collections.synchronizedList(new ArrayList<Session>());
    public final List<Service> services = new ArrayList<Service>();
    public final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    private final File store;
    private ServerSocket listener;
    private HttpServer http;

    public StandInServer(int gamePort, int httpPort, File store) {
        this.gamePort = gamePort;
        this.httpPort = httpPort;
        this.store = store;
        services.add(new LoginService());
        services.add(new TableService(this));
        services.add(new HallService());
        load();
        if (accounts.isEmpty()) {
            Account demo = newAccount("player1", "玩家一");
            demo.password = "123456";
            save();
        }
    }

    public static void main(String[] args) throws IOException {
        int game = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        int web = args.length > 1 ? Integer.parseInt(args[1]) : 9080;
        File store = new File(args.length > 2 ? args[2] : "target/stub-accounts.properties");
        StandInServer server = new StandInServer(game, web, store);
        if (args.length > 3) {
            server.newestVersion = args[3];
        }
        server.start();
        log("stand-in server on 127.0.0.1:" + game + ", HTTP proxy on 127.0.0.1:" + web);
    }

    public static void log(String text) {
        System.out.println("[stub] " + text);
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        listener = new ServerSocket(gamePort, 10, loopback);
        Thread accept = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Session s = new Session(listener.accept());
                        sessions.add(s);
                        new Thread(s, "stub-session").start();
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        }, "stub-accept");
        accept.setDaemon(true);
        accept.start();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 10);
        http.createContext("/", this::serveHttp);
        http.start();
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        synchronized (sessions) {
            for (Session s : sessions) {
                s.close();
            }
        }
    }

    /** Sends a server notice to every logged-in user. */
    public void push(int main, int sub, Wire.Out body) {
        synchronized (sessions) {
            for (Session s : sessions) {
                if (s.user != null) {
                    s.send(main, sub, body);
                }
            }
        }
    }

    boolean dispatch(Session session, Wire.Frame frame) throws IOException {
        for (Service s : services) {
            if (s.handle(session, frame)) {
                return true;
            }
        }
        return false;
    }

    /** The HTTP requests, which reach this port as the client's WAP proxy. */
    private void serveHttp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String reply;
        if (path.endsWith("/login/config.aspx")) {
            reply = "<config version=\"1\" whitelist=\"0\" account=\"0\" token=\"\">"
                    + "<server host=\"127.0.0.1\" port=\"" + gamePort + "\"></server></config>";
        } else if (path.endsWith("/login/gateway.aspx")) {
            // The gateway names the phone by the line it is on; here the client's cid and service
            // code stand for the line.
            int line = Math.abs((query.get("cid") + query.get("service")).hashCode());
            reply = "<msisdn>138" + String.format("%08d", line % 100000000) + "</msisdn><key>"
                    + Integer.toHexString(line) + "</key>";
        } else {
            reply = httpReply(path, query);
        }
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Other HTTP pages, answered by the services that serve them. */
    String httpReply(String path, Map<String, String> query) {
        for (Service s : services) {
            if (s instanceof HttpPage) {
                String reply = ((HttpPage) s).page(path, query);
                if (reply != null) {
                    return reply;
                }
            }
        }
        return null;
    }

    /** A service that also serves HTTP pages. */
    public interface HttpPage {
        String page(String path, Map<String, String> query);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return q;
    }

    // ---- accounts ----

    public synchronized Account newAccount(String account, String nick) {
        int uid = 10001 + accounts.size();
        Account a = new Account(uid);
        a.account = account == null ? String.valueOf(uid) : account;
        a.nick = nick == null ? "游客" + uid : nick;
        a.level = (byte) (uid % 2);
        accounts.put(uid, a);
        return a;
    }

    public synchronized Account byAccount(String account) {
        for (Account a : accounts.values()) {
            if (a.account.equals(account)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (token != null && token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    public synchronized void save() {
        Properties p = new Properties();
        for (Account a : accounts.values()) {
            p.setProperty(String.valueOf(a.uid), a.account + "\t" + (a.password == null ? "" : a.password) + "\t"
                    + (a.token == null ? "" : a.token) + "\t" + a.nick + "\t" + a.level + "\t" + a.beans + "\t" + a.points);
        }
        store.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(store)) {
            p.store(out, "stand-in server accounts");
        } catch (IOException e) {
            log("cannot save accounts: " + e);
        }
    }

    private void load() {
        if (!store.isFile()) {
            return;
        }
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(store)) {
            p.load(in);
        } catch (IOException e) {
            return;
        }
        for (String key : p.stringPropertyNames()) {
            String[] f = p.getProperty(key).split("\t", -1);
            Account a = new Account(Integer.parseInt(key));
            a.account = f[0];
            a.password = f[1].isEmpty() ? null : f[1];
            a.token = f[2].isEmpty() ? null : f[2];
            a.nick = f[3];
            a.level = Byte.parseByte(f[4]);
            a.beans = Integer.parseInt(f[5]);
            a.points = Integer.parseInt(f[6]);
            accounts.put(a.uid, a);
        }
    }
}
