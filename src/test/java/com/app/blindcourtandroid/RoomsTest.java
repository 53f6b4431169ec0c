/*
 * Covers rooms seen from Ann's app. Socket users create, join and watch rooms through emitted
 * events, while the app joins, watches, chats, updates scores and kicks through its dialogs. room
 * and enter count an event before emitting and wait for the count to rise, so a repeated RJ or RI
 * is not mistaken for an earlier one. d and type act on whatever dialog() returns at call time, so
 * views are looked up afresh after each new dialog opens.
 */
package com.app.blindcourtandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.blindcourtandroid.modal.RoomInfo;
import com.app.blindcourtandroid.utils.AlertUtil;

import org.json.JSONObject;
import org.junit.Test;

/** Rooms through MainActivity against the stand-in server. */
public class RoomsTest extends ServerTestBase {

    private View d(int id) {
        return dialog().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) d(id)).setText(text);
    }

    /** The user creates a room (a private one when a password is given) and sits in it. */
    private void room(User owner, String game, String password) throws Exception {
        // Counting RJ before emitting and waiting for a higher count works even when the owner
        // already got RJ for an earlier room.
        int n = owner.count("RJ");
        // The room is named after the owner's id, and "Game" is appended to the type, so "rung"
        // becomes "rungGame".
        owner.emit("PRMR", new JSONObject().put("gameType", game + "Game").put("roomName", owner.id)
                .put("isPrivateRoom", password != null).put("roomPassword", password == null ? "" : password)
                .put("isQuickGame", false).put("noAonA", false).put("noTricksWithA", false));
        waitFor(() -> owner.count("RJ") > n);
    }

    /** The user joins (PRJR) or watches (PRJRFW) the first room of the list. */
    private void enter(User u, String event) throws Exception {
        // The same count-then-wait pattern for RI; then the first listed room is entered.
        int n = u.count("RI");
        u.emit("SMRL", "");
        waitFor(() -> u.count("RI") > n);
        u.emit(event, new JSONObject().put("id", ((JSONObject) u.last("RI")).getJSONArray("rooms").getJSONObject(0).get("roomID")));
        // PRJR is answered by RJ; any other event is awaited as WERJ.
        u.await(event.equals("PRJR") ? "RJ" : "WERJ");
    }

    /** The app creates a room through the create dialog. */
    private void create(boolean bhabhi) {
        view(R.id.new_room_btn).performClick();
        if (bhabhi) d(R.id.bhabhi_radio).performClick();
        type(R.id.et_room_name, "Mine");
        d(R.id.btn_create).performClick();
        // Returns only once the stage shows, so callers continue already seated.
        waitFor(() -> view(R.id.stage).getVisibility() == View.VISIBLE);
    }

    /** Opens the rooms list and taps a button of the given row. */
    private void tap(int button, int row) {
        view(R.id.play_online).performClick();
        RecyclerView rv = (RecyclerView) view(R.id.rooms_list_rv);
        // Waits for the row itself to be laid out, since the button is found on that child view.
        waitFor(() -> view(R.id.rooms_list_layout).getVisibility() == View.VISIBLE && rv.getChildCount() > row);
        rv.getChildAt(row).findViewById(button).performClick();
    }

    private void password(String password) {
        // The password dialog appears after the tap, so this waits for one that has a password
        // field.
        waitFor(() -> dialog() != null && dialog().isShowing() && d(R.id.et_room_password) != null);
        type(R.id.et_room_password, password);
        d(R.id.btn_join).performClick();
    }

    private void roomInfo(int field) {
        view(R.id.btn_info).performClick();
        waitFor(() -> dialog() != null && dialog().isShowing() && d(field) != null);
    }

    private void alertSays(String message) {
        waitFor(() -> dialog() != null && dialog().isShowing() && d(R.id.alert_message_tv) != null);
        assertEquals(message, alertMessage());
    }

    @Test
    public void joinsARoom() throws Exception {
        launch("Ann", "u1");
        User bob = user("Bob Ray", "u2");
        room(bob, "rung", null);
        tap(R.id.join_btn, 0);
        // Bob, the creator, sits at player 1 and Ann at 2; Bob gets PJ with her name.
        waitFor(() -> view(R.id.stage).getVisibility() == View.VISIBLE && text(R.id.player_1_name).equals("Bob"));
        assertEquals("Ann", text(R.id.player_2_name));
        assertEquals("Ann", ((JSONObject) bob.await("PJ")).getString("name"));
    }

    @Test
    public void privateRoomAsksForThePassword() throws Exception {
        launch("Ann", "u1");
        User bob = user("Bob", "u2");
        room(bob, "blind", "pw");
        tap(R.id.join_btn, 0);
        // A blank password closes the dialog and sends nothing, a wrong one alerts, and the right
        // one seats Ann. Bob's single PJ shows the earlier tries never joined.
        password(" ");
        Thread.sleep(300);
        idle();
        assertFalse(dialog().isShowing());

        tap(R.id.join_btn, 0);
        password("nope");
        alertSays("The password is not correct.");
        assertEquals(View.GONE, view(R.id.stage).getVisibility());

        tap(R.id.join_btn, 0);
        password("pw");
        waitFor(() -> view(R.id.stage).getVisibility() == View.VISIBLE && text(R.id.player_1_name).equals("Bob"));
        assertEquals(1, bob.count("PJ"));
    }

    @Test
    public void fullRoomGivesAnError() throws Exception {
        launch("Ann", "u1");
        User bob = user("Bob", "u2");
        room(bob, "rung", null);
        view(R.id.play_online).performClick();
        waitFor(() -> ((RecyclerView) view(R.id.rooms_list_rv)).getChildCount() == 1);
        // Three more joiners fill the room with Bob, so Ann's join from the row still on screen is
        // refused.
        for (String name : new String[]{"Cid", "Dan", "Eve"}) enter(user(name, name), "PRJR");
        ((RecyclerView) view(R.id.rooms_list_rv)).getChildAt(0).findViewById(R.id.join_btn).performClick();
        alertSays("This room is full.");
        assertEquals(View.GONE, view(R.id.stage).getVisibility());
    }

    @Test
    public void watchesRoomsAndPrivateOnes() throws Exception {
        launch("Ann", "u1");
        User bob = user("Bob", "u2");
        room(bob, "rung", null);
        enter(user("Cid", "u3"), "PRJR");
        // Watching shows the seated players and tells Bob with WEPJRFW; the watcher still receives
        // room chat.
        tap(R.id.watch_btn, 0);
        waitFor(() -> view(R.id.stage).getVisibility() == View.VISIBLE && text(R.id.player_2_name).equals("Cid"));
        assertEquals("Bob", text(R.id.player_1_name));
        assertEquals("Ann", ((JSONObject) bob.await("WEPJRFW")).getString("name"));
        bob.emit("PCM", new JSONObject().put("message", "yo").toString());
        RecyclerView chat = (RecyclerView) view(R.id.room_chat_rv);
        waitFor(() -> chat.getAdapter().getItemCount() == 1);
        view(R.id.btn_leave_room).performClick();
        // Leaving as a watcher sends WEPLRFW with Ann's id to Bob.
        assertEquals("u1", ((JSONObject) bob.await("WEPLRFW")).getString("id"));

        room(user("Dan", "u4"), "rung", "pw");
        // Dan's private room is listed second, hence row 1.
        tap(R.id.watch_btn, 1);
        password("pw");
        waitFor(() -> view(R.id.stage).getVisibility() == View.VISIBLE && text(R.id.player_1_name).equals("Dan"));
        assertEquals(0, chat.getAdapter().getItemCount()); // the chat of the room left behind is gone
    }

    @Test
    public void roomChatBetweenPlayers() throws Exception {
        launch("Ann", "u1");
        User bob = user("Bob", "u2");
        room(bob, "rung", null);
        tap(R.id.join_btn, 0);
        waitFor(() -> view(R.id.stage).getVisibility() == View.VISIBLE);
        view(R.id.room_msg_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.room_chat_layout).getVisibility());
        ((EditText) view(R.id.room_chat_input_text)).setText("hi ");
        // The wink appends ;) to "hi "; the message reaches Bob as roomMsg with Ann's name as
        // from.
        view(R.id.room_chat_emojis_wink).performClick();
        view(R.id.room_chat_send_btn).performClick();
        JSONObject got = (JSONObject) bob.await("PCM");
        assertEquals("hi ;)", got.getString("roomMsg"));
        assertEquals("Ann", got.getString("from"));

        // Bob's PCM is sent as a JSON string; it adds a second row and shows room_chat_pop_up.
        bob.emit("PCM", new JSONObject().put("message", "yo").toString());
        RecyclerView rv = (RecyclerView) view(R.id.room_chat_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, view(R.id.room_chat_pop_up).getVisibility());

        // Blank text closes the chat and sends nothing, so Bob's PCM count stays at 2, Ann's and
        // his own.
        view(R.id.room_msg_btn).performClick();
        ((EditText) view(R.id.room_chat_input_text)).setText("  ");
        view(R.id.room_chat_send_btn).performClick();
        assertEquals(View.GONE, view(R.id.room_chat_layout).getVisibility());
        Thread.sleep(300);
        assertEquals(2, bob.count("PCM"));
    }

    @Test
    public void adminUpdatesTotalsAndKicksAWatcher() throws Exception {
        launch("Ann", "u1");
        create(false);
        User bob = user("Bob", "u2"), cid = user("Cid", "u3");
        enter(bob, "PRJR");
        enter(cid, "PRJRFW");
        // As admin, Ann's totals start at 0. A blank field keeps the dialog open, while both
        // fields filled close it, send GRSU and update ttap and ttbp.
        roomInfo(R.id.et_tap);
        assertEquals("0", ((EditText) d(R.id.et_tap)).getText().toString());
        type(R.id.et_tap, "3");
        type(R.id.et_tbp, " ");
        d(R.id.btn_update_scores).performClick();
        assertTrue(dialog().isShowing());
        type(R.id.et_tbp, "2");
        d(R.id.btn_update_scores).performClick();
        assertFalse(dialog().isShowing());
        waitFor(() -> text(R.id.ttap).equals("3") && text(R.id.ttbp).equals("2"));
        assertEquals(3, ((JSONObject) bob.await("GRSU")).getInt("ttap"));

        // Cid, the only watcher, is listed. Kicking him sends PNYAK to him and WEPKFRFW naming him
        // to Bob.
        roomInfo(R.id.watching_player_list_rv);
        RecyclerView watchers = (RecyclerView) d(R.id.watching_player_list_rv);
        waitFor(() -> watchers.getChildCount() == 1);
        assertEquals("Cid", text(watchers.getChildAt(0), R.id.player_name));
        watchers.getChildAt(0).findViewById(R.id.btn_kick).performClick();
        cid.await("PNYAK");
        assertEquals("Cid", ((JSONObject) bob.await("WEPKFRFW")).getString("name"));
    }

    @Test
    public void roomInfoOfANonAdminOnlyCloses() throws Exception {
        launch("Ann", "u1");
        User bob = user("Bob", "u2");
        room(bob, "rung", null);
        tap(R.id.join_btn, 0);
        roomInfo(R.id.et_tap);
        // For a non-admin the field is disabled and the update button only closes the dialog, so
        // no GRSU reaches Bob.
        assertFalse(d(R.id.et_tap).isEnabled());
        d(R.id.btn_update_scores).performClick();
        assertFalse(dialog().isShowing());
        Thread.sleep(300);
        assertEquals(0, bob.count("GRSU"));
    }

    @Test
    public void adminUpdatesBhabhiScores() throws Exception {
        launch("Ann", "u1");
        create(true);
        User bob = user("Bob", "u2");
        enter(bob, "PRJR");
        // Bhabhi scores need all four fields. With two filled the dialog stays; after the last
        // two, BGPS is sent and the bhabhi score card shows the new values.
        roomInfo(R.id.et_p1p);
        assertEquals("0", ((EditText) d(R.id.et_p2p)).getText().toString());
        type(R.id.et_p1p, "2");
        type(R.id.et_p2p, "1");
        d(R.id.btn_update_scores).performClick();
        assertTrue(dialog().isShowing());
        type(R.id.et_p3p, "0");
        type(R.id.et_p4p, "0");
        d(R.id.btn_update_scores).performClick();
        waitFor(() -> view(R.id.bhabhi_score_card).getVisibility() == View.VISIBLE);
        assertEquals("2", text(R.id.bhabhi_player_1_score));
        assertEquals("1", text(R.id.bhabhi_player_2_score));
        bob.await("BGPS");

        // Room data with no scores yet still shows every player.
        AlertUtil.showRoomInfoForBhabhi(app, new RoomInfo(), new JSONObject("{\"playerIds\":[\"u1\",\"u2\"]}"));
        assertEquals(View.VISIBLE, d(R.id.iv_p_2).getVisibility());
    }

    @Test
    public void profileAddsAFriendAndTheAdminKicks() throws Exception {
        launch("Ann", "u1");
        create(false);
        User bob = user("Bob", "u2");
        enter(bob, "PRJR");
        waitFor(() -> text(R.id.player_3_name).equals("Bob"));
        // Ann's own seat, player 2, hides add_friend and kick, while Bob's seat shows his name and
        // offers both.
        view(R.id.player_2_div).performClick();
        assertEquals(View.GONE, d(R.id.add_friend).getVisibility());
        assertEquals(View.GONE, d(R.id.kick).getVisibility());
        d(R.id.close).performClick();

        view(R.id.player_3_div).performClick();
        assertEquals("Bob", ((TextView) d(R.id.player_tv)).getText().toString());
        // add_friend sends PSFR with Ann's name to Bob; kick sends him PNYAK and posts the kicked
        // notice.
        d(R.id.add_friend).performClick();
        assertEquals("Ann", ((JSONObject) bob.await("PSFR")).getString("name"));
        view(R.id.player_3_div).performClick();
        d(R.id.kick).performClick();
        bob.await("PNYAK");
        waitFor(() -> text(R.id.room_notification_text).equals("Bob has been kicked."));

        // Ann leaves and joins Bob's new room, so Bob's KPFR with her id brings the alert and
        // returns her to the lobby.
        view(R.id.btn_leave_room).performClick();
        room(bob, "rung", null);
        tap(R.id.join_btn, 0);
        waitFor(() -> text(R.id.player_1_name).equals("Bob") && view(R.id.stage).getVisibility() == View.VISIBLE);
        bob.emit("KPFR", new JSONObject().put("id", "u1"));
        alertSays("You are kicked from this rooom.");
        assertEquals(View.VISIBLE, view(R.id.main_view).getVisibility());
    }
}
