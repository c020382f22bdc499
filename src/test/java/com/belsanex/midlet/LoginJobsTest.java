package com.belsanex.midlet;

import static com.belsanex.midlet.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.app.net.session.AccountConfig;
import com.app.net.session.GameConnection;
import com.app.net.session.LoginScreen;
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
        boot();
    }

    private static int logins() {
        return count(12, 12) + count(12, 13) + count(12, 18);
    }

    /** The hall is shown again (it asks for its zones the first time). */
    private static void waitForHall() {
        waitFor("the hall", () -> inHall() && count(12, 9) > 0);
    }

    @Test
    public void a_quickGuestLoginOnFirstRunOpensTheHall() {
        assertTrue(shows("无需注册立即游戏"));
        keys(RIGHT_SOFT);
        waitForHall();
        assertEquals(1, count(12, 13));
        StandInServer.Account guest = server.byToken(AccountConfig.userName);
        assertNotNull(guest);
        assertEquals(guest.uid, GameConfig.getInstance().getData().count);
    }

    @Test
    public void b_autoLoginWithTheSavedNameAtTheNextStart() {
        onEventThread(() -> {
            GameConnection.getInstance().closeConnection();
            LoginScreen.getInstance().autoLogin();
        });
        waitForHall();
        Wire.In in = last(12, 12).in();
        in.i();
        in.i();
        in.b();
        in.bstr();
        assertEquals(AccountConfig.userName, in.bstr());
    }

    @Test
    public void c_aGuestCompletesRegistration() {
        StandInServer.Account guest = server.byToken(AccountConfig.userName);
        onEventThread(() -> LoginScreen.getInstance().backToLogin(true));
        waitFor("the registration form", () -> shows("新密码"));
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
    public void d_accountLoginChecksItsFieldsThenOpensTheHall() {
        onEventThread(() -> LoginScreen.getInstance().backToLogin(false));
        waitFor("the login form", () -> shows("用户名"));
        typeInto(0, "player1");
        typeInto(1, "");
        keys(RIGHT_SOFT);
        waitFor("the empty field check", () -> shows("密码不能为空"));
        drawn("密码不能为空", "关闭");
        assertEquals(0, count(12, 18));
        dismiss();
        typeInto(1, "123456");
        keys(RIGHT_SOFT);
        waitForHall();
        assertEquals("player1", GameConfig.getInstance().getData().prefix);
    }

    @Test
    public void e_aWrongPasswordIsRefused() {
        onEventThread(() -> LoginScreen.getInstance().backToLogin(false));
        typeInto(1, "wrong-1");
        int refusals = count(12, 18);
        keys(RIGHT_SOFT);
        waitFor("the refusal", () -> shows("账号或密码错误"));
        assertEquals(refusals + 1, count(12, 18));
        assertTrue(shows("用户名"));
        dismiss();
    }

    @Test
    public void f_loginElsewhereOffersAnotherLogin() throws Exception {
        typeInto(1, "123456");
        keys(RIGHT_SOFT);
        waitForHall();
        try (Socket other = new Socket("127.0.0.1", server.gamePort)) {
            OutputStream out = other.getOutputStream();
            out.write("CONNECT1.0 cpID=000001,serviceID=000000000001,fid=1000\r\n\r\n".getBytes("US-ASCII"));
            DataInputStream in = new DataInputStream(other.getInputStream());
            in.readFully(new byte[20]);
            Wire.write(out, 12, 18, new Wire.Out().i(0).i(0).b(1).bstr("80010000").bstr("player1")
                    .bstr("123456").toBytes());
            assertEquals(7, Wire.read(in).sub);
            waitFor("the notice", () -> shows("您的账号已在异地登录"));
            int logins = logins();
            keys(LEFT_SOFT);
            waitFor("the login again", () -> logins() > logins);
        }
    }

    @Test
    public void g_aDroppedConnectionLogsInAgain() {
        waitFor("the hall", () -> GameConfig.getInstance().getData() != null);
        int logins = logins();
        synchronized (server.sessions) {
            for (StandInServer.Session s : server.sessions) {
                s.close();
            }
        }
        waitFor("the login again", () -> logins() > logins);
    }

    @Test
    public void h_aBusyServerIsTriedOnceMoreThenReported() {
        server.handshakeReply = "CONNECT1.0 REP=4\r\n\r\n";
        try {
            int logins = logins();
            onEventThread(() -> LoginScreen.getInstance().reLogin());
            waitFor("the busy notice", () -> shows("服务器繁忙"));
            assertTrue(shows("105_4"));
            assertEquals(logins, logins());
        } finally {
            server.handshakeReply = "CONNECT1.0 REP=0\r\n\r\n";
        }
        keys(LEFT_SOFT);
        waitFor("the login form", () -> shows("用户名"));
    }

    @Test
    public void i_theHiddenLogViewerOpensOnItsKeys() {
        keys('9', '8', '0', '9', '8', '9', '8');
        waitFor("the log viewer", () -> views()[9] != null);
        assertTrue(shows("返回"));
        keys(RIGHT_SOFT);
        waitFor("the log viewer to close", () -> views()[9] == null);
    }

    @Test
    public void j_anUnknownSavedNameStartsAFreeLoginAgain() {
        int guests = count(12, 13);
        onEventThread(() -> {
            AccountConfig.hasUserName = true;
            AccountConfig.userName = "unknown-name";
            AccountConfig.autoLogin = true;
            AccountConfig.authAccount = null;
            AccountConfig.authSecret = null;
            AccountConfig.saveUserAccounts();
            GameConnection.getInstance().closeConnection();
            LoginScreen.getInstance().autoLogin();
        });
        waitFor("the free login again", () -> count(12, 13) > guests);
        waitForHall();
        assertNotNull(server.byToken(AccountConfig.userName));
        onEventThread(() -> LoginScreen.getInstance().backToLogin(false));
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
        waitFor("the MIDlet to end",
                () -> MIDletBridge.getMIDletContext(GameManager.getInstance().getMidlet()) == null);
    }
}
