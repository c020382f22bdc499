/*
 * Plays Dou Di Zhu hands in the emulated MIDlet against the TableService players and checks what
 * goes round the table, in name order, each test starting from where the previous one left. Client
 * state is read straight from the CardTable singleton, ClockWidget.activeIndex, and private
 * statics of RankScreen and MessageScroller reached by reflection through field. What the client
 * sent is checked with count and last, and server.push injects messages the client must react to.
 * Tests that raise TableService.botDelay reset it to 300 in a finally, so a failure does not slow
 * every later test.
 */
package com.belsanex.midlet;

import static com.belsanex.midlet.Emulator.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.ui.rank.ButtonItem;
import com.app.ui.rank.ClockWidget;
import com.app.ui.rank.FocusRect;
import com.app.ui.rank.RankScreen;
import com.app.ui.rank.MenuManager;
import com.app.ui.table.CardTable;
import com.solnodex.hand.HandUtils;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stub.TableService;
import stub.Wire;

/** The table jobs: a hand of Dou Di Zhu against the stand-in's two players, and what goes round it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableJobsTest {

    static CardTable table() {
        return CardTable.getInstance();
    }

    private static boolean myTurn() {
        // The user's turn needs a seat (mySeat >= 0), the clock on that seat, and state 3, the
        // state playOut loops on while a hand is running.
        return table().mySeat >= 0 && ClockWidget.activeIndex == table().mySeat && table().getState() == 3;
    }

    /** The user's turn is laid out: its soft keys are set. */
    private static boolean turnShown() {
        // myTurn alone can turn true before the soft keys are set, so keys sent then could be
        // lost; waiting on rightCommand avoids that.
        return table().parent.rightCommand != null;
    }

    /** The message the user's seat shows. */
    private static String seatMessage() {
        try {
            // Any reflection failure becomes an AssertionError, so the test fails instead of
            // needing a checked exception.
            return (String) field(RankScreen.class, "message").get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The cards to beat, as the user's seat sees them. */
    private static byte[] toBeat() {
        try {
            Field key = com.app.ui.rank.RankScreen.class.getDeclaredField("toBeat");
            key.setAccessible(true);
            return (byte[]) key.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        boot();
        // Set before the first table is joined, so every table in this class sees it.
        TableService.seconds = 6;
        // The right soft key on the first screen gives the guest login; '*' is pressed in the hall
        // once '新手场' is shown, and a_ then waits for the seats.
        keys(RIGHT_SOFT);
        waitFor("the hall", () -> inHall() && shows("新手场"));
        keys('*');
    }

    @Test
    public void a_theUserSitsWithTwoStandInPlayers() {
        // Both other seats must hold players, and seat 1's nickname starts with "机器人".
        waitFor("the seats", () -> table().seats != null && table().seats[1].item != null
                && table().seats[2].item != null && table().seats[1].item.nickname.startsWith("机器人"));
        assertEquals(1, count(2, 1));
        waitFor("the seat's confirmation and ready", () -> count(15, 0) == 1 && count(101, 1) == 1);
    }

    @Test
    public void b_theDealAndABidByKey() {
        waitFor("the bid buttons", () -> shows("3分") && myTurn());
        // Two RIGHT presses from the first bid button reach the third, whose bid is sent as 3 in
        // the first body byte.
        keys(RIGHT, RIGHT, FIRE);
        waitFor("the bid", () -> count(100, 1) == 1);
        assertEquals(3, last(100, 1).body[0]);
        waitFor("the landlord's cards", () -> table().getPhase() >= 1);
        // Bidding 3 leaves the user as landlord, the seat the later tests lead from.
        assertEquals(table().mySeat, com.app.ui.rank.RankScreen.landlordSeat);
    }

    @Test
    public void c_choosingByTouchAndKeysThenPlayingAndPassing() throws Exception {
        waitFor("the user's lead", () -> myTurn() && table().getPhase() == 2 && toBeat() == null);
        FocusRect hand = (FocusRect) field(RankScreen.class, "handArea").get(null);
        // Taps 3 px inside the left edge of the hand area at half its height, which must mark card
        // 0; FIRE then clears it and no '出牌' is offered.
        tap(hand.x + 3, hand.y + hand.height / 2);
        waitFor("the touched card marked", () -> HandUtils.isMarked(0));
        keys(FIRE);
        assertTrue(!HandUtils.isMarked(0) && !shows("出牌"));
        // RIGHT, RIGHT, LEFT leave the focus one card to the right, so FIRE marks card 1 only.
        keys(RIGHT, RIGHT, LEFT, FIRE);
        assertTrue(HandUtils.isMarked(1) && !HandUtils.isMarked(0) && shows("出牌"));
        // The stand-in's seats think long enough for the next seat's turn to be seen.
        TableService.botDelay = 1500;
        try {
            keys(RIGHT_SOFT);
            waitFor("the play", () -> count(100, 2) == 1);
            assertEquals(1, last(100, 2).body[0]);
            // While another seat plays, the left key holds the table menu and the right key
            // nothing.
            waitFor("another seat's turn, with the menu on the left key and no right key", () -> ClockWidget.activeIndex >= 0
                    && !myTurn() && table().parent.leftCommand == MenuManager.menuCommand && table().parent.rightCommand == null);
        } finally {
            TableService.botDelay = 300;
        }
        waitFor("a turn with cards to beat", () -> myTurn() && toBeat() != null && turnShown());
        ButtonItem pass = MenuManager.getPassButton();
        assertTrue(pass.visible && pass.name.equals("#不出"));
        // Passing by touch must not count as a timeout, so timeouts is compared after the pass.
        byte timeouts = table().timeouts;
        // Screen coordinates are the button's offset plus the table's and its parent's, plus half
        // the button's size; offsets 10, 20 and 0 with width 40 give x = 50.
        tap(pass.offsetX + table().offsetX + table().parent.offsetX + pass.prefWidth / 2,
                pass.offsetY + table().offsetY + table().parent.offsetY + pass.prefHeight / 2);
        waitFor("the pass", () -> count(100, 3) == 1);
        assertEquals(timeouts, table().timeouts);
    }

    @Test
    public void d_starHintsAPlayThatBeatsTheLast() throws Exception {
        byte[] last;
        while (true) {
            // A turn where '*' marks nothing is passed with '#' and the loop waits for the next
            // turn with cards to beat; each wait fails after 60 s.
            waitFor("a turn with cards to beat", 60000, () -> myTurn() && toBeat() != null && turnShown());
            last = toBeat();
            keys('*');
            if (HandUtils.hasAnyMark()) {
                break;
            }
            keys('#');
        }
        // The user's hand is read from userSeat's private hand field; selectMarked picks out the
        // marked cards the hint chose.
        byte[] mySeatCards = (byte[]) field(RankScreen.class, "hand").get(table().userSeat);
        byte[] hint = HandUtils.selectMarked(mySeatCards);
        assertTrue(HandUtils.beatsHand(last, hint, last.length, hint.length));
    }

    @Test
    public void e_theHandEndsWithItsResultAndTheNextHandFollows() {
        playOut();
        waitFor("the result panel", () -> shows("继续") && shows("退出"));
        assertTrue(shows("您赢了") || shows("您输了"));
        assertEquals("no seat message is left on the result panel", null, seatMessage());
        // FIRE on the result panel must not mark cards, and leaves exit on the left key and
        // continue on the right.
        keys(FIRE);
        assertTrue(!HandUtils.hasAnyMark() && table().parent.leftCommand == MenuManager.exitCommand
                && table().parent.rightCommand == MenuManager.continueCommand);
        int readies = count(101, 1);
        keys(RIGHT_SOFT);
        waitFor("ready for the next hand", () -> count(101, 1) > readies);
        waitFor("the next deal", () -> table().getState() == 3);
    }

    @Test
    public void f_aFarmerKicks() {
        waitFor("the user's bid", () -> myTurn() && table().getPhase() == 0);
        // One RIGHT more than b_, so the user does not become landlord and is offered the kick
        // buttons instead.
        keys(RIGHT, RIGHT, RIGHT, FIRE);
        waitFor("the kick buttons", () -> myTurn() && table().getPhase() == 1);
        assertTrue(shows("踢"));
        keys(FIRE);
        waitFor("the kick", () -> count(100, 5) == 1);
        assertEquals(1, last(100, 5).body[0]);
    }

    @Test
    public void g_timeoutsPlayForTheUserThenTrusteeTakesOverUntilCancelled() {
        TableService.botDelay = 1500;
        try {
            int plays = count(100, 2) + count(100, 3);
            // No key is pressed, so turns time out; after 45 s without a trustee request the test
            // fails.
            waitFor("trustee asked for", 45000, () -> count(100, 4) == 1);
            Wire.In in = last(100, 4).in();
            // The request carries the seat as a short, then 1 for on; the off request below
            // carries 0.
            assertEquals(table().mySeat, in.s());
            assertEquals(1, in.b());
            waitFor("two timed-out turns played", () -> count(100, 2) + count(100, 3) >= plays + 2);
            waitFor("trustee on, with its hint", () -> table().userSeat.isInTrustee()
                    && MenuManager.cancelTrusteeHint.equals(seatMessage()));
            keys(LEFT_SOFT);
            waitFor("the table menu", () -> shows("取消托管"));
            keys(DOWN, DOWN, DOWN, DOWN);
            // FIRE is held back until another seat's turn, so the trustee is cancelled off the
            // user's own turn.
            waitFor("another seat's turn", () -> ClockWidget.activeIndex >= 0 && !myTurn());
            keys(FIRE);
            waitFor("trustee off asked for", () -> count(100, 4) == 2);
            in = last(100, 4).in();
            in.s();
            assertEquals(0, in.b());
            waitFor("trustee off, its hint gone", () -> !table().userSeat.isInTrustee() && seatMessage() == null);
            // Trustee taken from the menu on the user's own turn, then cancelled there by F2.
            waitFor("a turn with cards to beat", 60000, () -> myTurn() && toBeat() != null && turnShown());
            keys(LEFT_SOFT);
            waitFor("the table menu", () -> shows("托管"));
            keys(DOWN, DOWN, DOWN, DOWN, FIRE);
            waitFor("trustee on, 取消 on the right key", () -> count(100, 4) == 3 && table().userSeat.isInTrustee()
                    && table().parent.rightCommand == MenuManager.cancelCommand);
            // Cancelling with the right key must not play or pass for the user; the move count
            // stays at this snapshot.
            int moves = count(100, 2) + count(100, 3);
            keys(RIGHT_SOFT);
            waitFor("trustee off, 不出 on the right key, within the turn", () -> count(100, 4) == 4
                    && !table().userSeat.isInTrustee() && table().parent.rightCommand == MenuManager.passCommand
                    && count(100, 2) + count(100, 3) == moves);
            int passes = count(100, 3);
            // After the cancel the right key holds the pass command, so a second press passes.
            keys(RIGHT_SOFT);
            waitFor("the pass by F2", () -> count(100, 3) > passes);
        } finally {
            TableService.botDelay = 300;
        }
    }

    @Test
    public void h_theTableMenuOpensTheBagAndReturnsThenTellsTheTask() {
        waitFor("the table", () -> table().seats != null && views()[1] == table().parent);
        int asks = count(17, 762);
        keys(LEFT_SOFT);
        waitFor("the table menu", () -> shows("道具"));
        focus("道具");
        keys(FIRE);
        // Opening the bag must send a (17, 762) request, and an empty bag gives the notice.
        waitFor("the empty bag", () -> count(17, 762) > asks && shows("您现在还没有任何道具"));
        dismiss();
        keys(RIGHT_SOFT);
        waitFor("the table again", () -> views()[1] == table().parent);
        keys(LEFT_SOFT);
        waitFor("the table menu", () -> shows("任务"));
        focus("任务");
        keys(FIRE);
        waitFor("the task line", () -> scrolled().contains("任务"));
    }

    @Test
    public void i_chatGoesRoundTheTable() throws Exception {
        waitFor("the user's own turn is not needed; the table", () -> table().seats != null);
        keys(LEFT_SOFT);
        waitFor("the table menu", () -> shows("聊天"));
        keys(FIRE);
        waitFor("the chat panel", () -> shows("发送"));
        typeInto(0, "大家好");
        keys(LEFT_SOFT);
        waitFor("the chat sent", () -> count(101, 200) == 1);
        byte[] body = last(101, 200).body;
        // The text starts after 14 leading body bytes; "大家好" is 9 UTF-8 bytes, so the body is 23
        // long.
        assertEquals("大家好", new String(body, 14, body.length - 14, "UTF-8"));
        waitFor("the chat shown", () -> scrolled().contains(":大家好"));
        waitFor("the table again", () -> views()[1] == table().parent);
    }

    @Test
    public void j_noticesReachTheTable() {
        server.push(10, 107, new Wire.Out().b(0).b(1).b(0).b(0).i(0).s(0).str("今晚有比赛"));
        waitFor("the system message", () -> shows("系统消息") && shows("今晚有比赛"));
        dismiss();
        // The title's length goes out as a byte and the text's as a short before both arrays; here
        // that is 12 and 18 bytes.
        byte[] title = "房间提示".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] text = "本桌即将开始".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        server.push(10, 200, new Wire.Out().b(16).s(0).s(8).b(0).b(0).i(0).i(1).b(0)
                .b(0).i(0).b(title.length).s(text.length).bytes(title).bytes(text));
        waitFor("the room prompt", () -> shows("房间提示") && shows("本桌即将开始"));
        dismiss();
        server.push(101, 300, new Wire.Out().s(1).str("欢迎来到斗地主"));
        waitFor("the scrolling notice", () -> scrolled().contains("欢迎来到斗地主"));
    }

    @Test
    public void k_leavingDuringAHandAsksFirstThenReturnsToTheHall() {
        waitFor("a hand", () -> table().getState() == 3);
        keys(LEFT_SOFT);
        waitFor("the table menu", () -> shows("返回大厅"));
        // UP then FIRE picks the item above the one first focused; during a hand this asks before
        // leaving.
        keys(UP, FIRE);
        waitFor("the forced-quit question", () -> shows("强退出"));
        keys(LEFT_SOFT);
        waitFor("the forced quit", () -> count(2, 4) == 1);
        waitFor("the hall", Emulator::inHall);
    }

    @Test
    public void l_changingTablesThenTheSecondTableIsPlayedByKeys() {
        // A slower pace keeps the table in state 4 with nothing over it long enough to open the
        // menu.
        TableService.botDelay = 3000;
        try {
            keys('*');
            waitFor("a table with no notice over it", () -> views()[1] == table().parent && table().getState() == 4
                    && views()[5] == null);
            keys(LEFT_SOFT);
            waitFor("the menu with 换桌", () -> shows("换桌"));
            focus("换桌");
            keys(FIRE);
            waitFor("the new table", () -> shows("你当前是在第"));
            // Exactly one table change reached the server, and the notice naming the new table is
            // dismissed.
            assertEquals(1, count(2, 3));
            dismiss();
        } finally {
            TableService.botDelay = 300;
        }
        waitFor("the user's bid at the new table", () -> myTurn() && table().getPhase() == 0);
        assertEquals(null, views()[5]);
        int bids = count(100, 1);
        waitFor("the bid timeout", () -> count(100, 1) > bids);
        // No key is pressed at the bid, so the client times out and sends the byte 255 (-1 as a
        // Java byte).
        assertEquals((byte) 255, last(100, 1).body[0]);
        waitFor("a turn with cards to beat", 60000, () -> myTurn() && toBeat() != null && turnShown());
        int passes = count(100, 3);
        byte timeouts = table().timeouts;
        // Passing with '#' must not count as a timeout either.
        keys('#');
        waitFor("the pass by '#'", () -> count(100, 3) > passes);
        assertEquals(timeouts, table().timeouts);
        // The hand is played by keys only: on a lead RIGHT then FIRE must mark a card before the
        // right key plays it; with cards to beat '*' hints and the right key plays, or '#' passes
        // if nothing was marked. The loop stops when the state leaves 3 or after 120 s.
        long end = System.currentTimeMillis() + 120000;
        while (table().getState() == 3 && System.currentTimeMillis() < end) {
            if (myTurn() && table().getPhase() == 2 && toBeat() == null) {
                keys(RIGHT, FIRE);
                assertTrue(HandUtils.hasAnyMark());
                keys(RIGHT_SOFT);
            } else if (myTurn() && table().getPhase() == 2 && turnShown()) {
                keys('*');
                keys(HandUtils.hasAnyMark() ? RIGHT_SOFT : '#');
            }
            sleep(100);
        }
        waitFor("the result panel", () -> shows("继续"));
        // No turn of the whole hand timed out.
        assertEquals(timeouts, table().timeouts);
        keys(RIGHT_SOFT);
    }

    @Test
    public void m2_loggedInElsewhereAtTheBidRestoresTheBidOffer() {
        // "m2_" sorts before "m_", since '2' comes before '_', so this runs first.
        waitFor("the user's bid", () -> myTurn() && table().getPhase() == 0 && shows("3分"));
        int restores = count(15, 0);
        int bids = count(100, 1);
        // An empty (12, 2) push gives the elsewhere notice; unlike the hall case, the table is
        // restored with (15, 0) and the bid offered again.
        server.push(12, 2, new Wire.Out());
        waitFor("the notice", () -> shows("您的账号已在异地登录"));
        waitFor("the table restored", 30000, () -> count(15, 0) > restores && views()[1] == table().parent);
        waitFor("the bid offered again", () -> myTurn() && table().getPhase() == 0 && shows("3分"));
        keys(FIRE);
        waitFor("the bid", () -> count(100, 1) > bids);
    }

    @Test
    public void m_aReconnectRestoresTheTable() throws Exception {
        // The drop happens in the play phase, and the restored table must be back in state 3.
        waitFor("a hand", () -> table().getState() == 3 && table().getPhase() == 2);
        int restores = count(15, 0);
        dropConnections();
        waitFor("the table restored", 30000, () -> count(15, 0) > restores && table().getState() == 3
                && views()[1] == table().parent);
    }

    @Test
    public void n_theResultPanelLeavesByItselfAfterTwentySeconds() {
        // No key on the result panel: it must leave for the hall within 30 s by itself.
        playOut();
        waitFor("the result panel", 60000, () -> shows("继续"));
        waitFor("the hall", 30000, Emulator::inHall);
    }

    /** From the hall to a table of the match room. */
    private static void enterMatch() {
        waitFor("the hall", Emulator::inHall);
        // The match room is listed only after '任务场' is opened, which is skipped when it is already
        // shown.
        if (!shows("比赛房")) {
            focus("任务场");
            keys(FIRE);
        }
        waitFor("the match room", () -> shows("比赛房"));
        focus("比赛房");
        keys(FIRE);
        waitFor("a match table", () -> table().seats != null && views()[1] == table().parent
                && com.cymetec.client.app.table.GameSession.isGameStarted());
    }

    @Test
    public void x_theMatchPanelShowsScoreAndRankingThenTheAward() {
        enterMatch();
        playOut();
        waitFor("the match panel", 60000, () -> shows("当前积分"));
        assertTrue(shows("当前排名") && shows("排名"));
        keys(RIGHT_SOFT);
        // The right soft key on the match panel asks for the ranking with exactly one (101, 1102).
        waitFor("the ranking list", () -> count(101, 1102) == 1 && shows("名次") && shows("第1名"));
        keys(RIGHT_SOFT);
        waitFor("the match panel again", () -> shows("当前积分"));
        // The match's second hand follows without a key, and its end gives the award instead of
        // the panel.
        waitFor("the second hand", () -> table().getState() == 3);
        playOut();
        waitFor("the award", 60000, () -> shows("奖状"));
        assertTrue(shows("斗地主比赛第"));
        keys(RIGHT_SOFT);
        waitFor("the hall", Emulator::inHall);
    }

    @Test
    public void y_withdrawingFromAMatch() {
        enterMatch();
        playOut();
        waitFor("the match panel", 60000, () -> shows("当前积分"));
        keys(LEFT_SOFT);
        // The left key on the match panel opens the match menu; LEFT_SOFT then confirms the
        // withdrawal.
        waitFor("the match menu", () -> shows("退赛"));
        keys(FIRE);
        waitFor("the withdrawal question", () -> shows("您确定退赛"));
        keys(LEFT_SOFT);
        waitFor("the hall", Emulator::inHall);
    }

    @Test
    public void z_aKickReturnsToTheHall() throws Exception {
        keys('*');
        waitFor("the table", () -> views()[1] == table().parent);
        // The kick body is a short then the text; the notice must show and the client return to
        // the hall.
        server.push(18, 0, new Wire.Out().s(0x1000).str("您被请出了房间"));
        waitFor("the kick notice", () -> shows("您被请出了房间"));
        waitFor("the hall", Emulator::inHall);
        dismiss();
    }

    @Test
    public void zz_loggedInElsewhereAtTheTableLogsInAgainByItself() {
        waitFor("the hall", Emulator::inHall);
        keys('*');
        waitFor("the table", () -> views()[1] == table().parent);
        // Same sum as LoginJobsTest's logins, inlined here.
        int logins = count(12, 12) + count(12, 13) + count(12, 18);
        server.push(12, 2, new Wire.Out());
        waitFor("the notice", () -> shows("您的账号已在异地登录"));
        waitFor("the login again", () -> count(12, 12) + count(12, 13) + count(12, 18) > logins);
        waitFor("the hall", Emulator::inHall);
    }

    /** Lines the table's message scroller holds. */
    private static String scrolled() {
        try {
            // The scroller's current line and each queued line are appended through
            // StringBuilder.append(Object), so the result is the toString of each wrappedLines
            // value; a null queue or null line is skipped.
            Object scroller = com.client.app.game.room.notice.MessageScroller.getInstance();
            StringBuilder out = new StringBuilder();
            Object current = field(scroller.getClass(), "currentLine").get(scroller);
            Object queue = field(scroller.getClass(), "queue").get(scroller);
            java.util.List<Object> lines = new java.util.ArrayList<Object>();
            lines.add(current);
            if (queue != null) {
                lines.addAll((java.util.Vector) queue);
            }
            for (Object line : lines) {
                if (line != null) {
                    out.append(field(line.getClass(), "wrappedLines").get(line));
                }
            }
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void playOut() {
        // Finishes the hand with the fewest keys: on a lead FIRE marks the focused card and the
        // right key plays it; with cards to beat the right key alone, with nothing marked, is the
        // pass (as g_ shows). After 120 s it returns quietly, leaving the caller's waitFor to
        // fail.
        long end = System.currentTimeMillis() + 120000;
        while (table().getState() == 3 && System.currentTimeMillis() < end) {
            if (myTurn() && table().getPhase() == 2) {
                if (toBeat() == null) {
                    keys(FIRE, RIGHT_SOFT);
                } else {
                    keys(RIGHT_SOFT);
                }
            }
            sleep(100);
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones, so
        // the type passed must be the declaring class.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
