/*
 * Entry screen that lets a player start either as a guest with a chosen name or as a logged-in
 * Facebook user, with the game buttons hidden behind a rewarded ad when required. Both paths end
 * in startPlaying, which copies the userId and userName fields into AppContext and opens
 * MainActivity only when both are set. onResume clears these fields and starts an async Graph
 * request that fills them from the current Facebook profile. The guest button instead fills them
 * from the device id and an entered name. Watching the rewarded ad records the current time and
 * swaps the reward panel for the game buttons.
 */
package com.app.blindcourtandroid.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.app.blindcourtandroid.MainActivity;
import com.app.blindcourtandroid.R;
import com.app.blindcourtandroid.callbacks.IAPasswordCallback;
import com.app.blindcourtandroid.modal.AppContext;
import com.app.blindcourtandroid.utils.AlertUtil;
import com.app.blindcourtandroid.utils.GameUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    View playGame;
    private static final String EMAIL = "email";
    /**
     * Null until loading succeeds, and set back to null after the ad is dismissed or fails to
     * show; no new load is started afterwards.
     */
    RewardedAd rewardedAd=null;
    public String TAG=LoginActivity.class.getSimpleName();

    WebView webView;
    View btn_play_as_fb;
    CallbackManager callbackManager = null;
    LoginButton loginButton = null;

    View reward_panel;
    View actual_buttons;
    View watch_ad_button;
    View close_game_button;
    /**
     * Read from the launching intent; the reward panel appears only when this is true and
     * GameUtils.shouldShowRewardAd also returns true.
     */
    private boolean shouldShowAd=false;

    TextView user_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Defaults to false, so a launch without the extra never shows the reward panel.
        shouldShowAd=getIntent().getBooleanExtra("shouldShowAd",false);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        user_name = findViewById(R.id.user_name);
        user_name.setText("Version :" + getString(R.string.app_version));
        findViewById(R.id.policyBtn).setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game-host.example:3333/privacy"));
            startActivity(browserIntent);
        });

        btn_play_as_fb = findViewById(R.id.play_game_fb);
        btn_play_as_fb.setOnClickListener(view -> {

            // Only the token is checked here; startPlaying does nothing until the Graph request
            // started in onResume has set both id and name.
            if (AccessToken.isCurrentAccessTokenActive()) {
                startPlaying();
            } else {
                AlertUtil.showErrorAlert(LoginActivity.this, "Please login with facebook first.");
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from a string resource, and loading is asynchronous, with one load
        // attempt per onCreate.
        RewardedAd.load(this, getString(R.string.reward_ad),
                adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error.
                Log.d(TAG, loadAdError.toString());
                rewardedAd = null;
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                Log.d(TAG, "Ad was loaded.");
                // Callbacks are attached as soon as the ad arrives, so a dismissal or a failed
                // show clears rewardedAd.
                makeRewardAdFullScreen();
            }
        });
        reward_panel = findViewById(R.id.reward_panel);
        actual_buttons = findViewById(R.id.actual_gameButtons);
        watch_ad_button = findViewById(R.id.watch_reward_ad);
        close_game_button = findViewById(R.id.close_game);
        close_game_button.setOnClickListener(view -> {
            finish();
        });

        watch_ad_button.setOnClickListener(view -> {
            // If the ad has not loaded, failed, or was already used, the tap only logs and the
            // reward panel stays up.
            if (rewardedAd != null) {
                rewardedAd.show(LoginActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Handle the reward.
                        Log.d(TAG, "The user earned the reward.");
                        int rewardAmount = rewardItem.getAmount();
                        String rewardType = rewardItem.getType();
                        Log.d(TAG, "rewardAmount" + rewardAmount);
                        Log.d(TAG, "rewardType" + rewardType);
                        // The panel is swapped only inside the earned-reward callback, so closing
                        // the ad before the reward leaves the panel showing.
                        handleRewared();
                    }
                });
            } else {
                Log.d(TAG, "The rewarded ad wasn't ready yet.");
            }

        });
        playGame = findViewById(R.id.play_game);

        playGame.setOnClickListener(view -> {

            // Guest path uses the device-unique id as the player id. Entering "Sam" sets userName
            // to "Sam (Android Guest)", while the bare "Sam" is saved and handed to the dialog
            // next time.
            userId = GameUtils.getUniqueID(LoginActivity.this);
            AlertUtil.showEnterName(LoginActivity.this, GameUtils.getUniqueName(LoginActivity.this),new IAPasswordCallback() {
                @Override
                public void confirm(String name) {
                    userName=name+" (Android Guest)";
                    GameUtils.saveUniqueName(LoginActivity.this,name);
                    startPlaying();

                }

                // Cancelling leaves userName unset, so no game starts.
                @Override
                public void cancel() {

                }
            });

        });

        AdView mAdView = findViewById(R.id.main_ad);
        AdRequest bannerAdRequest = new AdRequest.Builder().build();
        // The banner loads on its own, independent of the rewarded ad.
        mAdView.loadAd(bannerAdRequest);

        callbackManager = CallbackManager.Factory.create();

        loginButton = findViewById(R.id.login_facebook);
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                Toast.makeText(LoginActivity.this, "success : " + loginResult.getAccessToken().getUserId(), Toast.LENGTH_SHORT).show();
                // Only the id comes from the login result; the name is set by the Graph request in
                // loadAndSaveFbUserName.
                userId = loginResult.getAccessToken().getUserId();
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginActivity.this, "cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(LoginActivity.this, "err", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startPlaying() {

        // Both values must be non-null, otherwise the tap is silently ignored, for example for a
        // Facebook user before the Graph reply has arrived.
        if (userName != null && userId != null) {
            // AppContext fields are static, so the next screen reads the identity from there, not
            // from the intent.
            AppContext.userId = userId;
            AppContext.userName = userName;
            Intent login = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(login);
        }

    }

    /**
     * The login button's flow returns through this method; forwarding the result to
     * callbackManager is what fires onSuccess, onCancel or onError above.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + data);
    }

    /**
     * Identity for the next game; while either is null, startPlaying does nothing.
     */
    private String userName=null;
    private String userId=null;
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResumed Called");
        // The request is asynchronous, so the reset below runs first, and the callback later
        // overwrites both fields with the profile id and name when it succeeds.
        loadAndSaveFbUserName();

        // Clears any identity from an earlier visit, so on return from the game the player must
        // pick a path again.
        userName=null;
        userId=null;

        // Shows the reward panel in place of the game buttons only when both checks pass;
        // otherwise it restores the normal buttons.
        if (GameUtils.shouldShowRewardAd(LoginActivity.this)&&shouldShowAd) {
            reward_panel.setVisibility(View.VISIBLE);
            actual_buttons.setVisibility(View.GONE);
        } else {
            reward_panel.setVisibility(View.GONE);
            actual_buttons.setVisibility(View.VISIBLE);
        }

    }

    private ProgressDialog pd;
    public void dismissProgressDialog() {

        // Posted to the UI thread because dialog views must be changed there; any exception is
        // printed, not thrown.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Each call builds a new dialog and replaces pd, so only the latest one can be dismissed; it
     * cannot be cancelled by the user.
     */
    protected void showProgressDialog(final String message) {

        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    pd = getProgressDialog(LoginActivity.this);
                    pd.setMessage(message);
                    pd.setCancelable(false);
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Uses a themed dialog on API level 19 and below and the default one above; the two branches
     * cover every level, so the result is never null.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog dialog = null;
        if (Build.VERSION.SDK_INT <= 19) {
            dialog = new ProgressDialog(context, R.style.Theme_AppCompat);
        } else if (Build.VERSION.SDK_INT > 19) {
            dialog = new ProgressDialog(context);
        }
        return dialog;
    }
    /**
     * Called from onAdLoaded; clearing rewardedAd after a dismissal or a failed show keeps the
     * same ad from being shown twice.
     */
    public void makeRewardAdFullScreen(){
        if(rewardedAd!=null){
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d(TAG, "Ad was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d(TAG, "Ad dismissed fullscreen content.");
                    rewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.e(TAG, "Ad failed to show fullscreen content.");
                    rewardedAd = null;
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d(TAG, "Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d(TAG, "Ad showed fullscreen content.");
                }
            });

        }
    }

    public void handleRewared() {
        // Saves the current time in milliseconds through GameUtils, then reveals the game buttons
        // at once instead of waiting for onResume.
        GameUtils.saveCurrentTime(LoginActivity.this, System.currentTimeMillis());
        Toast.makeText(LoginActivity.this, "Reward ready", Toast.LENGTH_SHORT).show();

        reward_panel.setVisibility(View.GONE);
        actual_buttons.setVisibility(View.VISIBLE);
    }

    public void loadAndSaveFbUserName(){

        // Asks for the name field of the current token's profile. Any failure to read id or name,
        // including a null jsonObject, lands in the catch and clears both fields, which keeps
        // startPlaying from running.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {

                        try {
                            Log.d(TAG, "onCompleted jsonObject: " + jsonObject.getString("name"));
                            Log.d(TAG, "onCompleted jsonObject: " + jsonObject.getString("id"));
                            userId = jsonObject.getString("id");
                            userName = jsonObject.getString("name");
                        } catch (Exception ex) {
                            userId = null;
                            userName = null;
                        }

                        Log.d(TAG, "onCompleted response: " + response);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "name");
        request.setParameters(parameters);
        // Runs off the UI thread, so a button may be tapped before the reply has set the identity.
        request.executeAsync();
    }
}
