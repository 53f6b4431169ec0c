/*
 * Exercises the lobby of MainActivity with Ann launched and other users as socket clients. Clicks
 * on lobby views are checked against the events those clients receive, and their emitted events
 * are checked against what the app shows. createRoom fills and submits the create dialog and hands
 * it back, so a test can see whether it closed. Checks that nothing was sent sleep and idle first,
 * so a late event would still be counted.
 */
package com.app.blindcourtandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The lobby through MainActivity against the stand-in server. */
public class LobbyTest extends ServerTestBase {

    /**
     * game null keeps the dialog's default; "blind" picks blind_radio and any other text picks
     * bhabhi_radio. A non-null password ticks private_cb and is then typed.
     */
    private Dialog createRoom(String game, String name, String password) {
        view(R.id.new_room_btn).performClick();
        Dialog dialog = dialog();
        if (game != null) dialog.findViewById(game.equals("blind") ? R.id.blind_radio : R.id.bhabhi_radio).performClick();
        ((EditText) dialog.findViewById(R.id.et_room_name)).setText(name);
        if (password != null) {
            dialog.findViewById(R.id.private_cb).performClick();
            ((EditText) dialog.findViewById(R.id.et_room_password)).setText(password);
        }
        dialog.findViewById(R.id.btn_create).performClick();
        // Returned so callers can check isShowing after the create tap; blank input closes it as
        // well.
        return dialog;
    }

    /**
     * Item count from the adapter, so rows not yet laid out are counted.
     */
    private int rows(int list) {
        RecyclerView rv = (RecyclerView) view(list);
        return rv.getAdapter().getItemCount();
    }

    @Test
    public void connectsAndShowsGameInfo() {
        launch("Ann Lee", "u1");
        assertEquals(View.VISIBLE, view(R.id.main_view).getVisibility());
        // Clicking inside the poll retries until a dialog shows, rather than relying on a single
        // early click.
        waitFor(() -> {
            view(R.id.game_info_btn).performClick();
            return dialog() != null && dialog().isShowing();
        });
        View info = dialog().getWindow().getDecorView();
        // A fresh user's info shows the full name and Level 1.
        assertEquals("Ann Lee", text(info, R.id.player_name_tv));
        assertEquals("Level 1", text(info, R.id.rung_level));
        info.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void lobbyChatReachesEveryUser() throws Exception {
        launch("Ann Lee", "u1");
        User bob = user("Bob", "u2");
        view(R.id.lobby_msg_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.lobby_chat_layout).getVisibility());
        ((EditText) view(R.id.lobby_chat_input_text)).setText("hello ");
        // The smile appends :) to the typed text with its trailing space, so Bob receives "hello
        // :)" with Ann's id.
        view(R.id.lobby_chat_emojis_smile).performClick();
        view(R.id.lobby_chat_send_btn).performClick();
        JSONObject got = (JSONObject) bob.await("GL_MSG");
        assertEquals("hello :)", got.getString("msg"));
        assertEquals("u1", got.getString("id"));
        // Ann's own message makes the first chat row.
        waitFor(() -> rows(R.id.lobby_chat_rv) == 1);

        // Bob's message adds a second row and a toast of the form "name : message".
        bob.emit("GL_MSG", new JSONObject().put("msg", "hi Ann"));
        waitFor(() -> rows(R.id.lobby_chat_rv) == 2);
        assertEquals("Bob : hi Ann", ShadowToast.getTextOfLatestToast());

        // A whitespace-only message closes the chat and sends nothing: after the sleep and idle,
        // Bob has still got only two GL_MSG, Ann's and his own.
        view(R.id.lobby_msg_btn).performClick();
        ((EditText) view(R.id.lobby_chat_input_text)).setText("   ");
        view(R.id.lobby_chat_send_btn).performClick();
        assertEquals(View.GONE, view(R.id.lobby_chat_layout).getVisibility());
        Thread.sleep(300);
        idle();
        assertEquals(2, bob.count("GL_MSG"));
    }

