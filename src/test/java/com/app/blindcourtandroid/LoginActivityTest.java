/*
 * Tests LoginActivity and GameActivity with Robolectric alone, no socket users involved. launch
 * builds LoginActivity with a shouldShowAd extra and idles the main looper. Tests then click views
 * and inspect dialogs, started intents, toasts and the static AppContext fields the login fills.
 * shouldShowAd chooses between the reward panel and the game buttons, and a reward saved in one
 * launch still counts in later launches of the same test.
 */
package com.app.blindcourtandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.blindcourtandroid.application.LoginActivity;
import com.app.blindcourtandroid.application.MainApplication;
import com.app.blindcourtandroid.modal.AppContext;
import com.app.blindcourtandroid.utils.AlertUtil;
import com.app.blindcourtandroid.utils.GameUtils;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen, its reward gate and GameActivity, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * setup() drives the activity through create, start and resume; idling the main looper
     * afterwards runs posted work before the test looks.
     */
    private LoginActivity launch(boolean shouldShowAd) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("shouldShowAd", shouldShowAd);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The name goes into et_room_password, the field this dialog uses, and btn_join submits it;
     * the dialog is returned so callers can check it closed.
     */
    private Dialog enterName(LoginActivity activity, String name) {
        activity.findViewById(R.id.play_game).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_room_password)).setText(name);
        dialog.findViewById(R.id.btn_join).performClick();
        return dialog;
    }

    @Test
    public void launchShowsVersionFullScreenAndBlankBanner() {
        LoginActivity activity = launch(false);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals("Version :2.95", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0, ((AdView) activity.findViewById(R.id.main_ad)).getChildCount());
    }

    @Test
    public void guestPlaysUnderSavedNameAndStableId() {
        LoginActivity activity = launch(false);
        // The padded name is trimmed and saved, AppContext.userName gets the " (Android Guest)"
        // suffix, and AppContext.userId equals GameUtils.getUniqueID for this activity.
        Dialog dialog = enterName(activity, " Sam ");
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Sam (Android Guest)", AppContext.userName);
        assertEquals(GameUtils.getUniqueID(activity), AppContext.userId);

        // Reopening the dialog prefills the trimmed name; cancelling closes it and starts nothing.
        activity.findViewById(R.id.play_game).performClick();
        assertEquals("Sam", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_room_password)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void blankNameStartsNothing() {
        LoginActivity activity = launch(false);
        // A blank name closes the dialog without starting MainActivity.
        Dialog dialog = enterName(activity, "   ");
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void facebookPlayAndLoginNeverSignIn() {
        LoginActivity activity = launch(false);
        // play_game_fb without a prior login shows an alert; login_facebook ends with a "cancel"
        // toast and starts no activity.
        activity.findViewById(R.id.play_game_fb).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Please login with facebook first.", ((TextView) alert.findViewById(R.id.alert_message_tv)).getText().toString());

        activity.findViewById(R.id.login_facebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void privacyOpensThePolicyPage() {
        LoginActivity activity = launch(false);
        // The policy button starts an ACTION_VIEW intent for the privacy page.
        activity.findViewById(R.id.policyBtn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://game-host.example:3333/privacy", intent.getDataString());
    }

    @Test
    public void rewardGateOpensOnceARewardIsSaved() {
        // With shouldShowAd true the reward panel covers the game buttons, and tapping
        // watch_reward_ad alone does not open them.
        LoginActivity activity = launch(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reward_panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.actual_gameButtons).getVisibility());
        activity.findViewById(R.id.watch_reward_ad).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reward_panel).getVisibility());

        // handleRewared opens the gate directly and the reward is kept. A second launch with the
        // flag then skips the panel, close_game finishes, and a launch without the flag shows the
        // buttons.
        activity.handleRewared();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actual_gameButtons).getVisibility());
        LoginActivity again = launch(true);
        assertEquals(View.GONE, again.findViewById(R.id.reward_panel).getVisibility());
        again.findViewById(R.id.close_game).performClick();
        assertTrue(again.isFinishing());
        assertEquals(View.VISIBLE, launch(false).findViewById(R.id.actual_gameButtons).getVisibility());
    }

    @Test
    public void alertOpenedByAnAlertsButtonStaysOpen() {
        LoginActivity activity = launch(false);
        // The first alert's action opens a second alert. Clicking the first alert's button must
        // leave the second, now the latest dialog, open.
        AlertUtil.showAlert(activity, null, "First", "one", "OK", true,
                () -> AlertUtil.showAlert(activity, null, "Second", "two", "OK", true, () -> {}));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gameActivityShowsItsLayout() {
        // Building GameActivity through setup must show its content view.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(activity.findViewById(android.R.id.content).isShown());
    }
}
