package com.app.blindcourtandroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.blindcourtandroid.modal.AppContext;
import com.app.blindcourtandroid.utils.CommandsUtil;
import com.app.blindcourtandroid.utils.ServiceURL;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import gameserver.GameServer;

/**
 * Runs MainActivity against the stand-in game server, with other users as socket.io clients
 * that the test drives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected GameServer server;
    protected MainActivity app;
    private ActivityController<MainActivity> controller;
    private final List<User> users = new ArrayList<>();
    /** What was printed to System.err during the test; it still reaches the console. */
    private final ByteArrayOutputStream errors = new ByteArrayOutputStream();
    private final PrintStream stderr = System.err;

    @Before
    public void startServer() throws Exception {
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                errors.write(b); // ByteArrayOutputStream locks itself
                stderr.write(b);
            }
        }, true));
        // Animators end at once, as with animations off, so that a running one does not move
        // Robolectric's clock (and with it the app's timers) on through its whole length.
        ValueAnimator.setDurationScale(0);
        server = GameServer.start();
        System.setProperty(ServiceURL.SERVER_URL_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        if (controller != null) controller.pause().stop().destroy();
        for (User user : users) user.socket.disconnect();
        server.stop();
        System.setErr(stderr);
        // A stack trace that one of the app's catch blocks printed fails the test.
        String printed = errors.toString();
        assertFalse(printed, printed.contains("at com.app.blindcourtandroid."));
    }

    /** Starts MainActivity as the given user, as LoginActivity does, and waits for the lobby. */
    protected MainActivity launch(String name, String id) {
        AppContext.userName = name;
        AppContext.userId = id;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        app = controller.get();
        waitFor(() -> app.findViewById(R.id.main_loading_screen).getVisibility() == View.GONE);
        return app;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitFor(BooleanSupplier condition) {
        waitFor(10, condition);
    }

    protected void waitFor(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected View view(int id) {
        return app.findViewById(id);
    }

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected String text(int id) {
        return text(app.getWindow().getDecorView(), id);
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String alertMessage() {
        return text(dialog().getWindow().getDecorView(), R.id.alert_message_tv);
    }

    protected boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The cards of the user's hand while it is the user's turn (they wear card_shadow). */
    protected List<View> myTurn() {
        List<View> hand = new ArrayList<>();
        ViewGroup cards = (ViewGroup) view(R.id.cards_holder_view);
        for (int i = 0; i < cards.getChildCount(); i++) {
            ImageView card = (ImageView) cards.getChildAt(i);
            if (card.getDrawable() != null && shadowOf(card.getDrawable()).getCreatedFromResId() == R.drawable.card_shadow) hand.add(card);
        }
        return hand;
    }

    /**
     * The watcher's thrown cards, each once, as they leave the table from now on (BHPC, the game's
     * end): a thrown card is the only one that wears a face as its image.
     */
    protected Set<View> thrownCards() {
        Set<View> thrown = new HashSet<>();
        ((ViewGroup) view(R.id.cards_holder_view)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (((ImageView) child).getDrawable() != null) thrown.add(child);
            }
        });
        return thrown;
    }

    /** Opens the rooms list and clicks the join_btn or watch_btn of its only room. */
    protected void clickRoom(int button) {
        view(R.id.play_online).performClick();
        RecyclerView rv = (RecyclerView) view(R.id.rooms_list_rv);
        waitFor(() -> shown(R.id.rooms_list_layout) && rv.getChildCount() == 1);
        rv.getChildAt(0).findViewById(button).performClick();
    }

    /** The first user makes a room of the game (rungGame, bhabhiGame) that the others join. */
    protected String room(String game, boolean quick, User... users) throws JSONException {
        users[0].emit("PRMR", new JSONObject().put("gameType", game).put("roomName", "Table").put("isPrivateRoom", false)
                .put("roomPassword", "").put("isQuickGame", quick).put("noAonA", false).put("noTricksWithA", false));
        String id = ((JSONObject) users[0].await("RJ")).getJSONObject("roomInfo").getString("roomID");
        for (int i = 1; i < users.length; i++) {
            users[i].emit("PRJR", new JSONObject().put("id", id));
            users[i].await("RJ");
        }
        return id;
    }

    protected User user(String name, String id) {
        User user = new User(name, id);
        users.add(user);
        return user;
    }

    /** Another user: a socket.io client that records every event the server sends it. */
    protected class User {
        final Socket socket;
        final String id;
        private final List<Object[]> received = new ArrayList<>();

        User(String name, String id) {
            this.id = id;
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.query = "name=" + name + "&userId=" + id;
            try {
                socket = IO.socket(server.url(), options);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            List<String> events = new ArrayList<>(Arrays.asList("PINFO", "GL_MSG", "pcu"));
            for (Field field : CommandsUtil.class.getFields()) {
                try {
                    events.add((String) field.get(null));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (String event : events) {
                socket.on(event, args -> {
                    synchronized (received) {
                        received.add(new Object[]{event, args.length > 0 ? args[0] : null});
                    }
                });
            }
            socket.connect();
            await("PINFO");
        }

        /**
         * Makes this user play: it takes the suit of its first card as trump and answers each turn
         * with its first card of the led suit, or else its first card (BGTFC: its highest hukum).
         * While held, a turn waits for go().
         */
        User plays() {
            List<JSONObject> hand = new ArrayList<>();
            on("PSG", d -> {
                hand.clear();
                pending = null;
            });
            on("PC", d -> hand.add((JSONObject) d));
            on("BGAPC", d -> hand.add((JSONObject) d));
            on("PST", d -> answer(() -> emit("PTCSD", "{\"suit\":\"" + hand.get(0).optString("suit") + "\"}")));
            for (String turn : new String[]{"PT", "BGPT", "BGTFC"}) {
                on(turn, d -> answer(() -> {
                    JSONArray table = d instanceof JSONArray ? (JSONArray) d : null;
                    String led = table == null ? "H" : table.length() > 0 ? table.optJSONObject(0).optString("suit") : "";
                    JSONObject pick = hand.get(0);
                    for (JSONObject c : hand) {
                        boolean follows = c.optString("suit").equals(led);
                        if (follows && (!pick.optString("suit").equals(led) || table == null && c.optInt("rank") > pick.optInt("rank"))) pick = c;
                    }
                    hand.remove(pick);
                    emit("PCC", "{\"suit\":\"" + pick.optString("suit") + "\",\"rank\":" + pick.optInt("rank") + "}");
                }));
            }
            return this;
        }

        private Runnable pending;
        volatile boolean held;

        private synchronized void answer(Runnable turn) {
            if (held) pending = turn;
            else turn.run();
        }

        synchronized void go() {
            held = false;
            if (pending != null) pending.run();
            pending = null;
        }

        private void on(String event, Consumer<Object> handler) {
            socket.on(event, args -> {
                synchronized (this) {
                    handler.accept(args[0]);
                }
            });
        }

        void emit(String event, Object payload) {
            socket.emit(event, payload);
        }

        /** The payload of the latest such event, or null. */
        Object last(String event) {
            synchronized (received) {
                for (int i = received.size() - 1; i >= 0; i--) {
                    if (received.get(i)[0].equals(event)) return received.get(i)[1];
                }
            }
            return null;
        }

        int count(String event) {
            int n = 0;
            synchronized (received) {
                for (Object[] e : received) if (e[0].equals(event)) n++;
            }
            return n;
        }

        /** Waits, keeping the app's main looper running, until such an event arrives. */
        Object await(String event) {
            waitFor(() -> last(event) != null);
            return last(event);
        }
    }
}