    @Test
    public void soundButtonsToggleTogether() {
        launch("Ann", "u1");
        // Muting in the lobby turns the room's button to volume off, and unmuting from the room
        // restores the lobby's, so both follow one sound state.
        view(R.id.lobby_sound_btn).performClick();
        assertEquals(R.drawable.ic_volume_off, shadowOf(((ImageView) view(R.id.room_sound_btn)).getDrawable()).getCreatedFromResId());
        view(R.id.room_sound_btn).performClick();
        assertEquals(R.drawable.ic_volume_up, shadowOf(((ImageView) view(R.id.lobby_sound_btn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void roomsListShowsNoneThenRooms() throws Exception {
        launch("Ann", "u1");
        // With no rooms the list opens showing no_rooms.
        view(R.id.play_online).performClick();
        waitFor(() -> view(R.id.rooms_list_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.no_rooms).getVisibility());
        view(R.id.rooms_list_close_btn).performClick();
        assertEquals(View.GONE, view(R.id.rooms_list_layout).getVisibility());

        User bob = user("Bob", "u2");
        // Bob creates a room and RJ confirms he sits in it, so reopening the list shows one row
        // with one player.
        bob.emit("PRMR", new JSONObject().put("gameType", "blindGame").put("roomName", "Bobs").put("isPrivateRoom", false)
                .put("roomPassword", "").put("isQuickGame", false).put("noAonA", false).put("noTricksWithA", false));
        bob.await("RJ");
        view(R.id.play_online).performClick();
        waitFor(() -> rows(R.id.rooms_list_rv) == 1 && view(R.id.no_rooms).getVisibility() == View.GONE);
        RecyclerView rv = (RecyclerView) view(R.id.rooms_list_rv);
        // The item count can reach 1 before the row is laid out, so this also waits for the child
        // before reading its texts.
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals("Bobs", text(rv.getChildAt(0), R.id.room_name));
        assertEquals("1", text(rv.getChildAt(0), R.id.number_of_players));
    }

    @Test
    public void createsRungBlindAndPrivateBhabhiRooms() throws Exception {
        launch("Ann", "u1");
        User bob = user("Bob", "u2");
        // With the default game the stage seats Ann at player 2 and shows score_card.
        createRoom(null, "Rung room", null);
        waitFor(() -> view(R.id.stage).getVisibility() == View.VISIBLE && text(R.id.player_2_name).equals("Ann"));
        assertEquals(View.VISIBLE, view(R.id.score_card).getVisibility());
        view(R.id.btn_leave_room).performClick();

        createRoom("blind", "Blind room", null);
        waitFor(() -> view(R.id.stage).getVisibility() == View.VISIBLE);
        view(R.id.btn_leave_room).performClick();

        // In the private bhabhi room game_option_panel stays hidden. Reading room 0 of Bob's list
        // works because Ann left the two earlier rooms.
        createRoom("bhabhi", "Bhabhi room", "secret");
        waitFor(() -> view(R.id.stage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.game_option_panel).getVisibility());
        bob.emit("SMRL", "");
        JSONObject room = ((JSONObject) bob.await("RI")).getJSONArray("rooms").getJSONObject(0);
        assertEquals("Bhabhi room", room.getString("roomName"));
        assertEquals("bhabhi", room.getString("gameType"));
    }

    @Test
    public void blankRoomNameOrPasswordSendsNothing() throws Exception {
        launch("Ann", "u1");
        // A blank name, or a blank password, closes the dialog but creates nothing: the stage
        // stays hidden and Bob's list is empty.
        assertFalse(createRoom(null, "  ", null).isShowing());
        assertFalse(createRoom(null, "Mine", " ").isShowing());
        Thread.sleep(300);
        idle();
        assertEquals(View.GONE, view(R.id.stage).getVisibility());
        User bob = user("Bob", "u2");
        bob.emit("SMRL", "");
        assertEquals(0, ((JSONObject) bob.await("RI")).getJSONArray("rooms").length());
    }

    @Test
    public void leavingAndDroppingShowToTheOthers() throws Exception {
        launch("Ann", "u1");
        createRoom(null, "Rung room", null);
        waitFor(() -> view(R.id.stage).getVisibility() == View.VISIBLE);
        User bob = user("Bob Ray", "u2");
        bob.emit("SMRL", "");
        // Bob finds the room id through SMRL and RI, joins with PRJR and leaves with PLGR; the
        // notice names him by first name only.
        String roomId = ((JSONObject) bob.await("RI")).getJSONArray("rooms").getJSONObject(0).getString("roomID");
        bob.emit("PRJR", new JSONObject().put("id", roomId));
        bob.await("RJ");
        bob.emit("PLGR", "");
        waitFor(() -> text(R.id.room_notification_text).equals("Bob has left"));

        // Bob rejoins (the second RJ) and then drops his socket, which gives a different notice
        // than leaving.
        bob.emit("PRJR", new JSONObject().put("id", roomId));
        waitFor(() -> bob.count("RJ") == 2);
        bob.socket.disconnect();
        waitFor(() -> text(R.id.room_notification_text).equals("Bob is disconnected"));

        // Cid sits in the room to see Ann leave: PL carries her name with isDC false, as she used
        // the button rather than dropping.
        User cid = user("Cid", "u3");
        cid.emit("PRJR", new JSONObject().put("id", roomId));
        cid.await("RJ");
        view(R.id.btn_leave_room).performClick();
        assertEquals(View.VISIBLE, view(R.id.main_view).getVisibility());
        JSONObject left = (JSONObject) cid.await("PL");
        assertEquals("Ann", left.getString("name"));
        assertFalse(left.getBoolean("isDC"));
    }

    @Test
    public void droppedByTheServerClosesTheApp() {
        launch("Ann", "u1");
        // The server ends Ann's connection; the alert's button then finishes the activity.
        server.dropUser("u1");
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("you have been disconnected.", alertMessage());
        dialog().findViewById(R.id.alert_btn).performClick();
        assertTrue(app.isFinishing());
    }

    @Test
    public void generalErrorShowsAnAlert() throws Exception {
        launch("Ann", "u1");
        User bob = user("Bob", "u2");
        // Bob creates a room that Ann's list then shows.
        bob.emit("PRMR", new JSONObject().put("gameType", "rungGame").put("roomName", "Gone").put("isPrivateRoom", false)
                .put("roomPassword", "").put("isQuickGame", false).put("noAonA", false).put("noTricksWithA", false));
        bob.await("RJ");
        view(R.id.play_online).performClick();
        RecyclerView rv = (RecyclerView) view(R.id.rooms_list_rv);
        waitFor(() -> rv.getChildCount() == 1);
        // Bob leaves before Ann joins, and the sleep lets PLGR reach the server first. The join
        // then fails with an alert and title, and Ann stays off the stage.
        bob.emit("PLGR", "");
        Thread.sleep(300);
        rv.getChildAt(0).findViewById(R.id.join_btn).performClick();
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("This room is not available.", alertMessage());
        assertEquals("Room not available", text(dialog().getWindow().getDecorView(), R.id.alert_title_tv));
        assertEquals(View.GONE, view(R.id.stage).getVisibility());
    }
}
