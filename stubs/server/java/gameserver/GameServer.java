/*
 * A plain stand-in for the socket.io game server, used by the tests and by the start. It is not
 * the real game: it keeps users, friendships, rooms and deals in memory and answers the events the
 * app sends with the payloads it reads (lobby, rooms and friends here, the card table in Room).
 * It listens on 127.0.0.1 only, on a free port.
 */
package gameserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GameServer {
    /** How long a computer seat (or a seat the server plays for) waits before it throws, in ms. */
    public volatile long throwDelay = 300;
    /** How long an online user may take for a turn before the server plays for the seat (PSAM). */
    public volatile long turnTimeout = 20000;
    /** Shuffles each deal; a test may seed it to get a known deal. */
    public volatile Random random = new Random();

    final Map<String, User> users = new HashMap<>();
    final Map<UUID, User> sessions = new HashMap<>();
    final Map<String, Set<String>> friends = new HashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "gameserver-timer");
        t.setDaemon(true);
        return t;
    });
    private final ObjectMapper mapper = new ObjectMapper();
    private SocketIOServer server;
    private int port;
    private int nextRoom = 1;

    static class User {
        String id, name;
        SocketIOClient client;
        Room room;
        /** Events held back until the client has moved from polling to websocket. */
        List<Object[]> pending;

        User(String id) {
            this.id = id;
        }
    }

    interface Handler {
        void handle(User u, Object data) throws Exception;
    }

    public static GameServer start() {
        GameServer s = new GameServer();
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            s.port = free.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(s.port);
        config.getSocketConfig().setReuseAddress(true);
        s.server = new SocketIOServer(config);
        s.listen();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Returns at once: netty's shutdown takes about 4 s, which callers need not wait for. */
    public void stop() {
        timer.shutdownNow();
        new Thread(server::stop, "gameserver-stop").start();
    }

    /** Disconnects the user's socket, as a dropped connection would. */
    public synchronized void dropUser(String userId) {
        User u = users.get(userId);
        if (u != null && u.client != null) u.client.disconnect();
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }

    private void listen() {
        server.addConnectListener(client -> {
            synchronized (this) {
                connected(client);
            }
        });
        server.addDisconnectListener(client -> {
            synchronized (this) {
                User u = sessions.remove(client.getSessionId());
                if (u == null || u.client != client) return;
                leave(u, true);
                u.client = null;
            }
        });
        on("GL_MSG", (u, d) -> {
            Map<String, Object> m = map("msg", obj(d).get("msg"), "id", u.id, "name", u.name);
            for (User v : users.values()) send(v, "GL_MSG", m);
        });
        on("SMRL", (u, d) -> {
            List<Object> list = new ArrayList<>();
            for (Room r : rooms.values()) {
                list.add(map("roomID", r.id, "roomName", r.name, "gameType", r.gameType,
                        "roomType", r.isPrivate ? "Private" : "Public", "players", r.playerIds().size(),
                        "playerIds", r.playerIds()));
            }
            send(u, "RI", map("rooms", list));
        });
        on("PRMR", (u, d) -> {
            Map<String, Object> m = obj(d);
            leave(u, false);
            Room r = new Room(this, "room" + nextRoom++, str(m, "gameType").replace("Game", ""), u.id);
            r.name = str(m, "roomName");
            r.isPrivate = Boolean.TRUE.equals(m.get("isPrivateRoom"));
            r.password = str(m, "roomPassword");
            r.quick = Boolean.TRUE.equals(m.get("isQuickGame"));
            r.aceOnAce = Boolean.TRUE.equals(m.get("noAonA"));
            r.trickWithAce = Boolean.TRUE.equals(m.get("noTricksWithA"));
            rooms.put(r.id, r);
            r.join(u);
        });
        on("PRJR", (u, d) -> {
            Room r = open(u, str(obj(d), "id"));
            if (r == null) return;
            if (r.isPrivate) send(u, "PEP", map("roomID", r.id));
            else joinRoom(u, r);
        });
        on("PRJRWP", (u, d) -> {
            Map<String, Object> m = obj(d);
            Room r = open(u, str(m, "roomID"));
            if (r != null && password(u, r, m)) joinRoom(u, r);
        });
        on("PRJRFW", (u, d) -> {
            Room r = rooms.get(str(obj(d), "id"));
            if (r == null) error(u, "Room not available", "This room is not available.");
            else if (r.isPrivate) send(u, "PEPFW", map("roomID", r.id));
            else watch(u, r);
        });
        on("PRJQWPFW", (u, d) -> {
            Map<String, Object> m = obj(d);
            Room r = rooms.get(str(m, "roomID"));
            if (r == null) error(u, "Room not available", "This room is not available.");
            else if (password(u, r, m)) watch(u, r);
        });
        on("PLGR", (u, d) -> leave(u, false));
        on("PCM", (u, d) -> {
            if (u.room == null) return;
            Map<String, Object> m = map("roomMsg", obj(d).get("message"), "id", u.id, "from", u.name);
            u.room.toPlayers("PCM", m, -1);
            u.room.toWatchers("WEPCM", m);
        });
        on("SMRI", (u, d) -> {
            Room r = u.room;
            if (r == null) return;
            Map<String, Object> names = new LinkedHashMap<>();
            List<String> watching = new ArrayList<>();
            for (String id : r.playerIds()) names.put(id, users.get(id).name);
            for (User w : r.watchers) {
                watching.add(w.id);
                names.put(w.id, w.name);
            }
            Map<String, Object> m = map("roomAdmin", r.admin, "roomName", r.name, "isQuickGame", r.quick,
                    "ttap", r.ttap, "ttbp", r.ttbp, "playerIds", r.playerIds(), "watchingUsers", watching,
                    "namesMap", names);
            if (!"bhabhi".equals(r.gameType)) {
                send(u, "SMRI", m);
                return;
            }
            Map<String, Object> scores = new LinkedHashMap<>();
            for (String id : r.playerIds()) scores.put(id, r.score(id));
            m.put("playersScores", scores);
            send(u, "SMRIFB", m);
        });
        on("GRSU", (u, d) -> {
            Room r = u.room;
            if (r == null) return;
            Map<String, Object> m = obj(d);
            r.ttap = Integer.parseInt(str(m, "ttap"));
            r.ttbp = Integer.parseInt(str(m, "ttbp"));
            Map<String, Object> out = map("ttap", r.ttap, "ttbp", r.ttbp);
            r.toPlayers("GRSU", out, -1);
            r.toWatchers("GRSU", out);
        });
        on("GRSUB", (u, d) -> {
            Room r = u.room;
            if (r == null) return;
            Map<String, Object> m = obj(d);
            List<String> ids = r.playerIds();
            for (int i = 0; i < ids.size(); i++) r.scores.put(ids.get(i), Integer.parseInt(str(m, "player" + i)));
            r.sendScores();
        });
        on("PKFRFW", (u, d) -> {
            Room r = u.room;
            User w = users.get(str(obj(d), "id"));
            if (r == null || w == null || !r.watchers.remove(w)) return;
            w.room = null;
            send(w, "PNYAK", map());
            Map<String, Object> m = map("id", w.id, "name", w.name);
            r.toPlayers("WEPKFRFW", m, -1);
            r.toWatchers("WEPKFRFW", m);
        });
        on("KPFR", (u, d) -> {
            Room r = u.room;
            User v = users.get(str(obj(d), "id"));
            if (r == null || v == null || v.room != r || r.seatOf(v) < 0) return;
            r.seats[r.seatOf(v)] = null;
            v.room = null;
            r.stopGame();
            send(v, "PNYAK", map());
            r.toPlayers("PK", map("name", v.name), -1);
            r.toWatchers("WEPK", map("name", v.name));
        });
        on("PSFR", (u, d) -> send(users.get(str(obj(d), "id")), "PSFR", map("id", u.id, "name", u.name)));
        on("PSFRC", (u, d) -> {
            User v = users.get(str(obj(d), "id"));
            if (v == null) return;
            friendsOf(u.id).add(v.id);
            friendsOf(v.id).add(u.id);
            send(u, "PFN", map("id", v.id, "name", v.name));
            send(v, "PFN", map("id", u.id, "name", u.name));
        });
        on("PRB", (u, d) -> send(users.get(str(obj(d), "id")), "PRB", map("id", u.id, "name", u.name)));
        on("PPCM", (u, d) -> {
            Map<String, Object> m = obj(d);
            send(users.get(str(m, "id")), "PPCM", map("from", u.name, "id", u.id, "message", m.get("message")));
        });
        on("PUFC", (u, d) -> {
            String id = str(obj(d), "id");
            friendsOf(u.id).remove(id);
            friendsOf(id).remove(u.id);
            send(users.get(id), "PUFC", map("id", u.id));
        });
        on("PSRITF", (u, d) -> {
            if (u.room == null) return;
            send(users.get(str(obj(d), "id")), "PRIFF", map("roomId", u.room.id, "roomType", u.room.gameType,
                    "user", map("id", u.id, "name", u.name)));
        });
        on("PPWC", (u, d) -> {
            leave(u, false);
            Room r = new Room(this, "computer" + nextRoom++, String.valueOf(d), u.id);
            r.name = "Computer";
            r.computer = true;
            r.seats[0] = new Room.Seat(u.name, u);
            for (int s = 1; s < 4; s++) r.seats[s] = new Room.Seat("Computer" + s, null);
            u.room = r;
            send(u, "RJ", map("roomInfo", r.info()));
            r.startGame();
        });
        on("PTCSD", (u, d) -> {
            if (u.room != null) u.room.userTrump(u, str(obj(d), "suit"));
        });
        on("PRCR", (u, d) -> {
            if (u.room != null) u.room.redeal(u);
        });
        on("PCC", (u, d) -> {
            Map<String, Object> m = obj(d);
            if (u.room != null) u.room.userThrow(u, str(m, "suit"), Integer.parseInt(str(m, "rank")));
        });
        on("PRGR", (u, d) -> {
            if (u.room != null) u.room.playAgain(u);
        });
    }

    private void on(String event, Handler h) {
        server.addEventListener(event, Object.class, (client, data, ack) -> {
            synchronized (this) {
                User u = sessions.get(client.getSessionId());
                if (u != null) h.handle(u, data);
            }
        });
    }

    private void connected(SocketIOClient client) {
        String id = client.getHandshakeData().getSingleUrlParam("userId");
        User u = users.get(id);
        if (u == null) {
            u = new User(id);
            users.put(id, u);
        } else if (u.client != null) {
            // netty-socketio 1.7.19 was seen to report one connection twice: the repeat is ignored.
            if (u.client.getSessionId().equals(client.getSessionId())) return;
            // One live connection a user: the older one is closed.
            leave(u, true);
            sessions.remove(u.client.getSessionId());
            u.client.disconnect();
        }
        u.name = client.getHandshakeData().getSingleUrlParam("name");
        u.client = client;
        u.pending = new ArrayList<>();
        sessions.put(client.getSessionId(), u);
        send(u, "PINFO", profile(u.id, u.name));
        List<Object> list = new ArrayList<>();
        for (String f : friendsOf(u.id)) {
            User v = users.get(f);
            list.add(map("id", v.id, "name", v.name, "isOnline", v.client != null));
            send(v, "PFCO", map("id", u.id, "name", u.name));
        }
        send(u, "PFL", list);
        send(u, "pcu", map("total_players", sessions.size()));
        whenUpgraded(u, client, System.currentTimeMillis());
    }

    /*
     * netty-socketio 1.7.19 was seen to drop events sent while a client still polls (around its
     * upgrade to websocket), so a new client's events wait until it uses websocket (2 s at most).
     */
    private void whenUpgraded(User u, SocketIOClient client, long since) {
        synchronized (this) {
            if (u.client != client) return;
            if (client.getTransport() == Transport.WEBSOCKET || System.currentTimeMillis() - since > 2000) {
                List<Object[]> held = u.pending;
                u.pending = null;
                for (Object[] e : held) client.sendEvent((String) e[0], e[1]);
                return;
            }
        }
        timer.schedule(() -> whenUpgraded(u, client, since), 20, TimeUnit.MILLISECONDS);
    }

    void send(User u, String event, Object data) {
        if (u == null || u.client == null) return;
        if (u.pending != null) u.pending.add(new Object[]{event, data});
        else u.client.sendEvent(event, data);
    }

    void error(User u, String title, String message) {
        send(u, "GE", map("title", title, "message", message));
    }

    /** The room to join, or null after a GE when it is missing or full. */
    private Room open(User u, String id) {
        Room r = rooms.get(id);
        if (r == null) error(u, "Room not available", "This room is not available.");
        else if (r.playerIds().size() == 4) error(u, "Room full", "This room is full.");
        else return r;
        return null;
    }

    private boolean password(User u, Room r, Map<String, Object> m) {
        if (r.password.equals(str(m, "roomPassword"))) return true;
        error(u, "Wrong password", "The password is not correct.");
        return false;
    }

    private void joinRoom(User u, Room r) {
        if (u.room == r) return;
        leave(u, false);
        r.join(u);
    }

    private void watch(User u, Room r) {
        leave(u, false);
        Map<String, Object> info = r.info();
        info.put("trumpSuit", r.trump);
        info.put("playersInfo", r.playersInfo());
        send(u, "WERJ", map("roomInfo", info));
        Map<String, Object> m = map("id", u.id, "name", u.name);
        r.toPlayers("WEPJRFW", m, -1);
        r.toWatchers("WEPJRFW", m);
        r.watchers.add(u);
        u.room = r;
    }

    /** Takes the user out of the room it plays in or watches; the others are told. */
    void leave(User u, boolean dropped) {
        Room r = u.room;
        if (r == null) return;
        u.room = null;
        if (r.watchers.remove(u)) {
            Map<String, Object> m = map("id", u.id, "name", u.name);
            r.toPlayers("WEPLRFW", m, -1);
            r.toWatchers("WEPLRFW", m);
            return;
        }
        r.seats[r.seatOf(u)] = null;
        r.stopGame();
        Map<String, Object> m = map("name", u.name, "isDC", dropped);
        r.toPlayers("PL", m, -1);
        r.toWatchers("WEPL", m);
        if (r.computer || r.playerIds().isEmpty()) {
            rooms.remove(r.id);
            for (User w : r.watchers) w.room = null;
        }
    }

    Set<String> friendsOf(String id) {
        return friends.computeIfAbsent(id, k -> new HashSet<>());
    }

    static Map<String, Object> profile(String userId, String name) {
        return map("userId", userId, "name", name, "rungRecord", map("level", 1),
                "blindRecord", map("level", 1), "bhabhiRecord", map("level", 1));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** A payload as a map: some events carry a JSON object, others a JSON string of one. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> obj(Object data) throws IOException {
        if (data instanceof Map) return (Map<String, Object>) data;
        if (data instanceof String && ((String) data).startsWith("{")) return mapper.readValue((String) data, Map.class);
        return new HashMap<>();
    }

    private static String str(Map<String, Object> m, String key) {
        return String.valueOf(m.get(key));
    }
}
