/*
 * Drives a four-seat card-game client over a socket.io connection, covering the lobby, rooms,
 * chat, friends and the table itself. setUpEvents registers one listener per server event key, and
 * registerSocketEvent hands each payload to workOnData on the UI thread. workOnData switches on
 * the key and updates the shared table state (roomInfo, players by seat, playersByGameId,
 * centerCards, thrownCardList, nextChal, currentChaal) along with the matching views. User actions
 * go back to the server through sendDataToServer or mSocket.emit. Timed phases (the card-throw
 * countdown, trump selection, auto-quit after a game) run on mHandler. Each timed phase has a
 * clear method that must run when its state is left.
 */
package com.app.blindcourtandroid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.blindcourtandroid.adaptars.LobbyChatAdaptor;
import com.app.blindcourtandroid.adaptars.LobbyFriendAdaptor;
import com.app.blindcourtandroid.adaptars.RoomFriendsAdaptor;
import com.app.blindcourtandroid.adaptars.RoomsListAdaptor;
import com.app.blindcourtandroid.callbacks.IACreateRoomCallBack;
import com.app.blindcourtandroid.callbacks.IAPasswordCallback;
import com.app.blindcourtandroid.callbacks.IARoomInfoCallBack;
import com.app.blindcourtandroid.callbacks.IAlertClick;
import com.app.blindcourtandroid.modal.AppContext;
import com.app.blindcourtandroid.modal.Card;
import com.app.blindcourtandroid.modal.Chat;
import com.app.blindcourtandroid.modal.Friends;
import com.app.blindcourtandroid.modal.Player;
import com.app.blindcourtandroid.modal.Room;
import com.app.blindcourtandroid.modal.RoomInfo;
import com.app.blindcourtandroid.modal.UserProfile;
import com.app.blindcourtandroid.utils.AlertUtil;
import com.app.blindcourtandroid.utils.DensityUtil;
import com.app.blindcourtandroid.utils.GameUtils;
import com.app.blindcourtandroid.utils.ServiceURL;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.engineio.client.Transport;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.squareup.okhttp.OkHttpClient;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One layout holds two screens, the lobby (main_view) and the table (stage), and the code swaps
 * their visibility. RJ and WERJ show the table; btn_leave_room and btn_quit show the lobby again.
 * Fields are read and written on the UI thread, because socket events are posted there and every
 * timer runs on mHandler.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /**
     * Length of the local player's turn in ms. playerTurnAnimator fades over this span, and
     * doTickingForCardThrow posts the auto-throw runnable with the same delay, so the fade ends
     * just as a card is thrown for the player.
     */
    public static final long TOTAL_TIME_FOR_CARD_THROW = 12000;
    /**
     * Delay in ms before startGameCompletedTimer clicks btn_quit for the player. This takes them
     * from the game-completed screen back to the lobby unless Play Again or Quit is pressed first.
     */
    public static final long TOTAL_TIME_FOR_PLAY_AGAIN = 10000;
    /**
     * Delay in ms after which showRoomNotification and showDynamicNotification start the exit
     * animation of a notification opened with autoClose set.
     */
    public static final long TOTAL_TIME_FOR_NOTIFICATION = 5000;
    /**
     * Half of TOTAL_TIME_FOR_NOTIFICATION. The bell notification and the room chat popup start
     * their exit after 2500 ms.
     */
    public static final long TOTAL_TIME_FOR_NOTIFICATION_HALF = 2500;
    MediaPlayer card_dist, card_throw, invite, turn, cut, tick, invitation, bell;
    boolean isPaused = false;
    FrameLayout main_view, stage, cards_holder_view;
    LinearLayout game_option_panel, bell_notification, private_chats_holder;
    private RelativeLayout game_completed_layout, select_rung_layout;
    RelativeLayout lobby_chat_layout, lobby_msg_btn, room_notification_layout;
    Button btn_leave_room, btn_quit, btn_play_again, btn_redeal;
    public View no_rooms, rooms_list_layout, rooms_list_close_btn, new_room_btn;
    View suits_holder, select_rung_pb, select_ent_btn, select_hukum_btn, select_chirya_btn, select_pan_btn, playRung, playBlind, lobby_chat_emojis_panel, room_chat_layout;
    String[] suits = {"e", "p", "h", "c"};
    /**
     * Upper-case suit letters match the keys that the hand maps from Player.getAllCards are looked
     * up by, and the letters sent in PTCSD. getRandomSuit draws from this array for auto-play and
     * for the trump timeout.
     */
    String[] suitsForRandom = {"E", "P", "H", "C"};
    int[] ranks = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
    private RelativeLayout player_1_div, player_3_div, player_4_div;
    RelativeLayout player_2_div, player2AnimationDiv;
    private TextView tap, tbp, ttap, ttbp, bhabhi_player_4_score, bhabhi_player_3_score, bhabhi_player_2_score, bhabhi_player_1_score, player_1_cards_remaining, player_2_cards_remaining, player_3_cards_remaining, player_4_cards_remaining;
    TextView room_notification_text;
    ImageView bhabhi_player_2_profile_pic, bhabhi_player_3_profile_pic, bhabhi_player_4_profile_pic, bhabhi_player_1_profile_pic, lobby_chat_emojis, lobby_chat_emojis_angry, lobby_chat_emojis_d, lobby_chat_emojis_love, lobby_chat_emojis_o, lobby_chat_emojis_p, lobby_chat_emojis_s, lobby_chat_emojis_sad, lobby_chat_emojis_smile, lobby_chat_emojis_thumb, lobby_chat_emojis_wink, room_notification_image_1, room_notification_image_2, card_1, card_2, card_3, card_4, card_5, auto, btn_info, room_sound_btn, lobby_sound_btn;
    private ImageView player_1_profile_pic, player_2_profile_pic, player_3_profile_pic, player_4_profile_pic, selected_rung, table_iv;
    EditText lobby_chat_input_text;

    private LinearLayout score_card, bhabhi_score_card;
    private FrameLayout bhabhi_player_4_score_layout, bhabhi_player_3_score_layout, bhabhi_player_2_score_layout, bhabhi_player_1_score_layout;
    private int totalPlayersOnline;
    /**
     * Two kinds of sound numbers live here. Fields without the _id suffix hold sample ids returned
     * by soundPool.load and name the sound to play. Fields ending in _id hold stream ids returned
     * by soundPool.play, which is what stopSound needs. screenWidth and screenHeight are pixel
     * sizes read once in onCreate.
     */
    int snd_tick_id, soundId, soundPlayId, snd_card_throw_id, snd_dist_cards, snd_cut, snd_bell, snd_turn, snd_invitation, snd_invite, snd_card_throw, snd_tick, snd_dist_cards_id, snd_cut_id, snd_bell_id, snd_turn_id, snd_invitation_id, snd_invite_id, snd_tada, snd_hand_taken, snd_hand_taken_id, snd_tada_id, screenWidth, screenHeight;
    /**
     * At most four streams can play at once. The pool is created in initSounds and released in
     * onDestroy.
     */
    SoundPool soundPool;
    RecyclerView lobby_friends_rv, room_chat_rv, lobby_chat_rv, room_friends_rv, rooms_list_rv;
    private InterstitialAd interstitialAd;

    /**
     * Created on the thread that constructs the activity, the main thread, so every runnable
     * posted through it runs on the UI thread. removeCallbacks matches by Runnable instance, which
     * is why the timer runnables are kept in fields.
     */
    Handler mHandler = new Handler();
    /**
     * Set by the first PC card of a deal and cleared by PCS or PST. While it is set, later PC
     * cards do not start the looping throw sound again, so a deal plays one stream, not one per
     * card.
     */
    boolean isCardDistributing;

    /**
     * Score rows are indexed 0 to 3 in the order of the scores array in BGPS, and the images map
     * below uses the same indices.
     */
    Map<Integer, TextView> bhabhiPlayersScoresMap = new HashMap<>();
    Map<Integer, ImageView> bhabhiPlayersImagesMap = new HashMap<>();
    /**
     * Turn markers are keyed by game id in seated play, filled by PPI, PORP and POLP. In watch
     * mode they are keyed by seat; there the setupPlayersForWatchingPosition methods give each
     * player the same number for seat and game id. showHighlighter looks a marker up by the game
     * id from OPT.
     */
    Map<Integer, View> playerTurnHighlighter = new HashMap<>();
    /**
     * These lists are the live data of their adapters. Handlers change them in place and then call
     * notifyDataSetChanged; assigning a new list object would leave the adapter showing the old
     * one.
     */
    List<Chat> lobbyChats = new ArrayList<>();
    List<Chat> roomChats = new ArrayList<>();
    List<Room> roomList = new ArrayList<>();
    List<Friends> friendsList = new ArrayList<>();
    private Socket mSocket;


    /**
     * Profile data from PINFO. Until that event arrives, game_info_btn does nothing.
     */
    JSONObject userInfo = null;
    /**
     * Read by playSound before any sound starts. Both sound buttons flip it together.
     */
    boolean isSoundAllowed = true;
    private UserProfile myProfile = new UserProfile();
    /**
     * Keys of cards already thrown in this deal. cardClick ignores a card whose key is present,
     * except in bhabhi. PSG clears the map at the start of each deal.
     */
    private Map<String, Boolean> thrownCardList = new HashMap<>();
    private RoomInfo roomInfo = new RoomInfo();
    /**
     * Players by seat: 1 left, 2 bottom (the local player, or the watched player in watch mode), 3
     * right, 4 top. This matches the gravity used by addOtherPlayerCard and the targets in
     * moveTableCardsToHand.
     */
    private Map<Integer, Player> players = new HashMap<>();
    /**
     * The same players keyed by the game id the server sends. Event payloads name players by game
     * id, and this map turns that into a seat through getPlayerId.
     */
    private Map<Integer, Player> playersByGameId = new HashMap<>();
    /**
     * Viewports exist only for seats 1, 3 and 4. Code that may reach here with seat 2 must check
     * containsKey first, as PTC does, or return early, as setPlayerViewPort does.
     */
    private Map<Integer, ImageView> playersViewPorts = new HashMap<>();
    private Map<Integer, TextView> playersRemainingCards = new HashMap<>();
    /**
     * Card views now on the table, in throw order. playerTakenHand animates them to the winner's
     * seat and clears the list; BHPC removes them at once.
     */
    private List<Card> centerCards = new ArrayList<>();
    /**
     * Player whose throw is being handled: PT sets it to seat 2, while PTC and PTCC set it to the
     * thrower. cardClick clears its turn flag and sends its game id with PCC.
     */
    private Player nextChal = new Player();
    /**
     * Cards already on the table when the local turn starts, taken from the PT payload; empty
     * means the local player leads. currentChaalSuit is the suit of the first of them, or "" when
     * leading. Together they drive the follow-suit check in cardClick and the choice in
     * playAutoCardForMultiPlayer.
     */
    private List<Card> currentChaal = new ArrayList<>();
    private String currentChaalSuit = "";

    ImageView player_1_thrown_card;

    /**
     * Fades player2AnimationDiv from alpha 1 to 0 over one turn. Its listeners are added once in
     * initiateTickingAnimation. The same animator is started by doTickingForCardThrow and
     * cancelled by clearCardThrowInterval and leaveRoomClicked.
     */
    final ValueAnimator playerTurnAnimator = ValueAnimator.ofFloat(1, 0);
    /**
     * Kept so that each clear method removes exactly the runnable that was posted. Each start
     * method replaces the stored instance with a new one.
     */
    Runnable timeoutCardThrowRunnable, gameCompletedTimeout, rungSelectorRunnable;
    /**
     * Drives the pixel width of select_rung_pb. Its end values are reset to 0 and screenWidth each
     * time startRungSelectInterval runs.
     */
    ValueAnimator selectRungAnimator = ValueAnimator.ofInt(0, 100);
    Animation animShake;

    private TextView player_1_name, player_2_name, player_3_name, player_4_name;
    private ImageView player1_view_port, player3_view_port, player4_view_port;
    View room_chat_pop_up;
    WebView room_chat_pop_up_wv;

    /**
     * One inflated private chat panel per friend id. initiatePrivateChat creates a panel on first
     * use and reuses it after it has been hidden.
     */
    Map<String, View> privateChatsMap;
    /**
     * Messages per friend id. Each list is the adapter data of that friend's panel, so appending
     * to it and notifying refreshes the panel.
     */
    Map<String, List<Chat>> privateChatLists;

    /**
     * Builds the socket before onCreate runs, but does not connect it; onResume does that. The
     * query string from AppContext.getUserString is sent with the handshake. If any step throws,
     * the exception is printed and mSocket stays null.
     */
    public MainActivity() {
        IO.Options opts = new IO.Options();
        opts.secure = false;
        // forceNew gives this activity instance its own connection manager instead of one cached
        // for the same URL.
        opts.forceNew = true;
        opts.query = AppContext.getUserString();
        try {
            HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key and trust managers make the SSLContext use the platform defaults.
            ctx.init(null, null, new SecureRandom());
            OkHttpClient okHttpClient = new OkHttpClient();

            okHttpClient.setSslSocketFactory(ctx.getSocketFactory());
            okHttpClient.setHostnameVerifier(hostnameVerifier);

            opts.sslContext = ctx;
            opts.hostnameVerifier = hostnameVerifier;
            mSocket = IO.socket(ServiceURL.getURL(), opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        privateChatsMap = new HashMap<>();
        privateChatLists = new HashMap<>();
    }

    /**
     * Binds views and listeners, then sets up room chat, profiles, sounds and ads, and registers
     * socket handlers last. The handlers touch views bound here. Because the socket connects only
     * in onResume, which runs after onCreate, no event reaches an unbound view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "sigmar_one_regular.ttf");
        AdRequest adRequest = new AdRequest.Builder().build();

        // The interstitial is requested only once, here. A loaded ad is kept in interstitialAd and
        // shown on connect and at game ends. A failed load leaves the field null, and those places
        // only log.
        InterstitialAd.load(this, getString(R.string.interistrial_ad_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                MainActivity.this.interstitialAd = interstitialAd;
            }
        });
        ((TextView) findViewById(R.id.play_online_tv)).setTypeface(typeface);
        ((TextView) findViewById(R.id.play_blind_tv)).setTypeface(typeface);
        ((TextView) findViewById(R.id.play_rung_tv)).setTypeface(typeface);
        // Full-screen mode and keep-screen-on apply to the whole session, lobby and table alike.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The loading screen covers everything until the socket "connect" handler hides it.
        findViewById(R.id.main_loading_screen).bringToFront();
        cards_holder_view = findViewById(R.id.cards_holder_view);
        suits_holder = findViewById(R.id.suits_holder);
        select_rung_pb = findViewById(R.id.select_rung_pb);
        select_rung_layout = findViewById(R.id.select_rung_layout);
        // An empty click listener makes the trump overlay clickable, so taps on it are consumed
        // instead of reaching the table underneath.
        select_rung_layout.setOnClickListener(this::doNothing);
        card_1 = findViewById(R.id.card_1);
        card_2 = findViewById(R.id.card_2);
        card_3 = findViewById(R.id.card_3);
        card_4 = findViewById(R.id.card_4);
        card_5 = findViewById(R.id.card_5);
        // Each trump button cancels the 10-second timer before sending. Otherwise the timeout
        // could still send a second, random PTCSD after the player's choice.
        findViewById(R.id.select_chirya_btn).setOnClickListener(view -> {
            clearSelectRungInterval();
            rungSelectionDone("C");
        });
        lobby_chat_emojis_panel = findViewById(R.id.lobby_chat_emojis_panel);
        findViewById(R.id.lobby_chat_emojis).setOnClickListener(v -> {
            if (lobby_chat_emojis_panel.getVisibility() == View.GONE) {
                lobby_chat_emojis_panel.setVisibility(View.VISIBLE);
            } else {
                lobby_chat_emojis_panel.setVisibility(View.GONE);
            }
        });
        // Appends a text shortcut to the end of the lobby input, wherever the cursor is; the
        // clicked view's id picks the shortcut. The room and private chats use the same mapping
        // with their own view ids.
        View.OnClickListener emojiListener = v -> {
            if (v.getId() == R.id.lobby_chat_emojis_angry) {
                lobby_chat_input_text.append(":@");
            } else if (v.getId() == R.id.lobby_chat_emojis_d) {
                lobby_chat_input_text.append(":d");
            } else if (v.getId() == R.id.lobby_chat_emojis_love) {
                lobby_chat_input_text.append(":*");
            } else if (v.getId() == R.id.lobby_chat_emojis_o) {
                lobby_chat_input_text.append(":o");
            } else if (v.getId() == R.id.lobby_chat_emojis_s) {
                lobby_chat_input_text.append(":s");
            } else if (v.getId() == R.id.lobby_chat_emojis_sad) {
                lobby_chat_input_text.append(":(");
            } else if (v.getId() == R.id.lobby_chat_emojis_smile) {
                lobby_chat_input_text.append(":)");
            } else if (v.getId() == R.id.lobby_chat_emojis_thumb) {
                lobby_chat_input_text.append("(y)");
            } else if (v.getId() == R.id.lobby_chat_emojis_wink) {
                lobby_chat_input_text.append(";)");
            } else if (v.getId() == R.id.lobby_chat_emojis_p) {
                lobby_chat_input_text.append(":P");
            }
        };
        findViewById(R.id.lobby_chat_emojis_smile).setOnClickListener(emojiListener);
        findViewById(R.id.lobby_chat_emojis_sad).setOnClickListener(emojiListener);
        findViewById(R.id.lobby_chat_emojis_s).setOnClickListener(emojiListener);
        findViewById(R.id.lobby_chat_emojis_wink).setOnClickListener(emojiListener);
        findViewById(R.id.lobby_chat_emojis_p).setOnClickListener(emojiListener);
        findViewById(R.id.lobby_chat_emojis_o).setOnClickListener(emojiListener);
        findViewById(R.id.lobby_chat_emojis_d).setOnClickListener(emojiListener);
        findViewById(R.id.lobby_chat_emojis_love).setOnClickListener(emojiListener);
        findViewById(R.id.lobby_chat_emojis_angry).setOnClickListener(emojiListener);
        findViewById(R.id.lobby_chat_emojis_thumb).setOnClickListener(emojiListener);


        // Several listeners above read this field and lobby_chat_layout, which are bound only here
        // and below. This works because the lambdas read the fields when clicked, not when they
        // are created.
        lobby_chat_input_text = findViewById(R.id.lobby_chat_input_text);
        lobby_msg_btn = findViewById(R.id.lobby_msg_btn);
        lobby_msg_btn.setOnClickListener(v -> {
            lobby_chat_layout.setVisibility(View.VISIBLE);
            lobby_chat_layout.bringToFront();
        });
        findViewById(R.id.lobby_chat_close_btn).setOnClickListener(v -> lobby_chat_layout.setVisibility(View.GONE));
        // Every press hides the emoji panel and closes the chat. Only text that is not blank is
        // sent, and only then is the input cleared. For example "  hi " goes out as "hi", while "
        // " sends nothing.
        findViewById(R.id.lobby_chat_send_btn).setOnClickListener(v -> {
            lobby_chat_emojis_panel.setVisibility(View.GONE);
            if (lobby_chat_input_text.getText().toString().trim().length() > 0) {
                JSONObject sendData = new JSONObject();
                try {
                    sendData.put("msg", lobby_chat_input_text.getText().toString().trim());
                } catch (Exception ex) {
                }
                // The lobby message goes out as a JSONObject, while room chat sends a JSON
                // string.
                sendDataToServer("GL_MSG", sendData);
                lobby_chat_input_text.getText().clear();
            }
            lobby_chat_layout.setVisibility(View.GONE);
        });
        lobby_chat_layout = findViewById(R.id.lobby_chat_layout);
        lobby_chat_layout.setVisibility(View.GONE);
        lobby_chat_rv = findViewById(R.id.lobby_chat_rv);
        lobby_chat_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter holds lobbyChats itself, so the GL_MSG handler appends to this same list and
        // then notifies.
        lobby_chat_rv.setAdapter(new LobbyChatAdaptor(this, lobbyChats));

        // The layout manager and adapter for this list are set in initRoomChatLayout, which
        // onCreate calls later, after this binding.
        room_chat_rv = findViewById(R.id.room_chat_rv);

        lobby_friends_rv = findViewById(R.id.lobby_friends_rv);
        lobby_friends_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Both friend rows share friendsList, so a change to the list shows in a row only once
        // that row's adapter is notified. PFL notifies only the lobby row.
        lobby_friends_rv.setAdapter(new LobbyFriendAdaptor(this, friendsList));

        room_friends_rv = findViewById(R.id.room_friends_rv);
        room_friends_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        room_friends_rv.setAdapter(new RoomFriendsAdaptor(this, friendsList));

        findViewById(R.id.select_ent_btn).setOnClickListener(view -> {
            clearSelectRungInterval();
            rungSelectionDone("E");
        });
        findViewById(R.id.select_hukum_btn).setOnClickListener(view -> {
            clearSelectRungInterval();
            rungSelectionDone("H");
        });
        findViewById(R.id.select_pan_btn).setOnClickListener(view -> {
            clearSelectRungInterval();
            rungSelectionDone("P");
        });
        btn_redeal = findViewById(R.id.btn_redeal);
        // Redeal cancels the trump timer, removes the local hand's views, sends PRCR with an empty
        // payload and hides the overlay.
        btn_redeal.setOnClickListener(view -> {
            clearSelectRungInterval();
            removePlayer2Cards();
            sendDataToServer("PRCR", "");
            select_rung_layout.setVisibility(View.GONE);
        });
        room_sound_btn = findViewById(R.id.room_sound_btn);
        lobby_sound_btn = findViewById(R.id.lobby_sound_btn);
        // Both sound buttons share this listener, so their icons stay in step. Muting stops the
        // looping throw and tick streams and pauses the rest. Unmuting only lets later playSound
        // calls through; nothing here resumes streams that were paused.
        View.OnClickListener soundToggleListener = v -> {
            if (isSoundAllowed) {
                isSoundAllowed = false;
                room_sound_btn.setImageResource(R.drawable.ic_volume_off);
                lobby_sound_btn.setImageResource(R.drawable.ic_volume_off);
                stopAllSounds();
            } else {
                isSoundAllowed = true;
                room_sound_btn.setImageResource(R.drawable.ic_volume_up);
                lobby_sound_btn.setImageResource(R.drawable.ic_volume_up);
            }
        };
        room_sound_btn.setOnClickListener(soundToggleListener);
        lobby_sound_btn.setOnClickListener(soundToggleListener);
        room_notification_layout = findViewById(R.id.room_notification_layout);
        room_notification_image_1 = findViewById(R.id.room_notification_image_1);
        room_notification_image_2 = findViewById(R.id.room_notification_image_2);
        room_notification_text = findViewById(R.id.room_notification_text);
        table_iv = findViewById(R.id.table_iv);
        player2AnimationDiv = findViewById(R.id.player_2_div_for_animation);
        // Adds the ticking listeners to playerTurnAnimator. It must run only once, since each call
        // adds another pair of listeners to the same animator.
        initiateTickingAnimation(player2AnimationDiv);
        selected_rung = findViewById(R.id.selected_rung);
        // Loaded once and reused by shakeTable for every cut and trump announcement.
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // Bhabhi Score Board
        bhabhi_score_card = findViewById(R.id.bhabhi_score_card);
        score_card = findViewById(R.id.score_card);
        tap = findViewById(R.id.tap);
        tbp = findViewById(R.id.tbp);
        ttap = findViewById(R.id.ttap);
        ttbp = findViewById(R.id.ttbp);
        bhabhi_player_2_score = findViewById(R.id.bhabhi_player_2_score);
        bhabhi_player_1_score = findViewById(R.id.bhabhi_player_1_score);
        bhabhi_player_3_score = findViewById(R.id.bhabhi_player_3_score);
        bhabhi_player_4_score = findViewById(R.id.bhabhi_player_4_score);
        // Index 0 to 3 of the BGPS scores array maps to score rows 1 to 4.
        bhabhiPlayersScoresMap.put(0, bhabhi_player_1_score);
        bhabhiPlayersScoresMap.put(1, bhabhi_player_2_score);
        bhabhiPlayersScoresMap.put(2, bhabhi_player_3_score);
        bhabhiPlayersScoresMap.put(3, bhabhi_player_4_score);
        bhabhi_player_2_profile_pic = findViewById(R.id.bhabhi_player_2_profile_pic);
        bhabhi_player_3_profile_pic = findViewById(R.id.bhabhi_player_3_profile_pic);
        bhabhi_player_4_profile_pic = findViewById(R.id.bhabhi_player_4_profile_pic);
        bhabhi_player_1_profile_pic = findViewById(R.id.bhabhi_player_1_profile_pic);
        bhabhiPlayersImagesMap.put(0, bhabhi_player_1_profile_pic);
        bhabhiPlayersImagesMap.put(1, bhabhi_player_2_profile_pic);
        bhabhiPlayersImagesMap.put(2, bhabhi_player_3_profile_pic);
        bhabhiPlayersImagesMap.put(3, bhabhi_player_4_profile_pic);
        bhabhi_player_1_score_layout = findViewById(R.id.bhabhi_player_1_score_layout);
        bhabhi_player_2_score_layout = findViewById(R.id.bhabhi_player_2_score_layout);
        bhabhi_player_3_score_layout = findViewById(R.id.bhabhi_player_3_score_layout);
        bhabhi_player_4_score_layout = findViewById(R.id.bhabhi_player_4_score_layout);
        player_1_cards_remaining = findViewById(R.id.player_1_cards_remaining);
        player_2_cards_remaining = findViewById(R.id.player_2_cards_remaining);
        player_3_cards_remaining = findViewById(R.id.player_3_cards_remaining);
        player_4_cards_remaining = findViewById(R.id.player_4_cards_remaining);
        // Bhabhi Score Board

        // Game Stage Init
        main_view = findViewById(R.id.main_view);
        // The lobby is shown and the table hidden until a room is joined.
        main_view.setVisibility(View.VISIBLE);
        stage = findViewById(R.id.stage);
        stage.setVisibility(View.GONE);
        btn_leave_room = findViewById(R.id.btn_leave_room);
        // Leaving sends PLGR, shows the lobby and tears down the room: sounds, room state and card
        // views, then both timers. leaveRoomClicked runs this same listener through performClick.
        btn_leave_room.setOnClickListener(view -> {
            mSocket.emit("PLGR", "");
            stage.setVisibility(View.GONE);
            main_view.setVisibility(View.VISIBLE);
            stopAllSounds();
            clearRoomInfo();
            clearSelectRungInterval();
            clearCardThrowInterval();
        });

        // The info alert needs the PINFO payload, so the button stays silent until that event has
        // arrived.
        findViewById(R.id.game_info_btn).setOnClickListener(view -> {
            if (userInfo != null) AlertUtil.showInfoAlert(this, userInfo);
        });


        playRung = findViewById(R.id.play_rung_with_computer);
        // Both computer-game buttons send PPWC with the game type as a plain string. The table
        // appears only when an RJ event is handled.
        playRung.setOnClickListener(view -> {
            mSocket.emit("PPWC", "rung");

        });
        playBlind = findViewById(R.id.play_blind_with_computer);
        playBlind.setOnClickListener(view -> {
            mSocket.emit("PPWC", "blind");
        });

        findViewById(R.id.play_online).setOnClickListener(view -> {
            // Sends SMRL with an empty payload. The room list overlay is opened by the RI handler,
            // not here.
            mSocket.emit("SMRL", "");
        });
        auto = findViewById(R.id.auto);
        // The visibility of player_2_auto is itself the local auto-play flag. PT reads it and
        // throws a card at once instead of starting the countdown, and PSAM for the local game id
        // can set it too. Watchers cannot toggle it.
        auto.setOnClickListener(view -> {
            if (!roomInfo.isWatching()) {
                if (stage.findViewById(R.id.player_2_auto).getVisibility() == View.GONE) {
                    stage.findViewById(R.id.player_2_auto).setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.button_sel);
                } else {
                    stage.findViewById(R.id.player_2_auto).setVisibility(View.GONE);
                    view.setBackgroundResource(R.drawable.circular_background);
                }
            }
        });
        btn_info = findViewById(R.id.btn_info);
        // The server's reply is handled by the SMRI or SMRIFB branch of workOnData.
        btn_info.setOnClickListener(view -> sendDataToServer("SMRI", ""));
        btn_quit = findViewById(R.id.btn_quit);
        // The auto-quit runnable is removed first so that, after a manual quit, it cannot click
        // this button a second time.
        btn_quit.setOnClickListener(view -> {
            clearGameCompletedTimer();
            game_completed_layout.setVisibility(View.GONE);
            stage.setVisibility(View.GONE);
            main_view.setVisibility(View.VISIBLE);
            mSocket.emit("PLGR", "");
        });
        btn_play_again = findViewById(R.id.btn_play_again);
        // Play Again keeps the table showing and only sends PRGR.
        btn_play_again.setOnClickListener(view -> {
            clearGameCompletedTimer();
            game_completed_layout.setVisibility(View.GONE);
            mSocket.emit("PRGR", "");
        });
        player_2_div = findViewById(R.id.player_2_div);
        player_1_div = findViewById(R.id.player_1_div);
        player_3_div = findViewById(R.id.player_3_div);
        player_4_div = findViewById(R.id.player_4_div);
        game_completed_layout = findViewById(R.id.game_completed_layout);
        player_1_name = findViewById(R.id.player_1_name);
        player_2_name = findViewById(R.id.player_2_name);
        player_3_name = findViewById(R.id.player_3_name);
        player_4_name = findViewById(R.id.player_4_name);
        player_1_profile_pic = findViewById(R.id.player_1_profile_pic);
        player_2_profile_pic = findViewById(R.id.player_2_profile_pic);
        player_3_profile_pic = findViewById(R.id.player_3_profile_pic);
        player_4_profile_pic = findViewById(R.id.player_4_profile_pic);
        player1_view_port = findViewById(R.id.player1_view_port);
        player3_view_port = findViewById(R.id.player3_view_port);
        player4_view_port = findViewById(R.id.player4_view_port);
        playersViewPorts.put(1, player1_view_port);
        playersViewPorts.put(3, player3_view_port);
        playersViewPorts.put(4, player4_view_port);
        // Game Stage Init
        rooms_list_layout = findViewById(R.id.rooms_list_layout);
        // An empty listener so the overlay consumes taps that would otherwise reach the lobby
        // behind it.
        rooms_list_layout.setOnClickListener(view -> {

        });
        no_rooms = findViewById(R.id.no_rooms);
        no_rooms.setVisibility(View.GONE);
        rooms_list_rv = findViewById(R.id.rooms_list_rv);
        rooms_list_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rooms_list_rv.setAdapter(new RoomsListAdaptor(this, roomList));
        findViewById(R.id.rooms_list_close_btn).setOnClickListener(view -> {
            rooms_list_layout.setVisibility(View.GONE);
        });
        // The overlay closes before the dialog opens. The dialog's data goes to the server
        // unchanged as PRMR.
        findViewById(R.id.new_room_btn).setOnClickListener(view -> {
            rooms_list_layout.setVisibility(View.GONE);
            AlertUtil.showCreateRoomAlert(this, new IACreateRoomCallBack() {
                @Override
                public void onCreateRoom(JSONObject data) {
                    sendDataToServer("PRMR", data);
                }
            });
        });
        bell_notification = findViewById(R.id.bell_notification);
        private_chats_holder = findViewById(R.id.private_chats_holder);
        game_option_panel = findViewById(R.id.game_option_panel);
        // Pixel size, captured once. moveCardToTable, moveTableCardsToHand, sortPlayerCards and
        // the trump bar all use these values.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // initRoomChatLayout needs room_chat_rv and initPlayerProfiles needs the seat views, all
        // bound above. setUpEvents comes last so every handler finds its views.
        initRoomChatLayout();
        initRoomChatPopup();
        initPlayerProfiles();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream, which the SoundPool plays on, to index 20. Flags 0 means no
        // system volume panel is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
        initSounds();
        initAds();
        setUpEvents();
    }

    /**
     * Each seat view carries its seat number as a tag, and a tap opens that seat's profile if a
     * player sits there. Taps do nothing in computer games. The admin flag passed to the dialog is
     * a case-insensitive match of the local user id against the room admin.
     */
    private void initPlayerProfiles() {
        View.OnClickListener clickListener = v -> {
            if (roomInfo.isPlayingWithComputer()) return;
            // The tag is an Integer set below. The lambda reads it at click time, so setting it
            // after the listener is attached still works.
            int pos = (int) v.getTag();
            if (players.containsKey(pos)) {
                AlertUtil.showPlayerProfile(MainActivity.this, friendsList, players.get(pos).getProfileRecord(), AppContext.userId.equalsIgnoreCase(roomInfo.getRoomAdmin()));
            }
        };
        player_1_div.setOnClickListener(clickListener);
        player_2_div.setOnClickListener(clickListener);
        player_3_div.setOnClickListener(clickListener);
        player_4_div.setOnClickListener(clickListener);
        player_1_div.setTag(1);
        player_2_div.setTag(2);
        player_3_div.setTag(3);
        player_4_div.setTag(4);
    }

    /**
     * The popup's WebView loads a bundled page once. loadRoomChatMessagePopUp later calls a
     * JavaScript function of that page, which is why JavaScript is enabled here.
     */
    private void initRoomChatPopup() {
        room_chat_pop_up = findViewById(R.id.room_chat_pop_up);
        room_chat_pop_up_wv = findViewById(R.id.room_chat_pop_up_wv);
        room_chat_pop_up_wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished");
            }
        });
        room_chat_pop_up_wv.getSettings().setJavaScriptEnabled(true);
        room_chat_pop_up_wv.loadUrl("file:///android_asset/sample_html.html");
    }

    private void loadRoomChatMessagePopUp(Chat chat) {
        // Arguments are passed as quoted JS string literals
        room_chat_pop_up_wv.evaluateJavascript("changeColor(" + JSONObject.quote(chat.getChat()) + "," + JSONObject.quote(chat.getUserName()) + "," + JSONObject.quote(chat.getUserId()) + ")", null);
        room_chat_pop_up.bringToFront();
        room_chat_pop_up.setVisibility(View.VISIBLE);
        room_chat_pop_up.startAnimation(AnimationUtils.loadAnimation(this, R.anim.enter));
        // A newer message does not cancel this exit. With two messages 1000 ms apart sharing one
        // popup, the first message's runnable starts the exit 1500 ms after the second appeared.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.exit);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The popup is hidden only when its exit animation ends. The left options
                        // panel is then raised again, because bringing the popup to front covered
                        // it.
                        room_chat_pop_up.setVisibility(View.GONE);
                        stage.findViewById(R.id.room_options_left_panel).bringToFront();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                room_chat_pop_up.startAnimation(animation);
            }
        }, TOTAL_TIME_FOR_NOTIFICATION_HALF);
    }

    /**
     * Built the same way as the lobby chat, with two differences: the input is a local captured by
     * the listeners, and messages go out as PCM with the text under "message" as a JSON string.
     */
    private void initRoomChatLayout() {
        View room_chat_emojis_panel = findViewById(R.id.room_chat_emojis_panel);
        findViewById(R.id.room_chat_emojis).setOnClickListener(v -> {
            if (room_chat_emojis_panel.getVisibility() == View.GONE) {
                room_chat_emojis_panel.setVisibility(View.VISIBLE);
            } else {
                room_chat_emojis_panel.setVisibility(View.GONE);
            }
        });
        EditText room_chat_input_text = findViewById(R.id.room_chat_input_text);
        room_chat_layout = findViewById(R.id.room_chat_layout);
        room_chat_layout.setVisibility(View.GONE);
        View.OnClickListener emojiListener = v -> {
            if (v.getId() == R.id.room_chat_emojis_angry) {
                room_chat_input_text.append(":@");
            } else if (v.getId() == R.id.room_chat_emojis_d) {
                room_chat_input_text.append(":d");
            } else if (v.getId() == R.id.room_chat_emojis_love) {
                room_chat_input_text.append(":*");
            } else if (v.getId() == R.id.room_chat_emojis_o) {
                room_chat_input_text.append(":o");
            } else if (v.getId() == R.id.room_chat_emojis_s) {
                room_chat_input_text.append(":s");
            } else if (v.getId() == R.id.room_chat_emojis_sad) {
                room_chat_input_text.append(":(");
            } else if (v.getId() == R.id.room_chat_emojis_smile) {
                room_chat_input_text.append(":)");
            } else if (v.getId() == R.id.room_chat_emojis_thumb) {
                room_chat_input_text.append("(y)");
            } else if (v.getId() == R.id.room_chat_emojis_wink) {
                room_chat_input_text.append(";)");
            } else if (v.getId() == R.id.room_chat_emojis_p) {
                room_chat_input_text.append(":P");
            }
        };
        findViewById(R.id.room_chat_emojis_smile).setOnClickListener(emojiListener);
        findViewById(R.id.room_chat_emojis_sad).setOnClickListener(emojiListener);
        findViewById(R.id.room_chat_emojis_s).setOnClickListener(emojiListener);
        findViewById(R.id.room_chat_emojis_wink).setOnClickListener(emojiListener);
        findViewById(R.id.room_chat_emojis_p).setOnClickListener(emojiListener);
        findViewById(R.id.room_chat_emojis_o).setOnClickListener(emojiListener);
        findViewById(R.id.room_chat_emojis_d).setOnClickListener(emojiListener);
        findViewById(R.id.room_chat_emojis_love).setOnClickListener(emojiListener);
        findViewById(R.id.room_chat_emojis_angry).setOnClickListener(emojiListener);
        findViewById(R.id.room_chat_emojis_thumb).setOnClickListener(emojiListener);
        findViewById(R.id.room_msg_btn).setOnClickListener(v -> {
            room_chat_layout.setVisibility(View.VISIBLE);
            room_chat_layout.bringToFront();
        });
        findViewById(R.id.room_chat_close_btn).setOnClickListener(v -> room_chat_layout.setVisibility(View.GONE));
        findViewById(R.id.room_chat_send_btn).setOnClickListener(v -> {
            room_chat_emojis_panel.setVisibility(View.GONE);
            if (room_chat_input_text.getText().toString().trim().length() > 0) {
                JSONObject msg = new JSONObject();
                try {
                    msg.put("message", room_chat_input_text.getText().toString().trim());
                } catch (Exception ex) {

                }
                // Sent as a string. The incoming PCM branch reads the text from "roomMsg", not
                // from "message".
                sendDataToServer("PCM", msg.toString());
                room_chat_input_text.getText().clear();
            }
            room_chat_layout.setVisibility(View.GONE);
        });
        // Room chats reuse the lobby chat adapter class, backed by roomChats.
        room_chat_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        room_chat_rv.setAdapter(new LobbyChatAdaptor(this, roomChats));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set here and cleared in onResume.
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // The first connect happens here, after onCreate has registered every handler. Later
        // resumes connect again only if the socket is no longer connected.
        if (!mSocket.connected()) {
            mSocket.connect();
        }
    }

    /**
     * Animates a thrown card to the centre of the screen over 500 ms, shrinking it to 70% and
     * rotating it a random 0-100 degrees. For example, on a 1080x1920 screen a 200x300 view ends
     * at x = 440, y = 810. A view not yet laid out has no size or position to move from, so the
     * move waits until it is laid out.
     */
    private void moveCardToTable(final View v) {
        // Made visible before measuring so the coming layout pass gives the view a size.
        v.setVisibility(View.VISIBLE);
        if (!v.isLaidOut()) {
            v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                    // Removed first so this listener runs only once for this card.
                    view.removeOnLayoutChangeListener(this);
                    // Posted, so that the move runs after the layout pass that is under way.
                    view.post(() -> moveCardToTable(view));
                }
            });
            return;
        }
        int mid = screenHeight / 2 - v.getHeight() / 2;
        int x = screenWidth / 2 - v.getWidth() / 2;
        Log.i("tag", "v.getHeight() : " + v.getHeight());
        Log.i("tag", "mid : " + mid);
        PropertyValuesHolder propertyHolderX = PropertyValuesHolder.ofFloat(View.X, x);
        PropertyValuesHolder propertyHolderY = PropertyValuesHolder.ofFloat(View.Y, mid);
        PropertyValuesHolder propertyHolderScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.7f);
        PropertyValuesHolder propertyHolderScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.7f);
        // A new Random per card; the angle is a float in the range [0, 100).
        PropertyValuesHolder propertyHolderRotation = PropertyValuesHolder.ofFloat(View.ROTATION, new Random().nextFloat() * 100);
        // Raised above the earlier table cards so the latest throw is drawn on top.
        v.bringToFront();
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v, propertyHolderX, propertyHolderY, propertyHolderScaleX, propertyHolderScaleY, propertyHolderRotation);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Sends one table card toward the winner's seat while fading it to alpha 0 over 1000 ms, then
     * removes the view 50 ms after the animation ends. Seat 1 goes to the left edge, seat 2 below
     * the bottom, seat 3 past the right edge and seat 4 to the top edge; any other value keeps the
     * centre. For example, on a 1080x1920 screen a 200x300 card for seat 3 ends at x = 1080, y =
     * 810.
     */
    private void moveTableCardsToHand(View v, int position) {
        int mid = screenHeight / 2 - v.getHeight() / 2;
        int x = screenWidth / 2 - v.getWidth() / 2;

        if (position == 1) {
            mid = screenHeight / 2 - v.getHeight() / 2;
            x = 0;
        } else if (position == 2) {
            mid = screenHeight;
            x = screenWidth / 2 - v.getWidth() / 2;
        } else if (position == 3) {
            mid = screenHeight / 2 - v.getHeight() / 2;
            x = screenWidth;
        } else if (position == 4) {
            x = screenWidth / 2 - v.getWidth() / 2;
            mid = 0;
        }

        Log.i(TAG, "v.getHeight() : " + v.getHeight());
        Log.i(TAG, "mid : " + mid);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat(View.X, x), PropertyValuesHolder.ofFloat(View.Y, mid), PropertyValuesHolder.ofFloat(View.ALPHA, 0f));

        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The removal is posted 50 ms after the end, on a new Handler created on the main
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cards_holder_view.removeView(v);
                    }
                }, 50);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Lays seat 2's hand along the bottom, starting at the right edge of player_2_div and stepping
     * x pixels per card. x starts at 60 dp and drops to 45, 30 and then 20 dp while the hand is
     * wider than the space left. Example: screenWidth 1920, a 320 px div and density 3 leave 1600
     * px. 13 cards need 2340 px at a 180 px step and 1755 at 135, but fit at 90, so cards start at
     * 320 and step 90.
     */
    private void sortPlayerCards() {
        int paddingLeft = player_2_div.getWidth();
        // players.get(2) must exist. An empty hand returns before any layout.
        int playersCards = players.get(2).getCards().size();
        Log.i(TAG, "sortPlayerCards called : playersCards " + playersCards);
        if (playersCards == 0) return;
        Log.i(TAG, "SpacePerCard " + (screenWidth - paddingLeft) / playersCards);
        int cardWidth = DensityUtil.dip2px(this, 90);
        int x = DensityUtil.dip2px(this, 60);
        if ((screenWidth - paddingLeft) < x * playersCards) {
            x = DensityUtil.dip2px(this, 45);
        }
        if ((screenWidth - paddingLeft) < x * playersCards) {
            x = DensityUtil.dip2px(this, 30);
        }
        // Below 20 dp the step does not shrink further, so a hand that is still too wide runs past
        // the right edge.
        if ((screenWidth - paddingLeft) < x * playersCards) {
            x = DensityUtil.dip2px(this, 20);
        }
        players.get(2).sortCards();
        for (Card card : players.get(2).getCards()) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cardWidth, getResources().getDimensionPixelSize(R.dimen._90sdp), Gravity.BOTTOM);
            layoutParams.leftMargin = paddingLeft;
            card.getImageView().setLayoutParams(layoutParams);
            paddingLeft += x;
            // A card already in the holder is removed and added back, which moves it to the end of
            // the child list. The children then draw in sorted order, each overlapping the one
            // before, since cards are 90 dp wide.
            if (card.getImageView().getParent() == null) {
                cards_holder_view.addView(card.getImageView());
            } else {
                cards_holder_view.removeView(card.getImageView());
                cards_holder_view.addView(card.getImageView());
            }

            card.getImageView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads run asynchronously and return sample ids at once. card_throw is loaded three times, so
     * snd_card_throw, snd_dist_cards and snd_hand_taken are distinct sample ids for the same
     * sound, and playSound's chain can tell them apart.
     */
    private void initSounds() {
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        snd_card_throw = soundPool.load(this, R.raw.card_throw, 1);
        snd_cut = soundPool.load(this, R.raw.cut, 1);
        snd_invitation = soundPool.load(this, R.raw.invitation, 1);
        snd_invite = soundPool.load(this, R.raw.invite, 1);
        snd_turn = soundPool.load(this, R.raw.player_turn, 1);
        snd_bell = soundPool.load(this, R.raw.player_bell, 1);
        snd_tick = soundPool.load(this, R.raw.tick_tick, 1);
        snd_tada = soundPool.load(this, R.raw.tada, 1);
        snd_dist_cards = soundPool.load(this, R.raw.card_throw, 1);
        snd_hand_taken = soundPool.load(this, R.raw.card_throw, 1);
    }

    /**
     * Plays a loaded sample at full volume and stores the stream id in the field that matches the
     * sample, so stopSound can stop it later. loop -1 repeats until stopped and 0 plays once;
     * speed is the playback rate, so 2 plays at double speed. With sound off nothing plays and the
     * stored stream ids keep their old values. A sample id not in the chain is not played.
     */
    private void playSound(int sampleId, int loop, float speed) {
        if (!isSoundAllowed) return;
        if (sampleId == snd_bell) {
            snd_bell_id = soundPool.play(sampleId, 1F, 1F, 1, loop, speed);
        } else if (sampleId == snd_cut) {
            snd_cut_id = soundPool.play(sampleId, 1F, 1F, 1, loop, speed);
        } else if (sampleId == snd_invitation) {
            snd_invitation_id = soundPool.play(sampleId, 1F, 1F, 1, loop, speed);
        } else if (sampleId == snd_invite) {
            snd_invite_id = soundPool.play(sampleId, 1F, 1F, 1, loop, speed);
        } else if (sampleId == snd_tick) {
            snd_tick_id = soundPool.play(sampleId, 1F, 1F, 1, loop, speed);
        } else if (sampleId == snd_card_throw) {
            snd_card_throw_id = soundPool.play(sampleId, 1F, 1F, 1, loop, speed);
        } else if (sampleId == snd_turn) {
            snd_turn_id = soundPool.play(sampleId, 1F, 1F, 1, loop, speed);
        } else if (sampleId == snd_dist_cards) {
            snd_dist_cards_id = soundPool.play(sampleId, 1F, 1F, 1, loop, speed);
        } else if (sampleId == snd_hand_taken) {
            snd_hand_taken_id = soundPool.play(sampleId, 1F, 1F, 1, loop, speed);
        } else if (sampleId == snd_tada) {
            snd_tada_id = soundPool.play(sampleId, 1F, 1F, 1, loop, speed);
        }
    }

    /**
     * Stopping a stream that has already ended, or was never played, does nothing.
     */
    private void stopSound(int streamId) {
        Log.i(TAG, "stopSound : " + streamId);
        soundPool.stop(streamId);
    }

    /**
     * Each of the two banners gets its own request.
     */
    private void initAds() {
        AdView mAdView = findViewById(R.id.first_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView = findViewById(R.id.main_view_ad);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Socket listeners are called off the UI thread, so the payload reaches workOnData through
     * runOnUiThread. Only the first argument is passed on, so an event without arguments throws at
     * args[0]. The synchronized block holds the activity's lock for the whole handler.
     */
    private void registerSocketEvent(String key) {
        mSocket.on(key, new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (MainActivity.this) {
                            workOnData(key, args[0]);
                            System.gc();
                        }
                    }
                });
            }
        });
    }

    /**
     * One branch per event key, compared case-insensitively; paired keys such as PSG and WEPSG
     * share a branch. Most branches cast the payload to the JSON type they expect before their try
     * block, so a payload of another type throws out of the handler. Inside the try blocks, an
     * exception is printed and the rest of that branch is skipped.
     */
    private void workOnData(String key, Object payloadObject) {
        Log.i(TAG, key + " : " + payloadObject.toString());
        if ("pcu".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            try {
                data.optInt("total_players");
                data.optString("total_players");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PFL".equalsIgnoreCase(key)) {
            // The whole list is replaced from the array and sorted with online friends first. The
            // lobby row is then refreshed and scrolled back to its start.
            JSONArray data = (JSONArray) payloadObject;
            try {
                Log.i(TAG, "PLAYER_FRIEND_LIST" + data.toString());
                friendsList.clear();
                for (int index = 0; index < data.length(); index++) {
                    Friends friends = new Friends();
                    friends.setOnline(data.getJSONObject(index).optBoolean("isOnline"));
                    friends.setId(data.getJSONObject(index).optString("id"));
                    friends.setName(data.getJSONObject(index).optString("name"));
                    friendsList.add(friends);
                }
                sortFriendList();
                lobby_friends_rv.getAdapter().notifyDataSetChanged();
                lobby_friends_rv.scrollToPosition(0);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PINFO".equalsIgnoreCase(key)) {
            // Kept for the game info button.
            userInfo = (JSONObject) payloadObject;

        } else if ("GL_MSG".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "Global Chat :" + data.toString());
                // A toast appears only while the lobby shows. At the table the message just goes
                // into the lobby chat list.
                if (stage.getVisibility() != View.VISIBLE) {
                    // split(" ")[0] keeps the first word of the name, so "Ann Lee" shows as "Ann";
                    // an empty name gives "".
                    Toast.makeText(MainActivity.this, data.optString("name").split(" ")[0] + " : " + data.optString("msg"), Toast.LENGTH_SHORT).show();
                }
                Chat chat = new Chat();
                chat.setChat(data.optString("msg"));
                chat.setUserId(data.optString("id"));
                chat.setUserName(data.optString("name"));
                lobbyChats.add(chat);
                lobby_chat_rv.getAdapter().notifyDataSetChanged();
                lobby_chat_rv.scrollToPosition(lobbyChats.size() - 1);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("RJ".equalsIgnoreCase(key)) {
            // Entering a room as a player. clearRoomInfo runs first, so the old room's cards and
            // seats are gone before new values are set. Markers are hidden before the marker map
            // is cleared, because afterwards those views can no longer be reached through it.
            JSONObject data = (JSONObject) payloadObject;
            try {
                clearRoomInfo();
                hideAllHighlighter();
                playerTurnHighlighter.clear();
                stage.setVisibility(View.VISIBLE);
                main_view.setVisibility(View.GONE);
                stage.findViewById(R.id.player_2_auto).setVisibility(View.GONE);
                auto.setBackgroundResource(R.drawable.circular_background);
                roomChats.clear();
                room_notification_image_1.setVisibility(View.GONE);
                room_notification_image_2.setVisibility(View.GONE);
                room_notification_text.setText("Waiting for players.");
                showRoomNotification(false);
                room_friends_rv.setVisibility(View.VISIBLE);
                Log.i(TAG, "ROOM_JOINED:" + data.toString());
                JSONObject roomInfoObj = data.optJSONObject("roomInfo");
                // roomInfo must be present. getBoolean throws on a missing isPlayingWithComputer
                // or isQuickGame, and the score and panel setup below is then skipped.
                roomInfo.setAceOnAce(roomInfoObj.optBoolean("aceOnAceRule"));
                roomInfo.setTrickWithAce(roomInfoObj.optBoolean("trickWithAceRule"));
                roomInfo.setGameType(roomInfoObj.optString("gameType"));
                roomInfo.setPlayingWithComputer(roomInfoObj.getBoolean("isPlayingWithComputer"));
                roomInfo.setRoomAdmin(roomInfoObj.optString("roomAdmin"));
                roomInfo.setWatching(false);
                roomInfo.setRoomId(roomInfoObj.optString("roomID"));
                roomInfo.setRoomName(roomInfoObj.optString("roomName"));
                roomInfo.setQuickGame(roomInfoObj.getBoolean("isQuickGame"));


                tap.setText(String.valueOf(roomInfoObj.optInt("tap")));
                tbp.setText(String.valueOf(roomInfoObj.optInt("tbp")));
                ttap.setText(String.valueOf(roomInfoObj.optInt("ttap")));
                ttbp.setText(String.valueOf(roomInfoObj.optInt("ttbp")));

                bhabhi_score_card.setVisibility(View.GONE);
                score_card.setVisibility(View.GONE);
                toggleDisplayRemainingCards(false);
                // Rung and blind rooms show the score card and the two rule boxes. Bhabhi shows
                // per-seat remaining-card counters instead, and its score card waits for BGPS.
                if (!"bhabhi".equalsIgnoreCase(roomInfo.getGameType())) {
                    score_card.setVisibility(View.VISIBLE);
                    game_option_panel.setVisibility(View.VISIBLE);
                    ((AppCompatCheckBox) game_option_panel.findViewById(R.id.no_ace_on_ace)).setChecked(roomInfo.isAceOnAce());
                    ((AppCompatCheckBox) game_option_panel.findViewById(R.id.no_tricks_with_ace)).setChecked(roomInfo.isTrickWithAce());
                } else {
                    bhabhi_score_card.setVisibility(View.GONE);
                    game_option_panel.setVisibility(View.GONE);
                    selected_rung.setImageResource(-1);
                    toggleDisplayRemainingCards(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PSG".equalsIgnoreCase(key) || "WEPSG".equalsIgnoreCase(key)) {
            // A new deal starts clean: own card views, table cards, thrown keys and the trump icon
            // are cleared, and the friend row used for invites is hidden.
            JSONObject data = (JSONObject) payloadObject;
            try {
                removePlayer2Cards();
                hideRoomNotification();
                hideAllHighlighter();
                centerCards.clear();
                thrownCardList.clear();
                selected_rung.setImageResource(0);
                Log.i(TAG, "PLAYER_START_GAME: | WATCH_EVENT_PLAYER_START_GAME" + data.toString());
                tap.setText(String.valueOf(data.optInt("tap")));
                tbp.setText(String.valueOf(data.optInt("tbp")));
                ttap.setText(String.valueOf(data.optInt("ttap")));
                ttbp.setText(String.valueOf(data.optInt("ttbp")));
                room_friends_rv.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PI".equalsIgnoreCase(key)) {
            // The local player's own seat 2. Game id parity picks the colour: even is blue, odd is
            // orange, so game id 3 gets orange. No turn marker is registered here, so an OPT for
            // this game id only hides the others.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_INFO:" + data.toString());
                player_2_div.setVisibility(View.VISIBLE);
                player_2_name.setText(data.optString("name").split(" ")[0]);
                Player player = new Player(data.optString("name"), 2, data.getInt("playerId"));
                player.setProfileRecord(data.optJSONObject("playerInfo"));
                playersByGameId.put(player.getGameId(), player);
                players.put(2, player);
                if (player.getGameId() % 2 == 0) {
                    player2AnimationDiv.setBackgroundResource(R.drawable.rounded_corner_background_blue);
                } else {
                    player2AnimationDiv.setBackgroundResource(R.drawable.rounded_corner_background_orange);
                }
                // The picture URL is built from playerInfo.userId. Without playerInfo the lookup
                // throws and the picture is skipped.
                String url_profile = "https://graph.facebook.com/v2.2/" + data.optJSONObject("playerInfo").optString("userId") + "/picture?width=100&height=100";
                GameUtils.loadImageFromURL(this, player_2_profile_pic, url_profile);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PPI".equalsIgnoreCase(key)) {
            // PPI, PORP and POLP fill seats 4, 3 and 1 the same way: name, player record, both
            // maps, colour by game id parity, and the turn marker keyed by game id. Computer games
            // return before the picture load and keep the default avatar.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_PARTNER_INFO:" + data.toString());
                player_4_div.setVisibility(View.VISIBLE);
                player_4_name.setText(data.optString("name").split(" ")[0]);
                Player player = new Player(data.optString("name"), 4, data.getInt("playerId"));
                player.setProfileRecord(data.optJSONObject("playerInfo"));
                playersByGameId.put(player.getGameId(), player);
                players.put(4, player);
                if (player.getGameId() % 2 == 0) {
                    player_4_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_blue);
                } else {
                    player_4_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_orange);
                }
                player_4_profile_pic.setImageResource(R.drawable.default_player_avatar);
                playerTurnHighlighter.put(player.getGameId(), stage.findViewById(R.id.player_4_turn));
                if (roomInfo.isPlayingWithComputer()) return;
                String url_profile = "https://graph.facebook.com/v2.2/" + data.optJSONObject("playerInfo").optString("userId") + "/picture?width=100&height=100";
                GameUtils.loadImageFromURL(this, player_4_profile_pic, url_profile);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PORP".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_OPPOSITE_RIGHT_PLAYER:" + data.toString());
                player_3_div.setVisibility(View.VISIBLE);
                player_3_name.setText(data.optString("name").split(" ")[0]);
                Player player = new Player(data.optString("name"), 3, data.getInt("playerId"));
                player.setProfileRecord(data.optJSONObject("playerInfo"));
                playersByGameId.put(player.getGameId(), player);
                players.put(3, player);
                if (player.getGameId() % 2 == 0) {
                    player_3_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_blue);
                } else {
                    player_3_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_orange);
                }
                player_3_profile_pic.setImageResource(R.drawable.default_player_avatar);
                playerTurnHighlighter.put(player.getGameId(), stage.findViewById(R.id.player_3_turn));
                if (roomInfo.isPlayingWithComputer()) return;
                String url_profile = "https://graph.facebook.com/v2.2/" + data.optJSONObject("playerInfo").optString("userId") + "/picture?width=100&height=100";
                GameUtils.loadImageFromURL(this, player_3_profile_pic, url_profile);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("POLP".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_OPPOSITE_LEFT_PLAYER:" + data.toString());
                player_1_div.setVisibility(View.VISIBLE);
                player_1_name.setText(data.optString("name").split(" ")[0]);
                Player player = new Player(data.optString("name"), 1, data.getInt("playerId"));
                player.setProfileRecord(data.optJSONObject("playerInfo"));
                playersByGameId.put(player.getGameId(), player);
                players.put(1, player);
                if (player.getGameId() % 2 == 0) {
                    player_1_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_blue);
                } else {
                    player_1_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_orange);
                }
                player_1_profile_pic.setImageResource(R.drawable.default_player_avatar);
                playerTurnHighlighter.put(player.getGameId(), stage.findViewById(R.id.player_1_turn));

                if (roomInfo.isPlayingWithComputer()) return;
                String url_profile = "https://graph.facebook.com/v2.2/" + data.optJSONObject("playerInfo").optString("userId") + "/picture?width=100&height=100";
                GameUtils.loadImageFromURL(this, player_1_profile_pic, url_profile);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if ("PC".equalsIgnoreCase(key)) {
            // One dealt card per event for seat 2, plus face-down cards for each other seat: one
            // per event, or three in bhabhi. Thirteen PC events give every other seat 13 face-down
            // cards, or 39 in bhabhi.
            JSONObject data = (JSONObject) payloadObject;
            // Only the first card of a deal starts the looping throw sound at double speed. PCS or
            // PST stops it through snd_card_throw_id.
            if (!isCardDistributing) {
                playSound(snd_card_throw, -1, 2);
                isCardDistributing = true;
            }
            try {
                Log.i(TAG, "PLAYER_CARDS:" + data.toString());
                final Card card = new Card(data.optString("suit"), data.optInt("rank"));
                card.setPlayerId(2);
                // If seat 2 is missing the card is dropped here. A missing seat 1, 3 or 4 throws
                // after the card is already in hand, and the remaining face-down cards for this
                // event are then skipped.
                card.setPlayerGameId(players.get(2).getGameId());
                ImageView imageView = new ImageView(this);
                // The face goes on the background. cardClick later sets the face as the image and
                // clears the background, and playerTurn lays the shadow image over this
                // background.
                imageView.setBackgroundResource(GameUtils.getResId(card.getKey(), R.drawable.class));
                card.setImageView(imageView);
                // A tap on one of the local player's own cards goes through cardClick, which
                // checks the turn and the suit.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "onClick : " + card.getKey());
                        cardClick(card);
                    }
                });
                players.get(2).addCard(card);
                addOtherPlayerCard(1, Gravity.LEFT | Gravity.CENTER_VERTICAL);
                addOtherPlayerCard(3, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                addOtherPlayerCard(4, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                if ("bhabhi".equalsIgnoreCase(roomInfo.getGameType())) {
                    addOtherPlayerCard(1, Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    addOtherPlayerCard(3, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    addOtherPlayerCard(4, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    addOtherPlayerCard(1, Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    addOtherPlayerCard(3, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    addOtherPlayerCard(4, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PCS".equalsIgnoreCase(key) || "WEPCS".equalsIgnoreCase(key)) {
            // The deal is complete: the starting player is announced, the deal sound stops, and
            // sortPlayerCards lays out the hand.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_CARDS_SORT:" + data.toString());
                room_notification_image_1.setVisibility(View.GONE);
                room_notification_image_2.setVisibility(View.GONE);
                room_notification_text.setText(data.optString("name").split(" ")[0] + " will start the game.");
                showRoomNotification(true);
                stopSound(snd_card_throw_id);
                isCardDistributing = false;
                sortPlayerCards();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("OPT".equalsIgnoreCase(key) || "WEOPT".equalsIgnoreCase(key)) {
            // Another player's turn. The log call looks the player up by game id first, so an
            // unknown game id throws and no marker is shown.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "OTHER_PLAYER_TURN:" + playersByGameId.get(data.optInt("gameId")).getName());
                showHighlighter(data.optInt("gameId"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PT".equalsIgnoreCase(key) || "BGPT".equalsIgnoreCase(key)) {
            // The local player's turn. The payload lists the cards already on the table in this
            // trick, in order. A null room id means no room is active, and the event is ignored.
            JSONArray data = (JSONArray) payloadObject;
            try {
                if (roomInfo.getRoomId() == null) return;
                hideAllHighlighter();
                Log.i(TAG, "PLAYER_TURN:" + data.toString());
                // Lays the card_shadow image over every own card; playerTurn(false) removes it
                // after the throw.
                playerTurn(true);
                currentChaal.clear();
                currentChaalSuit = "";
                // For a trick already under way, each card is shown in its thrower's viewport,
                // found by game id and then by seat.
                if (data.length() > 0) {
                    currentChaalSuit = data.optJSONObject(0).optString("suit");
                    for (int index = 0; index < data.length(); index++) {
                        Card card = new Card(data.optJSONObject(index).optString("suit"), data.optJSONObject(index).optInt("rank"));
                        card.setPlayerGameId(data.optJSONObject(index).optInt("gameId"));
                        card.setPlayerId(data.optJSONObject(index).optInt("playerId"));
                        currentChaal.add(card);
                        playersViewPorts.get(playersByGameId.get(card.getPlayerGameId()).getPlayerId()).setVisibility(View.VISIBLE);
                        playersViewPorts.get(playersByGameId.get(card.getPlayerGameId()).getPlayerId()).setImageResource(GameUtils.getResId(card.getKey(), R.drawable.class));
                    }
                }
                // nextChal's turn flag is what cardClick checks before it accepts a tap.
                nextChal = players.get(2);
                nextChal.setTurn(true);
                playSound(snd_turn, 0, 1);
                // With auto mode on, a card is thrown at once and no countdown starts. Otherwise
                // the 12-second countdown begins.
                if (stage.findViewById(R.id.player_2_auto).getVisibility() == View.VISIBLE) {
                    playAutoCardForMultiPlayer();
                    return;
                }
                doTickingForCardThrow();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PTC".equalsIgnoreCase(key) || "WEPTC".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_THROWN_CARD: | WATCH_EVENT_PLAYER_THROWN_CARD" + data.toString());
                // The thrower is found by game id. For seats 1, 3 and 4, and for seat 2 while
                // watching, the hand holds only placeholders.
                nextChal = playersByGameId.get(data.optInt("gameId"));
                nextChal.setTurn(true);
                Log.i(TAG, nextChal.getCards().size() + " is the length");
                // When the thrower has one card left, another face-down card is added first, so
                // the hand is not empty after cardClick removes the card thrown now. Nothing is
                // added for seat 2 during seated play.
                if (nextChal.getCards().size() == 1) {
                    if (nextChal.getPlayerId() == 1) {
                        addOtherPlayerCard(1, Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    } else if (nextChal.getPlayerId() == 3) {
                        addOtherPlayerCard(3, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    } else if (nextChal.getPlayerId() == 4) {
                        addOtherPlayerCard(4, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    } else if (nextChal.getPlayerId() == 2 && roomInfo.isWatching()) {
                        addOtherPlayerCard(2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    }
                }
                // The first card of the hand is reused for the thrown card. Its suit and rank are
                // overwritten from the payload and it is marked as coming from the server, so
                // cardClick animates it without sending PCC back. Outside bhabhi, cardClick
                // ignores a key that was already thrown.
                Card card = nextChal.getCards().get(0);
                card.setSuit(data.optString("suit"));
                card.setRank(data.optInt("rank"));
                card.setFromServer(true);
                cardClick(card);
                // The local player's own throw already played this sound in cardClick.
                if (card.getPlayerId() != 2) {
                    playSound(snd_card_throw, 0, 1);
                }
                if (!playersViewPorts.containsKey(nextChal.getPlayerId())) return;
                playersViewPorts.get(nextChal.getPlayerId()).setVisibility(View.VISIBLE);
                playersViewPorts.get(nextChal.getPlayerId()).setImageResource(GameUtils.getResId(card.getKey(), R.drawable.class));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (("PTCC".equalsIgnoreCase(key)) || ("WEPTCC".equalsIgnoreCase(key)) || ("BGTCC".equalsIgnoreCase(key)) || ("WEBGTCC".equalsIgnoreCase(key))) {
            // Same steps as PTC, except that every cut, the local player's included, also plays
            // the cut sound and shakes the table.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_THROWN_CARD_CUT: | WATCH_EVENT_PLAYER_THROWN_CARD_CUT | BHABHI_GAME_THULLA_CARD_CUT | WATCH_EVENT_BHABHI_GAME_THULLA_CARD_CUT" + data.toString());
                nextChal = playersByGameId.get(data.optInt("gameId"));
                nextChal.setTurn(true);
                if (nextChal.getCards().size() == 1) {
                    if (nextChal.getPlayerId() == 1) {
                        addOtherPlayerCard(1, Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    } else if (nextChal.getPlayerId() == 3) {
                        addOtherPlayerCard(3, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    } else if (nextChal.getPlayerId() == 4) {
                        addOtherPlayerCard(4, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    } else if (nextChal.getPlayerId() == 2 && roomInfo.isWatching()) {
                        addOtherPlayerCard(2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    }
                }
                Card card = nextChal.getCards().get(0);
                card.setSuit(data.optString("suit"));
                card.setRank(data.optInt("rank"));
                card.setFromServer(true);
                cardClick(card);
                playSound(snd_cut, 0, 1);
                shakeTable();
                if (!playersViewPorts.containsKey(nextChal.getPlayerId())) return;
                playersViewPorts.get(nextChal.getPlayerId()).setVisibility(View.VISIBLE);
                playersViewPorts.get(nextChal.getPlayerId()).setImageResource(GameUtils.getResId(card.getKey(), R.drawable.class));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("MCC".equalsIgnoreCase(key) || "MBGTCC".equalsIgnoreCase(key)) {
            // Plays only the cut effects; no card moves.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "MIMIC_CARD_CUT:" + data.toString());
                playSound(snd_cut, 0, 1);
                shakeTable();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PTS".equalsIgnoreCase(key) || "WEPTS".equalsIgnoreCase(key)) {
            // Trump announced. C, P, E and H map to the four trump icons; any other letter leaves
            // resource 0, which clears the icon. PSTD below shows the same icon without the sound
            // and the shake.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_TRUMP_SET: | WATCH_EVENT_PLAYER_TRUMP_SET" + data.toString());
                int resource = 0;
                if ("C".equalsIgnoreCase(data.optString("suit"))) {
                    resource = R.drawable.select_chirya;
                } else if ("P".equalsIgnoreCase(data.optString("suit"))) {
                    resource = R.drawable.select_pan;
                } else if ("E".equalsIgnoreCase(data.optString("suit"))) {
                    resource = R.drawable.select_ent;
                } else if ("H".equalsIgnoreCase(data.optString("suit"))) {
                    resource = R.drawable.select_hukum;
                }
                selected_rung.setImageResource(resource);
                selected_rung.setVisibility(View.VISIBLE);
                playSound(snd_cut, 0, 1);
                shakeTable();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PSTD".equalsIgnoreCase(key) || "WEPSTD".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_SELECTING_TRMP_DONE : | WATCH_EVENT_PLAYER_SELECTING_TRMP_DONE" + data.toString());
                int resource = 0;
                if ("C".equalsIgnoreCase(data.optString("suit"))) {
                    resource = R.drawable.select_chirya;
                } else if ("P".equalsIgnoreCase(data.optString("suit"))) {
                    resource = R.drawable.select_pan;
                } else if ("E".equalsIgnoreCase(data.optString("suit"))) {
                    resource = R.drawable.select_ent;
                } else if ("H".equalsIgnoreCase(data.optString("suit"))) {
                    resource = R.drawable.select_hukum;
                }
                selected_rung.setImageResource(resource);
                selected_rung.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PS".equalsIgnoreCase(key) || "WEPS".equalsIgnoreCase(key)) {
            // PS and PDS show the same text and clear the viewports, in the opposite order.
            JSONObject data = (JSONObject) payloadObject;
            try {
                room_notification_image_1.setVisibility(View.GONE);
                room_notification_image_2.setVisibility(View.GONE);
                Log.i(TAG, "PLAYER_SENIOR: | WATCH_EVENT_PLAYER_SENIOR" + data.toString());
                room_notification_text.setText(data.optString("name").split(" ")[0] + " is senior");
                showRoomNotification(true);
                clearAllViewPorts();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PDS".equalsIgnoreCase(key) || "WEPDS".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_DOUBLE_SENIOR: | WATCH_EVENT_PLAYER_DOUBLE_SENIOR" + data.toString());
                clearAllViewPorts();
                room_notification_image_1.setVisibility(View.GONE);
                room_notification_image_2.setVisibility(View.GONE);
                room_notification_text.setText(data.optString("name").split(" ")[0] + " is senior");
                showRoomNotification(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PTHL".equalsIgnoreCase(key) || "WEPTHL".equalsIgnoreCase(key)) {
            // The payload's "playerId" is used as a game id key to find the seat the cards fly to.
            // All four score labels update here, while PTH below updates two and lays out the hand
            // again.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_TAKEN_HAND_LAST:" + data.toString());
                clearAllViewPorts();
                playerTakenHand(playersByGameId.get(data.optInt("playerId")).getPlayerId());
                tap.setText(String.valueOf(data.optInt("tap")));
                tbp.setText(String.valueOf(data.optInt("tbp")));
                ttap.setText(String.valueOf(data.optInt("ttap")));
                ttbp.setText(String.valueOf(data.optInt("ttbp")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PTH".equalsIgnoreCase(key) || "WEPTH".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_TAKEN_HAND: | WATCH_EVENT_PLAYER_TAKEN_HAND" + data.toString());
                clearAllViewPorts();
                playerTakenHand(playersByGameId.get(data.optInt("playerId")).getPlayerId());
                tap.setText(String.valueOf(data.optInt("tap")));
                tbp.setText(String.valueOf(data.optInt("tbp")));
                // Lays out the remaining hand again so it spreads out after cards left it.
                sortPlayerCards();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("GQE".equalsIgnoreCase(key) || "WEGQE".equalsIgnoreCase(key)) {
            // Unlike GEN and BGEN, this branch shows the interstitial only to watchers.
            JSONObject data = (JSONObject) payloadObject;
            if (roomInfo.isWatching() && interstitialAd != null) {
                interstitialAd.show(MainActivity.this);
            } else {
                Log.d("MainActivity", "The interstitial wasn't loaded yet.");
            }
            try {
                roomChats.clear();
                removePlayer2Cards();
                cards_holder_view.removeAllViews();
                Log.i(TAG, "GAME_QUICK_END:" + data.toString());
                playSound(snd_tada, 0, 1);
                // Watchers get a banner with the result and two winner pictures that closes by
                // itself. Players get the game-completed screen, which quits on its own after 10
                // s.
                if (roomInfo.isWatching()) {
                    View v = stage.findViewById(R.id.game_end_notification);
                    ImageView iv_1 = v.findViewById(R.id.game_end_notification_image_1);
                    ImageView iv_2 = v.findViewById(R.id.game_end_notification_image_2);
                    iv_1.setVisibility(View.VISIBLE);
                    iv_2.setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.game_end_notification_text)).setText(data.optString("gameResult"));
                    GameUtils.loadFacebookImage(MainActivity.this, iv_1, data.optJSONObject("winnerIds").optString("one"));
                    GameUtils.loadFacebookImage(MainActivity.this, iv_2, data.optJSONObject("winnerIds").optString("two"));
                    showDynamicNotification(v, true);
                } else {
                    if (roomInfo.isPlayingWithComputer()) {
                        // In computer games the outcome is a text search for the local user id in
                        // the serialized winnerIds: {"one":"456","two":"789"} with user id "456"
                        // shows "You win [...]". The heading and winner pictures are hidden in
                        // this case.
                        if (data.optJSONObject("winnerIds").toString().indexOf(AppContext.userId) != -1) {
                            ((TextView) game_completed_layout.findViewById(R.id.game_result)).setText("You win [" + data.optString("gameResult") + "]");
                        } else {
                            ((TextView) game_completed_layout.findViewById(R.id.game_result)).setText("You loose [" + data.optString("gameResult") + "]");
                        }
                        game_completed_layout.findViewById(R.id.game_end_heading).setVisibility(View.INVISIBLE);
                        game_completed_layout.findViewById(R.id.game_end_players_panel).setVisibility(View.INVISIBLE);
                    } else {
                        game_completed_layout.findViewById(R.id.game_end_heading).setVisibility(View.VISIBLE);
                        game_completed_layout.findViewById(R.id.game_end_players_panel).setVisibility(View.VISIBLE);
                        ((TextView) game_completed_layout.findViewById(R.id.game_result)).setText(data.optString("gameResult"));
                        GameUtils.loadFacebookImage(MainActivity.this, game_completed_layout.findViewById(R.id.winner_player_1), data.optJSONObject("winnerIds").optString("one"));
                        GameUtils.loadFacebookImage(MainActivity.this, game_completed_layout.findViewById(R.id.winner_player_2), data.optJSONObject("winnerIds").optString("two"));
                    }
                    game_completed_layout.setVisibility(View.VISIBLE);
                    game_completed_layout.bringToFront();
                    startGameCompletedTimer();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("GEN".equalsIgnoreCase(key) || "WEGEN".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            if (interstitialAd != null) {
                interstitialAd.show(MainActivity.this);
            } else {
                Log.d("MainActivity", "The interstitial wasn't loaded yet.");
            }
            try {
                removePlayer2Cards();
                cards_holder_view.removeAllViews();
                Log.i(TAG, "GAME_ENDED_NORMAL: | WATCH_EVENT_GAME_ENDED_NORMAL" + data.toString());
                playSound(snd_tada, 0, 1);
                clearAllViewPorts();
                roomChats.clear();
                if (roomInfo.isWatching()) {
                    View v = stage.findViewById(R.id.game_end_notification);
                    ImageView iv_1 = v.findViewById(R.id.game_end_notification_image_1);
                    ImageView iv_2 = v.findViewById(R.id.game_end_notification_image_2);
                    iv_1.setVisibility(View.VISIBLE);
                    iv_2.setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.game_end_notification_text)).setText(data.optString("gameResult"));
                    GameUtils.loadFacebookImage(MainActivity.this, iv_1, data.optJSONObject("winnerIds").optString("one"));
                    GameUtils.loadFacebookImage(MainActivity.this, iv_2, data.optJSONObject("winnerIds").optString("two"));
                    showDynamicNotification(v, true);
                } else {
                    if (roomInfo.isPlayingWithComputer()) {
                        if (data.optJSONObject("winnerIds").toString().indexOf(AppContext.userId) != -1) {
                            ((TextView) game_completed_layout.findViewById(R.id.game_result)).setText("You win [" + data.optString("gameResult") + "]");
                        } else {
                            ((TextView) game_completed_layout.findViewById(R.id.game_result)).setText("You loose [" + data.optString("gameResult") + "]");
                        }
                        game_completed_layout.findViewById(R.id.game_end_heading).setVisibility(View.INVISIBLE);
                        game_completed_layout.findViewById(R.id.game_end_players_panel).setVisibility(View.INVISIBLE);
                    } else {
                        game_completed_layout.findViewById(R.id.game_end_heading).setVisibility(View.VISIBLE);
                        game_completed_layout.findViewById(R.id.game_end_players_panel).setVisibility(View.VISIBLE);
                        ((TextView) game_completed_layout.findViewById(R.id.game_result)).setText(data.optString("gameResult"));
                        GameUtils.loadFacebookImage(MainActivity.this, game_completed_layout.findViewById(R.id.winner_player_1), data.optJSONObject("winnerIds").optString("one"));
                        GameUtils.loadFacebookImage(MainActivity.this, game_completed_layout.findViewById(R.id.winner_player_2), data.optJSONObject("winnerIds").optString("two"));
                    }
                    game_completed_layout.setVisibility(View.VISIBLE);
                    game_completed_layout.bringToFront();
                    startGameCompletedTimer();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PST".equalsIgnoreCase(key)) {
            // The local player picks trump. With fewer than five cards, the hand is dropped and a
            // redeal is requested with PRCR. Otherwise the first five cards fill the overlay and
            // the 10-second timer starts.
            try {
                stopSound(snd_card_throw_id);
                isCardDistributing = false;
                // With no active room the event only stops the deal sound.
                if (roomInfo.getRoomId() == null) return;
                clearSelectRungInterval();
                if (players.get(2).getCards().size() < 5) {
                    players.get(2).cleanAllCards();
                    sendDataToServer("PRCR", "");
                } else {
                    btn_redeal.setVisibility(View.GONE);
                    // Redeal is offered only when no card in the hand has rank 10 or higher. Ranks
                    // 2, 5, 7, 9 and 3 show the button; any 10 hides it.
                    boolean setRedealButtonVisible = true;
                    for (Card card : players.get(2).getCards()) {
                        if (card.getRank() >= 10) {
                            setRedealButtonVisible = false;
                        }
                    }
                    card_1.setImageResource(GameUtils.getResId(players.get(2).getCards().get(0).getKey(), R.drawable.class));
                    card_2.setImageResource(GameUtils.getResId(players.get(2).getCards().get(1).getKey(), R.drawable.class));
                    card_3.setImageResource(GameUtils.getResId(players.get(2).getCards().get(2).getKey(), R.drawable.class));
                    card_4.setImageResource(GameUtils.getResId(players.get(2).getCards().get(3).getKey(), R.drawable.class));
                    card_5.setImageResource(GameUtils.getResId(players.get(2).getCards().get(4).getKey(), R.drawable.class));
                    select_rung_layout.setVisibility(View.VISIBLE);
                    startRungSelectInterval();
                    if (setRedealButtonVisible) {
                        btn_redeal.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PSR".equalsIgnoreCase(key) || "WEPSR".equalsIgnoreCase(key)) {
            // Another player is choosing trump. The old icon is cleared, and outside computer
            // games the chooser's picture is shown.
            JSONObject data = (JSONObject) payloadObject;
            try {
                room_notification_image_1.setVisibility(View.GONE);
                room_notification_image_2.setVisibility(View.GONE);
                Log.i(TAG, "PLAYER_SELECTING_RUNG: | WATCH_EVENT_PLAYER_SELECTING_RUNG" + data.toString());
                selected_rung.setImageResource(0);
                if (roomInfo.isPlayingWithComputer()) {
                    room_notification_text.setText(data.optString("name").split(" ")[0] + " is selecting rung.");
                } else {
                    room_notification_image_1.setVisibility(View.VISIBLE);
                    GameUtils.loadFacebookImage(MainActivity.this, room_notification_image_1, data.optString("id"));
                    room_notification_text.setText(data.optString("name").split(" ")[0] + " is selecting rung.");
                }
                showRoomNotification(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("RI".equalsIgnoreCase(key)) {
            // The room list is rebuilt from "rooms"; player ids are copied only for rooms that
            // have players. An empty list shows the no-rooms placeholder. The overlay is raised
            // either way.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "ROOMS_LIST:" + data.toString());
                JSONArray rooms = data.optJSONArray("rooms");
                roomList.clear();
                for (int indRoom = 0; indRoom < rooms.length(); indRoom++) {
                    JSONObject roomJsonObject = rooms.optJSONObject(indRoom);
                    Room roomObject = new Room();
                    roomObject.setGameType(roomJsonObject.optString("gameType"));
                    roomObject.setNumberOfPlayers(roomJsonObject.optInt("players"));
                    roomObject.setRoomId(roomJsonObject.optString("roomID"));
                    roomObject.setRoomType(roomJsonObject.optString("roomType"));
                    roomObject.setRoomName(roomJsonObject.optString("roomName"));
                    if (roomObject.getNumberOfPlayers() > 0) {
                        for (int index = 0; index < roomJsonObject.optJSONArray("playerIds").length(); index++) {
                            roomObject.getPlayersId().add(roomJsonObject.optJSONArray("playerIds").optString(index));
                        }
                    }
                    roomList.add(roomObject);
                }
                no_rooms.setVisibility(View.GONE);
                if (roomList.size() > 0) {
                    rooms_list_rv.getAdapter().notifyDataSetChanged();
                } else {
                    no_rooms.setVisibility(View.VISIBLE);
                }
                rooms_list_layout.setVisibility(View.VISIBLE);
                rooms_list_layout.bringToFront();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PL".equalsIgnoreCase(key) || "WEPL".equalsIgnoreCase(key)) {
            // A player left or dropped, and isDC picks the text. The hand, sounds, all three
            // timers and every seat view are cleared. In seated play the friend row comes back for
            // invites.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_LEFT: | WATCH_EVENT_PLAYER_LEFT" + data.toString());
                hideAllHighlighter();
                removePlayer2Cards();
                if (data.optBoolean("isDC")) {
                    room_notification_text.setText(data.optString("name").split(" ")[0] + " is disconnected");
                } else {
                    room_notification_text.setText(data.optString("name").split(" ")[0] + " has left");
                }
                if (("PL").equalsIgnoreCase(key)) {
                    room_friends_rv.setVisibility(View.VISIBLE);
                }
                showRoomNotification(true);
                stopAllSounds();
                clearCardThrowInterval();
                clearSelectRungInterval();
                clearGameCompletedTimer();
                hideAllPlayerDivs();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("BGRC".equalsIgnoreCase(key) || "WEBGRC".equalsIgnoreCase(key)) {
            // Remaining-card count for the seat of the given game id.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "BHABHI_GAME_REMAINING_CARDS: | WATCH_EVENT_BHABHI_GAME_REMAINING_CARDS" + data.toString());
                updateRemainingCards(playersByGameId.get(data.optInt("gameId")).getPlayerId(), data.optInt("remainingCards"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("BGTFC".equalsIgnoreCase(key)) {
            // The local player must throw their highest hukum card. The list is sorted by rank
            // descending, so ranks 9, 14 and 12 become 14, 12, 9, and 14 is thrown. Clearing
            // currentChaal first skips the follow-suit check. There is no try block here, and
            // getHukum_cards must hold at least one card.
            currentChaal.clear();
            nextChal = players.get(2);
            nextChal.setTurn(true);
            Collections.sort(nextChal.getHukum_cards(), new Comparator<Card>() {
                @Override
                public int compare(Card o1, Card o2) {
                    return o2.getRank() - o1.getRank();
                }
            });
            cardClick(nextChal.getHukum_cards().get(0));
        } else if ("BHPC".equalsIgnoreCase(key) || "WEBHPC".equalsIgnoreCase(key)) {
            // Table cards are removed at once, with no move toward a seat.
            for (Card card : centerCards) {
                if (card.getImageView().getParent() != null) {
                    cards_holder_view.removeView(card.getImageView());
                }
            }
            centerCards.clear();
        } else if ("BGAPC".equalsIgnoreCase(key)) {
            // An extra card for the local hand, built like a PC card; the hand is then laid out
            // again.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "BHABHI_GAME_ADDITIONAL_PLAYER_CARDS:" + data.toString());
                final Card card = new Card(data.optString("suit"), data.optInt("rank"));
                card.setPlayerId(2);
                card.setPlayerGameId(players.get(2).getGameId());
                ImageView imageView = new ImageView(this);
                imageView.setBackgroundResource(GameUtils.getResId(card.getKey(), R.drawable.class));
                card.setImageView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "onClick : " + card.getKey());
                        cardClick(card);
                    }
                });
                players.get(2).addCard(card);
                sortPlayerCards();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("BGAOPC".equalsIgnoreCase(key)) {
            // One more face-down card for each other seat.
            addOtherPlayerCard(1, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addOtherPlayerCard(3, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            addOtherPlayerCard(4, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        } else if ("PRB".equalsIgnoreCase(key)) {
            // The bell notification enters and starts its exit after 2500 ms.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_RING_BELL:" + data.toString());
                playSound(snd_bell, 0, 1);
                bell_notification.setVisibility(View.VISIBLE);
                ((TextView) bell_notification.findViewById(R.id.bell_notification_name)).setText(data.optString("name").split(" ")[0]);
                GameUtils.loadFacebookImage(this, bell_notification.findViewById(R.id.bell_notification_iv), data.optString("id"));
                bell_notification.startAnimation(AnimationUtils.loadAnimation(this, R.anim.enter));
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bell_notification.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.exit));
                    }
                }, TOTAL_TIME_FOR_NOTIFICATION_HALF);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PPCM".equalsIgnoreCase(key)) {
            // An incoming private message is stored in the sender's list, created on their first
            // message. initiatePrivateChat then opens or refreshes that sender's panel.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_PRIVATE_CHAT_MESSAGE:" + data.toString());
                Chat chat = new Chat();
                chat.setUserName(data.optString("from"));
                chat.setUserId(data.optString("id"));
                chat.setChat(data.optString("message"));
                if (!privateChatLists.containsKey(data.optString("id"))) {
                    privateChatLists.put(data.optString("id"), new ArrayList<Chat>());
                }
                privateChatLists.get(data.optString("id")).add(chat);
                initiatePrivateChat(data.optString("id"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PEP".equalsIgnoreCase(key)) {
            // The room needs a password. Confirming sends it with the room id as PRJRWP; PEPFW
            // below does the same for watching, with PRJQWPFW.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLEASE_ENTER_PASSWORD:" + data.toString());
                AlertUtil.showEnterPasswordToJoinRoom(this, new IAPasswordCallback() {
                    @Override
                    public void confirm(String password) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("roomID", data.optString("roomID"));
                            object.put("roomPassword", password);
                            sendDataToServer("PRJRWP", object);
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PEPFW".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLEASE_ENTER_PASSWORD_FOR_WATCHING:" + data.toString());
                AlertUtil.showEnterPasswordToJoinRoomForWatching(this, new IAPasswordCallback() {
                    @Override
                    public void confirm(String password) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("roomID", data.optString("roomID"));
                            object.put("roomPassword", password);
                            sendDataToServer("PRJQWPFW", object);
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("SMRI".equalsIgnoreCase(key)) {
            // Shows room info. The dialog's callbacks are empty, so the dialog sends nothing back.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "SEND_ME_ROOM_INFO:" + data.toString());
                AlertUtil.showRoomInfo(this, new IARoomInfoCallBack() {
                    @Override
                    public void onUpdate(int aceOnAceOption, int trickWithAce) {

                    }

                    @Override
                    public void onUpdate(int aceOnaceFine, int aceOnaceAuto, int trickWithAceFine, int trickWithAceAuto) {

                    }

                    @Override
                    public void onCancel() {

                    }
                }, roomInfo, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("SMRIFB".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "SEND_ME_ROOM_INFO_FOR_BHABHI:" + data.toString());
                AlertUtil.showRoomInfoForBhabhi(this, roomInfo, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("GRSU".equalsIgnoreCase(key)) {
            // Only the totals change. They arrive as strings and are shown as they are.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "GAME_ROOM_SCORE_UPDATED:" + data.toString());
                ttap.setText(data.optString("ttap"));
                ttbp.setText(data.optString("ttbp"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("WERJ".equalsIgnoreCase(key)) {
            // Entering a room as a watcher. Seats are filled in array order, index 0 to seat 1 and
            // so on. Each player gets their seat number as game id and, outside computer games, 13
            // face-down cards.
            JSONObject data = (JSONObject) payloadObject;
            try {
                clearRoomInfo();
                stage.setVisibility(View.VISIBLE);
                main_view.setVisibility(View.GONE);
                room_notification_image_1.setVisibility(View.GONE);
                room_notification_image_2.setVisibility(View.GONE);
                room_notification_text.setText("Waiting for players.");
                showRoomNotification(false);
                hideAllPlayerDivs();
                playerTurnHighlighter.clear();
                roomChats.clear();
                Log.i(TAG, "WATCH_EVENT_ROOM_JOINED:" + data.toString());
                JSONObject roomInfoObj = data.optJSONObject("roomInfo");
                roomInfo.setAceOnAce(roomInfoObj.optBoolean("aceOnAceRule"));
                roomInfo.setTrickWithAce(roomInfoObj.optBoolean("trickWithAceRule"));
                roomInfo.setGameType(roomInfoObj.optString("gameType"));
                roomInfo.setPlayingWithComputer(roomInfoObj.getBoolean("isPlayingWithComputer"));
                roomInfo.setRoomAdmin(roomInfoObj.optString("roomAdmin"));
                roomInfo.setWatching(true);
                roomInfo.setRoomId(roomInfoObj.optString("roomID"));
                roomInfo.setRoomName(roomInfoObj.optString("roomName"));
                roomInfo.setQuickGame(roomInfoObj.getBoolean("isQuickGame"));
                tap.setText(String.valueOf(roomInfoObj.optInt("tap")));
                tbp.setText(String.valueOf(roomInfoObj.optInt("tbp")));
                ttap.setText(String.valueOf(roomInfoObj.optInt("ttap")));
                ttbp.setText(String.valueOf(roomInfoObj.optInt("ttbp")));
                bhabhi_score_card.setVisibility(View.GONE);
                score_card.setVisibility(View.GONE);
                toggleDisplayRemainingCards(false);
                room_friends_rv.setVisibility(View.GONE);
                if (!"bhabhi".equalsIgnoreCase(roomInfo.getGameType())) {
                    score_card.setVisibility(View.VISIBLE);
                    game_option_panel.setVisibility(View.VISIBLE);
                    ((AppCompatCheckBox) game_option_panel.findViewById(R.id.no_ace_on_ace)).setChecked(roomInfo.isAceOnAce());
                    ((AppCompatCheckBox) game_option_panel.findViewById(R.id.no_tricks_with_ace)).setChecked(roomInfo.isTrickWithAce());
                    int resource = 0;
                    // For rung and blind the trump icon comes from roomInfo.trumpSuit. An empty or
                    // unknown value leaves resource 0, which shows no icon.
                    if ("C".equalsIgnoreCase(data.optJSONObject("roomInfo").optString("trumpSuit"))) {
                        resource = R.drawable.select_chirya;
                    } else if ("P".equalsIgnoreCase(data.optJSONObject("roomInfo").optString("trumpSuit"))) {
                        resource = R.drawable.select_pan;
                    } else if ("E".equalsIgnoreCase(data.optJSONObject("roomInfo").optString("trumpSuit"))) {
                        resource = R.drawable.select_ent;
                    } else if ("H".equalsIgnoreCase(data.optJSONObject("roomInfo").optString("trumpSuit"))) {
                        resource = R.drawable.select_hukum;
                    }
                    selected_rung.setImageResource(resource);
                    selected_rung.setVisibility(View.VISIBLE);
                } else {
                    bhabhi_score_card.setVisibility(View.GONE);
                    game_option_panel.setVisibility(View.GONE);
                    toggleDisplayRemainingCards(true);
                    selected_rung.setVisibility(View.GONE);
                }
                JSONArray playersArray = data.optJSONObject("roomInfo").optJSONArray("playersInfo");
                if (playersArray.length() == 4) {
                    setupPlayersForWatchingPosition1(playersArray.getJSONObject(0));
                    setupPlayersForWatchingPosition2(playersArray.getJSONObject(1));
                    setupPlayersForWatchingPosition3(playersArray.getJSONObject(2));
                    setupPlayersForWatchingPosition4(playersArray.getJSONObject(3));
                } else if (playersArray.length() == 3) {
                    setupPlayersForWatchingPosition1(playersArray.getJSONObject(0));
                    setupPlayersForWatchingPosition2(playersArray.getJSONObject(1));
                    setupPlayersForWatchingPosition3(playersArray.getJSONObject(2));
                } else if (playersArray.length() == 2) {
                    setupPlayersForWatchingPosition1(playersArray.getJSONObject(0));
                    setupPlayersForWatchingPosition2(playersArray.getJSONObject(1));
                } else if (playersArray.length() == 1) {
                    setupPlayersForWatchingPosition1(playersArray.getJSONObject(0));
                }
                // The seats just filled get their turn markers, keyed by seat as in WEPI.
                int[] turnMarkers = {R.id.player_1_turn, R.id.player_2_turn, R.id.player_3_turn, R.id.player_4_turn};
                for (int seat = 1; playersArray.length() <= 4 && seat <= playersArray.length(); seat++) {
                    playerTurnHighlighter.put(seat, stage.findViewById(turnMarkers[seat - 1]));
                }
                // With all four seats filled, seat 2's face-down cards are laid out like a hand.
                if (playersArray.length() == 4) {
                    sortPlayerCards();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("BGPS".equalsIgnoreCase(key) || "WEBGPS".equalsIgnoreCase(key)) {
            // Scores fill the rows by index. The card is hidden first and shown again only when at
            // least one score arrived.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "BHABHI_GAME_PLAYERS_SCORES: | WATCH_EVENT_BHABHI_GAME_PLAYERS_SCORES" + data.toString());
                bhabhi_score_card.setVisibility(View.GONE);
                JSONArray scores = data.optJSONArray("scores");
                for (int index = 0; index < scores.length(); index++) {
                    JSONObject score = scores.optJSONObject(index);
                    GameUtils.loadFacebookImage(this, bhabhiPlayersImagesMap.get(index), score.optString("id"));
                    bhabhiPlayersScoresMap.get(index).setText(score.optString("score"));
                }
                if (scores.length() > 0) {
                    bhabhi_score_card.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("WEPJRFW".equalsIgnoreCase(key)) {
            // Someone started watching. The seat setup reads the payload itself, whereas WEPJ
            // reads its playerInfo object.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "WATCH_EVENT_PLAYER_JOINED_ROOM_FOR_WATCHING:" + data.toString());
                room_notification_image_2.setVisibility(View.GONE);
                room_notification_image_1.setVisibility(View.VISIBLE);
                GameUtils.loadFacebookImage(this, room_notification_image_1, data.optString("id"));
                room_notification_text.setText(data.optString("name").split(" ")[0] + " is watching now.");
                showRoomNotification(true);
                if (data.optInt("playerId") == 1) {
                    setupPlayersForWatchingPosition1(data);
                } else if (data.optInt("playerId") == 2) {
                    setupPlayersForWatchingPosition2(data);
                } else if (data.optInt("playerId") == 3) {
                    setupPlayersForWatchingPosition3(data);
                } else if (data.optInt("playerId") == 4) {
                    setupPlayersForWatchingPosition4(data);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("WEPLRFW".equalsIgnoreCase(key) || "PLRFW".equalsIgnoreCase(key)) {
            // Only a notification with the leaving watcher's picture; no seat changes.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "WATCH_EVENT_PLAYER_LEFT_ROOM_FOR_WATCHING: | PLAYER_LEFT_ROOM_FOR_WATCHING" + data.toString());
                room_notification_image_2.setVisibility(View.GONE);
                room_notification_image_1.setVisibility(View.VISIBLE);
                GameUtils.loadFacebookImage(this, room_notification_image_1, data.optString("id"));
                room_notification_text.setText(data.optString("name").split(" ")[0] + " has left");
                showRoomNotification(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("WEPKFRFW".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "WATCH_EVENT_PLAYER_KICKED_FROM_ROOM_FOR_WATCHING:" + data.toString());
                room_notification_image_2.setVisibility(View.GONE);
                room_notification_image_1.setVisibility(View.VISIBLE);
                GameUtils.loadFacebookImage(this, room_notification_image_1, data.optString("id"));
                room_notification_text.setText(data.optString("name").split(" ")[0] + " has been kicked.");
                showRoomNotification(true);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PK".equalsIgnoreCase(key) || "WEPK".equalsIgnoreCase(key)) {
            // The kicked player is announced. In seated play the friend row returns for invites.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_KICKED : | WATCH_EVENT_PLAYER_KICKED" + data.toString());
                room_notification_image_2.setVisibility(View.GONE);
                room_notification_image_1.setVisibility(View.GONE);
                room_notification_text.setText(data.optString("name").split(" ")[0] + " has been kicked.");
                showRoomNotification(true);
                if (("PK").equalsIgnoreCase(key)) {
                    room_friends_rv.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("WEPJ".equalsIgnoreCase(key)) {
            // A player joined the watched room. Their seat and turn marker are set from playerId 1
            // to 4; other values are ignored.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "WATCH_EVENT_PLAYER_JOINED :" + data.toString());
                room_notification_image_2.setVisibility(View.GONE);
                room_notification_image_1.setVisibility(View.GONE);
                room_notification_text.setText(data.optString("name").split(" ")[0] + " has joined.");
                showRoomNotification(true);
                if (data.optInt("playerId") == 1) {
                    setupPlayersForWatchingPosition1(data.optJSONObject("playerInfo"));
                    playerTurnHighlighter.put(1, stage.findViewById(R.id.player_1_turn));
                } else if (data.optInt("playerId") == 2) {
                    setupPlayersForWatchingPosition2(data.optJSONObject("playerInfo"));
                    playerTurnHighlighter.put(2, stage.findViewById(R.id.player_2_turn));
                } else if (data.optInt("playerId") == 3) {
                    setupPlayersForWatchingPosition3(data.optJSONObject("playerInfo"));
                    playerTurnHighlighter.put(3, stage.findViewById(R.id.player_3_turn));
                } else if (data.optInt("playerId") == 4) {
                    setupPlayersForWatchingPosition4(data.optJSONObject("playerInfo"));
                    playerTurnHighlighter.put(4, stage.findViewById(R.id.player_4_turn));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PJ".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_JOINED :" + data.toString());
                room_notification_image_2.setVisibility(View.GONE);
                room_notification_image_1.setVisibility(View.GONE);
                room_notification_text.setText(data.optString("name").split(" ")[0] + " has joined.");
                showRoomNotification(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("WEPI".equalsIgnoreCase(key)) {
            // Rebuilds seats and markers from the array: index 0 to 3 map to seats 1 to 4, and
            // later entries are ignored. The marker map is cleared first.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "WATCH_EVENT_PLAYERS_INFO :" + data.toString());
                JSONArray array = data.optJSONArray("playersInfo");
                playerTurnHighlighter.clear();
                for (int index = 0; index < array.length(); index++) {
                    if (index == 0) {
                        setupPlayersForWatchingPosition1(array.optJSONObject(index));
                        playerTurnHighlighter.put(1, stage.findViewById(R.id.player_1_turn));
                    } else if (index == 1) {
                        setupPlayersForWatchingPosition2(array.optJSONObject(index));
                        playerTurnHighlighter.put(2, stage.findViewById(R.id.player_2_turn));
                    } else if (index == 2) {
                        setupPlayersForWatchingPosition3(array.optJSONObject(index));
                        playerTurnHighlighter.put(3, stage.findViewById(R.id.player_3_turn));
                    } else if (index == 3) {
                        setupPlayersForWatchingPosition4(array.optJSONObject(index));
                        playerTurnHighlighter.put(4, stage.findViewById(R.id.player_4_turn));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("BGEN".equalsIgnoreCase(key) || "WEBGEN".equalsIgnoreCase(key)) {
            // End of a bhabhi game. Watchers see the picture for the payload's id beside the text
            // " is bhabhi."; players see the result text with the heading but no winner pictures.
            JSONObject data = (JSONObject) payloadObject;
            if (interstitialAd != null) {
                interstitialAd.show(MainActivity.this);
            } else {
                Log.d("MainActivity", "The interstitial wasn't loaded yet.");
            }
            try {
                removePlayer2Cards();
                cards_holder_view.removeAllViews();
                clearAllViewPorts();
                Log.i(TAG, "BHABHI_GAME_ENDED_NORMAL: | WATCH_EVENT_BHABHI_GAME_ENDED_NORMAL" + data.toString());
                playSound(snd_tada, 0, 1);
                roomChats.clear();
                if (roomInfo.isWatching()) {
                    View v = stage.findViewById(R.id.game_end_notification);
                    ImageView iv_1 = v.findViewById(R.id.game_end_notification_image_1);
                    iv_1.setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.game_end_notification_text)).setText(" is bhabhi.");
                    GameUtils.loadFacebookImage(MainActivity.this, iv_1, data.optString("id"));
                    showDynamicNotification(v, true);
                } else {
                    game_completed_layout.findViewById(R.id.game_end_heading).setVisibility(View.VISIBLE);
                    game_completed_layout.findViewById(R.id.game_end_players_panel).setVisibility(View.INVISIBLE);
                    ((TextView) game_completed_layout.findViewById(R.id.game_result)).setText(data.optString("gameResult"));
                    game_completed_layout.setVisibility(View.VISIBLE);
                    game_completed_layout.bringToFront();
                    startGameCompletedTimer();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PSAM".equalsIgnoreCase(key)) {
            // Shows or hides a seat's auto indicator; "mood" true shows it. For the local game id
            // this also turns auto-play on or off, because PT reads player_2_auto.
            JSONObject data = (JSONObject) payloadObject;
            try {
                int playersId = -1;
                if (playersByGameId.get(data.optInt("gameId")) != null) {
                    playersId = playersByGameId.get(data.optInt("gameId")).getPlayerId();
                }
                Log.i(TAG, "PLAYER_SET_AUTO_MODE:" + data.toString());
                if (playersId == -1) return;
                if (data.optBoolean("mood")) {
                    if (playersId == 1) {
                        stage.findViewById(R.id.player_1_auto).setVisibility(View.VISIBLE);
                    } else if (playersId == 2) {
                        stage.findViewById(R.id.player_2_auto).setVisibility(View.VISIBLE);
                    } else if (playersId == 3) {
                        stage.findViewById(R.id.player_3_auto).setVisibility(View.VISIBLE);
                    } else if (playersId == 4) {
                        stage.findViewById(R.id.player_4_auto).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (playersId == 1) {
                        stage.findViewById(R.id.player_1_auto).setVisibility(View.GONE);
                    } else if (playersId == 2) {
                        stage.findViewById(R.id.player_2_auto).setVisibility(View.GONE);
                    } else if (playersId == 3) {
                        stage.findViewById(R.id.player_3_auto).setVisibility(View.GONE);
                    } else if (playersId == 4) {
                        stage.findViewById(R.id.player_4_auto).setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PRIFF".equalsIgnoreCase(key)) {
            // A room invitation. It is ignored only when the local player already sits in that
            // room; watchers of that room still see it.
            JSONObject data = (JSONObject) payloadObject;
            try {
                if (data.optString("roomId").equalsIgnoreCase(roomInfo.getRoomId()) && !roomInfo.isWatching()) {
                    return;
                }
                Log.i(TAG, "PLAYER_ROOM_INVITATION_FROM_FRIEND:" + data.toString());
                View v = findViewById(R.id.room_invitation);
                ((TextView) v.findViewById(R.id.room_invitation_name)).setText(data.optJSONObject("user").optString("name").split(" ")[0]);
                if ("rung".equalsIgnoreCase(data.optString("roomType"))) {
                    ((ImageView) v.findViewById(R.id.room_invitation_gt_icon)).setImageResource(R.drawable.rung_icon);
                } else if ("blind".equalsIgnoreCase(data.optString("roomType"))) {
                    ((ImageView) v.findViewById(R.id.room_invitation_gt_icon)).setImageResource(R.drawable.blind_icon);
                } else if ("bhabhi".equalsIgnoreCase(data.optString("roomType"))) {
                    ((ImageView) v.findViewById(R.id.room_invitation_gt_icon)).setImageResource(R.drawable.bhabhi_icon);
                }
                // Accepting leaves the current room at once, with PLGR sent through the leave
                // button, and joins the invited room with PRJR 200 ms later. The invitation does
                // not close by itself; it waits for accept or reject.
                v.findViewById(R.id.room_invitation_accept_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        leaveRoomClicked();
                        stopAllSounds();
                        v.setVisibility(View.GONE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject joinObj = new JSONObject();
                                    joinObj.put("id", data.optString("roomId"));
                                    sendDataToServer("PRJR", joinObj);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 200);
                    }
                });
                v.findViewById(R.id.room_invitation_reject_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        v.setVisibility(View.GONE);
                    }
                });
                playSound(snd_invitation, 0, 1);
                showDynamicNotification(v, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PSFR".equalsIgnoreCase(key)) {
            // A friend request. Accepting sends the whole payload back as PSFRC.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_SEND_FRIEND_REQUEST:" + data.toString());
                playSound(snd_invitation, 0, 1);
                View v = findViewById(R.id.friend_request_layout);
                ((TextView) v.findViewById(R.id.friendship_name)).setText(data.optString("name").split(" ")[0]);
                v.findViewById(R.id.accept_friendship).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendDataToServer("PSFRC", data);
                        v.setVisibility(View.GONE);
                    }
                });
                v.findViewById(R.id.ignore_friendship).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        v.setVisibility(View.GONE);
                    }
                });
                v.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PCM".equalsIgnoreCase(key) || ("WEPCM").equalsIgnoreCase(key)) {
            // Room chat. The popup appears only while the chat panel is closed.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_CHAT_MESSAGE:" + data.toString());
                Chat chat = new Chat();
                chat.setChat(data.optString("roomMsg"));
                chat.setUserId(data.optString("id"));
                chat.setUserName(data.optString("from"));
                roomChats.add(chat);
                room_chat_rv.getAdapter().notifyDataSetChanged();
                room_chat_rv.scrollToPosition(roomChats.size() - 1);
                if (room_chat_layout.getVisibility() != View.VISIBLE) {
                    loadRoomChatMessagePopUp(chat);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PFN".equalsIgnoreCase(key)) {
            // A new friend is added as online, the list is sorted again, and both rows are
            // refreshed.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_FRIEND_NOTIFICATION:" + data.toString());
                View v = findViewById(R.id.friend_confirmation_layout);
                ((TextView) v.findViewById(R.id.fr_conf_name)).setText(data.optString("name").split(" ")[0]);
                showDynamicNotification(v, true);
                Friends friends = new Friends();
                friends.setName(data.optString("name"));
                friends.setId(data.optString("id"));
                friends.setOnline(true);
                friendsList.add(friends);
                sortFriendList();
                room_friends_rv.getAdapter().notifyDataSetChanged();
                lobby_friends_rv.getAdapter().notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PUFC".equalsIgnoreCase(key)) {
            // The friend is removed and both rows refreshed.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_UN_FRIEND_CONFIRM:" + data.toString());
                findAndRemoveFriend(data.optString("id"));
                sortFriendList();
                room_friends_rv.getAdapter().notifyDataSetChanged();
                lobby_friends_rv.getAdapter().notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PFCO".equalsIgnoreCase(key)) {
            // The friend is marked online and sorted to the front, with a notification that closes
            // by itself.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_FRIEND_CAME_ONLINE:" + data.toString());
                findAndUpdateFriend(data.optString("id"), true);
                sortFriendList();
                View v = findViewById(R.id.friend_online_notification);
                ((TextView) v.findViewById(R.id.friend_online_notification_name)).setText(data.optString("name").split(" ")[0]);
                GameUtils.loadFacebookImage(this, v.findViewById(R.id.friend_online_notification_iv), data.optString("id"));
                showDynamicNotification(v, true);
                room_friends_rv.getAdapter().notifyDataSetChanged();
                lobby_friends_rv.getAdapter().notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("PNYAK".equalsIgnoreCase(key)) {
            // Kicked from the room. Room state and timers are cleared first; leaveRoomClicked then
            // shows the lobby and sends PLGR, and the alert comes last.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "PLAYER_NOTIFY_YOU_ARE_KICKED:" + data.toString());
                stopAllSounds();
                clearRoomInfo();
                clearAllIntervals();
                leaveRoomClicked();
                AlertUtil.showErrorAlert(this, "You are kicked from this rooom.");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("GE".equalsIgnoreCase(key)) {
            // Clears room state and timers and shows the server's title and message. This branch
            // does not switch back to the lobby.
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "GENERAL_ERROR:" + data.toString());
                stopAllSounds();
                clearRoomInfo();
                clearAllIntervals();
                AlertUtil.showErrorAlert(this, data.optString("title"), data.optString("message"), new IAlertClick() {
                    @Override
                    public void onClick() {
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("LL".equalsIgnoreCase(key)) {
            JSONObject data = (JSONObject) payloadObject;
            try {
                Log.i(TAG, "LEADEBOARD_LIST:" + data.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each key gets one listener that routes into workOnData; registering a key twice would run
     * its branch twice per event. connect, disconnect and transport errors get listeners of their
     * own.
     */
    private void setUpEvents() {
        registerSocketEvent("pcu");
        registerSocketEvent("PFL");
        registerSocketEvent("PINFO");
        registerSocketEvent("PRB");
        registerSocketEvent("PPCM");
        registerSocketEvent("PEP");
        registerSocketEvent("PEPFW");
        registerSocketEvent("SMRI");
        registerSocketEvent("SMRIFB");

        registerSocketEvent("GRSU");
        registerSocketEvent("WERJ");
        registerSocketEvent("BGPS");
        registerSocketEvent("PJ");
        registerSocketEvent("WEPJRFW");
        registerSocketEvent("WEPLRFW");
        registerSocketEvent("WEPKFRFW");
        registerSocketEvent("WEPSG");
        registerSocketEvent("WEPCS");
        registerSocketEvent("WEPTH");
        registerSocketEvent("WEGQE");
        registerSocketEvent("WEPTHL");
        registerSocketEvent("WEGEN");
        registerSocketEvent("WEPDS");
        registerSocketEvent("WEPS");
        registerSocketEvent("WEPL");
        registerSocketEvent("WEPK");
        registerSocketEvent("PK");
        registerSocketEvent("WEPTS");
        registerSocketEvent("WEOPT");
        registerSocketEvent("WEPJ");
        registerSocketEvent("WEPTC");
        registerSocketEvent("WEPTCC");
        registerSocketEvent("WEPSR");
        registerSocketEvent("WEPSTD");
        registerSocketEvent("WEPCM");
        registerSocketEvent("PCM");
        registerSocketEvent("WEBGTCC");
        registerSocketEvent("WEBGRC");
        registerSocketEvent("WEBHPC");
        registerSocketEvent("WEBGPS");
        registerSocketEvent("WEPI");
        registerSocketEvent("BGEN");
        registerSocketEvent("WEBGEN");
        registerSocketEvent("PSAM");
        registerSocketEvent("PRIFF");
        registerSocketEvent("PSFR");
        registerSocketEvent("PFN");
        registerSocketEvent("PUFC");
        registerSocketEvent("PFCO");
        registerSocketEvent("PNYAK");
        registerSocketEvent("GE");
        registerSocketEvent("LL");

        // On connect the loading screen goes away, and the interstitial shows if one has loaded.
        mSocket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i(TAG, "Socket COnnected");
                            findViewById(R.id.main_loading_screen).setVisibility(View.GONE);
                            if (interstitialAd != null) {
                                interstitialAd.show(MainActivity.this);
                            } else {
                                Log.d("MainActivity", "The interstitial wasn't loaded yet.");
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        });
        mSocket.on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Calling disconnect ends the client's automatic reconnection. The
                            // alert's button then closes the activity.
                            mSocket.disconnect();
                            Log.i(TAG, "Socket DISConnected");
                            AlertUtil.showErrorAlert(MainActivity.this, null, "you have been disconnected.", new IAlertClick() {
                                @Override
                                public void onClick() {
                                    finish();
                                }
                            });
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        });
        registerSocketEvent("GL_MSG");
        registerSocketEvent("RJ");
        registerSocketEvent("PSG");
        registerSocketEvent("PI");
        registerSocketEvent("PPI");
        registerSocketEvent("PORP");
        registerSocketEvent("POLP");
        registerSocketEvent("PC");
        registerSocketEvent("PCS");
        registerSocketEvent("OPT");
        registerSocketEvent("PT");
        registerSocketEvent("PTC");
        registerSocketEvent("PTCC");
        registerSocketEvent("MCC");
        registerSocketEvent("PTS");
        registerSocketEvent("PSTD");
        registerSocketEvent("PS");
        registerSocketEvent("PDS");
        registerSocketEvent("PTHL");
        registerSocketEvent("PTH");
        registerSocketEvent("GQE");
        registerSocketEvent("GEN");
        registerSocketEvent("PST");
        registerSocketEvent("PSR");
        registerSocketEvent("RI");
        registerSocketEvent("PL");
        registerSocketEvent("BGRC");
        registerSocketEvent("BGPT");
        registerSocketEvent("BGTFC");
        registerSocketEvent("BGTCC");
        registerSocketEvent("MBGTCC");
        registerSocketEvent("BHPC");
        registerSocketEvent("BGAPC");
        registerSocketEvent("BGAOPC");

        // Transport errors, and their causes, are only logged.
        mSocket.io().on("transport", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Transport transport = (Transport) args[0];
                transport.on("error", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Exception e = (Exception) args[0];
                        Log.e(TAG, "Transport error " + e);
                        e.printStackTrace();
                        if (e.getCause() != null) {
                            e.getCause().printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops the ticking animation, then runs the leave button's listener, so both ways out of a
     * room share one teardown.
     */
    private void leaveRoomClicked() {
        playerTurnAnimator.cancel();
        btn_leave_room.performClick();
    }

    /**
     * Moves every table card to the winner's seat, last thrown first, starting at 100 ms and 50 ms
     * apart. With four cards, indices 3, 2, 1 and 0 leave at 100, 150, 200 and 250 ms, and the
     * looping sound stops at 4 × 100 = 400 ms. The list is cleared at once; the posted runnables
     * keep their own view references.
     */
    private void playerTakenHand(final int playerId) {
        stopSound(snd_card_throw_id);
        playSound(snd_card_throw, -1, 2);
        long delayTaken = 100;
        final long totalTimeForDelay = centerCards.size() * 100;
        for (int index = centerCards.size() - 1; index >= 0; index--) {
            final ImageView imageView = centerCards.get(index).getImageView();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveTableCardsToHand(imageView, playerId);
                }
            }, delayTaken);
            delayTaken += 50;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSound(snd_card_throw_id);
            }
        }, totalTimeForDelay);
        centerCards.clear();
    }

    /**
     * Adds a face-down card (suit H, rank 1) to a seat's hand. It starts invisible, sized _90sdp
     * square and pinned by the given gravity to that seat's edge, so all of a seat's face-down
     * cards stack in one spot. The seat must already be in players.
     */
    private void addOtherPlayerCard(final int playerId, int around) {
        final ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(GameUtils.getResId("blue_back", R.drawable.class));
        final Card card = new Card("H", 1);
        card.setPlayerId(playerId);
        card.setPlayerGameId(players.get(playerId).getGameId());
        card.setImageView(imageView);
        players.get(playerId).addCard(card);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setVisibility(View.VISIBLE);
                cardClick(card);
            }
        });
        imageView.setVisibility(View.INVISIBLE);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen._90sdp), getResources().getDimensionPixelSize(R.dimen._90sdp), around));
        cards_holder_view.addView(imageView);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Closes the socket and frees the sound pool when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSocket.disconnect();
        soundPool.release();
    }

    /**
     * Shows the thrown card's face in the thrower's viewport; seat 2 has no viewport.
     */
    private void setPlayerViewPort(Card card) {
        if (card.getPlayerId() == 2) return;
        playersViewPorts.get(card.getPlayerId()).setImageDrawable(GameUtils.getCard(card.getKey()));
    }

    private void clearAllViewPorts() {
        for (ImageView v : playersViewPorts.values()) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * The single path for every throw, whether by tap, auto-play or server event. A card is
     * refused when its key was already thrown outside bhabhi, when its owner is not on turn, or
     * when the local player could follow the led suit and did not. An accepted card is shown face
     * up, moved to the table, recorded and removed from its owner's hand. For the local player the
     * countdown then stops and, unless the card came from the server, PCC is sent.
     */
    private void cardClick(final Card card) {
        if (thrownCardList.containsKey(card.getKey()) && !"bhabhi".equals(roomInfo.getGameType())) return;
        if (players.containsKey(card.getPlayerId())) {
            if (!players.get(card.getPlayerId()).isTurn()) return;
        }
        if (!roomInfo.isWatching()) {
            if (nextChal.getPlayerId() == 2 && currentChaal.size() > 0) {
                // Example: in a trick led with H, a hand holding two H cards cannot throw a C
                // card; the attempt plays a sound and shows an alert. Watchers skip this check.
                if (!currentChaal.get(0).getSuit().equals(card.getSuit()) && nextChal.getAllCards().get(currentChaalSuit).size() > 0) {
                    playSound(snd_invite, 0, 1);
                    AlertUtil.showErrorAlert(this, "You have selected wrong card");
                    return;
                }
            }
        }
        if (card.getPlayerId() == 2) playSound(snd_card_throw, 0, 1);
        stopSound(snd_tick_id);
        // The face is set as the image and the background cleared, so a face-down card now shows
        // its face instead of the card back.
        card.getImageView().setImageResource(GameUtils.getResId(card.getKey(), R.drawable.class));
        card.getImageView().setVisibility(View.VISIBLE);
        nextChal.setTurn(false);
        centerCards.add(card);
        // Recorded at once, so a second tap on the same key is refused outside bhabhi.
        thrownCardList.put(card.getKey(), true);
        setPlayerViewPort(card);
        card.getImageView().setBackgroundResource(0);
        moveCardToTable(card.getImageView());
        players.get(card.getPlayerId()).removeCard(card);
        if (card.getPlayerId() != 2) return;
        // For the local player's own throw, the countdown stops and the shadows are removed before
        // the server is told.
        clearCardThrowInterval();
        playerTurn(false);
        if (card.isFromServer()) return;
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("suit", card.getSuit());
            sendData.put("rank", card.getRank());
            sendData.put("gameId", nextChal.getGameId());
        } catch (Exception ex) {
        }
        // The move goes out as a JSON string holding suit, rank and the thrower's game id.
        sendDataToServer("PCC", sendData.toString());
    }

    public void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Emits the object as given, so a JSONObject and a JSON string reach the server in different
     * forms; callers in this class use both.
     */
    public void sendDataToServer(String data, Object object) {
        mSocket.emit(data, object);
    }

    /**
     * The alpha follows the animated value from 1 to 0. Start plays the looping tick and a shake;
     * end resets alpha to 1. Cancelling also ends the animator, so a turn cut short restores alpha
     * too. The tick stream is stopped elsewhere, by cardClick and by the timeout runnable.
     */
    private void initiateTickingAnimation(final View v) {
        playerTurnAnimator.setDuration(TOTAL_TIME_FOR_CARD_THROW);
        playerTurnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                v.setAlpha((Float) valueAnimator.getAnimatedValue());
            }
        });
        playerTurnAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "playerTurnAnimator : onAnimationStart");
                playSound(snd_tick, -1, 1);
                v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.shake_user));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(TAG, "playerTurnAnimator : onAnimationEnd");
                v.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Starts one turn's countdown. After 12 s, if the local player still holds the turn and has
     * cards, a card is thrown for them. A local throw before then goes through cardClick, which
     * removes this runnable.
     */
    private void doTickingForCardThrow() {
        timeoutCardThrowRunnable = new Runnable() {
            @Override
            public void run() {
                stopSound(snd_tick_id);
                if (players.get(2) != null) {
                    if (players.get(2).isTurn() && players.get(2).getCards().size() > 0) {
                        playAutoCardForMultiPlayer();
                    }
                }
            }
        };
        playerTurnAnimator.start();
        mHandler.postDelayed(timeoutCardThrowRunnable, TOTAL_TIME_FOR_CARD_THROW);
    }

    private void clearCardThrowInterval() {
        playerTurnAnimator.cancel();
        mHandler.removeCallbacks(timeoutCardThrowRunnable);
    }

    /**
     * Uniform over the four upper-case suit letters.
     */
    private String getRandomSuit() {
        return suitsForRandom[new Random().nextInt(4)];
    }

    /**
     * Picks a card for nextChal and taps it, so cardClick's rules still apply. When leading, a
     * random held suit is drawn and then a random card in it. When the led suit is held, a random
     * card of that suit is thrown; otherwise a random held suit is used. It returns when all four
     * suits are empty, and an error in that check is ignored.
     */
    private void playAutoCardForMultiPlayer() {
        try {
            if (nextChal != null) {
                if (nextChal.getAllCards().get("C").size() == 0
                        && nextChal.getAllCards().get("P").size() == 0
                        && nextChal.getAllCards().get("E").size() == 0
                        && nextChal.getAllCards().get("H").size() == 0) {
                    return;
                }
            }
        } catch (Exception ex) {
        }
        if (currentChaalSuit.length() == 0) {
            // throw random
            String random_suit = "";
            // The loop ends because the check above found at least one suit with cards; each try
            // draws again.
            while (true) {
                random_suit = getRandomSuit();
                if (random_suit.length() <= 0 || nextChal.getAllCards().get(random_suit).size() != 0) break;
            }
            int random = new Random().nextInt(nextChal.getAllCards().get(random_suit).size());
            nextChal.getAllCards().get(random_suit).get(random).getImageView().performClick();
        } else if (nextChal.getAllCards().get(currentChaalSuit).size() == 0) {
            // throw random
            String random_suit = "";
            while (true) {
                random_suit = getRandomSuit();
                if (random_suit.length() <= 0 || nextChal.getAllCards().get(random_suit).size() != 0) break;
                Log.i(TAG, "Random Suit => " + random_suit + " --- " + nextChal.getAllCards().get(random_suit).size());
            }
            int random = new Random().nextInt(nextChal.getAllCards().get(random_suit).size());
            nextChal.getAllCards().get(random_suit).get(random).getImageView().performClick();
        } else {
            int random = new Random().nextInt(nextChal.getAllCards().get(currentChaalSuit).size());
            nextChal.getAllCards().get(currentChaalSuit).get(random).getImageView().performClick();
        }
    }

    /**
     * Resets every roomInfo field and removes all card views from the table. Seats 1, 3 and 4 are
     * hidden while seat 2 stays. The trump icon, nextChal's hand, the viewports and the auto
     * indicators are cleared.
     */
    private void clearRoomInfo() {
        roomInfo.setAceOnAce(false);
        roomInfo.setTrickWithAce(false);
        roomInfo.setGameType(null);
        roomInfo.setPlayingWithComputer(false);
        roomInfo.setRoomAdmin(null);
        roomInfo.setWatching(false);
        roomInfo.setRoomId(null);
        roomInfo.setRoomName(null);
        roomInfo.setQuickGame(false);
        removePlayer2Cards();
        stopAllSounds();
        cards_holder_view.removeAllViews();
        player_1_div.setVisibility(View.INVISIBLE);
        player_3_div.setVisibility(View.INVISIBLE);
        player_4_div.setVisibility(View.INVISIBLE);
        selected_rung.setImageResource(0);
        nextChal.cleanAllCards();
        clearAllViewPorts();
        clearAllAutoIndicators();
    }

    /**
     * Hiding player_2_auto also switches off local auto-play, since its visibility is that flag.
     */
    private void clearAllAutoIndicators() {
        stage.findViewById(R.id.player_1_auto).setVisibility(View.GONE);
        stage.findViewById(R.id.player_2_auto).setVisibility(View.GONE);
        stage.findViewById(R.id.player_3_auto).setVisibility(View.GONE);
        stage.findViewById(R.id.player_4_auto).setVisibility(View.GONE);
    }

    private void hidePlayerDiv(int playerId) {
        if (playerId == 1) {
            player_1_div.setVisibility(View.INVISIBLE);
        } else if (playerId == 2) {
            player_2_div.setVisibility(View.INVISIBLE);
        } else if (playerId == 3) {
            player_3_div.setVisibility(View.INVISIBLE);
        } else if (playerId == 4) {
            player_4_div.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides seat 2 as well, unlike clearRoomInfo.
     */
    private void hideAllPlayerDivs() {
        player_1_div.setVisibility(View.INVISIBLE);
        player_2_div.setVisibility(View.INVISIBLE);
        player_3_div.setVisibility(View.INVISIBLE);
        player_4_div.setVisibility(View.INVISIBLE);
    }

    /**
     * The views leave the holder before the list is emptied, since afterwards they could not be
     * found. Before PI there is no seat 2, and nothing happens.
     */
    private void removePlayer2Cards() {
        if (!players.containsKey(2)) return;
        for (Card card : players.get(2).getCards()) {
            cards_holder_view.removeView(card.getImageView());
        }
        players.get(2).cleanAllCards();
    }

    private void shakeTable() {
        table_iv.startAnimation(animShake);
    }

    /**
     * The bar grows from 0 to screenWidth px over 10 s, and a runnable posted for the same 10 s
     * picks a random trump. removeAllListeners drops the previous end listener before a new one is
     * added.
     */
    private void startRungSelectInterval() {
        select_rung_layout.setVisibility(View.VISIBLE);
        final View v = select_rung_pb;
        v.bringToFront();
        selectRungAnimator.setIntValues(0, screenWidth);
        selectRungAnimator.removeAllListeners();
        selectRungAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.i(TAG, "startRungSelectInterval : END");
            }
        });
        selectRungAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.width = val;
                v.requestLayout();
            }
        });
        selectRungAnimator.setDuration(10000);
        selectRungAnimator.start();
        rungSelectorRunnable = new Runnable() {
            @Override
            public void run() {
                rungSelectionDone(getRandomSuit());
            }
        };
        mHandler.postDelayed(rungSelectorRunnable, 10000);
    }

    /**
     * Stops both the bar and the timeout; the bar keeps the width it had reached.
     */
    private void clearSelectRungInterval() {
        selectRungAnimator.cancel();
        mHandler.removeCallbacks(rungSelectorRunnable);
    }

    /**
     * Sends the suit letter in PTCSD as a JSON string, then shows the icon and hides the overlay.
     * It runs for a button press and for the timeout alike, with the same letters.
     */
    private void rungSelectionDone(String suit) {
        Log.i(TAG, "rungSelectionDone : " + suit);
        try {
            JSONObject json = new JSONObject();
            json.put("suit", suit);
            sendDataToServer("PTCSD", json.toString());
        } catch (Exception ex) {

        }
        int resource = 0;
        if ("C".equalsIgnoreCase(suit)) {
            resource = R.drawable.select_chirya;
        } else if ("P".equalsIgnoreCase(suit)) {
            resource = R.drawable.select_pan;
        } else if ("E".equalsIgnoreCase(suit)) {
            resource = R.drawable.select_ent;
        } else if ("H".equalsIgnoreCase(suit)) {
            resource = R.drawable.select_hukum;
        }
        selected_rung.setImageResource(resource);
        selected_rung.setVisibility(View.VISIBLE);
        select_rung_layout.setVisibility(View.GONE);
    }

    private void doNothing(View view) {

    }

    /**
     * The two looping streams, throw and tick, are stopped by stream id; autoPause then pauses any
     * other active stream.
     */
    private void stopAllSounds() {
        stopSound(snd_card_throw_id);
        stopSound(snd_tick_id);
        soundPool.autoPause();
    }

    /**
     * Covers the trump and card-throw timers; the game-completed timer has its own clear method.
     */
    private void clearAllIntervals() {
        clearSelectRungInterval();
        clearCardThrowInterval();
    }

    /**
     * true lays card_shadow over each own card; false clears that image so only the face
     * background remains.
     */
    private void playerTurn(boolean shadow) {
        if (!players.containsKey(2)) return;
        if (shadow) {
            for (Card card : players.get(2).getCards()) {
                card.getImageView().setImageResource(R.drawable.card_shadow);
            }
        } else {
            for (Card card : players.get(2).getCards()) {
                card.getImageView().setImageResource(0);
            }
        }
    }

    /**
     * The shared room notification enters now. With autoClose its exit starts 5000 ms later;
     * without it, it stays until hideRoomNotification, which PSG calls.
     */
    private void showRoomNotification(boolean autoClose) {
        room_notification_layout.setVisibility(View.VISIBLE);
        room_notification_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.enter));
        if (!autoClose) return;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                room_notification_layout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.exit));
            }
        }, TOTAL_TIME_FOR_NOTIFICATION);
    }

    /**
     * Same as showRoomNotification, but for any view passed in.
     */
    private void showDynamicNotification(View v, boolean autoClose) {
        v.setVisibility(View.VISIBLE);
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.enter));
        if (!autoClose) return;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.exit));
            }
        }, TOTAL_TIME_FOR_NOTIFICATION);
    }

    private void hideRoomNotification() {
        room_notification_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.exit));
    }

    private void toggleDisplayRemainingCards(boolean show) {
        if (show) {
            player_1_cards_remaining.setVisibility(View.VISIBLE);
            player_2_cards_remaining.setVisibility(View.VISIBLE);
            player_3_cards_remaining.setVisibility(View.VISIBLE);
            player_4_cards_remaining.setVisibility(View.VISIBLE);
        } else {
            player_1_cards_remaining.setVisibility(View.GONE);
            player_2_cards_remaining.setVisibility(View.GONE);
            player_3_cards_remaining.setVisibility(View.GONE);
            player_4_cards_remaining.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the counter for seats 1 to 4; any other number is ignored.
     */
    private void updateRemainingCards(int playerId, int cards) {
        if (playerId == 1) {
            player_1_cards_remaining.setText(String.valueOf(cards));
        } else if (playerId == 2) {
            player_2_cards_remaining.setText(String.valueOf(cards));
        } else if (playerId == 3) {
            player_3_cards_remaining.setText(String.valueOf(cards));
        } else if (playerId == 4) {
            player_4_cards_remaining.setText(String.valueOf(cards));
        }
    }

    /**
     * Sends PRB with the friend's id. When the same key arrives from the server, it shows the bell
     * notification.
     */
    public void bellFriend(Friends friends) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("id", friends.getId());

            sendDataToServer("PRB", jsonObject);

        } catch (Exception ex) {
        }
    }

    /**
     * Keeps one panel per friend id. An existing panel is shown again if hidden, then refreshed
     * and scrolled to its last message. Otherwise a new panel is inflated, wired up, added to
     * private_chats_holder and stored.
     */
    public void initiatePrivateChat(String id) {
        if (privateChatsMap.containsKey(id)) {
            if (privateChatsMap.get(id).getVisibility() == View.GONE) {
                privateChatsMap.get(id).setVisibility(View.VISIBLE);
                privateChatsMap.get(id).bringToFront();
                privateChatsMap.get(id).startAnimation(AnimationUtils.loadAnimation(this, R.anim.enter));
            }
            ((RecyclerView) privateChatsMap.get(id).findViewById(R.id.private_chat_rv)).getAdapter().notifyDataSetChanged();
            ((RecyclerView) privateChatsMap.get(id).findViewById(R.id.private_chat_rv)).scrollToPosition(privateChatLists.get(id).size() - 1);
        } else {
            // Inflated without a parent, so the layout's root params are dropped; explicit params
            // are set before adding.
            View v = LayoutInflater.from(this).inflate(R.layout.private_chat_layout, null);
            // A tap on the panel's root hides it. The panel stays in privateChatsMap and opens
            // again on the next message or call.
            v.findViewById(R.id.private_chat_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    v.setVisibility(View.GONE);
                }
            });
            // The method is public, so the list may not exist yet and is created here if absent.
            if (!privateChatLists.containsKey(id)) privateChatLists.put(id, new ArrayList<Chat>());
            RecyclerView private_chat_rv = v.findViewById(R.id.private_chat_rv);
            private_chat_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            private_chat_rv.setAdapter(new LobbyChatAdaptor(MainActivity.this, privateChatLists.get(id)));
            final View private_chat_emojis_panel = v.findViewById(R.id.private_chat_emojis_panel);
            v.findViewById(R.id.private_chat_emojis).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (private_chat_emojis_panel.getVisibility() == View.VISIBLE) {
                        private_chat_emojis_panel.setVisibility(View.GONE);
                    } else {
                        private_chat_emojis_panel.setVisibility(View.VISIBLE);
                    }
                }
            });
            final EditText private_chat_input_text = v.findViewById(R.id.private_chat_input_text);
            View.OnClickListener emojiListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.private_chat_emojis_angry) {
                        private_chat_input_text.append(":@");
                    } else if (v.getId() == R.id.private_chat_emojis_d) {
                        private_chat_input_text.append(":d");
                    } else if (v.getId() == R.id.private_chat_emojis_love) {
                        private_chat_input_text.append(":*");
                    } else if (v.getId() == R.id.private_chat_emojis_o) {
                        private_chat_input_text.append(":o");
                    } else if (v.getId() == R.id.private_chat_emojis_s) {
                        private_chat_input_text.append(":s");
                    } else if (v.getId() == R.id.private_chat_emojis_sad) {
                        private_chat_input_text.append(":(");
                    } else if (v.getId() == R.id.private_chat_emojis_smile) {
                        private_chat_input_text.append(":)");
                    } else if (v.getId() == R.id.private_chat_emojis_thumb) {
                        private_chat_input_text.append("(y)");
                    } else if (v.getId() == R.id.private_chat_emojis_wink) {
                        private_chat_input_text.append(";)");
                    } else if (v.getId() == R.id.private_chat_emojis_p) {
                        private_chat_input_text.append(":P");
                    }
                }
            };
            v.findViewById(R.id.private_chat_emojis_smile).setOnClickListener(emojiListener);
            v.findViewById(R.id.private_chat_emojis_sad).setOnClickListener(emojiListener);
            v.findViewById(R.id.private_chat_emojis_s).setOnClickListener(emojiListener);
            v.findViewById(R.id.private_chat_emojis_wink).setOnClickListener(emojiListener);
            v.findViewById(R.id.private_chat_emojis_p).setOnClickListener(emojiListener);
            v.findViewById(R.id.private_chat_emojis_o).setOnClickListener(emojiListener);
            v.findViewById(R.id.private_chat_emojis_d).setOnClickListener(emojiListener);
            v.findViewById(R.id.private_chat_emojis_love).setOnClickListener(emojiListener);
            v.findViewById(R.id.private_chat_emojis_angry).setOnClickListener(emojiListener);
            v.findViewById(R.id.private_chat_emojis_thumb).setOnClickListener(emojiListener);
            v.findViewById(R.id.private_chat_send_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (private_chat_input_text.getText().toString().trim().length() > 0) {
                        JSONObject msg = new JSONObject();
                        try {
                            private_chat_emojis_panel.setVisibility(View.GONE);
                            Chat chat = new Chat();
                            chat.setChat(private_chat_input_text.getText().toString().trim());
                            chat.setUserId(AppContext.userId);
                            chat.setUserName(AppContext.userName);
                            msg.put("message", private_chat_input_text.getText().toString().trim());
                            msg.put("id", id);
                            // The local user's own message is appended before sending, so it shows
                            // at once.
                            privateChatLists.get(id).add(chat);

                            private_chat_rv.getAdapter().notifyDataSetChanged();
                            private_chat_rv.scrollToPosition(privateChatLists.get(id).size() - 1);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        sendDataToServer("PPCM", msg);
                        private_chat_input_text.getText().clear();
                    }
                }
            });
            // Fixed panel size of 250 by 300 sdp.
            v.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen._250sdp), getResources().getDimensionPixelSize(R.dimen._300sdp)));
            private_chats_holder.addView(v);
            privateChatsMap.put(id, v);
        }
    }

    /**
     * Seats a watched player in seat 1, with 1 as both seat and game id, so game-id lookups from
     * events land on this seat. Only the first word of the name is kept, and the odd id gives
     * orange. Outside computer games the picture loads and 13 face-down cards are added; each call
     * adds 13 more.
     */
    private void setupPlayersForWatchingPosition1(JSONObject data) {
        try {
            Player player_1 = new Player(data.optString("name").split(" ")[0], 1, 1);
            player_1.setProfileRecord(data);
            players.put(1, player_1);
            playersByGameId.put(1, player_1);
            player_1_name.setText(data.optString("name").split(" ")[0]);
            player_1_div.setVisibility(View.VISIBLE);
            if (player_1.getGameId() % 2 == 0) {
                player_1_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_blue);
            } else {
                player_1_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_orange);
            }
            player_1_profile_pic.setImageResource(R.drawable.default_player_avatar);
            if (roomInfo.isPlayingWithComputer()) return;
            String url_profile = "https://graph.facebook.com/v2.2/" + data.optString("userId") + "/picture?width=100&height=100";
            GameUtils.loadImageFromURL(this, player_1_profile_pic, url_profile);

            for (int indx = 0; indx < 13; indx++) {
                addOtherPlayerCard(1, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as seat 1, for seat 2 at the bottom; the even id gives blue.
     */
    private void setupPlayersForWatchingPosition2(JSONObject data) {
        try {
            Player player_2 = new Player(data.optString("name").split(" ")[0], 2, 2);
            player_2.setProfileRecord(data);
            players.put(2, player_2);
            playersByGameId.put(2, player_2);
            player_2_name.setText(data.optString("name").split(" ")[0]);
            player_2_div.setVisibility(View.VISIBLE);

            if (player_2.getGameId() % 2 == 0) {
                player_2_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_blue);
            } else {
                player_2_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_orange);
            }
            player_2_profile_pic.setImageResource(R.drawable.default_player_avatar);
            if (roomInfo.isPlayingWithComputer()) return;
            String url_profile = "https://graph.facebook.com/v2.2/" + data.optString("userId") + "/picture?width=100&height=100";
            GameUtils.loadImageFromURL(this, player_2_profile_pic, url_profile);

            for (int indx = 0; indx < 13; indx++) {
                addOtherPlayerCard(2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as seat 1, for seat 3 on the right; the odd id gives orange.
     */
    private void setupPlayersForWatchingPosition3(JSONObject data) {
        try {
            Player player_3 = new Player(data.optString("name").split(" ")[0], 3, 3);
            player_3.setProfileRecord(data);
            players.put(3, player_3);
            playersByGameId.put(3, player_3);
            player_3_name.setText(data.optString("name").split(" ")[0]);
            player_3_div.setVisibility(View.VISIBLE);

            if (player_3.getGameId() % 2 == 0) {
                player_3_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_blue);
            } else {
                player_3_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_orange);
            }
            player_3_profile_pic.setImageResource(R.drawable.default_player_avatar);
            if (roomInfo.isPlayingWithComputer()) return;
            String url_profile = "https://graph.facebook.com/v2.2/" + data.optString("userId") + "/picture?width=100&height=100";
            GameUtils.loadImageFromURL(this, player_3_profile_pic, url_profile);

            for (int indx = 0; indx < 13; indx++) {
                addOtherPlayerCard(3, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same as seat 1, for seat 4 at the top; the even id gives blue.
     */
    private void setupPlayersForWatchingPosition4(JSONObject data) {
        try {
            Player player_4 = new Player(data.optString("name").split(" ")[0], 4, 4);
            player_4.setProfileRecord(data);
            players.put(4, player_4);
            playersByGameId.put(4, player_4);
            player_4_name.setText(data.optString("name").split(" ")[0]);
            player_4_div.setVisibility(View.VISIBLE);

            if (player_4.getGameId() % 2 == 0) {
                player_4_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_blue);
            } else {
                player_4_profile_pic.setBackgroundResource(R.drawable.rounded_corner_background_orange);
            }
            player_4_profile_pic.setImageResource(R.drawable.default_player_avatar);
            if (roomInfo.isPlayingWithComputer()) return;
            String url_profile = "https://graph.facebook.com/v2.2/" + data.optString("userId") + "/picture?width=100&height=100";
            GameUtils.loadImageFromURL(this, player_4_profile_pic, url_profile);

            for (int indx = 0; indx < 13; indx++) {
                addOtherPlayerCard(4, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Online friends come first. Collections.sort is stable, so the order within each group is
     * kept.
     */
    private void sortFriendList() {
        Collections.sort(friendsList, new Comparator<Friends>() {
            @Override
            public int compare(Friends o1, Friends o2) {
                return o1.isOnline() == o2.isOnline() ? 0 : o1.isOnline() ? -1 : 1;
            }
        });
    }

    /**
     * The break leaves the loop right after the removal; continuing a for-each loop after removing
     * would throw ConcurrentModificationException. Only the first match is removed.
     */
    private void findAndRemoveFriend(String id) {
        for (Friends friends : friendsList) {
            if (friends.getId().equalsIgnoreCase(id)) {
                friendsList.remove(friends);
                break;
            }
        }
    }

    /**
     * Only the first friend with a matching id, compared case-insensitively, is updated.
     */
    private void findAndUpdateFriend(String id, boolean online) {
        for (Friends friends : friendsList) {
            if (friends.getId().equalsIgnoreCase(id)) {
                friends.setOnline(online);
                break;
            }
        }
    }

    /**
     * Clicks btn_quit after 10 s. Each call replaces the stored runnable, and
     * clearGameCompletedTimer removes only the one stored.
     */
    private void startGameCompletedTimer() {
        gameCompletedTimeout = new Runnable() {
            @Override
            public void run() {
                btn_quit.performClick();
            }
        };
        mHandler.postDelayed(gameCompletedTimeout, TOTAL_TIME_FOR_PLAY_AGAIN);
    }

    /**
     * Also hides the game-completed screen.
     */
    private void clearGameCompletedTimer() {
        mHandler.removeCallbacks(gameCompletedTimeout);
        game_completed_layout.setVisibility(View.GONE);
    }

    /**
     * Hides every marker, then shows and shakes the one for this key. An unknown key leaves all
     * markers hidden.
     */
    private void showHighlighter(int gameId) {
        hideAllHighlighter();
        if (!playerTurnHighlighter.containsKey(gameId)) return;
        playerTurnHighlighter.get(gameId).setVisibility(View.VISIBLE);
        playerTurnHighlighter.get(gameId).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_user));
    }

    private void hideAllHighlighter() {
        for (View v : playerTurnHighlighter.values()) {
            v.setVisibility(View.GONE);
        }
    }
}
