/*
 * Drives the app through one scripted session under Robolectric and saves a picture of each screen
 * it reaches. It starts the GameServer and points ServiceURL at it, opens LoginActivity, enters a
 * guest name in the dialog, builds MainActivity from the intent that login records, and waits for
 * the lobby. After each stage, save renders the current window, with any dialog on top, into a
 * PNG. The server is stopped in a finally block, whatever step fails.
 */
package com.app.blindcourtandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.app.blindcourtandroid.application.LoginActivity;
import com.app.blindcourtandroid.utils.ServiceURL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import gameserver.GameServer;

/**
 * The start (build/start.sh): runs the app from LoginActivity against the stand-in game server,
 * plays as a guest and saves a PNG of each screen it reaches. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h400dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        // Set before any activity is built, because ServiceURL.getURL reads this property on each
        // call; without it the app would use DEFAULT_URL instead of this server.
        System.setProperty(ServiceURL.SERVER_URL_PROPERTY, server.url());
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Runs the queued main-looper work so the login screen is laid out and has a size
            // before it is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            save("login", login.getWindow().getDecorView());

            login.findViewById(R.id.play_game).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_room_password)).setText("Player");
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog's window is drawn centred over the login window, so the PNG shows both as
            // they appear on screen.
            save("name_dialog", login.getWindow().getDecorView(), dialog.getWindow().getDecorView());
            dialog.findViewById(R.id.btn_join).performClick();

            // Robolectric does not start the next activity itself, so the intent that login
            // recorded is used to build MainActivity by hand.
            Intent intent = shadowOf(login).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // Polls for up to 20 seconds until the loading screen is hidden, idling the looper
            // each time so replies posted from the server get handled; on timeout it goes on and
            // saves whatever shows.
            long end = System.currentTimeMillis() + 20000;
            while (main.findViewById(R.id.main_loading_screen).getVisibility() == View.VISIBLE
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Another half second lets late replies arrive before the final idle and capture.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            save("lobby", main.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /** Draws the views one over the other into target/screens/NAME.png and prints its path. */
    private static void save(String name, View... views) throws Exception {
        // The first view sets the picture's size and every view is centred on it; e.g. a 400 by
        // 200 dialog on an 820 by 400 window is shifted by 210 and 100.
        View base = views[0];
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View view : views) {
            // Save and restore undo each translate, so the next view is placed from the origin
            // again.
            canvas.save();
            canvas.translate((base.getWidth() - view.getWidth()) / 2f, (base.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens", name + ".png");
        // Creates target/screens if it is absent; the path is relative, so it lands under the
        // working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
