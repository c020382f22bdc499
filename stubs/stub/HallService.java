/*
 * Stand-in game server (not the real server): the hall area. It keeps the zones and rooms of the
 * hall, the shop catalogue, each player's bag, inbox, daily-login streak and tasks, and the
 * matches with their sign-ups, and answers the client from that state. A full match seats its
 * players at one match table; hands finished in a task room count towards its task. Billing is
 * not rebuilt: a purchase is answered as unpaid unless a test sets paid. The service page's item
 * list is served over the HTTP port.
 */
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HallService implements StandInServer.Service, StandInServer.HttpPage {

    /** Set by tests only: billing accepts the purchases. */
    public volatile boolean paid;
    /** Set by tests only: days added to today's date, to play consecutive logins. */
    public volatile int dayShift;
    /** Set by tests only: the top level lists its rooms alone, without its zones. */
    public volatile boolean roomsOnly;

    /**
     * A zone, a room or a match of the hall list. A room's mode (ItemInfo.mode) is 0 to sit down at
     * once, 1 to show its rules first, 2 to wait in it (the task rooms); quick marks the rooms a
     * quick game may pick, for players whose rank is at most rankMax.
     */
    static final class Entry {
        final int id, zone, category, mode, minBeans, rankMax;
        final boolean room, quick;
        /** A match room: its tables play a match of two hands. */
        boolean contest;
        final long match;
        final String name, info;

        Entry(int id, int zone, String name, boolean room, int mode, boolean quick, int minBeans, int rankMax,
                String info, long match) {
            this.id = id;
            this.zone = zone;
            this.name = name;
            this.room = room;
            this.category = match != 0 ? 109 : 100;
            this.mode = mode;
            this.quick = quick;
            this.minBeans = minBeans;
            this.rankMax = rankMax;
            this.info = info;
            this.match = match;
        }
    }

    /** A shop item. kind groups items; useNow marks items offered for use right after buying. */
    static final class Item {
        final int code, kind, price, useNow;
        final String name, description, smsCode;

        Item(int code, int kind, int price, int useNow, String name, String description, String smsCode) {
            this.code = code;
            this.kind = kind;
            this.price = price;
            this.useNow = useNow;
            this.name = name;
            this.description = description;
            this.smsCode = smsCode;
        }
    }

    /** A match that starts when it is full; leaving its page gives the place up. */
    static final class Match {
        final long id;
        final int maxPlayers, fee;
        final String title, rules, reward;
        final Set<Integer> signed = new LinkedHashSet<Integer>();

        Match(long id, String title, String rules, int maxPlayers, int fee, String reward) {
            this.id = id;
            this.title = title;
            this.rules = rules;
            this.maxPlayers = maxPlayers;
            this.fee = fee;
            this.reward = reward;
        }
    }

    /** What the hall keeps of one account. */
    static final class Player {
        final Map<Integer, Integer> bag = new LinkedHashMap<Integer, Integer>();
        final List<String> personal = new ArrayList<String>();
        final Set<String> delivered = new LinkedHashSet<String>();
        long lastDay = Long.MIN_VALUE;
        int streak;
        /** Hands finished in a task room, towards the task's target. */
        int taskHands;
    }

    static final int COUPON_USE = 7, KEY = 204, CHEST = 203, MEMBER = 205;
    /** The task of the task rooms: hands to play and the beans it awards. */
    static final int TASK_HANDS = 3, TASK_AWARD = 200;
    private static final String[] COUPON_CHOICES = { "话费10元", "1000乐豆" };

    private final List<Entry> hall = new ArrayList<Entry>();
    private final Map<Integer, Item> shop = new LinkedHashMap<Integer, Item>();
    private final Map<Long, Match> matches = new LinkedHashMap<Long, Match>();
    private final Map<Integer, Player> players = new HashMap<Integer, Player>();
    private final List<String> system = new ArrayList<String>();
    private volatile StandInServer server;

    public HallService() {
        for (String zone : new String[] { "新手场", "任务场", "约战大厅", "欢乐场" }) {
            hall.add(new Entry(hall.size() + 1, 0, zone, false, 0, false, 0, 0, null, 0));
        }
        hall.add(new Entry(5, 0, "话费赛", true, 0, false, 0, 0, null, 9001));
        hall.add(new Entry(101, 1, "初级房", true, 0, true, 0, 20, "底注10，新手入门", 0));
        hall.add(new Entry(102, 1, "中级房", true, 0, true, 5000, 127, "底注100，乐豆5000起", 0));
        hall.add(new Entry(201, 2, "任务房", true, 2, false, 0, 127, "完成任务得奖励", 0));
        hall.add(new Entry(202, 2, "规则房", true, 1, false, 0, 127, "先看规则再入座：春天翻倍，炸弹翻倍。", 0));
        Entry contest = new Entry(203, 2, "比赛房", true, 0, false, 0, 127, "三人一桌打两局，按积分排名", 0);
        contest.contest = true;
        hall.add(contest);
        hall.add(new Entry(301, 3, "好友约战房", true, 0, false, 0, 127, null, 0));
        shop.put(201, new Item(201, 1, 100, 1, "乐豆包", "使用后获得500乐豆", "A1"));
        shop.put(202, new Item(202, 2, 200, 0, "兑换券", "可兑换话费或乐豆", "A2"));
        shop.put(CHEST, new Item(CHEST, 3, 300, 0, "宝箱", "用钥匙开启，得300乐豆", "A3"));
        shop.put(KEY, new Item(KEY, 3, 100, 0, "钥匙", "用于开启宝箱", "A4"));
        shop.put(MEMBER, new Item(MEMBER, 4, 1000, 0, "会员卡", "30天会员，登录奖励翻倍", "A5"));
        matches.put(9001L, new Match(9001, "话费赛", "人满开赛，三人一桌打两局", 3, 100, "第一名：话费10元#第二名：500乐豆"));
        system.add("欢迎来到斗地主，祝您游戏愉快！");
    }

    // ---- frames ----

    public boolean handle(StandInServer.Session s, Wire.Frame f) throws IOException {
        server = s.server();
        if (s.user == null) {
            return false;
        }
        Wire.In in = f.in();
        int key = f.main * 1000 + f.sub;
        switch (key) {
        case 12009:
            in.i();
            zones(s, 0);
            enterHall(s);
            return true;
        case 22001:
            zones(s, in.i());
            return true;
        case 16004:
            join(s, in.i());
            return true;
        case 14002:
            // The match is on: the sign-up page gives way to the hall, which asks for its state.
            if (s.state.containsKey("matchPlayers")) {
                s.send(201, 102, new Wire.Out().b(1).bstr("比赛开始，正在为您入座"));
            }
            return true;
        case 14003:
            return matchSeat(s);
        case 40001:
            tasks(s);
            return true;
        case 17752:
            catalogue(s);
            return true;
        case 17754: {
            Item item = shop.get(in.i());
            if (item != null) {
                s.send(17, 755, new Wire.Out().i(item.code).str(item.description));
            }
            return true;
        }
        case 17770:
            smsCodes(s);
            return true;
        case 17756:
            buy(s, in);
            return true;
        case 17762:
            in.i();
            bag(s, in.i());
            return true;
        case 17764: {
            Item item = shop.get(in.i());
            if (item != null) {
                s.send(17, 765, new Wire.Out().i(item.code).str(item.description));
            }
            return true;
        }
        case 17780:
            use(s, in);
            return true;
        case 18005:
            s.send(18, 6, in.i() == s.user.uid && in.bstr().length() > 0
                    ? new Wire.Out().b(0).s(0).i(s.user.points) : new Wire.Out().b(1));
            return true;
        case 18018:
            s.send(18, 19, new Wire.Out().b(0).i(s.user.beans));
            return true;
        case 18022:
            s.send(18, 23, new Wire.Out().raw("<bean>" + s.user.beans + "</bean>"));
            return true;
        case 18115:
            s.send(18, 116, new Wire.Out().bstr(s.user.account).bstr(s.user.nick).l(0).b(s.user.level).i(s.user.beans));
            return true;
        case 201101:
            enterMatch(s, in.l());
            return true;
        case 201201:
            in.i();
            signUp(s, in.b());
            return true;
        case 201203:
            quit(s, true);
            return true;
        case 201106:
            quit(s, false);
            s.state.remove("match");
            return true;
        case 201301:
            matchStatus(s);
            return true;
        default:
            return false;
        }
    }

    public void closed(StandInServer.Session s) {
        if (s.user != null) {
            quit(s, false);
        }
    }

    private Player player(StandInServer.Account a) {
        synchronized (players) {
            Player p = players.get(a.uid);
            if (p == null) {
                p = new Player();
                players.put(a.uid, p);
            }
            return p;
        }
    }

    // ---- hall ----

    /** A hall entry as ItemInfo reads it: count is the id and price the minimum beans. */
    private Wire.Out record(Entry e) {
        Wire.Out r = new Wire.Out().i(e.id).i(e.minBeans).b(e.category).b(e.room ? 1 : 0).b(0).bstr(e.name)
                .b(1).b(0).i(seated(e)).s(0).l(e.match).b(e.mode).str(e.info == null ? "" : e.info).b(0).i(0)
                .s(e.quick ? 1 : 0);
        // One condition: rank (type 4) from 0 to rankMax.
        return e.rankMax > 0 ? r.b(1).b(4).i(0).i(e.rankMax) : r.b(0);
    }

    /** Players in the room, or in the rooms of the zone. */
    private int seated(Entry e) {
        int n = 0;
        synchronized (server.sessions) {
            for (StandInServer.Session s : server.sessions) {
                Object room = s.state.get("room");
                if (room != null && (room.equals(e.id) || !e.room && find((Integer) room).zone == e.id)) {
                    n++;
                }
            }
        }
        return n;
    }

    private Entry find(int id) {
        for (Entry e : hall) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /** The top level (zone 0) or the rooms of a zone. */
    private void zones(StandInServer.Session s, int zone) {
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : hall) {
            if (e.zone == zone && (e.room || zone != 0 || !roomsOnly)) {
                list.add(e);
            }
        }
        Wire.Out out = new Wire.Out().s(list.size());
        for (Entry e : list) {
            out.record(record(e));
        }
        s.send(22, 2, out);
    }

    private void join(StandInServer.Session s, int id) {
        Entry room = find(id);
        StandInServer.Account a = s.user;
        if (room == null || !room.room || room.match != 0) {
            s.send(14, 1, new Wire.Out().i(2).str("房间不存在"));
            return;
        }
        if (a.beans < room.minBeans) {
            s.send(14, 1, new Wire.Out().i(3).str("您的乐豆不足" + room.minBeans + "，不能进入" + room.name));
            return;
        }
        s.state.put("room", id);
        s.state.put("contest", room.contest);
        Wire.Out status = new Wire.Out().i(id).i(a.level).s(0).b(0).b(0).b(0).bstr(room.name).b(1).b(0)
                .i(seated(room)).s(0);
        s.send(16, 2, new Wire.Out().b(1).record(status).s(0));
        entered(s);
    }

    /** The player's record, not yet seated (seat state 1): the client then asks to sit down. */
    private void entered(StandInServer.Session s) {
        StandInServer.Account a = s.user;
        s.send(14, 0, new Wire.Out().record(new Wire.Out().i(a.uid).bstr(a.account).bstr(a.nick).b(a.level).b(1)
                .i(a.points).i(a.beans).i(0).i(0).i(0).i(0).b(1).s(-1).b(-1).b(0).bstr("").bstr("").bstr("")
                .bstr("").bstr("")));
    }

    /** Entering the hall delivers the inbox and, on a consecutive day, the daily-login gift. */
    private void enterHall(StandInServer.Session s) {
        Player p = player(s.user);
        deliver(s, p);
        long today = LocalDate.now().toEpochDay() + dayShift;
        boolean gift;
        synchronized (p) {
            if (p.lastDay == today) {
                return;
            }
            p.streak = p.lastDay == today - 1 ? p.streak + 1 : 1;
            p.lastDay = today;
            gift = p.streak > 1;
        }
        if (gift) {
            // 100 beans a day of the streak, twice as many for a holder of the member card.
            int beans = 100 * p.streak * (count(s.user, MEMBER) > 0 ? 2 : 1);
            s.user.beans += beans;
            server.save();
            s.send(18, 121, new Wire.Out().raw("<giftpack title=\"每日登录奖励\" day=\"" + p.streak + "\" giftdesc=\""
                    + beans + "\" mbmultiple=\"" + 200 * p.streak + "\" propshow=\"3\" propid=\"" + MEMBER
                    + "\" desc=\"连续登录天数越多，奖励越多\"/>"));
        }
    }

    /** System (18,103) and personal (18,104) messages not yet delivered to the account. */
    private void deliver(StandInServer.Session s, Player p) {
        String link = "http://127.0.0.1:" + server.httpPort + "/help/news.html>新版本说明";
        List<String> sys = new ArrayList<String>(system);
        sys.add(link);
        synchronized (p) {
            sendMessages(s, p, 103, sys);
            sendMessages(s, p, 104, p.personal);
        }
    }

    private void sendMessages(StandInServer.Session s, Player p, int sub, List<String> texts) {
        Wire.Out list = new Wire.Out();
        int n = 0;
        for (String t : texts) {
            if (p.delivered.add(t)) {
                list.record(new Wire.Out().str(t).b(sub - 103).i(t.hashCode()));
                n++;
            }
        }
        if (n > 0) {
            s.send(18, sub, new Wire.Out().s(0).s(n).bytes(list.toBytes()));
        }
    }

    private void notify(StandInServer.Account a, String text) {
        Player p = player(a);
        synchronized (p) {
            p.personal.add(text);
        }
        synchronized (server.sessions) {
            for (StandInServer.Session s : server.sessions) {
                if (s.user != null && s.user.uid == a.uid) {
                    deliver(s, p);
                }
            }
        }
    }

    // ---- tasks ----

    /** Quest definitions (40,2), then the player's quest group (40,3). */
    private void tasks(StandInServer.Session s) {
        byte[] name = "对局任务".getBytes(StandardCharsets.UTF_8);
        byte[] text = "在任务房打满3局".getBytes(StandardCharsets.UTF_8);
        Wire.Out quest = new Wire.Out().i(1).b(name.length).s(text.length).b(0).b(0).b(0).s(0).bytes(name).bytes(text)
                .s(2).s(1).s(2).i(0).i(0).i(200).s(3).s(1).i(1).i(3);
        s.send(40, 2, new Wire.Out().s(1).s(1).record(quest));
        // Group 1 (the quest), status 1 (2 once done), step 1 at the hands played in task rooms.
        Player p = player(s.user);
        int hands;
        synchronized (p) {
            hands = p.taskHands;
        }
        s.send(40, 3, new Wire.Out().i(0).s(1).i(1).s(1).b(hands >= TASK_HANDS ? 2 : 1).i(1).i(hands));
    }

    /**
     * A hand the session finished: in a task room (mode 2) it counts towards the task, told by
     * (40,9); the hand that reaches the target completes the task (40,6) and awards it (40,7).
     */
    void handPlayed(StandInServer.Session s) {
        Object room = s.state.get("room");
        Entry e = room == null ? null : find((Integer) room);
        if (e == null || e.mode != 2) {
            return;
        }
        Player p = player(s.user);
        int hands;
        synchronized (p) {
            if (p.taskHands >= TASK_HANDS) {
                return;
            }
            hands = ++p.taskHands;
        }
        s.send(40, 9, new Wire.Out().i(1).i(1).i(1));
        if (hands == TASK_HANDS) {
            s.user.beans += TASK_AWARD;
            server.save();
            s.send(40, 6, new Wire.Out().i(0).i(1).b(2));
            s.send(40, 7, new Wire.Out().str("恭喜您完成任务：在任务房打满" + TASK_HANDS + "局，获得" + TASK_AWARD + "乐豆"));
        }
    }

    // ---- shop ----

    private void catalogue(StandInServer.Session s) {
        List<Item> items = new ArrayList<Item>(shop.values());
        for (int from = 0; from < items.size(); from += 10) {
            List<Item> page = items.subList(from, Math.min(from + 10, items.size()));
            Wire.Out out = new Wire.Out().s(items.size()).s(page.size());
            for (Item i : page) {
                out.record(new Wire.Out().i(i.code).i(i.kind).i(i.price).bstr(i.name).bstr(""));
            }
            s.send(17, 753, out);
        }
    }

    /** The SMS number and the item codes an SMS payment names, the codes in pages of 3. */
    private void smsCodes(StandInServer.Session s) {
        byte[] head = new Wire.Out().bstr("1065800").str("DDZ").str("#").toBytes();
        List<Item> items = new ArrayList<Item>(shop.values());
        for (int from = 0; from < items.size(); from += 3) {
            List<Item> page = items.subList(from, Math.min(from + 3, items.size()));
            Wire.Out out = from == 0 ? new Wire.Out().s(0).b(1).b(head.length).bytes(head) : new Wire.Out().s(0).b(0);
            out.s(items.size()).s(page.size());
            for (Item i : page) {
                byte[] r = new Wire.Out().i(i.code).bstr(i.smsCode).toBytes();
                out.b(r.length).bytes(r);
            }
            s.send(17, 771, out);
        }
    }

    /** (17,756): unpaid unless billing is set to paid; a paid item goes into the bag. */
    private void buy(StandInServer.Session s, Wire.In in) {
        in.i();
        in.i();
        in.s();
        Item item = shop.get(in.i());
        StandInServer.Account a = s.user;
        long now = System.currentTimeMillis();
        if (item == null) {
            s.send(17, 757, new Wire.Out().i(a.uid).i(0).b(4).str("没有这个道具").l(now).b(0).i(0));
        } else if (!paid) {
            s.send(17, 757, new Wire.Out().i(a.uid).i(item.code).b(48).str("支付未完成，" + item.name + "购买失败").l(now)
                    .b(0).i(item.code));
        } else {
            a.points = Math.max(0, a.points - item.price);
            server.save();
            addToBag(a, item.code, 1);
            s.send(17, 757, new Wire.Out().i(a.uid).i(item.code).b(0).str("购买成功，" + item.name + "已放入背包").l(now)
                    .b(item.useNow).i(item.code));
            notify(a, "您购买的" + item.name + "已放入背包");
        }
    }

    // ---- bag ----

    private void addToBag(StandInServer.Account a, int code, int n) {
        Player p = player(a);
        synchronized (p) {
            Integer had = p.bag.get(code);
            int left = (had == null ? 0 : had) + n;
            if (left > 0) {
                p.bag.put(code, left);
            } else {
                p.bag.remove(code);
            }
        }
    }

    private int count(StandInServer.Account a, int code) {
        Player p = player(a);
        synchronized (p) {
            Integer n = p.bag.get(code);
            return n == null ? 0 : n;
        }
    }

    /** The whole bag (only = 0) in pages of 3, or one item with its description. */
    private void bag(StandInServer.Session s, int only) {
        Player p = player(s.user);
        List<int[]> held = new ArrayList<int[]>();
        synchronized (p) {
            for (Map.Entry<Integer, Integer> e : p.bag.entrySet()) {
                if (only == 0 || only == e.getKey()) {
                    held.add(new int[] { e.getKey(), e.getValue() });
                }
            }
        }
        if (held.isEmpty()) {
            s.send(17, 763, new Wire.Out().s(0).s(0));
            return;
        }
        for (int from = 0; from < held.size(); from += 3) {
            List<int[]> page = held.subList(from, Math.min(from + 3, held.size()));
            Wire.Out out = new Wire.Out().s(held.size()).s(page.size());
            for (int[] h : page) {
                Item item = shop.get(h[0]);
                Wire.Out r = new Wire.Out().l(h[0]).i(h[0]).i(h[1]).i(0).bytes(new byte[10]).i(item.price).s(0)
                        .bstr(item.name).bstr("");
                out.record(only == 0 ? r : r.str(item.description));
            }
            s.send(17, 763, out);
        }
    }

    /** (17,780): uid, item, bag slot, use type, choice. */
    private void use(StandInServer.Session s, Wire.In in) {
        StandInServer.Account a = s.user;
        in.i();
        int code = in.i();
        in.l();
        int useType = in.i();
        long choice = in.l();
        if (count(a, code) == 0) {
            useResult(s, code, 165, "", 0);
        } else if (code == 201) {
            addToBag(a, code, -1);
            a.beans += 500;
            useResult(s, code, 0, "使用成功，获得500乐豆", 0);
        } else if (code == 202 && useType != COUPON_USE) {
            byte[] extra = new Wire.Out().s(COUPON_USE).b(0).i(0).bstr("请选择兑换的奖品|" + COUPON_CHOICES[0] + "|"
                    + COUPON_CHOICES[1]).toBytes();
            s.send(17, 781, new Wire.Out().i(a.uid).i(code).i(81).l(0).bstr("").l(0).b(2).s(extra.length).bytes(extra));
        } else if (code == 202 && choice >= 1 && choice <= COUPON_CHOICES.length) {
            addToBag(a, code, -1);
            if (choice == 2) {
                a.beans += 1000;
            }
            useResult(s, code, 0, "兑换成功：" + COUPON_CHOICES[(int) choice - 1], 0);
        } else if (code == CHEST && count(a, KEY) == 0) {
            // Needs a key the player lacks: result 32, kind 50, naming the missing item.
            useResult(s, KEY, 32, "", 50);
        } else if (code == CHEST) {
            addToBag(a, CHEST, -1);
            addToBag(a, KEY, -1);
            a.beans += 300;
            useResult(s, code, 0, "宝箱已打开，获得300乐豆", 0);
        } else {
            useResult(s, code, 32, "", 0);
        }
        server.save();
    }

    private void useResult(StandInServer.Session s, int code, int result, String text, long kind) {
        s.send(17, 781, new Wire.Out().i(s.user.uid).i(code).i(result).l(0).bstr(text).l(kind).b(0));
    }

    // ---- matches ----

    private Match match(StandInServer.Session s) {
        Object id = s.state.get("match");
        return id == null ? null : matches.get(id);
    }

    private void enterMatch(StandInServer.Session s, long id) {
        Match m = matches.get(id);
        if (m == null) {
            s.send(201, 102, new Wire.Out().b(1).bstr("比赛不存在或已结束"));
            return;
        }
        s.state.put("match", id);
        byte[] title = m.title.getBytes(StandardCharsets.UTF_8);
        byte[] rules = m.rules.getBytes(StandardCharsets.UTF_8);
        byte[] fee = new Wire.Out().b(1).i(m.fee).bstr(m.fee + "乐豆").toBytes();
        s.send(201, 103, new Wire.Out().b(title.length).b(rules.length).s(0).s(0).s(0).i(m.maxPlayers).i(m.maxPlayers)
                .i(0).s(0).b(0).b(1).bytes(title).bytes(rules).bytes(fee));
        s.send(201, 105, new Wire.Out().str(m.reward));
        matchStatus(s);
    }

    /** (201,302) the number signed up, (201,304) the player's own state. */
    private void matchStatus(StandInServer.Session s) {
        Match m = match(s);
        if (m == null) {
            return;
        }
        int signed;
        boolean mine;
        synchronized (m) {
            signed = m.signed.size();
            mine = m.signed.contains(s.user.uid);
        }
        s.send(201, 302, new Wire.Out().i((int) m.id).i(signed));
        s.send(201, 304, new Wire.Out().i(0).i(0).i(0).b(mine ? 2 : 1).b(0).b(1).b(1).b(1));
    }

    private void signUp(StandInServer.Session s, byte type) {
        Match m = match(s);
        StandInServer.Account a = s.user;
        if (m == null) {
            s.send(201, 202, new Wire.Out().b(1).bstr("请先进入比赛"));
            return;
        }
        String answer;
        int result;
        // Those signed up with this player, taken with the sign-up: a match that starts at once clears the list.
        Set<Integer> signed = null;
        synchronized (m) {
            if (m.signed.contains(a.uid)) {
                result = 2;
                answer = "您已报名";
            } else if (m.signed.size() >= m.maxPlayers) {
                result = 3;
                answer = "报名人数已满";
            } else if (a.beans < m.fee) {
                result = 1;
                answer = "乐豆不足" + m.fee + "，报名失败";
            } else {
                a.beans -= m.fee;
                m.signed.add(a.uid);
                signed = new HashSet<Integer>(m.signed);
                result = 0;
                answer = "报名成功，已扣除" + m.fee + "乐豆";
            }
        }
        server.save();
        s.send(201, 202, new Wire.Out().b(result).bstr(answer));
        if (result == 0) {
            invite(s, m, signed);
            start(m);
        }
    }

    /**
     * A full match starts: its players are told (201,205, naming the match) and will sit at one
     * match table together; the sign-up list is free for the next match.
     */
    private void start(Match m) {
        int[] players;
        synchronized (m) {
            if (m.signed.size() < m.maxPlayers) {
                return;
            }
            players = new int[m.signed.size()];
            int n = 0;
            for (int uid : m.signed) {
                players[n++] = uid;
            }
            m.signed.clear();
        }
        synchronized (server.sessions) {
            for (StandInServer.Session s : server.sessions) {
                for (int uid : players) {
                    if (s.user != null && s.user.uid == uid) {
                        s.state.put("matchPlayers", players);
                        s.send(201, 205, new Wire.Out().i((int) m.id).i(0).i(0));
                    }
                }
            }
        }
    }

    /**
     * (14,3) from a player whose match has started: the match's session (3,100, action type 6)
     * and the room record, after which the client sits down at the match table.
     */
    private boolean matchSeat(StandInServer.Session s) {
        if (!s.state.containsKey("matchPlayers")) {
            return false;
        }
        s.state.put("room", 5);
        s.state.put("contest", true);
        s.send(3, 100, TableService.session(true));
        entered(s);
        return true;
    }

    /** Other players in the hall, not among those signed up, are invited to the match someone signed up for. */
    private void invite(StandInServer.Session from, Match m, Set<Integer> signed) {
        synchronized (server.sessions) {
            for (StandInServer.Session s : server.sessions) {
                if (s != from && s.user != null && !signed.contains(s.user.uid)) {
                    s.send(201, 401, new Wire.Out().l(m.id).str(from.user.nick + "报名了" + m.title + "，邀请您一起参加！"));
                }
            }
        }
    }

    /** Gives the place up, refunding the fee; answers (201,204) when asked on a match page. */
    private void quit(StandInServer.Session s, boolean asked) {
        Match m = match(s);
        boolean was = false;
        if (m != null) {
            synchronized (m) {
                was = m.signed.remove(s.user.uid);
            }
        }
        if (was) {
            s.user.beans += m.fee;
            server.save();
        }
        if (asked && m != null) {
            s.send(201, 204, was ? new Wire.Out().b(0).bstr("已退出比赛，报名费已退还") : new Wire.Out().b(1).bstr("您还没有报名"));
        }
    }

    // ---- HTTP ----

    /** The service page's list: type 0 opens a page in the browser, type 4 shows the game's info. */
    public String page(String path, Map<String, String> query) {
        StandInServer srv = server;
        if (srv == null) {
            return null;
        }
        String base = "http://127.0.0.1:" + srv.httpPort + "/help/";
        if (path.endsWith("/help/ServiceConfig.aspx")) {
            return "<item type=\"0\" title=\"帐号中心\" target_url=\"" + base + "account.html?uid=" + query.get("uid")
                    + "\"></item><item type=\"4\" title=\"关于游戏\" target_url=\"\"></item>";
        }
        return path.startsWith("/help/") && path.endsWith(".html") ? "stand-in page " + path : null;
    }
}
