/*
 * A room of the plain stand-in game server (see GameServer) and the card table it runs. Rung and
 * blind: computer seats throw their first legal card, a trick goes to the highest trump or else
 * the highest card of the led suit, tap/tbp count the hands of the even and odd seats and
 * ttap/ttbp the games they won. Bhabhi: a card off the led suit ends the trick and the holder of
 * the highest led card picks the pile up; the last with cards is the bhabhi. Seats are the
 * server's gameIds 0..3; watchers number them 1..4.
 */
package gameserver;

import static gameserver.GameServer.map;

import gameserver.GameServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds one room's seats, watchers and scores, and runs its deals in response to calls from
 * GameServer's handlers and from timer tasks scheduled through later(). startGame deals the cards.
 * For rung and blind it names a senior, who picks the trump through dealAndChoose and setTrump.
 * After that, nextTurn, play and endTrick or endBhabhiTrick call one another until a game ends,
 * which clears playing. later() records gen when it schedules a task and runs the task only if gen
 * is unchanged and playing is still true when the timer fires. So stopGame, redeal, setTrump or a
 * throw cancels any computer throw or timeout scheduled before it. playAgain restarts once every
 * seated user has asked, which takes one user in a computer room and four otherwise.
 */
class Room {
    static final String[] SUITS = {"C", "E", "H", "P"};
    /** The seat event a player gets for a seat 0, 1, 2 or 3 places after its own. */
    static final String[] SEAT_EVENTS = {"PI", "PORP", "PPI", "POLP"};

    static class Card {
        final String suit;
        final int rank;
        int seat;

        Card(String suit, int rank) {
            this.suit = suit;
            this.rank = rank;
        }
    }

    static class Seat {
        final String name;
        /** Null for a computer seat. */
        final User user;
        List<Card> hand = new ArrayList<>();
        boolean auto, out;

        Seat(String name, User user) {
            this.name = name;
            this.user = user;
        }
    }

    final GameServer srv;
    final String id, gameType, admin;
    String name, password = "";
    boolean isPrivate, quick, computer, aceOnAce, trickWithAce;
    final Seat[] seats = new Seat[4];
    final List<User> watchers = new ArrayList<>();
    final Map<String, Integer> scores = new HashMap<>();
    int tap, tbp, ttap, ttbp;

    boolean playing, firstThrow;
    String trump = "";
    int senior = -1, lastWinners = -1, turn = -1, tricks, inTrick;
    /** Bumped on every change of the table, so that a timer set before it does nothing. */
    int gen;
    final List<Card> pile = new ArrayList<>();
    final Set<Integer> again = new HashSet<>();

    Room(GameServer srv, String id, String gameType, String admin) {
        this.srv = srv;
        this.id = id;
        this.gameType = gameType;
        this.admin = admin;
    }

    Map<String, Object> info() {
        return map("roomID", id, "roomName", name, "roomAdmin", admin, "gameType", gameType,
                "isPlayingWithComputer", computer, "isQuickGame", quick, "aceOnAceRule", aceOnAce,
                "trickWithAceRule", trickWithAce, "tap", tap, "tbp", tbp, "ttap", ttap, "ttbp", ttbp);
    }

    boolean bhabhi() {
        return "bhabhi".equals(gameType);
    }

    List<String> playerIds() {
        List<String> ids = new ArrayList<>();
        for (Seat s : seats) if (s != null && s.user != null) ids.add(s.user.id);
        return ids;
    }

    List<Object> playersInfo() {
        List<Object> list = new ArrayList<>();
        for (Seat s : seats) if (s != null) list.add(profile(s));
        return list;
    }

    int seatOf(User u) {
        for (int s = 0; s < 4; s++) if (seats[s] != null && seats[s].user == u) return s;
        return -1;
    }

    int score(String userId) {
        return scores.getOrDefault(userId, 0);
    }

    private static Map<String, Object> profile(Seat s) {
        return GameServer.profile(s.user == null ? "" : s.user.id, s.name);
    }

    private String userId(int seat) {
        return seats[seat].user == null ? "" : seats[seat].user.id;
    }

    void toPlayers(String event, Object data, int exceptSeat) {
        for (int s = 0; s < 4; s++) if (seats[s] != null && s != exceptSeat) srv.send(seats[s].user, event, data);
    }

    void toWatchers(String event, Object data) {
        for (User w : watchers) srv.send(w, event, data);
    }

