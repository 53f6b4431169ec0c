/*
 * Tests games in which computer seats fill the room, driven through the real activity and the
 * GameServer. start launches the app as Ann, seeds the server's deal and taps a lobby button, then
 * waits for the rung picker. Helpers read Ann's hand from the cards_holder_view children by
 * background and left margin, tap her cards until one is accepted, and loop turns until the
 * completed layout shows. The tests cover the deal and seat names, a redeal and the rung choice,
 * the turn timer, whole games with their scores, auto play, and a quick room of four users that
 * ends at seven hands.
 */
package com.app.blindcourtandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/** A game against the computer from the lobby buttons, against the stand-in server. */
public class ComputerGameTest extends ServerTestBase {
    /**
     * Deals of the stand-in seeded with this give Ann the hand below, no card above 9. With chirya
     * as rung and Ann throwing the first card she may, Computer1 takes the first hand and leads an
     * ent in the second, the computers cut twice and Ann once, and her team loses 6 - 7.
     */
    private static final long SEED = 32528;
    /**
     * Ann's cards in the order keys returns them, left to right, as drawable names of suit letter
     * and rank; e.g. "c2" is the 2 of C.
     */
    private static final String HAND = "c2 c4 c5 c9 e8 h2 h4 p2 p3 p5 p6 p7 p8";

    private void start(int button) {
        launch("Ann Lee", "u1");
        // Set after launch but before the button is tapped, so the deal that the button asks for
        // comes from the seeded generator.
        server.random = new Random(SEED);
        server.throwDelay = 30;
        view(button).performClick();
        // Waits up to 30 seconds; the rung picker showing marks that the deal has reached Ann.
        waitFor(30, () -> shown(R.id.select_rung_layout));
    }

    /**
     * Maps a drawable back to the resource it was created from, through Robolectric's shadow; null
     * gives 0, which is never a resource id, so callers can compare without a null check.
     */
    private int resId(Drawable d) {
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private String key(Drawable d) {
        return app.getResources().getResourceEntryName(resId(d));
    }

    /**
     * Copies the holder's children into a list, so callers can filter and sort without touching
     * the view tree.
     */
    private List<View> tableChildren() {
        ViewGroup holder = (ViewGroup) view(R.id.cards_holder_view);
        List<View> list = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++) list.add(holder.getChildAt(i));
        return list;
    }

    /** Ann's cards, left to right: a thrown card has lost its background, a back is invisible. */
    private List<View> hand() {
        List<View> hand = new ArrayList<>();
        for (View v : tableChildren()) if (v.getVisibility() == View.VISIBLE && v.getBackground() != null) hand.add(v);
        // Sorted by left margin so the list follows the cards' order on screen rather than their
        // order in the holder.
        hand.sort(Comparator.comparingInt(v -> ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin));
        return hand;
    }

    private String keys() {
        StringBuilder s = new StringBuilder();
        // Joins the face names with single spaces, the same format as HAND.
        for (View v : hand()) s.append(s.length() > 0 ? " " : "").append(key(v.getBackground()));
        return s.toString();
    }

    /**
     * Also checks isShowing, so a dialog that has been closed does not count as an alert.
     */
    private boolean alertShown() {
        Dialog d = dialog();
        return d != null && d.isShowing();
    }

    /** Taps Ann's cards from the left until one is thrown, closing each wrong-card alert. */
    private void throwFirstAllowed() {
        // Goes through a copy taken once from hand(); a refused card stays in place, so the next
        // tap goes to the next card on the right. If every card is refused, it returns with
        // nothing thrown.
        for (View card : hand()) {
            card.performClick();
            if (!alertShown()) return;
            assertEquals("You have selected wrong card", alertMessage());
            // Closing the alert first keeps it from being taken for the alert of the next tap.
            dialog().findViewById(R.id.alert_btn).performClick();
        }
    }

    private void playToTheEnd() {
        while (true) {
            // After the wait, the end screen is checked first, so a finished game returns at once
            // instead of tapping cards.
            waitFor(30, () -> !myTurn().isEmpty() || shown(R.id.game_completed_layout));
            if (shown(R.id.game_completed_layout)) return;
            throwFirstAllowed();
        }
    }

    private int handsTaken() {
        // Adds the two teams' hand counters; the tests expect 13 once every hand of a deal has
        // been played.
        return Integer.parseInt(text(R.id.tap)) + Integer.parseInt(text(R.id.tbp));
    }

