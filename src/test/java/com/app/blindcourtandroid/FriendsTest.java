/*
 * Drives the friends features of MainActivity end to end. Each test launches the app as Ann (u1)
 * and plays the other users through socket clients. The clients emit named events and await the
 * ones they receive, so each test checks both what the app shows and what the others were sent.
 * friendsOfAnn makes friendships before launch, so the app starts with a filled friend list. row
 * and shown poll with waitFor because replies arrive asynchronously. Where nothing may be sent, a
 * test sleeps and calls idle() before counting, which gives a stray event time to land.
 */
package com.app.blindcourtandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** Friends through MainActivity against the stand-in server. */
public class FriendsTest extends ServerTestBase {

    /**
     * Counts the adapter's items rather than the laid-out children, so rows not yet attached to
     * the screen still count.
     */
    private int rows(View list) {
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** Users who became friends of Ann (u1) before the app starts as her; ids u2, u3, ... */
    private User[] friendsOfAnn(String... names) throws Exception {
        // Ann connects here as a plain client so each request can be accepted for her before the
        // app exists.
        User ann = user("Ann", "u1");
        User[] friends = new User[names.length];
        for (int i = 0; i < names.length; i++) {
            // Friend i gets id u(i+2), so names Bob and Cid become u2 and u3, the ids the tests
            // later emit and check.
            friends[i] = user(names[i], "u" + (i + 2));
            friends[i].emit("PSFR", new JSONObject().put("id", "u1"));
            // n copies i because a lambda may only capture an effectively final local; a PSFR
            // count above n means request number n+1 has reached Ann.
            int n = i;
            waitFor(() -> ann.count("PSFR") > n);
            // Ann answers PSFRC with the exact payload of the request she just got. Awaiting PFN
            // on the friend confirms the friendship is done before the next request starts.
            ann.emit("PSFRC", ann.last("PSFR"));
            friends[i].await("PFN");
        }
        // Only the friendships remain after this; the caller launches the app as u1 afterwards.
        ann.socket.disconnect();
        return friends;
    }

    /** The lobby's friend row that shows the name, once it is there. */
    private View row(String name) {
        RecyclerView rv = (RecyclerView) view(R.id.lobby_friends_rv);
        // The one-element array lets the polling lambda hand the found view out, since a lambda
        // cannot assign a local. Only laid-out children are searched, so this waits until the row
        // has been bound.
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (text(rv.getChildAt(i), R.id.friend_name_tv).equals(name)) row[0] = rv.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * Requires both visibility and the name, so a layout still visible from an earlier
     * notification with another name does not pass.
     */
    private void shown(int id, int nameId, String name) {
        waitFor(() -> view(id).getVisibility() == View.VISIBLE && text(view(id), nameId).equals(name));
    }

    @Test
    public void friendRequestAcceptedOrIgnored() throws Exception {
        launch("Ann", "u1");
        User bob = user("Bob Ray", "u2"), cid = user("Cid", "u3");
        bob.emit("PSFR", new JSONObject().put("id", "u1"));
        // The request shows Bob, not his full user name Bob Ray.
        shown(R.id.friend_request_layout, R.id.friendship_name, "Bob");
        view(R.id.accept_friendship).performClick();
        // Accepting hides the layout at once, before any server reply is handled.
        assertEquals(View.GONE, view(R.id.friend_request_layout).getVisibility());
        // Bob's PFN carries Ann's id and name, showing the acceptance went through the server to
        // him.
        JSONObject got = (JSONObject) bob.await("PFN");
        assertEquals("u1", got.getString("id"));
        assertEquals("Ann", got.getString("name"));
        shown(R.id.friend_confirmation_layout, R.id.fr_conf_name, "Bob");
        // The new friend's row has its chat icon visible, as Bob is connected.
        assertEquals(View.VISIBLE, row("Bob").findViewById(R.id.friend_chat_iv).getVisibility());

        cid.emit("PSFR", new JSONObject().put("id", "u1"));
        shown(R.id.friend_request_layout, R.id.friendship_name, "Cid");
        view(R.id.ignore_friendship).performClick();
        assertEquals(View.GONE, view(R.id.friend_request_layout).getVisibility());
        // Ignoring must send nothing. The sleep and idle give a stray PFN time to arrive before
        // counting, and the list still holds only Bob.
        Thread.sleep(300);
        idle();
        assertEquals(0, cid.count("PFN"));
        assertEquals(1, rows(view(R.id.lobby_friends_rv)));
    }

    @Test
    public void bellAndPrivateChatWithAFriend() throws Exception {
        // Bob is a friend before launch, so his row is there when the app starts.
        User bob = friendsOfAnn("Bob")[0];
        launch("Ann", "u1");
        row("Bob").findViewById(R.id.bell_friend).performClick();
        // The bell sends PRB to Bob with Ann's name; Bob's own PRB back, with Ann's id, brings up
        // the bell notification naming him.
        assertEquals("Ann", ((JSONObject) bob.await("PRB")).getString("name"));
        bob.emit("PRB", new JSONObject().put("id", "u1"));
        shown(R.id.bell_notification, R.id.bell_notification_name, "Bob");

        row("Bob").findViewById(R.id.friend_chat_iv).performClick();
        // Tapping the chat icon adds a chat view to private_chats_holder; taking child 0 assumes
        // this is the only open chat.
        View chat = ((ViewGroup) view(R.id.private_chats_holder)).getChildAt(0);
        ((EditText) chat.findViewById(R.id.private_chat_input_text)).setText("hello");
        chat.findViewById(R.id.private_chat_send_btn).performClick();
        // The sent line is listed in the chat right after the click, before Bob's PPCM is awaited.
        assertEquals(1, rows(chat.findViewById(R.id.private_chat_rv)));
        JSONObject got = (JSONObject) bob.await("PPCM");
        assertEquals("hello", got.getString("message"));
        assertEquals("Ann", got.getString("from"));

        // Tapping the chat view hides it. An incoming PPCM from Bob must show it again and add a
        // second row to the same chat.
        chat.performClick();
        assertEquals(View.GONE, chat.getVisibility());
        bob.emit("PPCM", new JSONObject().put("message", "hi").put("id", "u1"));
        waitFor(() -> chat.getVisibility() == View.VISIBLE && rows(chat.findViewById(R.id.private_chat_rv)) == 2);
    }

    @Test
    public void deletesAFriendOrCancels() throws Exception {
        // Two friends give the list something to count through each step: 2 after cancel, 1 after
        // delete, 0 once Cid unfriends Ann.
        User[] friends = friendsOfAnn("Bob", "Cid");
        launch("Ann", "u1");
        row("Bob").findViewById(R.id.friend_delete_iv).performClick();
        dialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog().isShowing());
        assertEquals(2, rows(view(R.id.lobby_friends_rv)));

        row("Bob").findViewById(R.id.friend_delete_iv).performClick();
        dialog().findViewById(R.id.btn_delete).performClick();
        assertEquals(1, rows(view(R.id.lobby_friends_rv)));
        // Only Bob gets PUFC with Ann's id.
        assertEquals("u1", ((JSONObject) friends[0].await("PUFC")).getString("id"));

        // Cid removing Ann from his side removes his row too. Bob's PUFC count staying at 1 shows
        // this sent him nothing more.
        friends[1].emit("PUFC", new JSONObject().put("id", "u1"));
        waitFor(() -> rows(view(R.id.lobby_friends_rv)) == 0);
        assertEquals(1, friends[0].count("PUFC"));
    }

    @Test
    public void friendComingOnlineIsShown() throws Exception {
        // Bob goes offline right after the friendship is made. Each poll connects an Ann client
        // and reads its PFL until the first friend is not isOnline, so the app launches with Bob
        // offline.
        friendsOfAnn("Bob")[0].socket.disconnect();
        waitFor(() -> !((JSONArray) user("Ann", "u1").await("PFL")).optJSONObject(0).optBoolean("isOnline"));
        launch("Ann", "u1");
        assertEquals(View.GONE, row("Bob").findViewById(R.id.friend_chat_iv).getVisibility());
        // Bob connecting again must bring up the online notification and make his chat icon
        // visible.
        user("Bob", "u2");
        shown(R.id.friend_online_notification, R.id.friend_online_notification_name, "Bob");
        waitFor(() -> row("Bob").findViewById(R.id.friend_chat_iv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void invitesAFriendAndAnswersInvitations() throws Exception {
        User bob = friendsOfAnn("Bob")[0];
        launch("Ann", "u1");
        view(R.id.new_room_btn).performClick();
        ((EditText) dialog().findViewById(R.id.et_room_name)).setText("Mine");
        dialog().findViewById(R.id.btn_create).performClick();
        RecyclerView rv = (RecyclerView) view(R.id.room_friends_rv);
        // The new room's stage lists friends in room_friends_rv, one row here for Bob.
        waitFor(() -> view(R.id.stage).getVisibility() == View.VISIBLE && rv.getChildCount() == 1);
        TextView invite = rv.getChildAt(0).findViewById(R.id.tv_invite);
        // The tap marks the label Invited and disables it at once.
        invite.performClick();
        assertEquals("Invited", invite.getText().toString());
        assertFalse(invite.isEnabled());
        // PRIFF reaches Bob with roomType rung, since no game radio was chosen in the dialog, and
        // Ann as the user.
        JSONObject got = (JSONObject) bob.await("PRIFF");
        assertEquals("rung", got.getString("roomType"));
        assertEquals("Ann", got.getJSONObject("user").getString("name"));
        // idleFor advances the main looper by five seconds, running the delayed work that resets
        // the label to Invite.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Invite", invite.getText().toString());

        // Bob creates and sits in his own room so he has one to invite Ann into.
        bob.emit("PRMR", new JSONObject().put("gameType", "blindGame").put("roomName", "Bobs").put("isPrivateRoom", false)
                .put("roomPassword", "").put("isQuickGame", false).put("noAonA", false).put("noTricksWithA", false));
        bob.await("RJ");
        bob.emit("PSRITF", new JSONObject().put("id", "u1"));
        shown(R.id.room_invitation, R.id.room_invitation_name, "Bob");
        // Rejecting only hides the invitation; the same PSRITF shows it again.
        view(R.id.room_invitation_reject_btn).performClick();
        assertEquals(View.GONE, view(R.id.room_invitation).getVisibility());

        bob.emit("PSRITF", new JSONObject().put("id", "u1"));
        shown(R.id.room_invitation, R.id.room_invitation_name, "Bob");
        // Accepting moves Ann into Bob's room: Bob gets PJ with her name and the stage seats Bob
        // at player 1.
        view(R.id.room_invitation_accept_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Ann", ((JSONObject) bob.await("PJ")).getString("name"));
        waitFor(() -> text(view(R.id.stage), R.id.player_1_name).equals("Bob"));

        // An invitation arriving while Ann is already in Bob's room stays hidden. Bob's later PCM
        // showing as one chat row proves the PSRITF before it was handled first.
        bob.emit("PSRITF", new JSONObject().put("id", "u1"));
        bob.emit("PCM", new JSONObject().put("message", "in").toString());
        waitFor(() -> rows(view(R.id.room_chat_rv)) == 1);
        assertEquals(View.GONE, view(R.id.room_invitation).getVisibility());
    }
}