    /** A table event to the players, and its WE copy with the seat counted from 1 to the watchers. */
    private void tableEvent(String event, Map<String, Object> m, String seatKey, int exceptSeat) {
        toPlayers(event, m, exceptSeat);
        Map<String, Object> w = new HashMap<>(m);
        w.put(seatKey, (Integer) m.get(seatKey) + 1);
        toWatchers("WE" + event, w);
    }

    private void seatEvent(int viewer, int seat) {
        srv.send(seats[viewer].user, SEAT_EVENTS[(seat - viewer + 4) % 4],
                map("name", seats[seat].name, "playerId", seat, "playerInfo", profile(seats[seat])));
    }

    /** PI for the user's own seat and PORP, PPI, POLP for the others. */
    void sendSeats(User u) {
        int v = seatOf(u);
        for (int i = 0; i < 4; i++) if (seats[(v + i) % 4] != null) seatEvent(v, (v + i) % 4);
    }

    void join(User u) {
        int s = 0;
        while (seats[s] != null) s++;
        seats[s] = new Seat(u.name, u);
        u.room = this;
        srv.send(u, "RJ", map("roomInfo", info()));
        sendSeats(u);
        for (int t = 0; t < 4; t++) {
            if (t == s || seats[t] == null) continue;
            srv.send(seats[t].user, "PJ", map("name", u.name));
            seatEvent(t, s);
        }
        toWatchers("WEPJ", map("name", u.name, "playerId", s + 1, "playerInfo", profile(seats[s])));
        if (playerIds().size() == 4) startGame();
    }

    void stopGame() {
        playing = false;
        gen++;
        turn = -1;
        pile.clear();
        again.clear();
        for (Seat s : seats) if (s != null) s.hand.clear();
    }

    void startGame() {
        gen++;
        playing = true;
        firstThrow = true;
        trump = "";
        tap = tbp = tricks = 0;
        turn = -1;
        pile.clear();
        again.clear();
        for (int s = 0; s < 4; s++) {
            seats[s].out = false;
            if (seats[s].auto) {
                seats[s].auto = false;
                toPlayers("PSAM", map("gameId", s, "mood", false), -1);
            }
        }
        // Every game starts from fresh seats: each player gets its seat events again, as at join.
        for (Seat st : seats) if (st.user != null) sendSeats(st.user);
        sendStart();
        toWatchers("WEPI", map("playersInfo", playersInfo()));
        if (bhabhi()) {
            deal();
            for (int s = 0; s < 4; s++) for (Card c : seats[s].hand) if (c.suit.equals("H") && c.rank == 14) turn = s;
            Map<String, Object> pcs = map("name", seats[turn].name);
            toPlayers("PCS", pcs, -1);
            toWatchers("WEPCS", pcs);
            for (int s = 0; s < 4; s++) remaining(s);
            nextTurn();
            return;
        }
        // The senior stays (PDS) after a game its team won, otherwise the next seat is senior.
        boolean twice = senior >= 0 && lastWinners == senior % 2;
        senior = senior < 0 ? 0 : twice ? senior : (senior + 1) % 4;
        String event = twice ? "PDS" : "PS";
        toPlayers(event, map("name", seats[senior].name), -1);
        toWatchers("WE" + event, map("name", seats[senior].name));
        dealAndChoose();
    }

    private void sendStart() {
        Map<String, Object> m = map("tap", tap, "tbp", tbp, "ttap", ttap, "ttbp", ttbp);
        toPlayers("PSG", m, -1);
        toWatchers("WEPSG", m);
    }

    private void deal() {
        List<Card> deck = new ArrayList<>();
        for (String suit : SUITS) for (int rank = 2; rank <= 14; rank++) deck.add(new Card(suit, rank));
        Collections.shuffle(deck, srv.random);
        for (int s = 0; s < 4; s++) {
            seats[s].hand = new ArrayList<>(deck.subList(13 * s, 13 * s + 13));
            for (Card c : seats[s].hand) srv.send(seats[s].user, "PC", map("suit", c.suit, "rank", c.rank));
            sort(seats[s].hand);
        }
    }

    private static void sort(List<Card> hand) {
        hand.sort(Comparator.comparing((Card c) -> c.suit).thenComparingInt(c -> c.rank));
    }

