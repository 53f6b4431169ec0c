package com.app.blindcourtandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.blindcourtandroid.modal.AppContext;
import com.app.blindcourtandroid.utils.CommandsUtil;
import com.app.blindcourtandroid.utils.ServiceURL;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        System.setProperty(ServiceURL.SERVER_URL_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        if (controller != null) controller.pause().stop().destroy();
        for (User user : users) user.socket.disconnect();
        server.stop();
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
        long end = System.currentTimeMillis() + 10000;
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

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String alertMessage() {
        return text(dialog().getWindow().getDecorView(), R.id.alert_message_tv);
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
