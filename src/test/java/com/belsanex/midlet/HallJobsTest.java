/*
 * Drives the client's hall features end to end through the emulator, as player1. Each test presses
 * keys or taps, waits for on-screen text, and then checks two things: the frames the client sent,
 * which are picked by their main and sub numbers, and the account state on the server. Tests run
 * in name order, and most begin and end in the hall, so each starts where the one before left the
 * screen. State is shared through static fields and server flags (roomsOnly, paid, dayShift,
 * newestVersion, TableService.seconds), which tests set and, in some cases, reset. The bag tests
 * use the items bought in the shop tests before them.
 */
package com.belsanex.midlet;

import static com.belsanex.midlet.Emulator.*;
import static com.belsanex.midlet.TableJobsTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.draw.DecoratedPanel;
import com.app.draw.ScrollContainer;
import com.app.net.session.LoginScreen;
import com.b.a.coupon.TaskManager;
import com.cymetec.client.app.table.GameSession;
import com.b.a.j.widget.Widget;
import com.game.client.app.shop.LoginManager;
import com.game.client.app.shop.ShopScreen;
import com.game.core.app.GameManager;
import com.game.core.app.settings.SettingsManager;
import com.game.sdk.update.RecordData;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import stub.HallService;
import stub.StandInServer;
import stub.TableService;
import stub.Wire;