    private void idleFor(int seconds) {
        // Advances the main looper's clock by whole seconds, so timers posted on it fire without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void computerButtonsDealThirteenCardsBesideThreeComputers() {
        start(R.id.play_rung_with_computer);
        assertEquals(HAND, keys());
        assertEquals("Ann", text(R.id.player_2_name));
        assertEquals("Computer3", text(R.id.player_1_name));
        assertEquals("Computer1", text(R.id.player_3_name));
        assertEquals("Computer2", text(R.id.player_4_name));
        for (int pic : new int[]{R.id.player_1_profile_pic, R.id.player_3_profile_pic, R.id.player_4_profile_pic}) {
            assertEquals(R.drawable.default_player_avatar, resId(((ImageView) view(pic)).getDrawable()));
        }
        // 39 backs are the three computer hands of 13 cards each, shown face down.
        int backs = 0;
        for (View v : tableChildren()) if (resId(v.getBackground()) == R.drawable.blue_back) backs++;
        assertEquals(39, backs);
        assertEquals("Ann will start the game.", text(R.id.room_notification_text));
        assertEquals("0", text(R.id.tap));
        assertTrue(shown(R.id.score_card));

        // Leaving goes back to the lobby, and a blind game started next deals Ann 13 cards again.
        view(R.id.btn_leave_room).performClick();
        assertTrue(shown(R.id.main_view));
        view(R.id.play_blind_with_computer).performClick();
        waitFor(30, () -> hand().size() == 13);
    }