    /** Deals, then the senior picks the trump: a user through PST, a computer by itself. */
    private void dealAndChoose() {
        deal();
        Seat c = seats[senior];
        Map<String, Object> pcs = map("name", c.name);
        toPlayers("PCS", pcs, -1);
        toWatchers("WEPCS", pcs);
        Map<String, Object> psr = map("name", c.name, "id", userId(senior));
        toWatchers("WEPSR", psr);
        if (c.user == null) {
            toPlayers("PSR", psr, -1);
            later(srv.throwDelay, () -> setTrump(mostHeld(c.hand), false));
            return;
        }
        srv.send(c.user, "PST", map());
        toPlayers("PSR", psr, senior);
        // A user who lets the time run out gets the suit a computer would take.
        if (!computer) later(srv.turnTimeout, () -> setTrump(mostHeld(c.hand), false));
    }

    /** The suit a computer takes as trump: the one it holds most of. */
    private static String mostHeld(List<Card> hand) {
        String best = hand.get(0).suit;
        for (String suit : SUITS) if (count(hand, suit) > count(hand, best)) best = suit;
        return best;
    }

    private static int count(List<Card> hand, String suit) {
        int n = 0;
        for (Card c : hand) if (c.suit.equals(suit)) n++;
        return n;
    }

    void redeal(User u) {
        if (!playing || bhabhi() || !trump.isEmpty() || seatOf(u) != senior) return;
        gen++;
        sendStart();
        dealAndChoose();
    }

    void userTrump(User u, String suit) {
        if (!playing || bhabhi() || !trump.isEmpty() || seatOf(u) != senior) return;
        setTrump(suit, true);
    }

    private void setTrump(String suit, boolean byUser) {
        gen++;
        trump = suit.toUpperCase();
        Map<String, Object> m = map("suit", trump);
        if (byUser) {
            srv.send(seats[senior].user, "PTS", m);
            toPlayers("PSTD", m, senior);
            toWatchers("WEPTS", m);
        } else {
            toPlayers("PSTD", m, -1);
            toWatchers("WEPSTD", m);
        }
        turn = senior;
        nextTurn();
    }

    private void nextTurn() {
        int t = turn;
        Seat st = seats[t];
        toPlayers("OPT", map("gameId", t), t);
        toWatchers("WEOPT", map("gameId", t + 1));
        if (st.user == null || st.auto) {
            later(srv.throwDelay, () -> play(t, pick(st)));
            return;
        }
        if (firstThrow && bhabhi()) srv.send(st.user, "BGTFC", map());
        else srv.send(st.user, bhabhi() ? "BGPT" : "PT", pileList());
        if (computer) return;
        later(srv.turnTimeout, () -> {
            // The user let the time run out: the server plays for the seat from now on.
            st.auto = true;
            toPlayers("PSAM", map("gameId", t, "mood", true), -1);
            play(t, pick(st));
        });
    }

    private List<Object> pileList() {
        List<Object> list = new ArrayList<>();
        for (Card c : pile) list.add(map("suit", c.suit, "rank", c.rank, "gameId", c.seat, "playerId", c.seat));
        return list;
    }

    /** The first legal card of the seat; bhabhi opens with the highest hukum. */
    private Card pick(Seat st) {
        if (firstThrow && bhabhi()) {
            Card high = null;
            for (Card c : st.hand) if (c.suit.equals("H")) high = c;
            return high;
        }
        for (Card c : st.hand) if (!pile.isEmpty() && c.suit.equals(pile.get(0).suit)) return c;
        return st.hand.get(0);
    }

    void userThrow(User u, String suit, int rank) {
        int s = seatOf(u);
        if (!playing || s < 0 || turn != s) return;
        for (Card c : seats[s].hand) {
            if (c.suit.equalsIgnoreCase(suit) && c.rank == rank) {
                play(s, c);
                return;
            }
        }
    }

