/*
 * Drives the emulated MIDlet through its login flows in name order, from a_ to z_, and each test
 * starts on the screen the previous one left, so a test cannot be run alone or moved. The static
 * guest found in a_ is reused by c_, d_ and m_, and the boxes ticked in l_ shape the form that la_
 * meets. Checks combine the text on screen (shows), the view slots (views()) and the messages the
 * StandInServer has received (count, last by kind and sub). A login is detected as a rise in the
 * sum of three message counters, so the tests need not know which of them the client sends.
 */
package com.belsanex.midlet;

import static com.belsanex.midlet.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.app.draw.ScrollContainer;
import com.app.net.session.AccountConfig;
import com.b.a.j.widget.CheckBox;
import com.b.a.j.widget.Widget;
import com.game.core.app.GameManager;
import com.game.sdk.update.GameConfig;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import stub.StandInServer;
import stub.Wire;

/** The login jobs, in the order a user meets them, against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        // One boot for the whole class; every test runs in this same emulator and server, in
        // order.
        boot();
    }

    private static int logins() {
        // Callers snapshot this sum before a trigger and wait for it to grow, so any of the three
        // (12, x) requests counts as a login again.
        return count(12, 12) + count(12, 13) + count(12, 18);
    }

    /** The hall is shown again (it asks for its zones the first time). */
    private static void waitForHall() {
        // All three must hold together: inHall, at least one (12, 9) message received, and view
        // slot 5 empty.
        waitFor("the hall", () -> inHall() && count(12, 9) > 0 && views()[5] == null);
    }

    /** The guest of the first run. */
    static StandInServer.Account guest;

    /** 菜单 > 注销登录 in the hall, confirmed. */
    private static void logout() {
        // Uses HallJobsTest's menu helper, so the menu item is reached the same way in both
        // classes.
        HallJobsTest.menu("注销登录");
        waitFor("the question", () -> shows("确认退出？"));
        // The left soft key answers yes; callers then wait for whichever screen follows, which is
        // the registration form for the guest (d_, m_) and the login form for an account (f_).
        keys(LEFT_SOFT);
    }

    /** Whether the login form's box of that name is drawn ticked. */
    private static boolean ticked(String box) {
        drawn(box);
        // The search starts from view slot 1; if no widget has that name, find returns null and
        // this line fails with an exception instead of returning false.
        return ((CheckBox) find(views()[1], box)).isChecked();
    }

    /**
     * Depth-first: only ScrollContainer children are descended into, a container's children are
     * tried before the container's own name, and the first match wins; null means no widget of
     * that name was found.
     */
    private static Widget find(Widget w, String name) {
        if (w instanceof ScrollContainer) {
            for (int i = 0; i < ((ScrollContainer) w).getChildCount(); i++) {
                Widget found = find(((ScrollContainer) w).getChild(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return name.equals(w.name) ? w : null;
    }

    /** Ticks or clears the box with the fire key. */
    private static void tick(String box, boolean on) {
        // FIRE toggles the box, so it is pressed only when the drawn state differs; pressing a box
        // already in the wanted state would flip it the wrong way.
        if (ticked(box) != on) {
            focus(box);
            keys(FIRE);
        }
        assertEquals(on, ticked(box));
    }

    @Test
    public void a_quickGuestLoginOnFirstRunOpensTheHall() {
        assertTrue(shows("无需注册立即游戏"));
        keys(RIGHT_SOFT);
        waitForHall();
        assertEquals(1, count(12, 13));
        // The name the client keeps in AccountConfig.userName is the token the server gave the
        // guest; the account is kept in the static guest for the later tests.
        guest = server.byToken(AccountConfig.userName);
        assertNotNull(guest);
        assertEquals(guest.uid, GameConfig.getInstance().getData().count);
    }

    @Test
    public void b_theJadChannelReachesTheLoginRequest() {
        // Channel 28 maps to the channel code 8002, which leads the sub-channel in the cid.
        Wire.In in = last(12, 13).in();
        // Skips the two ints and the byte that lead the body to reach the cid; savedName reads the
        // same layout.
        in.i();
        in.i();
        in.b();
        assertEquals("80020102", in.bstr());
        assertEquals(8002, in.i());
    }

    @Test
    public void c_autoLoginWithTheSavedNameAtTheNextStart() throws Exception {
        // restart keeps the client's stored data, so the next start logs in with the saved name
        // and no key is pressed.
        restart();
        waitFor("the login with the saved name", () -> count(12, 12) == 1 && inHall());
        assertEquals(guest.token, savedName());
    }

    /** The name of the last login with a saved name (12,12). */
    private static String savedName() {
        Wire.In in = last(12, 12).in();
        in.i();
        in.i();
        in.b();
        in.bstr();
        return in.bstr();
    }

    @Test
    public void d_aGuestCompletesRegistration() {
        logout();
        waitFor("the registration form", () -> shows("新密码"));
        // Fields 0 and 1 both get the same password; the server's account must then hold it (the
        // assertion below).
        typeInto(0, "abc123");
        typeInto(1, "abc123");
        keys(LEFT_SOFT);
        waitFor("the registration notice", () -> shows("恭喜你注册成功"));
        assertEquals("abc123", guest.password);
        assertEquals(guest.account, AccountConfig.currentUserId);
        keys(LEFT_SOFT);
        waitFor("the login form", () -> shows("用户名") && views()[6] == null);
    }

    @Test
    public void e_accountLoginChecksItsFieldsThenOpensTheHall() {
        typeInto(0, "player1");
        // Leaves the password empty so the client's own check refuses it; the zero count of (12,
        // 18) after it proves nothing was sent.
        typeInto(1, "");
        keys(RIGHT_SOFT);
        waitFor("the empty field check", () -> shows("密码不能为空"));
        drawn("密码不能为空", "关闭");
        assertEquals(0, count(12, 18));
        dismiss();
        typeInto(1, "123456");
        keys(RIGHT_SOFT);
        waitForHall();
        assertEquals("player1", GameConfig.getInstance().getData().account);
    }

    @Test
    public void f_aWrongPasswordIsRefused() {
        logout();
        waitFor("the login form", () -> shows("用户名"));
        // Only the password is retyped; the name field still holds player1 from e_.
        typeInto(1, "wrong-1");
        int refusals = count(12, 18);
        keys(RIGHT_SOFT);
        waitFor("the refusal", () -> shows("账号或密码错误"));
        // Exactly one more (12, 18) reached the server, and the login form stays up.
        assertEquals(refusals + 1, count(12, 18));
        assertTrue(shows("用户名"));
        dismiss();
    }

    @Test
    public void g_loginElsewhereOffersAnotherLogin() throws Exception {
        typeInto(1, "123456");
        keys(RIGHT_SOFT);
        waitForHall();
        // A second connection logs in as player1 alongside the emulated client; the client is
        // expected to show the elsewhere notice and offer another login.
        try (Socket other = new Socket("127.0.0.1", server.gamePort)) {
            OutputStream out = other.getOutputStream();
            out.write("CONNECT1.0 cpID=000001,serviceID=000000000001,fid=1000\r\n\r\n".getBytes("US-ASCII"));
            DataInputStream in = new DataInputStream(other.getInputStream());
            // readFully blocks until all 20 reply bytes arrive, or throws EOFException if the
            // server closes first.
            in.readFully(new byte[20]);
            // Same body layout the client sends: two ints, a byte, the cid, then name and
            // password.
            Wire.write(out, 12, 18, new Wire.Out().i(0).i(0).b(1).bstr("80010000").bstr("player1")
                    .bstr("123456").toBytes());
            assertEquals(7, Wire.read(in).sub);
            waitFor("the notice", () -> shows("您的账号已在异地登录"));
            // Snapshot taken before the key, so the wait below sees only the login the key causes.
            int logins = logins();
            keys(LEFT_SOFT);
            waitFor("the login again", () -> logins() > logins);
        }
    }

    @Test
    public void h_aDroppedConnectionLogsInAgain() {
        waitForHall();
        int logins = logins();
        dropConnections();
        waitFor("the login again", () -> logins() > logins);
        waitForHall();
    }

    @Test
    public void i_aServerThatStopsAnsweringHeartbeatsTimesOutAndIsLoggedInAgain() {
        // The client's timeout is armed by an answered heartbeat.
        int beats = count(11, 1);
        // Two further heartbeats after the snapshot mean at least one was answered during this
        // test.
        waitFor("two heartbeats", () -> count(11, 1) > beats + 1);
        int logins = logins();
        server.heartbeats = false;
        try {
            // The 100000 ms limit stays above the 90 s the label names; the finally turns answers
            // back on even if the wait fails, so later tests keep their heartbeats.
            waitFor("the timeout's login again (90 s)", 100000, () -> logins() > logins);
        } finally {
            server.heartbeats = true;
        }
        waitForHall();
    }

    @Test
    public void j_aBusyServerIsTriedOnceMoreThenReported() {
        // The busy reply is set before the connections drop; the finally restores REP=0 whether or
        // not the checks pass.
        server.handshakeReply = "CONNECT1.0 REP=4\r\n\r\n";
        try {
            int logins = logins();
            dropConnections();
            waitFor("the busy notice", () -> shows("服务器繁忙"));
            assertTrue(shows("105_4"));
            // No login reached the server while it answered busy.
            assertEquals(logins, logins());
        } finally {
            server.handshakeReply = "CONNECT1.0 REP=0\r\n\r\n";
        }
        keys(LEFT_SOFT);
        waitFor("the login form", () -> shows("用户名"));
    }

    @Test
    public void k_theHiddenLogViewerOpensOnItsKeys() {
        // This key sequence is typed on the login form.
        keys('9', '8', '0', '9', '8', '9', '8');
        waitFor("the log viewer", () -> views()[9] != null);
        assertTrue(shows("返回"));
        keys(RIGHT_SOFT);
        waitFor("the log viewer to close", () -> views()[9] == null);
    }

    @Test
    public void l_theRememberAndAutoLoginBoxesAreKeptAcrossARestart() throws Exception {
        typeInto(0, "player1");
        typeInto(1, "123456");
        tick("记住密码", true);
        tick("自动登录", false);
        keys(RIGHT_SOFT);
        waitForHall();
        // Counts run as snapshot, then +0 after the restart with auto-login off (the assertion),
        // +1 for the manual login, +2 after the second restart's automatic login.
        int logins = count(12, 18);
        restart();
        waitFor("the login form with the password", () -> shows("用户名") && shows("******"));
        assertTrue(ticked("记住密码"));
        assertFalse(ticked("自动登录"));
        assertEquals(logins, count(12, 18));
        tick("自动登录", true);
        keys(RIGHT_SOFT);
        waitForHall();
        restart();
        waitFor("the automatic login", () -> count(12, 18) == logins + 2 && inHall());
    }

    @Test
    public void la_aClearedAccountClearsTheRememberedPasswordToo() {
        logout();
        waitFor("the login form with the password", () -> shows("用户名") && shows("******"));
        // Clearing the name and typing it again must empty the remembered password too, so the
        // empty-field check appears on the next key.
        typeInto(0, "");
        typeInto(0, "player1");
        keys(RIGHT_SOFT);
        waitFor("the empty field check", () -> shows("密码不能为空"));
        dismiss();
        typeInto(1, "123456");
        keys(RIGHT_SOFT);
        waitForHall();
    }

    @Test
    public void m_anUnknownSavedNameStartsAFreeLoginAgain() {
        logout();
        waitFor("the login form", () -> shows("用户名"));
        // The stand-in no longer knows the name the client saved for the guest.
        String saved = guest.token;
        // With uid 42, for example, the token becomes "u42-renamed", so the saved name no longer
        // matches any account.
        guest.token = "u" + guest.uid + "-renamed";
        int guests = count(12, 13);
        typeInto(0, "");
        waitFor("the guest key", () -> shows("无需注册立即游戏"));
        keys(RIGHT_SOFT);
        waitFor("the free login again", () -> count(12, 13) > guests);
        waitForHall();
        // The login with the saved name still carried the old token, while the new free login
        // stored the renamed one.
        assertEquals(saved, savedName());
        assertEquals(guest.token, AccountConfig.userName);
        logout();
        waitFor("the registration form", () -> shows("新密码"));
        // The right soft key on the registration form goes back to the login form without
        // registering.
        keys(RIGHT_SOFT);
        waitFor("the login form", () -> shows("用户名"));
    }

    @Test
    public void z_exitFromTheLoginMenu() {
        keys(LEFT_SOFT);
        waitFor("the login menu", () -> shows("退出游戏"));
        keys(DOWN, FIRE);
        waitFor("the exit question", () -> shows("确认退出"));
        keys(RIGHT_SOFT);
        waitFor("the farewell page", () -> shows("更多精彩游戏"));
        keys(RIGHT_SOFT);
        // The run ends once MIDletBridge no longer has a context for the MIDlet.
        waitFor("the MIDlet to end",
                () -> MIDletBridge.getMIDletContext(GameManager.getInstance().getMidlet()) == null);
    }
}