    @Test
    public void annRedealsALowHandThenPicksTheRung() {
        start(R.id.play_rung_with_computer);
        int[] slots = {R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4, R.id.card_5};
        // The five picker slots show the first five cards of the hand, in the same left-to-right
        // order.
        for (int i = 0; i < 5; i++) assertEquals(HAND.split(" ")[i], key(((ImageView) view(slots[i])).getDrawable()));
        assertTrue(shown(R.id.btn_redeal));
        // Redealing hides the picker until the new deal arrives; the new hand differs from HAND
        // and the redeal button is not offered a second time.
        view(R.id.btn_redeal).performClick();
        assertFalse(shown(R.id.select_rung_layout));
        waitFor(30, () -> shown(R.id.select_rung_layout));
        assertEquals(13, hand().size());
        assertNotEquals(HAND, keys());
        assertFalse(shown(R.id.btn_redeal));

        ShadowSoundPool sounds = shadowOf(app.soundPool);
        // Clears earlier sounds, so the count below holds only what plays after the rung is
        // picked.
        sounds.clearPlayed();
        view(R.id.select_hukum_btn).performClick();
        assertFalse(shown(R.id.select_rung_layout));
        waitFor(() -> !myTurn().isEmpty()); // PTCSD -> PTS (a cut sound), then PT: the senior leads
        assertEquals(R.drawable.select_hukum, resId(((ImageView) view(R.id.selected_rung)).getDrawable()));
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.cut).size());
    }

    @Test
    public void turnsFollowTheLedSuitAndTheTimerThrowsForAnn() throws Exception {
        start(R.id.play_rung_with_computer);
        view(R.id.select_chirya_btn).performClick();
        waitFor(() -> !myTurn().isEmpty());
        assertEquals(13, myTurn().size());
        // A 2 second delay keeps Computer1's throw pending long enough to see its turn marker
        // before its card lands; the delay goes back to 30 once the card shows.
        server.throwDelay = 2000;
        throwFirstAllowed();
        assertEquals(12, hand().size());
        assertTrue(myTurn().isEmpty());
        waitFor(() -> shown(R.id.player_3_turn)); // OPT: Computer1, on Ann's right, throws next
        waitFor(() -> shown(R.id.player3_view_port)); // PTC
        server.throwDelay = 30;

        waitFor(() -> !myTurn().isEmpty()); // Computer1 took the first hand and led an ent
        // The leftmost card is refused: HAND's four leftmost cards are clubs, at most one of them
        // is gone, and an ent was led.
        hand().get(0).performClick();
        assertEquals("You have selected wrong card", alertMessage());
        dialog().findViewById(R.id.alert_btn).performClick();
        // The short sleep and idle let the closed alert and any queued work settle; myTurn then
        // still gives all 12 cards, so the refusal did not end Ann's turn.
        Thread.sleep(300);
        idle();
        assertEquals(12, myTurn().size());

        List<String> before = new ArrayList<>(Arrays.asList(keys().split(" ")));
        // Comparing the hand before and after the timeout finds the one card thrown for Ann, which
        // must be an e card, the led suit.
        idleFor(12); // the time runs out: a random card of the led suit
        before.removeAll(Arrays.asList(keys().split(" ")));
        assertEquals(1, before.size());
        assertTrue(before.get(0), before.get(0).startsWith("e"));
        // Two hands taken: the first hand and the one the timer finished.
        waitFor(() -> handsTaken() == 2);
    }

    @Test
    public void aGameOfThirteenHandsEndsThenPlaysAgainWithTheComputerPickingTheRung() {
        start(R.id.play_rung_with_computer);
        view(R.id.select_chirya_btn).performClick();
        waitFor(() -> !myTurn().isEmpty());
        ShadowSoundPool sounds = shadowOf(app.soundPool);
        sounds.clearPlayed();
        throwFirstAllowed();
        waitFor(() -> text(R.id.tbp).equals("1")); // PTH: Computer1's team took the first hand
        assertEquals("0", text(R.id.tap));
        playToTheEnd(); // PTHL, then GEN
        assertEquals("6", text(R.id.tap));
        assertEquals("7", text(R.id.tbp));
        assertEquals("0", text(R.id.ttap));
        assertEquals("1", text(R.id.ttbp));
        assertEquals(3, sounds.getResourcePlaybacks(R.raw.cut).size()); // PTCC twice, MCC once
        // The result puts 7 first although Ann's team took 6.
        assertEquals("You loose [7 - 6]", text(R.id.game_result));
        assertEquals(View.INVISIBLE, view(R.id.game_end_heading).getVisibility());

        view(R.id.btn_play_again).performClick(); // PRGR -> PSG, PC x13, PCS
        assertFalse(shown(R.id.game_completed_layout));
        waitFor(30, () -> text(R.id.room_notification_text).equals("Computer1 is selecting rung."));
        assertEquals("0", text(R.id.tbp));
        assertEquals(13, hand().size());
        waitFor(() -> resId(((ImageView) view(R.id.selected_rung)).getDrawable()) == R.drawable.select_chirya); // PSTD
        waitFor(() -> !myTurn().isEmpty()); // Computer1 leads: the three computers' cards lie on the table
        int thrown = 0;
        // Thrown cards have no background, so three visible views without one are the three
        // computers' cards of the first hand.
        for (View v : tableChildren()) if (v.getBackground() == null && v.getVisibility() == View.VISIBLE) thrown++;
        assertEquals(3, thrown);
        playToTheEnd();
        assertEquals(13, handsTaken());
        view(R.id.btn_quit).performClick(); // PLGR
        assertTrue(shown(R.id.main_view));
        assertFalse(shown(R.id.stage));
    }

    @Test
    public void autoPlaysAWholeGameThatQuitsByItself() {
        start(R.id.play_blind_with_computer);
        // Three taps switch auto on, off and on again, and the player_2_auto mark follows each
        // tap.
        view(R.id.auto).performClick();
        assertTrue(shown(R.id.player_2_auto));
        view(R.id.auto).performClick();
        assertFalse(shown(R.id.player_2_auto));
        view(R.id.auto).performClick();

        // With auto on and no rung picked within 10 seconds, one is chosen; a nonzero resource id
        // means the rung image is set.
        idleFor(10); // nobody picks the rung: a random one
        assertFalse(shown(R.id.select_rung_layout));
        assertNotEquals(0, resId(((ImageView) view(R.id.selected_rung)).getDrawable()));
        waitFor(120, () -> shown(R.id.game_completed_layout));
        assertEquals(13, handsTaken());
        assertTrue(text(R.id.game_result).matches("You (win|loose) \\[\\d+ - \\d+]"));
        // After the end screen, 10 more seconds without input bring Ann back to the lobby.
        idleFor(10); // nobody plays again or quits
        assertTrue(shown(R.id.main_view));
        assertFalse(shown(R.id.stage));
    }

    @Test
    public void aQuickRoomEndsOnceATeamHasSevenHands() throws Exception {
        launch("Ann Lee", "u1");
        server.throwDelay = 30;
        // A short turn timeout makes the server act soon for the three users who never pick the
        // rung or throw.
        server.turnTimeout = 500;
        view(R.id.new_room_btn).performClick();
        Dialog create = dialog();
        ((EditText) create.findViewById(R.id.et_room_name)).setText("Quick");
        create.findViewById(R.id.quick_game_cb).performClick();
        create.findViewById(R.id.btn_create).performClick();
        waitFor(() -> shown(R.id.stage));
        view(R.id.auto).performClick();
        User bob = user("Bob", "u2");
        bob.emit("SMRL", "");
        // Takes the first room in Bob's list, which is the Quick room because this test creates no
        // other room.
        String roomId = ((JSONObject) bob.await("RI")).getJSONArray("rooms").getJSONObject(0).getString("roomID");
        bob.emit("PRJR", new JSONObject().put("id", roomId));
        // Bob's join is confirmed before Cid and Dan send theirs.
        bob.await("RJ");
        user("Cid", "u3").emit("PRJR", new JSONObject().put("id", roomId));
        user("Dan", "u4").emit("PRJR", new JSONObject().put("id", roomId));
        // Nobody picks the rung or throws for Bob, Cid and Dan: the server does once their time runs out.
        waitFor(120, () -> shown(R.id.game_completed_layout)); // GQE
        assertTrue(shown(R.id.player_3_auto)); // PSAM for Bob
        // Play stops once a team has 7 hands, so the higher counter is exactly 7 and the result
        // reads 7 and a single digit for the other team.
        assertEquals(7, Math.max(Integer.parseInt(text(R.id.tap)), Integer.parseInt(text(R.id.tbp))));
        assertTrue(text(R.id.game_result).matches("7 - \\d"));
        assertTrue(shown(R.id.game_end_heading));
    }
}