/**
 * The hall jobs, reached from the hall the way a user reaches them, against the stand-in server.
 * The tests run in order, as player1: the purchases fill the bag that the later tests use.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HallJobsTest {

    /**
     * The hall service found among the server's services at start. Tests flip its flags to change
     * how it answers, and it stays null if no service is a HallService.
     */
    static HallService hall;
    /**
     * The server's account for player1. Tests read its uid, beans and points, and set points
     * directly.
     */
    static StandInServer.Account player;

    @BeforeClass
    public static void start() throws Exception {
        boot();
        // If several services were HallService, the last one in the list would be kept.
        for (StandInServer.Service s : server.services) {
            if (s instanceof HallService) {
                hall = (HallService) s;
            }
        }
        player = server.byAccount("player1");
        login();
    }

    /**
     * Goes back to the login form (again if the card table, still finishing, takes the screen) and
     * logs in as player1.
     */
    static void login() {
        // The loop polls every 100 ms for the 用户名 label. Every 50th round, about every 5 s, it
        // asks for the login form again, because the table may take the screen back meanwhile. At
        // i = 150, after about 15 s, the assertion fails.
        onEventThread(() -> LoginScreen.getInstance().backToLogin(false));
        for (int i = 1; !texts().contains("用户名"); i++) {
            assertTrue("the login form; screen shows " + texts(), i < 150);
            if (i % 50 == 0) {
                onEventThread(() -> LoginScreen.getInstance().backToLogin(false));
            }
            sleep(100);
        }
        // Field 0 takes the account and field 1 the password, and the right soft key submits the
        // form.
        typeInto(0, "player1");
        typeInto(1, "123456");
        keys(RIGHT_SOFT);
        // Login only counts as done once the hall shows and slot 5 of views() has cleared.
        waitFor("the hall", () -> inHall() && views()[5] == null);
    }

    static void hall() {
        waitFor("the hall", Emulator::inHall);
    }

    /** Picks an entry of a menu opened by the left soft key (菜单). */
    static void menu(String entry) {
        keys(LEFT_SOFT);
        // The menu counts as open once slot 2 of views() is filled. Focusing the entry and
        // pressing FIRE then selects it.
        waitFor("the menu", () -> views()[2] != null);
        focus(entry);
        keys(FIRE);
    }

    /** Runs the action, which enters a room: the client sits down (2,1) in it; then logs in again. */
    static void sitsDown(int room, Runnable action) {
        // Counting (2,1) frames before the action means only a new sit-down frame ends the wait,
        // not one left over from an earlier test. The (16,4) frame then names the room: 101 for
        // 初级房, 202 for 规则房, 201 for 任务房. The table took the screen, so login() brings the hall
        // back.
        int seats = count(2, 1);
        action.run();
        waitFor("the client to sit down", () -> count(2, 1) > seats);
        assertEquals(room, first(16, 4));
        login();
    }

    /** The first int of the last frame of that kind. */
    static int first(int main, int sub) {
        return lastInt(main, sub, 0);
    }

    /** The int after n ints of the last frame of that kind. */
    static int lastInt(int main, int sub, int n) {
        // Wire.In reads ints one after another, so n ints are skipped first. For example,
        // lastInt(22, 1, 1) returns the second int, which is 100 after 新手场 opens.
        Wire.In in = last(main, sub).in();
        for (int i = 0; i < n; i++) {
            in.i();
        }
        return in.i();
    }

    /** The item of the last purchase (17,756): uid, 0, short 2, item. */
    static int bought() {
        // The fields are read in frame order: the uid, a 0, a short, then the item. Each read
        // advances the stream, so none can be skipped. In the purchase tests this returns 201 for
        // 乐豆包 and 204 for 钥匙.
        Wire.In in = last(17, 756).in();
        in.i();
        in.i();
        in.s();
        return in.i();
    }

    @Test
    public void a_theHallListsItsZonesAndOpensOne() {
        // The first int of the hall's (12,9) request is the player's uid.
        assertEquals(player.uid, first(12, 9));
        assertTrue(shows("话费赛"));
        assertFalse("约战 zones are left out", shows("约战"));
        focus("新手场");
        keys(FIRE);
        waitFor("the rooms of the zone", () -> shows("初级房") && shows("中级房"));
        assertEquals("the zone's first room alone takes the focus", "初级房",
                com.app.draw.GameScreen.getInstance().getSelected().name.replace(" ", ""));
        // Opening 新手场 leaves a (22,1) frame of 1 then 100. Opening the empty 欢乐场 leaves one
        // starting with 4.
        assertEquals(1, first(22, 1));
        assertEquals(100, lastInt(22, 1, 1));
        focus("欢乐场");
        keys(FIRE);
        waitFor("the empty zone notice", () -> shows("此分区暂未开放"));
        assertEquals(4, first(22, 1));
    }

    @Test
    public void b_aRoomRefusesAPoorPlayerAndSeatsAnother() {
        focus("中级房");
        keys(FIRE);
        // The (16,4) frame for room 102 is still sent, so the refusal comes back from the server
        // after the client asks to sit.
        waitFor("the refusal (14,1)", () -> shows("乐豆不足5000"));
        drawn("乐豆不足5000");
        assertEquals(102, first(16, 4));
        dismiss();
        sitsDown(101, () -> {
            focus("初级房");
            keys(FIRE);
        });
    }

    @Test
    public void c_quickGameStartsFromTheStarKeyTheHeaderAndTheMenu() {
        // Three routes to a quick game are tried. Each must seat the client in room 101, and each
        // is followed by a fresh login.
        sitsDown(101, () -> keys('*'));
        sitsDown(101, () -> {
            try {
                // The header is the private overlay field of the DecoratedPanel in view slot 1,
                // read by reflection. It is tapped at its centre: an offset of 10 and a width of
                // 100 give x = 60. The checked exception is wrapped because Runnable.run cannot
                // throw it.
                Field f = DecoratedPanel.class.getDeclaredField("overlay");
                f.setAccessible(true);
                Widget header = (Widget) f.get(views()[1]);
                tap(header.offsetX + header.prefWidth / 2, header.offsetY + header.prefHeight / 2);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        sitsDown(101, () -> menu("快速游戏"));
    }

    @Test
    public void ca_aQuickGameWithNoZoneToAskTellsThatNoRoomIsFree() {
        // The flag only takes effect after relogin(), which makes the hall fetch its list again,
        // and then the 新手场 zone is gone.
        hall.roomsOnly = true;
        relogin();
        assertFalse(shows("新手场"));
        int asked = count(22, 1);
        keys('*');
        waitFor("the notice", () -> shows("暂时没有可以速配的房间"));
        // An unchanged (22,1) count shows that the quick game asked no zone for its rooms before
        // giving the notice.
        assertEquals("no zone is asked for its rooms", asked, count(22, 1));
        dismiss();
        // Clearing the flag and logging in again restores the zones that the later tests focus on.
        hall.roomsOnly = false;
        relogin();
    }

    /** 菜单 > 注销登录, confirmed, then logs in again: the hall asks for its list anew. */
    static void relogin() {
        // The left soft key answers the 确认退出？ question with yes.
        menu("注销登录");
        waitFor("the question", () -> shows("确认退出？"));
        keys(LEFT_SOFT);
        login();
        waitFor("the hall's list", () -> shows("话费赛"));
    }

    @Test
    public void d_aRulesRoomShowsItsRulesAndATaskRoomItsTasks() {
        focus("任务场");
        keys(FIRE);
        waitFor("the rooms of the zone", () -> shows("任务房"));
        focus("规则房");
        keys(FIRE);
        waitFor("the room's rules", () -> shows("先看规则再入座"));
        // On the rules page, the right soft key sits the player down, in room 202.
        sitsDown(202, () -> keys(RIGHT_SOFT));
        focus("任务房");
        keys(FIRE);
        waitFor("the task panel", () -> shows("任务：局数(0/3)奖励：200乐豆"));
        // Opening the task room sends (40,1) carrying the player's uid.
        assertEquals(player.uid, first(40, 1));
        sitsDown(201, () -> keys(RIGHT_SOFT));
    }

    @Test
    public void e_theServicePageOpensAPageOrShowsTheGameInfo() {
        menu("服务");
        waitFor("the service list", () -> shows("帐号中心") && shows("关于游戏"));
        focus("帐号中心");
        keys(FIRE);
        waitFor("the browser question", () -> shows("是否打开"));
        keys(LEFT_SOFT);
        waitFor("the page to open", () -> browsed.size() > 0);
        // The page opened is the account page with the player's uid as a query parameter.
        assertTrue(browsed.get(browsed.size() - 1).endsWith("/help/account.html?uid=" + player.uid));
        focus("关于游戏");
        keys(FIRE);
        waitFor("the game info", () -> shows("客服电话"));
        // The first right soft key leaves the game info and the second leaves the service list.
        keys(RIGHT_SOFT);
        waitFor("the list again", () -> shows("帐号中心"));
        keys(RIGHT_SOFT);
        hall();
    }

    @Test
    public void f_theShopListsItsCatalogueAndTheBalance() {
        // Points are set before the shop opens, so the balance title later reads 300.
        player.points = 300;
        menu("商城");
        waitFor("the catalogue", () -> shows("乐豆包") && shows("会员卡") && shows("价格：1000点"));
        // Exactly one catalogue request (17,752) has been sent in the whole run by this point.
        assertEquals(1, count(17, 752));
        // These two waits read static fields of ShopScreen rather than screen text. 205 is the
        // code index that should map to A5.
        waitFor("the SMS number of the codes (17,770)", () -> "1065800".equals(ShopScreen.serverCode));
        waitFor("the code on the codes' second page", () -> "A5".equals(ShopScreen.getItemInfo(205)));
        keys(RIGHT_SOFT);
        hall();
        // The first visit logs in at the operator's gateway; the balance is asked for from then on.
        menu("商城");
        // Only this second visit asks for the balance, with (18,5) and (18,18) both carrying the
        // uid.
        waitFor("the balance", () -> "点数：300".equals(title()));
        assertEquals(player.uid, first(18, 5));
        assertEquals(player.uid, first(18, 18));
    }

    @Test
    public void g_aPurchaseShowsThePriceAndEndsUnpaid() {
        focus("乐豆包");
        keys(FIRE);
        waitFor("the price", () -> shows("您正在购买：乐豆包") && shows("需要支付：100点"));
        // Focusing 乐豆包 and pressing FIRE sends (17,754) with 201, the item that bought() reports
        // below.
        assertEquals(201, first(17, 754));
        int buys = count(17, 756);
        keys(LEFT_SOFT);
        // Billing is still unpaid, so the purchase fails, yet exactly one (17,756) frame goes out.
        waitFor("the unpaid result", () -> shows("支付未完成，乐豆包购买失败(48)"));
        assertEquals(buys + 1, count(17, 756));
        assertEquals(player.uid, first(17, 756));
        assertEquals(201, bought());
        dismiss();
    }

    @Test
    public void h_aPaidItemIsOfferedForUseAtOnce() {
        // The paid flag is left on for the rest of the run, and buy() and the key purchase in the
        // bag test depend on it.
        hall.paid = true;
        int beans = player.beans;
        focus("乐豆包");
        keys(FIRE);
        waitFor("the price", () -> shows("需要支付：100点"));
        keys(LEFT_SOFT);
        waitFor("the paid result", () -> shows("购买成功，乐豆包已放入背包"));
        keys(LEFT_SOFT);
        waitFor("the use offer", () -> shows("您确定使用此道具吗?"));
        // Accepting the use offer sends (17,762) and then (17,780), both with 201 as their second
        // int. The 500 beans land on the account, and the balance drops from 300 to 200 after the
        // 100-point purchase.
        assertEquals(201, lastInt(17, 762, 1));
        keys(LEFT_SOFT);
        waitFor("the use result", () -> shows("使用成功，获得500乐豆"));
        assertEquals(201, lastInt(17, 780, 1));
        assertEquals(beans + 500, player.beans);
        dismiss();
        waitFor("the new balance", () -> "点数：200".equals(title()));
    }

    @Test
    public void i_aGuestPaysBySmsWithinItsCapAndCannotBuyTwiceAtOnce() {
        // The id is restored in finally, so later tests buy as a gateway-named user even if an
        // assertion here fails.
        String phone = LoginManager.propUserId;
        // A phone the operator's gateway did not name is a guest, who pays by SMS.
        LoginManager.propUserId = null;
        try {
            int buys = count(17, 756);
            focus("会员卡");
            keys(FIRE);
            waitFor("the price", () -> shows("需要支付：1000点"));
            keys(LEFT_SOFT);
            // 会员卡 at 1000 points is refused by the guest cap, while 钥匙 at 100 goes to SMS, which
            // fails. A second try at 钥匙 is then blocked.
            waitFor("the guest cap", () -> shows("此道具能通过CMWAP购买"));
            dismiss();
            focus("钥匙");
            keys(FIRE);
            waitFor("the price", () -> shows("需要支付：100点"));
            keys(LEFT_SOFT);
            waitFor("the SMS question", () -> shows("您将使用短信支付功能"));
            keys(LEFT_SOFT);
            waitFor("the SMS failure", () -> shows("短信发送失败，购买未完成"));
            dismiss();
            focus("钥匙");
            keys(FIRE);
            waitFor("the repeat block", () -> shows("为避免您重复购买"));
            dismiss();
            // No (17,756) frame was sent in any of these attempts.
            assertEquals(buys, count(17, 756));
        } finally {
            LoginManager.propUserId = phone;
        }
        // The right soft key leaves the shop for the hall.
        keys(RIGHT_SOFT);
        hall();
    }

    /** Buys an item in the shop (billing set to paid) and declines to use it at once. */
    static void buy(String item) {
        // The right soft key turns down the use offer. The wait for view slot 6 to clear makes
        // sure the next focus lands on the shop list.
        focus(item);
        keys(FIRE);
        waitFor("the price", () -> shows("您正在购买：" + item));
        keys(LEFT_SOFT);
        waitFor("the paid result", () -> shows("购买成功，" + item + "已放入背包"));
        keys(RIGHT_SOFT);
        waitFor("the result to close", () -> views()[6] == null);
    }

    @Test
    public void j_anEmptyBagOffersTheShopAndThenHoldsWhatWasBought() {
        menu("背包");
        waitFor("the empty bag", () -> shows("您现在还没有任何道具"));
        // The empty bag still asks with (17,762), whose second int is 0. Its left soft key opens
        // the shop.
        assertEquals(0, lastInt(17, 762, 1));
        keys(LEFT_SOFT);
        waitFor("the shop", () -> shows("会员卡"));
        buy("兑换券");
        buy("宝箱");
        keys(RIGHT_SOFT);
        // Back in the bag, both items show with a count of x1, and no shop entry remains on
        // screen.
        waitFor("the bag", () -> shows("兑换券") && shows("宝箱") && shows("x1") && !shows("会员卡"));
        drawn("兑换券", "宝箱");
    }

    @Test
    public void k_usingAnItemChoosesACouponPrizeOrOffersTheMissingKey() {
        int beans = player.beans;
        focus("兑换券");
        keys(FIRE);
        waitFor("the use question", () -> shows("道具描述：可兑换话费或乐豆"));
        // Opening 兑换券 sends (17,764) with 202.
        assertEquals(202, first(17, 764));
        keys(LEFT_SOFT);
        waitFor("the coupon's choices (81)", () -> shows("请选择兑换的奖品") && shows("1000乐豆"));
        drawn("请选择兑换的奖品", "话费10元", "1000乐豆");
        focus("1000乐豆");
        // FIRE picks the prize and LEFT_SOFT confirms it.
        keys(FIRE, LEFT_SOFT);
        waitFor("the coupon's result (0)", () -> shows("兑换成功：1000乐豆"));
        // lastInt(17, 780, 5) skips five ints, so the sixth int of the use frame must be 2.
        assertEquals(2, lastInt(17, 780, 5));
        assertEquals(beans + 1000, player.beans);
        dismiss();
        waitFor("the bag again", () -> shows("宝箱") && !shows("兑换券"));
        focus("宝箱");
        keys(FIRE);
        waitFor("the use question", () -> shows("道具名称：宝箱"));
        keys(LEFT_SOFT);
        // Without a key, the chest offers to buy one. Because billing is paid, the purchase
        // succeeds and bought() reports 204.
        waitFor("the offer of the key (32)", () -> shows("你还没有此道具，是否需要购买一个？"));
        keys(LEFT_SOFT);
        waitFor("the paid result", () -> shows("购买成功，钥匙已放入背包"));
        assertEquals(204, bought());
        keys(LEFT_SOFT);
        waitFor("the bag again", () -> views()[6] == null && shows("宝箱"));
        focus("宝箱");
        keys(FIRE, LEFT_SOFT);
        waitFor("the chest's result (0)", () -> shows("宝箱已打开，获得300乐豆"));
        // The total gain is 1000 beans from the coupon plus 300 from the chest, so beans + 1300.
        assertEquals(beans + 1300, player.beans);
        keys(RIGHT_SOFT);
        // Once the chest is opened, the bag is empty again.
        waitFor("the emptied bag", () -> shows("您现在还没有任何道具"));
        dismiss();
        keys(RIGHT_SOFT);
        hall();
    }

    @Test
    public void l_theInboxShowsBothTabsOpensLinksAndIsKeptAcrossARestart() throws Exception {
        // The left soft key, pressed after the browser page, switches to the personal tab, where
        // the key purchase message shows and the system messages do not.
        menu("消息");
        waitFor("the system messages", () -> shows("欢迎来到斗地主") && shows("新版本说明"));
        drawn("欢迎来到斗地主", "新版本说明");
        focus("新版本说明");
        keys(FIRE);
        waitFor("the browser question", () -> shows("是否打开"));
        keys(LEFT_SOFT);
        waitFor("the page to open", () -> browsed.get(browsed.size() - 1).endsWith("/help/news.html"));
        keys(LEFT_SOFT);
        waitFor("the personal messages", () -> shows("您购买的钥匙已放入背包") && !shows("欢迎来到斗地主"));
        keys(RIGHT_SOFT);
        hall();
        // The messages must survive restart(), which shows they are kept on the client.
        restart();
        login();
        menu("消息");
        waitFor("the kept messages", () -> shows("欢迎来到斗地主"));
        keys(RIGHT_SOFT);
        hall();
    }

    @Test
    public void m_settingsKeepTheirChoicesOnlyWhenConfirmed() {
        // The starting values are saved so each check compares against them rather than a fixed
        // value.
        boolean vibrate = SettingsManager.vibrateOn;
        boolean spectate = SettingsManager.allowSpectate;
        menu("设置");
        waitFor("the settings", () -> shows("震动") && shows("允许旁观"));
        drawn("震动", "允许旁观");
        focus("震动");
        // Confirming with the left soft key keeps the toggled vibration. In the second visit, the
        // right soft key discards the 允许旁观 toggle.
        keys(FIRE, LEFT_SOFT);
        hall();
        assertEquals(!vibrate, SettingsManager.vibrateOn);
        menu("设置");
        focus("允许旁观");
        keys(FIRE, RIGHT_SOFT);
        hall();
        assertEquals(spectate, SettingsManager.allowSpectate);
        assertEquals(!vibrate, SettingsManager.vibrateOn);
    }

    @Test
    public void n_thePlayerInfoShowsTheRecordAndReachesTheShop() throws Exception {
        menu("个人资料");
        waitFor("the player info", () -> shows("商城") && !inHall());
        // The panel is the first child of the ScrollContainer inside the DecoratedPanel in view
        // slot 1. Its private info field is read by reflection, and the record's count must equal
        // the uid.
        Widget panel = ((ScrollContainer) ((DecoratedPanel) views()[1]).getChild(0)).getChild(0);
        Field info = panel.getClass().getDeclaredField("info");
        info.setAccessible(true);
        assertEquals(player.uid, ((RecordData) info.get(panel)).count);
        // The player info's left soft key opens the shop. The right soft key returns from the shop
        // to the info, and the next one returns to the hall.
        keys(LEFT_SOFT);
        waitFor("the shop", () -> shows("会员卡"));
        keys(RIGHT_SOFT);
        waitFor("the player info again", () -> !shows("会员卡") && shows("商城"));
        keys(RIGHT_SOFT);
        hall();
    }

    @Test
    public void o_aMatchPageSignsUpRefreshesQuitsAndLeaves() {
        int beans = player.beans;
        focus("话费赛");
        keys(FIRE);
        waitFor("the match page", () -> shows("未报名") && shows("报名费用：100乐豆") && shows("第一名：话费10元"));
        // Entering the match page sends (201,101) carrying the long 9001, the same value
        // signUpOther sends.
        assertEquals(9001L, last(201, 101).in().l());
        int refreshes = count(201, 301);
        // The page must send another (201,301) refresh on its own, without a key press.
        waitFor("the 3-second refresh", () -> count(201, 301) > refreshes);
        keys(RIGHT_SOFT);
        // Signing up takes the 100-bean fee and sends (201,201). Quitting through the menu sends
        // (201,203) and gives the fee back.
        waitFor("the sign-up", () -> shows("已报名") && shows("当前人数：1人") && shows("报名成功"));
        assertEquals(player.uid, first(201, 201));
        assertEquals(beans - 100, player.beans);
        dismiss();
        menu("退出比赛");
        waitFor("the quit", () -> shows("未报名") && shows("已退出比赛"));
        assertEquals(player.uid, first(201, 203));
        assertEquals(beans, player.beans);
        dismiss();
        keys(RIGHT_SOFT);
        waitFor("the sign-up", () -> shows("已报名"));
        dismiss();
        // The player signs up again, then leaves by 返回. Leaving sends (201,106), and the bean
        // check shows the fee is returned.
        menu("返回");
        waitFor("the leaving question", () -> shows("将会自动退出比赛"));
        keys(LEFT_SOFT);
        hall();
        assertEquals(player.uid, first(201, 106));
        assertEquals("leaving gives the place up", beans, player.beans);
    }

    /** Another player, on a connection of its own, logs in and signs up for the 话费赛. */
    static Socket signUpOther(String account, String nick) throws Exception {
        // The account is made once with its password, so the match tests can reuse rival across
        // calls.
        if (server.byAccount(account) == null) {
            server.newAccount(account, nick).password = "654321";
        }
        Socket other = new Socket("127.0.0.1", server.gamePort);
        OutputStream out = other.getOutputStream();
        // The handshake line must come first. readFully then blocks until exactly 20 reply bytes
        // arrive, and only then are the login (12,18), page entry (201,101) and sign-up (201,201)
        // frames written.
        out.write("CONNECT1.0 cpID=000001,serviceID=000000000001,fid=1000\r\n\r\n".getBytes("US-ASCII"));
        new DataInputStream(other.getInputStream()).readFully(new byte[20]);
        Wire.write(out, 12, 18, new Wire.Out().i(0).i(0).b(1).bstr("80010000").bstr(account).bstr("654321").toBytes());
        Wire.write(out, 201, 101, new Wire.Out().l(9001).toBytes());
        Wire.write(out, 201, 201, new Wire.Out().i(0).b(1).toBytes());
        return other;
    }

    @Test
    public void p_anInvitationToAMatchOpensItsPage() throws Exception {
        // The rival's sign-up triggers the invitation. Accepting it sends one more (201,101)
        // frame. The page counts one player, the rival, because the client has not signed up.
        try (Socket other = signUpOther("rival", "对手")) {
            waitFor("the invitation", () -> shows("对手报名了话费赛，邀请您一起参加！"));
            int entries = count(201, 101);
            keys(LEFT_SOFT);
            waitFor("the match page", () -> shows("当前人数：1人") && shows("未报名"));
            assertEquals(entries + 1, count(201, 101));
            assertEquals(9001L, last(201, 101).in().l());
        }
        menu("返回");
        hall();
        // After returning, 新手场 must appear exactly once among the screen texts.
        assertEquals("the hall list is whole", 1, Collections.frequency(texts(), "新手场"));
    }

    @Test
    public void q_loggingOutAndInOnTheNextDayBringsTheDailyGiftWhoseOfferFindsItsItem() throws Exception {
        // dayShift 1 makes the next login fall on the following day. The logout and restart come
        // before the login, so the gift's offer must find 会员卡 without a catalogue the client
        // already holds.
        hall.dayShift = 1;
        menu("注销登录");
        waitFor("the question", () -> shows("确认退出？"));
        keys(LEFT_SOFT);
        waitFor("the login form", () -> texts().contains("用户名"));
        // Started again, the client has not asked for the shop's catalogue yet.
        restart();
        int beans = player.beans;
        int halls = count(12, 9);
        login();
        // The login after restart sends exactly one more hall request (12,9).
        assertEquals("the hall is asked for anew", halls + 1, count(12, 9));
        waitFor("the daily gift", () -> shows("您已经连续登录了2天，获得了200乐豆奖励"));
        assertEquals(beans + 200, player.beans);
        keys(LEFT_SOFT);
        waitFor("the offer of 立即购买", () -> shows("道具名：会员卡") && shows("价格：1000点") && shows("购买"));
        dismiss();
    }

    @Test
    public void r_aNewerVersionIsOfferedAtLoginAndCancelled() {
        // newestVersion is cleared in finally so later logins get no update offer. Cancelling must
        // leave the browsed list unchanged.
        server.newestVersion = "1.1.0";
        try {
            int pages = browsed.size();
            login();
            waitFor("the update offer", () -> shows("发现新版本1.1.0") && shows("您的版本是1.0.0") && shows("升级"));
            keys(RIGHT_SOFT);
            waitFor("the offer to close", () -> !shows("发现新版本") && inHall());
            assertEquals("取消 opens no page", pages, browsed.size());
        } finally {
            server.newestVersion = null;
        }
    }

    @Test
    public void s_aFullMatchSeatsItsPlayersAndEndsWithTheAward() throws Exception {
        // The table wait is set to 6 seconds, and the client signs up before the two other
        // connections fill the match.
        TableService.seconds = 6;
        focus("话费赛");
        keys(FIRE);
        waitFor("the match page", () -> shows("未报名"));
        keys(RIGHT_SOFT);
        waitFor("the sign-up", () -> shows("已报名") && shows("报名成功"));
        dismiss();
        try (Socket rival = signUpOther("rival", "对手"); Socket third = signUpOther("rival2", "对手二")) {
            // The other seats are found modulo 3: if mySeat is 2, they are seats 0 and 1. The wait
            // allows 30 s for the table.
            waitFor("the match table", 30000, () -> table().seats != null && views()[1] == table().parent
                    && GameSession.isGameStarted() && table().seats[(table().mySeat + 1) % 3].item != null
                    && table().seats[(table().mySeat + 2) % 3].item != null);
            String others = table().seats[(table().mySeat + 1) % 3].item.nickname + "," + table().seats[(table().mySeat + 2) % 3].item.nickname;
            // 对手 must be matched as a whole name. "对手二," does not contain "对手,", and a string
            // ending ",对手二" does not end with ",对手".
            assertTrue(others, others.contains("对手,") || others.endsWith(",对手"));
            assertTrue(others, others.contains("对手二"));
            // Each hand waits for table state 3 before TableJobsTest.playOut plays it.
            waitFor("a hand", () -> table().getState() == 3);
            TableJobsTest.playOut();
            waitFor("the match panel", 60000, () -> shows("当前积分"));
            keys(RIGHT_SOFT);
            // After the first hand, the right soft key leads from the match panel to a ranking
            // that lists all three places. The next right soft key goes on to the second hand,
            // which ends in the award.
            waitFor("the ranking list of all three", () -> shows("第1名") && shows("第2名") && shows("第3名"));
            keys(RIGHT_SOFT);
            waitFor("the second hand", 30000, () -> table().getState() == 3);
            TableJobsTest.playOut();
            waitFor("the award", 60000, () -> shows("奖状") && shows("斗地主比赛第"));
            keys(RIGHT_SOFT);
            hall();
        }
    }

    @Test
    public void t_threeHandsInTheTaskRoomCompleteItsTaskAndKeepTheResultKeys() {
        // Logged in again, still in the same run: right after a match's award the hall's keys now
        // and then do not move its focus.
        login();
        // The zone is opened only when the task room is not already listed.
        if (!shows("任务房")) {
            focus("任务场");
            keys(FIRE);
        }
        focus("任务房");
        keys(FIRE);
        waitFor("the task panel", () -> shows("任务：局数(0/3)奖励：200乐豆"));
        keys(RIGHT_SOFT);
        // Three hands are played. After each of the first two, the right soft key continues, and
        // after the third the task's award appears.
        for (int hand = 1; hand <= 3; hand++) {
            waitFor("a hand", 30000, () -> views()[1] == table().parent && table().getState() == 3);
            TableJobsTest.playOut();
            // After a match in the same run, an ordinary table still offers 继续 and 退出.
            waitFor("the result panel", 60000, () -> shows("继续") && shows("退出"));
            if (hand < 3) {
                keys(RIGHT_SOFT);
            }
        }
        waitFor("the task's award", () -> shows("恭喜您完成任务"));
        // The current task's description must now read 3 of 3 hands.
        assertTrue(TaskManager.current.describe().startsWith("任务：局数(3/3)"));
        dismiss();
        keys(LEFT_SOFT);
        hall();
    }

    @Test
    public void z_exitEndsTheProgram() throws Exception {
        // The program counts as ended once the MIDlet has no context left in the bridge.
        menu("退出");
        waitFor("the question", () -> shows("确定要退出吗？"));
        keys(LEFT_SOFT);
        waitFor("the MIDlet to end",
                () -> MIDletBridge.getMIDletContext(GameManager.getInstance().getMidlet()) == null);
    }
}
