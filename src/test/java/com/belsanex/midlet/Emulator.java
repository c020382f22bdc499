package com.belsanex.midlet;

import com.app.draw.GameScreen;
import com.app.draw.ScrollContainer;
import com.b.a.j.widget.Widget;
import com.game.core.app.GameManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import stub.StandInServer;
import stub.Wire;

/**
 * Runs the client the way its users do: CGameMidlet in MicroEmulator's headless phone (240x320,
 * memory RMS), pointed by its JAD at a stand-in server on loopback. One client per test JVM; keys
 * go in through the phone's event thread.
 */
public final class Emulator {

    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;

    public static StandInServer server;

    private Emulator() {
    }

    /** Starts the stand-in server and the client, once. */
    public static synchronized StandInServer boot() throws Exception {
        if (server != null) {
            return server;
        }
        File dir = new File("target/emulator");
        dir.mkdirs();
        File accounts = new File(dir, "accounts.properties");
        accounts.delete();
        server = new StandInServer(freePort(), freePort(), accounts);
        server.start();
        File jad = new File(dir, "client.jad");
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-1: DouDiZhu, , com.belsanex.midlet.CGameMidlet\nMIDlet-Name: DouDiZhu\n"
                    + "MIDlet-Vendor: Belsanex\nMIDlet-Version: 1.0.0\nChannel: 28\nGameOperate: 0\n"
                    + "subChannel: 0102\nkey: 0\nGame-Server: 127.0.0.1:" + server.gamePort
                    + "\nHttp-Proxy: 127.0.0.1:" + server.httpPort + "\n");
        }
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "--logCallLocation", "false", "--resizableDevice", "240", "320",
                "com.belsanex.midlet.CGameMidlet", "--propertiesjad", jad.getPath() });
        waitFor("the login screen", () -> texts().contains("用户名"));
        return server;
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 15000, condition);
    }

    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen shows " + texts());
            }
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Display display() {
        return Display.getDisplay(GameManager.getInstance().getMidlet());
    }

    /** Runs the action on the phone's event thread and waits for it. */
    public static void onEventThread(Runnable action) {
        final Object done = new Object();
        final boolean[] ran = { false };
        final Throwable[] failure = { null };
        display().callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            synchronized (done) {
                ran[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        if (failure[0] != null) {
            throw new AssertionError("event thread action failed", failure[0]);
        }
        sleep(150);
    }

    /** Presses and releases keys on the game screen. */
    public static void keys(int... codes) {
        for (int code : codes) {
            onEventThread(() -> {
                invoke(Canvas.class, GameScreen.getInstance(), "keyPressed", code);
                invoke(Canvas.class, GameScreen.getInstance(), "keyReleased", code);
            });
        }
    }

    /** Taps a point of the game screen. */
    public static void tap(int x, int y) {
        onEventThread(() -> {
            invoke(Canvas.class, GameScreen.getInstance(), "pointerPressed", x, y);
            invoke(Canvas.class, GameScreen.getInstance(), "pointerReleased", x, y);
        });
    }

    /** Types into the phone's text box (opened by an input field) and confirms it. */
    public static void type(String text) {
        waitFor("a text box", () -> display().getCurrent() instanceof TextBox);
        onEventThread(() -> {
            TextBox box = (TextBox) display().getCurrent();
            box.setString(text);
            Vector commands = (Vector) invoke(Displayable.class, box, "getCommands");
            for (Object c : commands) {
                if (((Command) c).getCommandType() == Command.OK) {
                    javax.microedition.lcdui.CommandListener l = (javax.microedition.lcdui.CommandListener) invoke(
                            Displayable.class, box, "getCommandListener");
                    l.commandAction((Command) c, box);
                }
            }
        });
    }

    /**
     * Moves the focus to the n-th input field of the main view, types the text and confirms it. The
     * keys go in once no notice or dialog is over the view, which would take them.
     */
    public static void typeInto(int n, String text) {
        waitFor("the form with nothing over it", () -> GameScreen.getInstance().getTopView() == views()[1]);
        List<Widget> fields = new ArrayList<Widget>();
        inputs(views()[1], fields);
        Widget target = fields.get(n);
        for (int i = 0; i < 12 && GameScreen.getInstance().getSelected() != target; i++) {
            keys(i < 6 ? DOWN : UP);
        }
        keys(FIRE);
        type(text);
    }

    private static void inputs(Widget w, List<Widget> out) {
        if (w instanceof com.b.a.j.widget.InputField) {
            out.add(w);
        } else if (w instanceof ScrollContainer) {
            ScrollContainer c = (ScrollContainer) w;
            for (int i = 0; i < c.getChildCount(); i++) {
                inputs(c.getChild(i), out);
            }
        }
    }

    /** Closes the message dialog on top with its right soft key. */
    public static void dismiss() {
        waitFor("a message dialog", () -> views()[6] != null);
        keys(RIGHT_SOFT);
        waitFor("the dialog to close", () -> views()[6] == null);
    }

    private static Object invoke(Class<?> type, Object target, String name, Object... args) {
        try {
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new AssertionError(name, e);
        }
    }

    /** The views of the game screen, by slot. */
    public static Widget[] views() {
        try {
            Field f = GameScreen.class.getDeclaredField("views");
            f.setAccessible(true);
            return ((Widget[]) f.get(GameScreen.getInstance())).clone();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown on the screen: names, labels and commands of all views. */
    public static List<String> texts() {
        List<String> out = new ArrayList<String>();
        if (GameScreen.getInstance() != null) {
            for (Widget w : views()) {
                collect(w, out);
            }
        }
        return out;
    }

    /** Whether the hall's zone list is the main view. */
    public static boolean inHall() {
        try {
            Field panel = com.b.a.coupon.HallScreen.class.getDeclaredField("panel");
            panel.setAccessible(true);
            return views()[1] == panel.get(com.b.a.coupon.HallScreen.getInstance());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Whether some text on the screen contains the given part. */
    public static boolean shows(String part) {
        for (String t : texts()) {
            if (t.replace(" ", "").contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Widget w, List<String> out) {
        if (w == null || !w.visible) {
            return;
        }
        add(out, w.name);
        add(out, w.label);
        if (w.leftCommand != null) {
            add(out, w.leftCommand.name);
        }
        if (w.rightCommand != null) {
            add(out, w.rightCommand.name);
        }
        if (w.items != null) {
            for (Object o : w.items) {
                if (o instanceof String) {
                    add(out, (String) o);
                }
            }
        }
        if (w instanceof ScrollContainer) {
            ScrollContainer c = (ScrollContainer) w;
            for (int i = 0; i < c.getChildCount(); i++) {
                collect(c.getChild(i), out);
            }
        }
    }

    private static void add(List<String> out, String s) {
        if (s != null && s.length() > 0) {
            out.add(s);
        }
    }

    /** The stand-in drops every connection. */
    public static void dropConnections() {
        synchronized (server.sessions) {
            for (StandInServer.Session s : server.sessions) {
                s.close();
            }
        }
    }

    /** Frames the stand-in server received, as "main,sub". */
    public static int count(int main, int sub) {
        int n = 0;
        synchronized (server.received) {
            for (Wire.Frame f : server.received) {
                if (f.main == main && f.sub == sub) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The last frame of that kind the stand-in server received. */
    public static Wire.Frame last(int main, int sub) {
        Wire.Frame found = null;
        synchronized (server.received) {
            for (Wire.Frame f : server.received) {
                if (f.main == main && f.sub == sub) {
                    found = f;
                }
            }
        }
        return found;
    }

    /** Addresses the MIDlet asked the phone to open (platformRequest), oldest first. */
    public static final List<String> browsed = java.util.Collections.synchronizedList(new ArrayList<String>());

    private static final boolean BROWSER_WATCHED = watchBrowser();

    /** The headless phone reports a platformRequest as an info message naming the address. */
    private static boolean watchBrowser() {
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> {
            String head = "following URL:";
            if (text != null && text.indexOf(head) >= 0) {
                browsed.add(text.substring(text.indexOf(head) + head.length()).trim());
            }
        });
        return true;
    }

    /**
     * Ends the MIDlet if it runs, through its own exit, and starts it again as a user does. A phone
     * starts it in a fresh VM; here the program's start-up guards are reset (the started flag, the
     * screen, manager and message queue singletons, the scheduler thread, the shop's catalogue) and
     * its old connection and notice are closed. Other program state (the hall) stays.
     */
    public static synchronized void restart() throws Exception {
        BaseMidletAccess.restart();
        waitFor("the MIDlet to start", () -> GameScreen.getInstance() != null && !texts().isEmpty());
    }

    /** Reflection on the program's start-up state, kept apart from the rest of the harness. */
    private static final class BaseMidletAccess {
        static void restart() throws Exception {
            if (GameManager.getInstance() != null && org.microemu.MIDletBridge.getMIDletContext(
                    GameManager.getInstance().getMidlet()) != null) {
                onEventThread(() -> GameManager.getInstance().getMidlet().exit());
            }
            com.app.net.session.GameConnection.getInstance().closeConnection();
            // The old screen's notice and message queue go with it.
            com.b.a.game.ui.PopupUtil.closeDialog();
            com.app.draw.MessageQueue.getInstance().finish();
            setStatic(com.app.draw.MessageQueue.class, "instance", null);
            Object scheduler = com.b.a.j.scheduler.SchedulerThread.getInstance();
            set(scheduler, "running", false);
            ((Thread) get(scheduler, "thread")).join(5000);
            set(scheduler, "thread", null);
            setStatic(com.game.core.app.BaseMidlet.class, "started", false);
            setStatic(GameManager.class, "instance", null);
            setStatic(GameScreen.class, "instance", null);
            com.game.client.app.shop.ShopScreen.items = null;
            ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }

        private static Field field(Class<?> type, String name) throws Exception {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }

        static Object get(Object target, String name) throws Exception {
            return field(target.getClass(), name).get(target);
        }

        static void set(Object target, String name, Object value) throws Exception {
            field(target.getClass(), name).set(target, value);
        }

        static void setStatic(Class<?> type, String name, Object value) throws Exception {
            field(type, name).set(null, value);
        }
    }

    /**
     * Waits until each text is drawn on the screen: the widget that holds it (its name or label,
     * spaces left out) has a size, lies within the 240x320 screen and the bounds of the containers
     * that clip it, where the screen paints it (its bounds moved by its containers' offsets), and
     * overlaps none of the others.
     */
    public static void drawn(String... texts) {
        String[] fault = { null };
        try {
            waitFor("the texts drawn", 5000, () -> (fault[0] = misplaced(texts)) == null);
        } catch (AssertionError e) {
            throw new AssertionError(fault[0]);
        }
    }

    private static String misplaced(String... texts) {
        int[][] r = new int[texts.length][];
        for (int i = 0; i < texts.length; i++) {
            Widget[] views = views();
            for (int v = views.length - 1; v >= 0 && r[i] == null; v--) {
                r[i] = place(views[v], texts[i], 0, 0, new int[] { 0, 0, 240, 320 });
            }
            if (r[i] == null || r[i].length == 5) {
                return texts[i] + (r[i] == null ? " not found" : " outside its clip: " + java.util.Arrays.toString(r[i]));
            }
            for (int j = 0; j < i; j++) {
                if (r[i][0] < r[j][0] + r[j][2] && r[j][0] < r[i][0] + r[i][2] && r[i][1] < r[j][1] + r[j][3]
                        && r[j][1] < r[i][1] + r[i][3]) {
                    return texts[i] + " overlaps " + texts[j];
                }
            }
        }
        return null;
    }

    /** Screen bounds {x, y, w, h} of the text's widget under w, with a fifth value when clipped. */
    private static int[] place(Widget w, String text, int x, int y, int[] clip) {
        if (w == null || !w.visible) {
            return null;
        }
        int[] r = { x + w.posX, y + w.posY, w.width, w.height };
        if (w instanceof ScrollContainer) {
            ScrollContainer c = (ScrollContainer) w;
            int[] in = { Math.max(clip[0], r[0]), Math.max(clip[1], r[1]), 0, 0 };
            in[2] = Math.min(clip[0] + clip[2], r[0] + r[2]) - in[0];
            in[3] = Math.min(clip[1] + clip[3], r[1] + r[3]) - in[1];
            for (int i = 0; i < c.getChildCount(); i++) {
                int[] found = place(c.getChild(i), text, x + w.offsetX, y + w.offsetY, in);
                if (found != null) {
                    return found;
                }
            }
        }
        String name = w.name == null ? w.label : w.name;
        if (name == null || !name.replace(" ", "").contains(text)) {
            return null;
        }
        boolean inside = r[2] > 0 && r[3] > 0 && r[0] >= clip[0] && r[1] >= clip[1]
                && r[0] + r[2] <= clip[0] + clip[2] && r[1] + r[3] <= clip[1] + clip[3];
        return inside ? r : new int[] { r[0], r[1], r[2], r[3], 0 };
    }

    /** The title text of the main panel (a DecoratedPanel), or null. */
    public static String title() {
        try {
            Field f = com.app.draw.DecoratedPanel.class.getDeclaredField("title");
            f.setAccessible(true);
            return (String) f.get(views()[1]);
        } catch (Exception e) {
            return null;
        }
    }

    /** Moves the focus with the arrow keys (down, up, down again) to the widget named so. */
    public static void focus(String name) {
        for (int i = 0; i < 36; i++) {
            Widget w = GameScreen.getInstance().getSelected();
            if (w != null && w.name != null && w.name.replace(" ", "").equals(name)) {
                return;
            }
            keys(i / 12 == 1 ? UP : DOWN);
        }
        throw new AssertionError("no " + name + " to focus; screen shows " + texts());
    }
}