    private void play(int s, Card card) {
        gen++;
        firstThrow = false;
        Seat st = seats[s];
        if (pile.isEmpty()) {
            inTrick = 0;
            for (Seat x : seats) if (!x.out) inTrick++;
        }
        st.hand.remove(card);
        card.seat = s;
        pile.add(card);
        boolean off = !card.suit.equals(pile.get(0).suit);
        Map<String, Object> m = map("gameId", s, "suit", card.suit, "rank", card.rank);
        if (bhabhi()) {
            tableEvent(off ? "BGTCC" : "PTC", m, "gameId", s);
            if (off) srv.send(st.user, "MBGTCC", map());
            remaining(s);
            if (off || pile.size() == inTrick) {
                turn = -1;
                later(srv.throwDelay, () -> endBhabhiTrick(off));
            } else {
                turn = nextActive(s);
                nextTurn();
            }
            return;
        }
        boolean cut = off && card.suit.equals(trump);
        tableEvent(cut ? "PTCC" : "PTC", m, "gameId", s);
        if (cut) srv.send(st.user, "MCC", map());
        if (pile.size() < 4) {
            turn = (s + 1) % 4;
            nextTurn();
        } else {
            turn = -1;
            later(srv.throwDelay, this::endTrick);
        }
    }

    private void endTrick() {
        Card best = pile.get(0);
        for (Card c : pile) if (c.suit.equals(best.suit) ? c.rank > best.rank : c.suit.equals(trump)) best = c;
        int w = best.seat;
        if (w % 2 == 0) tap++;
        else tbp++;
        tricks++;
        pile.clear();
        if (tricks < 13 && !(quick && Math.max(tap, tbp) >= 7)) {
            tableEvent("PTH", map("playerId", w, "tap", tap, "tbp", tbp), "playerId", -1);
            turn = w;
            nextTurn();
            return;
        }
        lastWinners = tap > tbp ? 0 : 1;
        if (lastWinners == 0) ttap++;
        else ttbp++;
        tableEvent("PTHL", map("playerId", w, "tap", tap, "tbp", tbp, "ttap", ttap, "ttbp", ttbp), "playerId", -1);
        Map<String, Object> end = map("gameResult", Math.max(tap, tbp) + " - " + Math.min(tap, tbp),
                "winnerIds", map("one", userId(lastWinners), "two", userId(lastWinners + 2)));
        String event = quick ? "GQE" : "GEN";
        toPlayers(event, end, -1);
        toWatchers("WE" + event, end);
        playing = false;
        gen++;
    }

    private int nextActive(int s) {
        int t = (s + 1) % 4;
        while (seats[t].out) t = (t + 1) % 4;
        return t;
    }

    private void remaining(int s) {
        tableEvent("BGRC", map("gameId", s, "remainingCards", seats[s].hand.size()), "gameId", -1);
    }

    private void endBhabhiTrick(boolean thulla) {
        Card best = pile.get(0);
        for (Card c : pile) if (c.suit.equals(best.suit) && c.rank > best.rank) best = c;
        int w = best.seat;
        toPlayers("BHPC", map(), -1);
        toWatchers("WEBHPC", map());
        if (thulla) {
            for (Card c : pile) {
                seats[w].hand.add(c);
                srv.send(seats[w].user, "BGAPC", map("suit", c.suit, "rank", c.rank));
                toPlayers("BGAOPC", map(), w);
            }
            sort(seats[w].hand);
            remaining(w);
        }
        pile.clear();
        List<Integer> left = new ArrayList<>();
        for (int s = 0; s < 4; s++) {
            seats[s].out = seats[s].hand.isEmpty();
            if (!seats[s].out) left.add(s);
        }
        if (left.size() > 1) {
            turn = seats[w].out ? nextActive(w) : w;
            nextTurn();
            return;
        }
        int bhabhi = left.isEmpty() ? w : left.get(0);
        scores.merge(userId(bhabhi), 1, Integer::sum);
        sendScores();
        Map<String, Object> end = map("id", userId(bhabhi), "gameResult", seats[bhabhi].name + " is bhabhi.");
        toPlayers("BGEN", end, -1);
        toWatchers("WEBGEN", end);
        playing = false;
        gen++;
    }

    void sendScores() {
        List<Object> list = new ArrayList<>();
        for (String userId : playerIds()) list.add(map("id", userId, "score", score(userId)));
        toPlayers("BGPS", map("scores", list), -1);
        toWatchers("WEBGPS", map("scores", list));
    }

    void playAgain(User u) {
        int s = seatOf(u);
        if (playing || s < 0) return;
        again.add(s);
        if (again.size() == playerIds().size() && playerIds().size() == (computer ? 1 : 4)) startGame();
    }

    private void later(long ms, Runnable r) {
        int g = gen;
        srv.timer.schedule(() -> {
            synchronized (srv) {
                if (g == gen && playing) r.run();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }
}
