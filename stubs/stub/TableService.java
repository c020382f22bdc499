/*
 * Stand-in game server (not the real server): the card table. A user who sits down (2,1) gets a
 * table with two stand-in players; when all are ready (101,1) the stand-in deals a hand of Dou Di
 * Zhu, asks for bids, runs the kick/pull round, takes plays and passes, plays legal cards for its
 * own two seats, and ends the hand with a result. A match table seats the match's players and
 * plays a seat for a player who has not sat down. The main-100 packets it sends follow the layout
 * the client's CardTable reads (README, "The table's packets").
 */
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TableService implements StandInServer.Service {

    /** Milliseconds a stand-in player thinks before it acts. */
    public static long botDelay = 300;

    /** Milliseconds between the hands of a match, while the other tables finish. */
    static long matchPause = 8000;

    /** Seconds of a turn. */
    public static int seconds = 20;
    static final int TIMEOUTS_BEFORE_TRUSTEE = 2;

    static final class Seat {
        StandInServer.Session session;
        int uid;
        String nick;
        byte[] hand = new byte[0];
        boolean ready;
        int bid = -1;
        int matchScore;

        boolean bot() {
            return session == null;
        }
    }

    final class Table {
        final int no;
        final Seat[] seats = new Seat[3];
        boolean playing;
        byte[] bottom;
        int landlord = -1;
        int highest;
        int firstBidder;
        int turn = -1;
        int lastSeat = -1;
        byte[] last;
        int passes;
        int multiplier = 1;
        int hands;
        /** 0 bidding, 1 kick/pull, 2 playing. */
        int phase;
        int kicks;
        /** The hand's plays and passes (100/16), in order, for a restore. */
        final List<Wire.Out> plays = new ArrayList<Wire.Out>();
        final boolean match;

        Table(int no, boolean match) {
            this.no = no;
            this.match = match;
        }
    }

    private final List<Table> tables = new ArrayList<Table>();
    private final ScheduledExecutorService bots = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-bots");
        t.setDaemon(true);
        return t;
    });
    private int nextBot = 90001;

    public synchronized boolean handle(StandInServer.Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        if (s.user == null) {
            return false;
        }
        if (f.main == 2 && f.sub == 1) {
            sit(s, Boolean.TRUE.equals(s.state.get("contest")));
            return true;
        }
        Table t = tableOf(s);
        if (f.main == 14 && f.sub == 3 && t != null) {
            leave(t, s);
            return false;
        }
        if (t == null) {
            return false;
        }
        int seat = seatOf(t, s);
        if (f.main == 2 && (f.sub == 3 || f.sub == 4)) {
            leave(t, s);
            if (f.sub == 3) {
                // Changing tables: the user is told it left, and sits again when it asks.
                s.send(2, 101, record(s.user.uid, s.user.nick, 1, t.no, seat));
            }
            return true;
        }
        if (f.main == 15 && f.sub == 0) {
            restore(t, s, seat);
            return true;
        }
        if (f.main == 101 && f.sub == 1) {
            ready(t, seat);
            return true;
        }
        if (f.main == 101 && f.sub == 1102) {
            ranking(t, s);
            return true;
        }
        if (f.main == 101 && f.sub == 200) {
            byte[] body = f.body;
            for (Seat other : t.seats) {
                if (other.session != null) {
                    other.session.send(101, 200, new Wire.Out().bytes(body));
                }
            }
            return true;
        }
        if (f.main == 100 && f.sub == 4) {
            // Trustee is the seat's state, taken on or off at any time.
            in.s();
            broadcast(t, 17, new Wire.Out().b(seat).b(in.b()));
            return true;
        }
        if (f.main != 100 || seat != t.turn) {
            return f.main == 100;
        }
        switch (f.sub) {
        case 1:
            bid(t, seat, in.b() & 0xff);
            return true;
        case 5:
            choose(t, seat, in.b() != 0);
            return true;
        case 2:
            play(t, seat, in.bytes(in.b()));
            return true;
        case 3:
            pass(t, seat);
            return true;
        default:
            return true;
        }
    }

    public synchronized void closed(StandInServer.Session s) {
        Table t = tableOf(s);
        // A match player who never sat down keeps the table of the others.
        if (t != null && !t.playing && t.seats[seatOf(t, s)].session == s) {
            leave(t, s);
        }
    }

    /** A user back during a hand is sent into its room again, to sit down where it was. */
    public synchronized void loggedIn(StandInServer.Session s) {
        Table t = tableOf(s);
        if (t != null && t.playing) {
            s.send(14, 0, record(s.user.uid, s.user.nick, 1, t.no, seatOf(t, s)));
        }
    }

    private Table tableOf(StandInServer.Session s) {
        for (Table t : tables) {
            if (seatOf(t, s) >= 0) {
                return t;
            }
        }
        return null;
    }

    private static int seatOf(Table t, StandInServer.Session s) {
        for (int i = 0; i < 3; i++) {
            if (t.seats[i].session == s || (s.user != null && t.seats[i].uid == s.user.uid)) {
                return i;
            }
        }
        return -1;
    }

    /** Seats the user at a new table with two stand-in players. */
    void sit(StandInServer.Session s, boolean match) {
        Table old = tableOf(s);
        int[] players = (int[]) s.state.remove("matchPlayers");
        if (old != null && players != null && !old.match) {
            // A started match takes its player from a table left during a hand.
            tables.remove(old);
            old = null;
        }
        if (old != null) {
            // Back after a dropped connection: the seat is kept.
            Seat seat = old.seats[seatOf(old, s)];
            seat.session = s;
            s.send(3, 100, session(old.match));
            s.send(2, 101, record(s.user.uid, s.user.nick, 2, old.no, seatOf(old, s)));
            return;
        }
        Table t = new Table(tables.size(), match);
        tables.add(t);
        s.send(3, 100, session(match));
        // A started match seats its players together; the stand-in plays a seat until its player sits.
        int mine = 0;
        for (int i = 0; i < 3; i++) {
            t.seats[i] = new Seat();
            StandInServer.Account a = players == null ? (i == 0 ? s.user : null)
                    : i < players.length ? server.accounts.get(players[i]) : null;
            t.seats[i].uid = a == null ? nextBot++ : a.uid;
            t.seats[i].nick = a == null ? "机器人" + t.seats[i].uid % 100 : a.nick;
            mine = t.seats[i].uid == s.user.uid ? i : mine;
        }
        t.seats[mine].session = s;
        // The user's own record first: it takes the client to the table.
        for (int n = 0; n < 3; n++) {
            int i = (mine + n) % 3;
            s.send(2, 101, record(t.seats[i].uid, t.seats[i].nick, 2, t.no, i));
        }
        botsGetReady(t);
    }

    /** A table's session (3,100): action type 6 for a match, 1 for a free game, in the top four bits of its fourth short. */
    static Wire.Out session(boolean match) {
        return new Wire.Out().s(0).s(0).s(0).s((match ? 6 : 1) << 12).i(0).s(0).b(0).b(0);
    }

    /** The stand-in players get ready a little after the table is free. */
    private void botsGetReady(Table t) {
        bots.schedule(() -> {
            synchronized (TableService.this) {
                for (int i = 0; i < 3 && tables.contains(t) && !t.playing; i++) {
                    if (t.seats[i].bot() && !t.seats[i].ready) {
                        ready(t, i);
                    }
                }
            }
        }, botDelay * 3, TimeUnit.MILLISECONDS);
    }

    private void leave(Table t, StandInServer.Session s) {
        Seat seat = t.seats[seatOf(t, s)];
        seat.session = null;
        tables.remove(t);
    }

    /** (15,2): every seat's record. */
    private void restore(Table t, StandInServer.Session s, int seat) {
        Wire.Out out = new Wire.Out().s(1).b(0).b(0).s(3);
        for (int i = 0; i < 3; i++) {
            Seat x = t.seats[i];
            out.bytes(record(x.uid, x.nick, x.ready ? 3 : 2, t.no, i).toBytes());
        }
        s.send(15, 2, out);
        if (t.playing) {
            // The hand in progress as it was sent: the deal, the bids, or the landlord, the plays
            // since and the turn or the kick/pull offer. The landlord's 12 adds the bottom cards
            // to its hand, so its deal leaves them out; once it has played one, 12 is not resent.
            byte[] hand = t.seats[seat].hand;
            byte[] rest = t.phase > 0 && seat == t.landlord ? remove(hand, t.bottom) : hand;
            boolean bottomKept = t.phase > 0 && rest.length == hand.length - (rest != hand ? 3 : 0);
            hand = bottomKept ? rest : hand;
            s.send(100, 10, new Wire.Out().b(seconds).b(TIMEOUTS_BEFORE_TRUSTEE).b(hand.length).bytes(hand));
            for (int i = 0; i < 3 && t.phase == 0; i++) {
                if (t.seats[i].bid >= 0) {
                    s.send(100, 11, new Wire.Out().b(i).b(t.seats[i].bid).b(-1).b(t.highest));
                }
            }
            if (t.phase == 0) {
                s.send(100, 11, new Wire.Out().b(-1).b(0).b(t.turn).b(t.highest));
            } else if (bottomKept) {
                s.send(100, 12, new Wire.Out().b(t.landlord).bytes(t.bottom));
            }
            for (Wire.Out played : t.plays) {
                s.send(100, 16, played);
            }
            if (t.phase == 1) {
                s.send(100, 13, new Wire.Out().b(-1).b(0).b(t.turn).b(t.landlord).b(t.turn == t.landlord ? 1 : 0));
            } else if (t.phase == 2) {
                byte[] last = t.lastSeat == t.turn || t.last == null ? new byte[0] : t.last;
                s.send(100, 15, new Wire.Out().b(t.turn).b(last.length).bytes(last));
            }
        }
    }

    /** The player record of the client's RecordData layout. */
    Wire.Out record(int uid, String nick, int seatState, int table, int seat) {
        StandInServer.Account a = null;
        for (StandInServer.Session s : new ArrayList<StandInServer.Session>(sessionsOf())) {
            if (s.user != null && s.user.uid == uid) {
                a = s.user;
            }
        }
        Wire.Out r = new Wire.Out().i(uid).bstr(a == null ? "bot" : a.account).bstr(nick).b(uid % 2).b(1)
                .i(a == null ? 100 : a.points).i(a == null ? 1000 : a.beans).i(0).i(0).i(0).i(0)
                .b(seatState).s(table).b(seat).b(1).bstr("").bstr("").bstr("").bstr("").bstr("");
        return new Wire.Out().record(r);
    }

    private StandInServer server;

    private List<StandInServer.Session> sessionsOf() {
        return server == null ? Collections.<StandInServer.Session>emptyList() : server.sessions;
    }

    TableService(StandInServer server) {
        this.server = server;
    }

    private void ready(Table t, int seat) {
        if (t.playing) {
            return;
        }
        t.seats[seat].ready = true;
        broadcastRecord(t, seat, 3);
        for (Seat x : t.seats) {
            if (!x.ready) {
                return;
            }
        }
        deal(t);
    }

    private void broadcastRecord(Table t, int seat, int seatState) {
        for (Seat x : t.seats) {
            if (x.session != null) {
                x.session.send(2, 101, record(t.seats[seat].uid, t.seats[seat].nick, seatState, t.no, seat));
            }
        }
    }

    private void deal(Table t) {
        List<Byte> deck = new ArrayList<Byte>();
        for (int suit = 0; suit < 4; suit++) {
            for (int rank = 1; rank <= 13; rank++) {
                deck.add((byte) (suit << 4 | rank));
            }
        }
        deck.add((byte) 0x4E);
        deck.add((byte) 0x4F);
        Collections.shuffle(deck);
        for (int i = 0; i < 3; i++) {
            Seat x = t.seats[i];
            x.hand = new byte[17];
            for (int c = 0; c < 17; c++) {
                x.hand[c] = deck.get(i * 17 + c);
            }
            x.bid = -1;
            x.ready = false;
            if (x.session != null) {
                x.session.send(100, 10, new Wire.Out().b(seconds).b(TIMEOUTS_BEFORE_TRUSTEE).b(17).bytes(x.hand));
            }
        }
        t.bottom = new byte[] { deck.get(51), deck.get(52), deck.get(53) };
        t.playing = true;
        t.phase = 0;
        t.landlord = -1;
        t.highest = 0;
        t.multiplier = 1;
        t.kicks = 0;
        t.last = null;
        t.lastSeat = -1;
        t.plays.clear();
        t.firstBidder = t.hands++ % 3;
        t.turn = t.firstBidder;
        broadcast(t, 11, new Wire.Out().b(-1).b(0).b(t.turn).b(0));
        botMove(t);
    }

    private void bid(Table t, int seat, int bid) {
        if (t.phase != 0) {
            return;
        }
        bid = bid > 3 || bid <= t.highest ? 0 : bid;
        t.seats[seat].bid = bid;
        t.highest = Math.max(t.highest, bid);
        int next = (seat + 1) % 3;
        boolean done = bid == 3 || next == t.firstBidder;
        broadcast(t, 11, new Wire.Out().b(seat).b(bid).b(done ? -1 : next).b(t.highest));
        if (!done) {
            t.turn = next;
            botMove(t);
            return;
        }
        t.landlord = t.firstBidder;
        for (int i = 0; i < 3; i++) {
            if (t.seats[i].bid == t.highest && t.highest > 0) {
                t.landlord = i;
            }
        }
        t.multiplier = Math.max(t.highest, 1);
        Seat l = t.seats[t.landlord];
        l.hand = concat(l.hand, t.bottom);
        broadcast(t, 12, new Wire.Out().b(t.landlord).bytes(t.bottom));
        t.phase = 1;
        t.turn = (t.landlord + 1) % 3;
        broadcast(t, 13, new Wire.Out().b(-1).b(0).b(t.turn).b(t.landlord).b(0));
        botMove(t);
    }

    /** The kick/pull round: each farmer may kick, then the landlord may pull if one did. */
    private void choose(Table t, int seat, boolean yes) {
        if (t.phase != 1) {
            return;
        }
        if (yes) {
            t.multiplier *= 2;
        }
        int landlord = t.landlord;
        int icon;
        int next;
        if (seat == landlord) {
            icon = yes ? 2 : 1;
            next = -1;
        } else {
            icon = yes ? 4 : 3;
            t.kicks += yes ? 1 : 0;
            next = seat == (landlord + 1) % 3 ? (landlord + 2) % 3 : t.kicks > 0 ? landlord : -1;
        }
        broadcast(t, 13, new Wire.Out().b(seat).b(icon).b(next).b(landlord).b(next == landlord ? 1 : 0));
        if (next >= 0) {
            t.turn = next;
        } else {
            t.phase = 2;
            t.turn = landlord;
            broadcast(t, 15, new Wire.Out().b(landlord).b(0));
        }
        botMove(t);
    }

    private void play(Table t, int seat, byte[] cards) {
        if (t.phase != 2 || cards.length == 0) {
            return;
        }
        Seat x = t.seats[seat];
        x.hand = remove(x.hand, cards);
        if (isBomb(cards)) {
            t.multiplier *= 2;
        }
        t.last = cards;
        t.lastSeat = seat;
        t.passes = 0;
        t.plays.add(new Wire.Out().b(seat).b(cards.length).bytes(cards));
        broadcast(t, 16, t.plays.get(t.plays.size() - 1));
        if (x.hand.length == 0) {
            result(t, seat);
            return;
        }
        nextTurn(t);
    }

    private void pass(Table t, int seat) {
        if (t.phase != 2 || t.last == null) {
            return;
        }
        t.plays.add(new Wire.Out().b(seat).b(0));
        broadcast(t, 16, t.plays.get(t.plays.size() - 1));
        nextTurn(t);
    }

    private void nextTurn(Table t) {
        t.turn = (t.turn + 1) % 3;
        if (t.turn == t.lastSeat) {
            t.last = null;
        }
        byte[] last = t.last == null ? new byte[0] : t.last;
        broadcast(t, 15, new Wire.Out().b(t.turn).b(last.length).bytes(last));
        botMove(t);
    }

    private void result(Table t, int winner) {
        t.playing = false;
        boolean landlordWon = winner == t.landlord;
        Wire.Out out = new Wire.Out();
        for (int i = 0; i < 3; i++) {
            boolean won = (i == t.landlord) == landlordWon;
            int score = t.multiplier * (i == t.landlord ? 2 : 1) * (won ? 1 : -1);
            out.b(i).b(won ? 1 : -1).i(score).i(score * 10);
            StandInServer.Session s = t.seats[i].session;
            if (s != null && s.user != null) {
                s.user.points += score;
                s.user.beans += score * 10;
                server.save();
                for (StandInServer.Service service : server.services) {
                    if (service instanceof HallService) {
                        ((HallService) service).handPlayed(s);
                    }
                }
            }
        }
        broadcast(t, 18, out);
        if (!t.match) {
            botsGetReady(t);
            return;
        }
        // A match: everyone's score and rank, then the next hand, or the award after two.
        for (int i = 0; i < 3; i++) {
            boolean won = (i == t.landlord) == landlordWon;
            t.seats[i].matchScore += won ? 2 * t.multiplier : -t.multiplier;
        }
        // The elimination score: the lowest match score at the table, the place that goes out.
        int lowest = Integer.MAX_VALUE;
        for (Seat x : t.seats) {
            lowest = Math.min(lowest, x.matchScore);
        }
        for (int i = 0; i < 3; i++) {
            Seat x = t.seats[i];
            if (x.session != null) {
                x.session.send(100, 19, new Wire.Out().i(x.matchScore).i(rankOf(t, i)).i(3).i(t.hands < 2 ? 1 : 0).i(lowest));
                if (t.hands >= 2) {
                    x.session.send(100, 20, new Wire.Out().s(0).i(t.no).b(0).b(0).i(0)
                            .bstr("斗地主比赛第" + rankOf(t, i) + "名").b(1).bstr("积分" + x.matchScore));
                }
            }
        }
        if (t.hands < 2) {
            bots.schedule(() -> {
                synchronized (TableService.this) {
                    if (tables.contains(t) && !t.playing) {
                        deal(t);
                    }
                }
            }, matchPause, TimeUnit.MILLISECONDS);
        } else {
            tables.remove(t);
        }
    }

    /** 1 for the best match score at the table; equal scores are ranked by seat, so ranks are distinct. */
    private static int rankOf(Table t, int seat) {
        int rank = 1;
        for (int i = 0; i < 3; i++) {
            int other = t.seats[i].matchScore;
            int own = t.seats[seat].matchScore;
            rank += other > own || other == own && i < seat ? 1 : 0;
        }
        return rank;
    }

    /** (101,1103): the table's players by match score, as rank, kind 1, score and nickname. */
    private void ranking(Table t, StandInServer.Session s) {
        Wire.Out out = new Wire.Out().s(3).s(3);
        for (int i = 0; i < 3; i++) {
            out.record(new Wire.Out().i(t.seats[i].uid).s(rankOf(t, i)).b(1).i(t.seats[i].matchScore)
                    .bstr(t.seats[i].nick));
        }
        s.send(101, 1103, out);
    }

    private void broadcast(Table t, int sub, Wire.Out body) {
        for (Seat x : t.seats) {
            if (x.session != null) {
                x.session.send(100, sub, body);
            }
        }
    }

    /** The stand-in players act on their turns, after a short pause. */
    private void botMove(Table t) {
        final Seat x = t.seats[t.turn];
        if (!x.bot()) {
            return;
        }
        final int seat = t.turn;
        bots.schedule(() -> {
            synchronized (TableService.this) {
                if (t.turn != seat || !tables.contains(t) && !t.playing) {
                    return;
                }
                if (t.phase == 0) {
                    bid(t, seat, strong(x.hand) ? t.highest + 1 : 0);
                } else if (t.phase == 1) {
                    choose(t, seat, false);
                } else {
                    byte[] cards = answer(x.hand, t.last);
                    if (cards == null) {
                        pass(t, seat);
                    } else {
                        play(t, seat, cards);
                    }
                }
            }
        }, botDelay, TimeUnit.MILLISECONDS);
    }

    /** A hand with a joker or two 2s bids. */
    private static boolean strong(byte[] hand) {
        int strong = 0;
        for (byte c : hand) {
            strong += rank(c) >= 15 ? 1 : 0;
        }
        return strong >= 2;
    }

    /**
     * The stand-in's play: leading, its lowest card; against a single or a pair, the lowest single
     * or pair that beats it; anything else, a pass.
     */
    static byte[] answer(byte[] hand, byte[] last) {
        byte[] sorted = hand.clone();
        Arrays.sort(sorted);
        byte[][] byRank = new byte[18][];
        for (byte c : hand) {
            int r = rank(c);
            byRank[r] = byRank[r] == null ? new byte[] { c } : concat(byRank[r], new byte[] { c });
        }
        if (last == null) {
            for (int r = 3; r < 18; r++) {
                if (byRank[r] != null) {
                    return new byte[] { byRank[r][0] };
                }
            }
            return null;
        }
        int size = last.length;
        if (size > 2 || (size == 2 && rank(last[0]) != rank(last[1]))) {
            return null;
        }
        for (int r = rank(last[0]) + 1; r < 18; r++) {
            if (byRank[r] != null && byRank[r].length >= size) {
                return Arrays.copyOf(byRank[r], size);
            }
        }
        return null;
    }

    /** 3 lowest, then A = 14, 2 = 15, the jokers 16 and 17. */
    static int rank(byte card) {
        int r = card & 0x0f;
        if (card == 0x4E) {
            return 16;
        }
        if (card == 0x4F) {
            return 17;
        }
        return r == 1 ? 14 : r == 2 ? 15 : r;
    }

    private static boolean isBomb(byte[] cards) {
        if (cards.length == 2) {
            return rank(cards[0]) >= 16 && rank(cards[1]) >= 16;
        }
        return cards.length == 4 && rank(cards[0]) == rank(cards[1]) && rank(cards[1]) == rank(cards[2])
                && rank(cards[2]) == rank(cards[3]);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static byte[] remove(byte[] hand, byte[] cards) {
        List<Byte> rest = new ArrayList<Byte>();
        for (byte c : hand) {
            rest.add(c);
        }
        for (byte c : cards) {
            rest.remove(Byte.valueOf(c));
        }
        byte[] out = new byte[rest.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = rest.get(i);
        }
        return out;
    }
}
