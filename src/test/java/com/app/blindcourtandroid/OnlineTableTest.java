/*
 * Plays whole tables with Ann's app seated among users created with plays(), and once with Ann as
 * a spectator. A user's held flag is set before a point the test wants to reach, and go() releases
 * it. notices records every notification text from the moment it is called, because notices
 * replace each other faster than a single read could catch. seat and trump read the stage so
 * assertions compare seat names and the shown trump with the events the users received.
 */
package com.app.blindcourtandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** A table of four users, and a spectator of one, against the stand-in server. */
public class OnlineTableTest extends ServerTestBase {

    /** Every text the room notification shows from now on. */
    private List<String> notices() {
        // The listener keeps every later text, so a notice quickly replaced by another is still
        // caught. Earlier texts are not seen, so tests call this before the events they check.
        List<String> seen = new ArrayList<>();
        ((TextView) view(R.id.room_notification_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        return seen;
    }

    /**
     * Seats count from 1, so the array's first entry is unused and seat(1) reads player_1_name.
     */
    private String seat(int n) {
        return text(view(R.id.stage), new int[]{0, R.id.player_1_name, R.id.player_2_name, R.id.player_3_name, R.id.player_4_name}[n]);
    }

    /** Whether the table shows the trump of this PTS or PSTD payload. */
    private boolean trump(Object suit) {
        // A null payload (event not yet received) reads false so waitFor keeps polling. The suit
        // letter's place in "CEHP" picks the drawable: H is index 2, so select_hukum. No drawable
        // gives 0, which matches none.
        if (suit == null) return false;
        String s = ((JSONObject) suit).optString("suit");
        ImageView rung = (ImageView) view(R.id.selected_rung);
        int shown = rung.getDrawable() == null ? 0 : shadowOf(rung.getDrawable()).getCreatedFromResId();
        return shown == new int[]{R.drawable.select_chirya, R.drawable.select_ent, R.drawable.select_hukum, R.drawable.select_pan}["CEHP".indexOf(s)];
    }

    @Test
    public void fourUsersPlayATable() throws Exception {
        launch("Ann", "u1");
        server.throwDelay = 20;
        List<String> notes = notices();
        view(R.id.new_room_btn).performClick();
        ((EditText) dialog().findViewById(R.id.et_room_name)).setText("Table");
        dialog().findViewById(R.id.btn_create).performClick();
        // Three played users fill the table with Ann; Dan is held.
        User bob = user("Bob", "u2").plays(), cid = user("Cid", "u3").plays(), dan = user("Dan", "u4").plays();
        dan.held = true;
        bob.emit("SMRL", "");
        String id = ((JSONObject) bob.await("RI")).getJSONArray("rooms").getJSONObject(0).getString("roomID");
        for (User u : Arrays.asList(bob, cid, dan)) {
            u.emit("PRJR", new JSONObject().put("id", id));
            u.await("RJ");
        }
        waitFor(() -> shown(R.id.select_rung_layout));
        // Seats as the app shows them: Dan at 1, Ann at 2, Bob at 3, Cid at 4. Bob is told Ann
        // with POLP and Dan with PPI.
        assertEquals(Arrays.asList("Dan", "Ann", "Bob", "Cid"), Arrays.asList(seat(1), seat(2), seat(3), seat(4)));
        assertEquals("Ann", ((JSONObject) bob.await("POLP")).getString("name"));
        assertEquals("Dan", ((JSONObject) bob.await("PPI")).getString("name"));
        assertTrue(notes.containsAll(Arrays.asList("Bob has joined.", "Cid has joined.", "Dan has joined.", "Ann is senior")));

        // Ann, the senior, picks hukum, which reaches Bob as suit H in PSTD.
        view(R.id.select_hukum_btn).performClick();
        assertEquals("H", ((JSONObject) bob.await("PSTD")).getString("suit"));
        waitFor(() -> myTurn().size() == 13);
        // The first of Ann's 13 playable cards is kept, with its background resource name, to
        // compare with the card that gets sent.
        View card = myTurn().get(0);
        String face = app.getResources().getResourceEntryName(shadowOf(card.getBackground()).getCreatedFromResId());
        server.turnTimeout = 1000;
        card.performClick();
        JSONObject led = ((JSONArray) dan.await("PT")).getJSONObject(0);
        // The led card rebuilds that name: lowercase suit plus rank, so suit H and rank 12 give
        // "h12", followed by its gameId, 0 in this first game.
        assertEquals(face + " 0", led.getString("suit").toLowerCase() + led.getInt("rank") + " " + led.getInt("gameId"));
        // After auto is turned on, the rest of the game runs without clicks, waiting up to 60 for
        // the completed layout.
        view(R.id.auto).performClick();
        waitFor(() -> shown(R.id.player_1_auto));
        waitFor(60, () -> shown(R.id.game_completed_layout));
        assertEquals(((JSONObject) bob.await("GEN")).getString("gameResult"), text(view(R.id.game_completed_layout), R.id.game_result));
        // The two teams' trick counts add up to 13, one trick per card of a hand.
        assertEquals(13, Integer.parseInt(text(view(R.id.stage), R.id.tap)) + Integer.parseInt(text(view(R.id.stage), R.id.tbp)));

        server.turnTimeout = 20000;
        // Play again from Ann and PRGR from the other three start the next game.
        view(R.id.btn_play_again).performClick();
        for (User u : Arrays.asList(bob, cid, dan)) u.emit("PRGR", "");
        // The senior stays (PDS) when its team won, else the next seat (Bob) chooses.
        waitFor(() -> !shown(R.id.player_1_auto) && (shown(R.id.select_rung_layout) || notes.contains("Bob is selecting rung.")));
        // When the senior stays, "Ann is senior" appears a second time and Bob gets PDS naming
        // her; otherwise Bob becomes senior and his chosen trump must appear on the table.
        if (shown(R.id.select_rung_layout)) {
            assertEquals(2, Collections.frequency(notes, "Ann is senior"));
            assertEquals("Ann", ((JSONObject) bob.await("PDS")).getString("name"));
        } else {
            assertTrue(notes.contains("Bob is senior"));
            waitFor(() -> trump(bob.last("PTS")));
        }
    }

    @Test
    public void spectatorFollowsARunningTable() throws Exception {
        launch("Ann", "u1");
        server.throwDelay = 20;
        User bob = user("Bob", "u2").plays(), cid = user("Cid", "u3").plays(), dan = user("Dan", "u4").plays(), eve = user("Eve", "u5").plays();
        eve.held = true;
        // Four played users fill a running rungGame table; awaiting Eve's PT makes sure play has
        // begun before Ann watches.
        String id = room("rungGame", true, bob, cid, dan, eve);
        eve.await("PT");
        // Collection starts here, so only notices from watching this table are seen.
        List<String> notes = notices();
        clickRoom(R.id.watch_btn);
        waitFor(() -> shown(R.id.stage) && seat(4).equals("Eve"));
        assertEquals(Arrays.asList("Bob", "Cid", "Dan", "Eve"), Arrays.asList(seat(1), seat(2), seat(3), seat(4)));
        // The spectator sees the trump chosen before it arrived, the one in Cid's PSTD.
        assertTrue(trump(cid.await("PSTD")));
        User fay = user("Fay", "u6");
        // Fay also watches, so the throw events she receives give the count a watcher should see.
        fay.emit("PRJRFW", new JSONObject().put("id", id));
        fay.await("WERJ");
        Set<View> thrown = thrownCards();

        bob.held = true;
        // Releasing Eve with Bob now held lets the table reach Bob's turn in the second hand,
        // which Ann's view shows.
        eve.go();
        waitFor(() -> shown(R.id.player_1_turn)); // WEOPT: Bob's turn in the second hand
        bob.go();
        waitFor(60, () -> shown(R.id.game_end_notification));
        assertEquals(((JSONObject) bob.await("GQE")).getString("gameResult"), text(view(R.id.stage), R.id.game_end_notification_text));
        assertTrue(shown(R.id.game_end_notification_image_2));
        // Each throw showed as a card of its own, Cid's at the bottom seat too.
        fay.await("WEGQE");
        // Each WEPTC or WEPTCC that Fay got must be a distinct thrown card view, so no throw
        // replaced another.
        assertEquals(fay.count("WEPTC") + fay.count("WEPTCC"), thrown.size());

        // Fay leaves and rejoins as a watcher, then Bob kicks her with PKFRFW; each step has its
        // own notice.
        fay.emit("PLGR", "");
        waitFor(() -> notes.contains("Fay has left"));
        fay.emit("PRJRFW", new JSONObject().put("id", id));
        waitFor(() -> fay.count("WERJ") == 2);
        bob.emit("PKFRFW", new JSONObject().put("id", "u6"));
        waitFor(() -> notes.contains("Fay has been kicked."));
        // Cid's room chat arrives as a JSON string and shows as one row for the watcher.
        cid.emit("PCM", "{\"message\":\"hi\"}");
        waitFor(() -> ((RecyclerView) view(R.id.room_chat_rv)).getAdapter().getItemCount() == 1);
        // KPFR kicks the seated Dan. His rejoin fills the table again, and Bob gets either PS or
        // PDS.
        bob.emit("KPFR", new JSONObject().put("id", "u4"));
        waitFor(() -> notes.contains("Dan has been kicked."));
        dan.emit("PRJR", new JSONObject().put("id", id));
        waitFor(() -> bob.count("PS") + bob.count("PDS") == 2);
        // A PDS to Bob means Bob is senior, else Cid; the trump check then reads the event
        // matching that senior.
        String senior = bob.count("PDS") == 1 ? "Bob" : "Cid";
        waitFor(() -> notes.containsAll(Arrays.asList("Dan has joined.", senior + " is senior",
                senior + " will start the game.", senior + " is selecting rung.")));
        waitFor(() -> trump(bob.last(senior.equals("Bob") ? "PTS" : "PSTD")));
        // Cid leaving is seen by the spectator as well.
        cid.emit("PLGR", "");
        waitFor(() -> notes.contains("Cid has left"));
    }
}
