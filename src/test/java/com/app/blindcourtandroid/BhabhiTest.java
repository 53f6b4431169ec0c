package com.app.blindcourtandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** A bhabhi table of four users, and a watcher of one, against the stand-in server. */
public class BhabhiTest extends ServerTestBase {

    /** The remaining-card count shown at a seat (1 left, 2 the user, 3 right, 4 top). */
    private String left(int seat) {
        return text(view(R.id.stage), new int[]{0, R.id.player_1_cards_remaining, R.id.player_2_cards_remaining,
                R.id.player_3_cards_remaining, R.id.player_4_cards_remaining}[seat]);
    }

    /** The cards the table shows face down. */
    private int backs() {
        ViewGroup cards = (ViewGroup) view(R.id.cards_holder_view);
        int n = 0;
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (card.getBackground() != null && shadowOf(card.getBackground()).getCreatedFromResId() == R.drawable.blue_back) n++;
        }
        return n;
    }

    /** Every seat but the bhabhi's shows no cards left; ids are the users of seats 1 to 4. */
    private void othersOut(String bhabhi, List<String> ids) {
        for (int s = 1; s <= 4; s++) if (!ids.get(s - 1).equals(bhabhi)) assertEquals("0", left(s));
    }

    /** Whether the table shows this face, laid out, with its middle on the middle of the screen. */
    private boolean centred(int face) {
        ViewGroup cards = (ViewGroup) view(R.id.cards_holder_view);
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        for (int i = 0; i < cards.getChildCount(); i++) {
            ImageView card = (ImageView) cards.getChildAt(i);
            if (card.getDrawable() == null || shadowOf(card.getDrawable()).getCreatedFromResId() != face) continue;
            return card.isLaidOut() && Math.abs(card.getX() + card.getWidth() / 2f - screen.widthPixels / 2f) <= 1
                    && Math.abs(card.getY() + card.getHeight() / 2f - screen.heightPixels / 2f) <= 1;
        }
        return false;
    }

    @Test
    public void bhabhiGameRunsToItsEnd() throws Exception {
        launch("Ann", "u1");
        server.throwDelay = 20;
        User bob = user("Bob", "u2").plays(), cid = user("Cid", "u3").plays(), dan = user("Dan", "u4").plays();
        for (User u : Arrays.asList(bob, cid, dan)) u.held = true;
        room("bhabhiGame", false, bob, cid, dan);
        // A new deal each time the user joins, until the user holds the ace of hukum: BGTFC makes
        // the app throw it at once. A deal is over when, after RJ (the table) and PSG (which hides
        // the friends row), a seat's turn (OPT) shows.
        do {
            if (shown(R.id.stage)) view(R.id.btn_leave_room).performClick();
            clickRoom(R.id.join_btn);
            waitFor(() -> shown(R.id.stage) && !shown(R.id.room_friends_rv)
                    && (shown(R.id.player_1_turn) || shown(R.id.player_3_turn) || shown(R.id.player_4_turn)));
        } while (!left(2).equals("12"));
        JSONObject first = (JSONObject) bob.await("PTC");
        assertEquals("H14 3", first.getString("suit") + first.getInt("rank") + " " + first.getInt("gameId"));
        waitFor(() -> centred(R.drawable.h14)); // thrown before the new hand was laid out
        assertTrue(shown(R.id.player_3_turn));
        assertEquals(Arrays.asList("13", "13", "13"), Arrays.asList(left(1), left(3), left(4)));
        assertEquals(3 * 39, backs());
        assertEquals(View.GONE, view(R.id.score_card).getVisibility());

        for (User u : Arrays.asList(bob, cid, dan)) u.go();
        for (int turns = 0; !shown(R.id.game_completed_layout); turns++) {
            assertTrue("the game ends", turns < 300);
            waitFor(60, () -> !myTurn().isEmpty() || shown(R.id.game_completed_layout));
            List<View> hand = myTurn();
            if (hand.isEmpty()) continue;
            assertEquals(String.valueOf(hand.size()), left(2));
            for (View card : hand) {
                card.performClick();
                if (myTurn().isEmpty()) break;
                assertEquals("You have selected wrong card", alertMessage());
            }
        }
        JSONObject end = (JSONObject) bob.await("BGEN");
        assertEquals(end.getString("gameResult"), text(view(R.id.game_completed_layout), R.id.game_result));
        othersOut(end.getString("id"), Arrays.asList("u4", "u1", "u2", "u3"));
        assertTrue(shown(R.id.bhabhi_score_card));
        int[] scores = {R.id.bhabhi_player_1_score, R.id.bhabhi_player_2_score, R.id.bhabhi_player_3_score, R.id.bhabhi_player_4_score};
        assertEquals("1", text(view(R.id.stage), scores[Arrays.asList("u2", "u3", "u4", "u1").indexOf(end.getString("id"))]));
    }

    @Test
    public void watcherSeesWhoIsBhabhi() throws Exception {
        launch("Ann", "u1");
        server.throwDelay = 20;
        server.random = new Random(1); // a deal where Cid, at the watcher's bottom seat, picks cards up
        User bob = user("Bob", "u2").plays(), cid = user("Cid", "u3").plays(), dan = user("Dan", "u4").plays(), eve = user("Eve", "u5").plays();
        String id = room("bhabhiGame", false, bob, cid, dan);
        clickRoom(R.id.watch_btn);
        waitFor(() -> shown(R.id.stage) && shown(R.id.player_3_cards_remaining));
        User fay = user("Fay", "u6");
        fay.emit("PRJRFW", new JSONObject().put("id", id));
        fay.await("WERJ");
        Set<View> thrown = thrownCards();
        eve.emit("PRJR", new JSONObject().put("id", id));
        waitFor(60, () -> shown(R.id.game_end_notification));
        assertEquals(" is bhabhi.", text(view(R.id.stage), R.id.game_end_notification_text));
        // Every throw showed on the table, the bottom seat's past its 13 placeholders too.
        fay.await("WEBGEN");
        assertEquals(fay.count("WEPTC") + fay.count("WEBGTCC"), thrown.size());
        assertTrue(shown(R.id.game_end_notification_image_1));
        othersOut(((JSONObject) bob.await("BGEN")).getString("id"), Arrays.asList("u2", "u3", "u4", "u5"));
        assertTrue(shown(R.id.bhabhi_score_card));
    }
}
