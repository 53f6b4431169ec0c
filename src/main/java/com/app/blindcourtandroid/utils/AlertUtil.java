/*
 * Builds the app's custom pop-up dialogs: plain, error and success alerts, room creation, password
 * and name prompts, room info with score editing, player profiles and an info screen. Every show
 * method first closes the current alert, stores a new translucent full-screen Dialog in the shared
 * static field, inflates a layout, wires its buttons and shows it. Button handlers close the
 * dialog and then either pass the user's input to a callback interface or build a JSONObject and
 * send it through MainActivity.sendDataToServer. Because all of them share one static field,
 * opening any alert closes the one before it.
 */
package com.app.blindcourtandroid.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.blindcourtandroid.MainActivity;
import com.app.blindcourtandroid.R;
import com.app.blindcourtandroid.adaptars.WatchingListAdaptor;
import com.app.blindcourtandroid.callbacks.IACreateRoomCallBack;
import com.app.blindcourtandroid.callbacks.IADeleteCallBack;
import com.app.blindcourtandroid.callbacks.IAKickCallBack;
import com.app.blindcourtandroid.callbacks.IAPasswordCallback;
import com.app.blindcourtandroid.callbacks.IARoomInfoCallBack;
import com.app.blindcourtandroid.callbacks.IAlertClick;
import com.app.blindcourtandroid.modal.AppContext;
import com.app.blindcourtandroid.modal.Friends;
import com.app.blindcourtandroid.modal.RoomInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so it is used without an instance. Its one piece of state is the
 * dialog field, which every show method overwrites.
 */
public class AlertUtil {
	/**
	 * The alert currently or most recently shown. Click handlers read this field when the click
	 * happens, not when the dialog is built. That means a handler dismisses whatever was opened
	 * last, which is its own dialog as long as no newer alert has replaced it. The field is not
	 * cleared after dismissal.
	 */
	public static Dialog dialog;
	/**
	 * Generic one-button alert. The icon is shown only when a drawable is passed. isCancel
	 * controls whether back or an outside touch can close the dialog. Unlike the error and success
	 * variants, the button label comes from the caller.
	 */
	public static void showAlert(Context context ,Drawable icon,String title,String message,String buttonText,boolean isCancel,final IAlertClick callback){
		dismissAlert();
		// Theme_Translucent plus the transparent background set below lets the inflated layout
		// draw its own frame over the screen behind it.
		dialog = new Dialog(context, android.R.style.Theme_Translucent);
		// Android requires window features to be requested before content is added, so this call
		// must stay ahead of setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(isCancel);
		// Only this method and showPlayerProfile set the custom window animation; the other alerts
		// open with the theme's default.
		dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
		View view = LayoutInflater.from(context).inflate(R.layout.alert_layout, null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// FLAG_FULLSCREEN hides the status bar while the alert is up, matching the full-screen
		// layout.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			     WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		ImageView alertIcon = view.findViewById(R.id.alert_icon_iv);
		// With a null icon the view keeps whatever visibility the layout gives it, so an icon-less
		// alert relies on the layout default.
		if(icon!=null){
			alertIcon.setVisibility(View.VISIBLE);
			alertIcon.setImageDrawable(icon);						
		}
		((TextView)view.findViewById(R.id.alert_title_tv)).setText(title);
		((TextView)view.findViewById(R.id.alert_message_tv)).setText(message);
		Button confirmBtn= view.findViewById(R.id.alert_btn);
		confirmBtn.setText(buttonText);
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so an alert that the callback
				// opens through this class stays open. The callback is called without a null check,
				// so callers of this method must pass one.
				dialog.dismiss();
				callback.onClick();
			}
		});
		// The dialog is built completely before show, so listeners are in place before the user
		// can touch anything.
		dialog.show();
	}
	/**
	 * Closes the current alert if there is one. Every show method calls it first so a new alert
	 * never stacks on an old one.
	 */
	public static void dismissAlert(){
		// Any exception from dismiss is swallowed, so a stale or detached dialog never stops the
		// next alert from being shown.
		try{
			if(dialog!=null){
				dialog.dismiss();
				
			}					 
		}catch(Exception e){
			
		}
	}

	/**
	 * Returns a platform AlertDialog.Builder. On SDK 19 and below it applies the AlertDialogKitkat
	 * style; on newer versions it uses the default theme.
	 */
	public static AlertDialog.Builder getAlertBuilder(Context context){
		if(android.os.Build.VERSION.SDK_INT<=19){
			return new AlertDialog.Builder(context,R.style.AlertDialogKitkat);
		}
		else if(android.os.Build.VERSION.SDK_INT>19){
			return new AlertDialog.Builder(context);
		}
		return null;
	}
	
	/**
	 * Shortcut for the four-argument form with no title and no callback. The title becomes
	 * R.string.title_error and the OK button only closes the dialog.
	 */
	public static void showErrorAlert(Context context,String message){
		showErrorAlert(context,null, message , null);
	}
	
	/**
	 * Error alert with a fixed OK label. The icon view is left as the layout defines it, and the
	 * callback is optional.
	 */
	public static void showErrorAlert(Context context,String title,String message,final IAlertClick callback){
		dismissAlert();
		dialog = new Dialog(context, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.alert_layout, null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		TextView titleTv = view.findViewById(R.id.alert_title_tv);
		// A null title falls back to the localized error title; an empty string is shown as is.
		if(title==null){
			titleTv.setText(context.getString(R.string.title_error));
		}
		else{
			titleTv.setText(title);
		}
		((TextView)view.findViewById(R.id.alert_message_tv)).setText(message);
		Button confirmBtn= view.findViewById(R.id.alert_btn);
		confirmBtn.setText(context.getString(R.string.btnOK));
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the optional callback runs. A callback that opens
				// another alert through this class therefore replaces the field without it being
				// closed again.
				dialog.dismiss();
				if(callback!=null){
					callback.onClick();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Same frame as the error alert, but the icon is always hidden and the title is the fixed text
	 * "Success".
	 */
	public static void showSuccessAlert(Context context,String message,final IAlertClick callback){
		dismissAlert();
		dialog = new Dialog(context, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.alert_layout, null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// GONE rather than INVISIBLE, so the hidden icon takes no space and the title moves up.
		view.findViewById(R.id.alert_icon_iv).setVisibility(View.GONE);
		TextView titleTv = view.findViewById(R.id.alert_title_tv);
		titleTv.setText("Success");
		((TextView)view.findViewById(R.id.alert_message_tv)).setText(message);
		Button confirmBtn= view.findViewById(R.id.alert_btn);
		confirmBtn.setText(context.getString(R.string.btnOK));
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(callback!=null){
					callback.onClick();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Room creation form. The user picks one of three game types, a name, an optional password and
	 * rule flags. On create, the inputs are packed into a JSONObject and handed to the callback.
	 */
	public static void showCreateRoomAlert(Context context, final IACreateRoomCallBack callback) {
		dismissAlert();
		dialog = new Dialog(context, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.create_room_alert,
				null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Anonymous listeners can only capture final locals, so the chosen game type is kept in a
		// final StringBuilder that each radio handler clears and refills.
		final StringBuilder selectedGame = new StringBuilder();
		final View game_option_panel = view.findViewById(R.id.game_option_panel);
		final AppCompatCheckBox no_tricks_with_ace = view.findViewById(R.id.no_tricks_with_ace);
		final AppCompatCheckBox no_ace_on_ace = view.findViewById(R.id.no_ace_on_ace);
		final AppCompatCheckBox private_cb = view.findViewById(R.id.private_cb);
		final AppCompatCheckBox quick_game_cb = view.findViewById(R.id.quick_game_cb);
		final EditText et_room_name = view.findViewById(R.id.et_room_name);
		final EditText et_room_password = view.findViewById(R.id.et_room_password);
		// The password field starts disabled because the private box starts unchecked; the private
		// listener below keeps the two in step.
		et_room_password.setEnabled(false);

		// The rung option is preselected, both by its highlight and by the initial "rungGame"
		// value, so a user who never taps a type still sends a valid gameType.
		final ImageView rung_btn = view.findViewById(R.id.rung_radio);
		rung_btn.setBackgroundResource(R.drawable.button_sel);
		selectedGame.append("rungGame");
		final ImageView blind_btn = view.findViewById(R.id.blind_radio);
		final ImageView bhabhi_btn = view.findViewById(R.id.bhabhi_radio);
		rung_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rung_btn.setBackgroundResource(R.drawable.button_sel);
				blind_btn.setBackgroundResource(0);
				bhabhi_btn.setBackgroundResource(0);
				game_option_panel.setVisibility(View.VISIBLE);
				// The builder is emptied before appending. Otherwise a second pick would
				// concatenate, for example "rungGame" followed by "blindGame".
				selectedGame.delete(0, selectedGame.length());
				selectedGame.append("rungGame");
			}
		});
		blind_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				blind_btn.setBackgroundResource(R.drawable.button_sel);
				rung_btn.setBackgroundResource(0);
				bhabhi_btn.setBackgroundResource(0);
				// INVISIBLE hides the ace-rule options but keeps their space, so the dialog does
				// not change size between game types. The check boxes keep their state while
				// hidden.
				game_option_panel.setVisibility(View.INVISIBLE);
				selectedGame.delete(0, selectedGame.length());
				selectedGame.append("blindGame");
			}
		});
		bhabhi_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bhabhi_btn.setBackgroundResource(R.drawable.button_sel);
				rung_btn.setBackgroundResource(0);
				blind_btn.setBackgroundResource(0);
				game_option_panel.setVisibility(View.INVISIBLE);
				selectedGame.delete(0, selectedGame.length());
				selectedGame.append("bhabhiGame");
			}
		});
		// Only enables or disables the password field. Any text already typed stays in it even
		// after the box is unchecked.
		private_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					et_room_password.setEnabled(true);
				}
				else{
					et_room_password.setEnabled(false);
				}
			}
		});
		// Submits the form. Both validation failures return silently after the dialog has already
		// been dismissed, so the callback is not called.
		view.findViewById(R.id.btn_create).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal happens before validation. An empty room name, or an empty password on
				// a private room, just closes the form with no callback and no message.
				AlertUtil.dialog.dismiss();
				// The name is trimmed before the test, so a name of only spaces counts as empty.
				if(et_room_name.getText().toString().trim().length()==0){
					return;
				}
				if(private_cb.isChecked() && et_room_password.getText().toString().trim().length()==0){
					return;
				}

				// Example payload for a public quick blind room named "Room A": gameType
				// "blindGame", roomName "Room A", isPrivateRoom false, roomPassword "",
				// isQuickGame true, plus the two ace flags.
				JSONObject json = new JSONObject();
				try {
					json.put("gameType",selectedGame.toString());
					json.put("roomName",et_room_name.getText().toString().trim());
					json.put("isPrivateRoom",private_cb.isChecked());
					// The password is sent for public rooms too, as the trimmed field text, which
					// may be empty or left over from toggling private.
					json.put("roomPassword",et_room_password.getText().toString().trim());
					json.put("isQuickGame",quick_game_cb.isChecked());
					// Both ace-rule flags are sent for every game type, carrying whatever checked
					// state they had, even when their panel is hidden.
					json.put("noAonA",no_ace_on_ace.isChecked());
					json.put("noTricksWithA",no_tricks_with_ace.isChecked());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A null callback is allowed here: the form validates and closes, but nothing is
				// sent.
				if(callback!=null){
					callback.onCreateRoom(json);
				}
			}
		});

		view.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertUtil.dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Confirm dialog for one user id. It loads that id's picture and hands the same id back on
	 * delete.
	 */
	public static void showDeleteAlert(Context context, final String id, final IADeleteCallBack callback) {
		dismissAlert();
		dialog = new Dialog(context, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.delete_friend, null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


		ImageView user_image = view.findViewById(R.id.user_image);
		GameUtils.loadFacebookImage(context,user_image,id);

		Button btn_delete = view.findViewById(R.id.btn_delete);
		View btn_cancel = view.findViewById(R.id.btn_cancel);

		// Delete dismisses first and then passes the id given to this method, not anything read
		// from the view.
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertUtil.dialog.dismiss();
				if(callback!=null){
					callback.confirm(id);
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertUtil.dialog.dismiss();
				// The cancel path calls the callback without a null check, so callers need to pass
				// a non-null callback whenever cancel can be pressed.
				callback.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Password prompt for joining a room. Join passes the trimmed password to confirm; cancel
	 * calls cancel.
	 */
	public static void showEnterPasswordToJoinRoom(Context context, final IAPasswordCallback callback) {
		dismissAlert();
		dialog = new Dialog(context, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.enter_password_layout,
				null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final EditText et_room_password = view.findViewById(R.id.et_room_password);

		Button btn_join = view.findViewById(R.id.btn_join);
		View btn_cancel = view.findViewById(R.id.btn_cancel);
		btn_join.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertUtil.dialog.dismiss();
				if(callback!=null){
					// A blank or all-space password closes the dialog and calls neither confirm
					// nor cancel.
					if(et_room_password.getText().toString().trim().length()>0){
						callback.confirm(et_room_password.getText().toString().trim());
					}
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertUtil.dialog.dismiss();
				callback.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Same layout and steps as showEnterPasswordToJoinRoom, line for line. Only the entry point
	 * differs.
	 */
	public static void showEnterPasswordToJoinRoomForWatching(Context context, final IAPasswordCallback callback) {
		dismissAlert();
		dialog = new Dialog(context, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.enter_password_layout,
				null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final EditText et_room_password = view.findViewById(R.id.et_room_password);

		Button btn_join = view.findViewById(R.id.btn_join);
		View btn_cancel = view.findViewById(R.id.btn_cancel);
		btn_join.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertUtil.dialog.dismiss();
				if(callback!=null){
					if(et_room_password.getText().toString().trim().length()>0){
						callback.confirm(et_room_password.getText().toString().trim());
					}
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertUtil.dialog.dismiss();
				callback.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Room details for the two-score layout: admin picture, room name, up to four player pictures,
	 * two score fields and a watcher list. The room admin can edit scores and kick watchers.
	 * context must be a MainActivity, because both server sends cast it.
	 */
	public static void showRoomInfo(final Context context, final IARoomInfoCallBack callback, RoomInfo roomInfo, JSONObject roomData) {
		dismissAlert();
		dialog = new Dialog(context, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.room_info,
				null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Admin status is a case-insensitive match of the signed-in user id against roomData's
        // roomAdmin. A missing roomAdmin gives "" through optString, so the user is not treated as
        // admin.
        boolean isAdmin = AppContext.userId.equalsIgnoreCase(roomData.optString("roomAdmin"));

		// One listener is shared by the close icon and the close button.
		final OnClickListener closeListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		view.findViewById(R.id.btn_close_iv)
				.setOnClickListener(closeListener);
		view.findViewById(R.id.btn_close)
				.setOnClickListener(closeListener);

		// Maps player index to image slot, alternating between the tap and tbp views: index 0 goes
		// to iv_tap_1, 1 to iv_tbp_1, 2 to iv_tap_2 and 3 to iv_tbp_2.
		final Map<Integer,ImageView> playerImageViewMap = new HashMap<Integer,ImageView>();
		playerImageViewMap.put(0, view.findViewById(R.id.iv_tap_1));
		playerImageViewMap.put(1, view.findViewById(R.id.iv_tbp_1));
		playerImageViewMap.put(2, view.findViewById(R.id.iv_tap_2));
		playerImageViewMap.put(3, view.findViewById(R.id.iv_tbp_2));

		final EditText tapET = view.findViewById(R.id.et_tap);
		final EditText tbpET = view.findViewById(R.id.et_tbp);
        // optString fills a missing score with an empty string rather than failing.
        tapET.setText(roomData.optString("ttap"));
        tbpET.setText(roomData.optString("ttbp"));

		// Non-admins can only close the dialog with this button. An admin with either field blank
		// gets no response, and the dialog stays open until both hold text.
		view.findViewById(R.id.btn_update_scores)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
                        if(!isAdmin) {
                            AlertUtil.dialog.dismiss();
                        } else if(tapET.getText().toString().trim().length() > 0
                                && tbpET.getText().toString().trim().length() > 0) {
                            // A failed send, including a context that is not a MainActivity, is
                            // swallowed, and the dialog is still dismissed after it.
                            try {
                                JSONObject data = new JSONObject();
                                data.put("ttap",tapET.getText().toString().trim());
                                data.put("ttbp",tbpET.getText().toString().trim());
                                ((MainActivity) context).sendDataToServer("GRSU", data);
                            } catch (Exception e){}
                            AlertUtil.dialog.dismiss();
                        }
					}
				});
        // Only a gameType of "blind", in any case, changes the icon; every other value keeps the
        // layout's default icon.
        if("blind".equalsIgnoreCase(roomInfo.getGameType())) {
            ((ImageView) view.findViewById(R.id.game_type_icon)).setImageResource(R.drawable.blind_icon);
        }
        GameUtils.loadFacebookImage(context,view.findViewById(R.id.room_admin_iv),roomData.optString("roomAdmin"));
        ((TextView)view.findViewById(R.id.room_name_tv)).setText(roomData.optString("roomName"));
        // A missing isQuickGame reads as false, so such rooms are labelled "Normal Room"; quick
        // rooms keep the layout's text.
        if(!roomData.optBoolean("isQuickGame")) {
            ((TextView)view.findViewById(R.id.quick_room_tv)).setText("Normal Room");
        }

        // Player ids are read in order into the four slots. If the array is absent, or has a fifth
        // entry with no slot, the resulting exception is caught and ends the loop; slots already
        // filled stay visible.
        JSONArray playerIds = roomData.optJSONArray("playerIds");
        try {
            for (int i = 0; i < playerIds.length(); i++) {
                ImageView imageView = playerImageViewMap.get(i);
                String id = playerIds.getString(i);
                GameUtils.loadFacebookImage(context,imageView,id);
                imageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){}

        // player field enable disable
		if(!isAdmin) {
			// Non-admins see the scores but cannot edit them. This runs after the fields are
			// filled, so the values still appear.
			tapET.setEnabled(false);
			tbpET.setEnabled(false);
		}

        // The watcher list is built only when watchingUsers has entries. A missing array or a
        // missing namesMap throws, is caught, and simply leaves the list empty.
        try{
			JSONArray watchingUsers = roomData.optJSONArray("watchingUsers");
			if(watchingUsers.length()>0){
				RecyclerView playerListRV = view.findViewById(R.id.watching_player_list_rv);
				playerListRV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
				// isAdmin is passed to the adapter, which receives the kick callback. Each kick
				// sends PKFRFW with the watcher's id and closes the room dialog.
				WatchingListAdaptor adaptor = new WatchingListAdaptor(context,watchingUsers,roomData.getJSONObject("namesMap"),isAdmin,new IAKickCallBack() {
					@Override
					public void kick(String id) {
						try {
                            JSONObject dataJson = new JSONObject();
                            dataJson.put("id",id);
                            ((MainActivity) context).sendDataToServer("PKFRFW", dataJson);
                        } catch (Exception e) {}
                        AlertUtil.dialog.dismiss();
					}
				});
				playerListRV.setAdapter(adaptor);
			}
		} catch (Exception e){}

		dialog.show();
	}

    /**
     * Room details for the four-player layout: one score field per player, filled from
     * playersScores by player id. There is no callback parameter; all actions go straight to
     * MainActivity.
     */
    public static void showRoomInfoForBhabhi(final Context context, RoomInfo roomInfo, JSONObject roomData) {
        dismissAlert();
        dialog = new Dialog(context, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.ri_bhabhi,
                null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Same admin test as showRoomInfo: a case-insensitive match of the current user id against
        // roomAdmin.
        boolean isAdmin = AppContext.userId.equalsIgnoreCase(roomData.optString("roomAdmin"));

        final OnClickListener closeListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.btn_close_iv)
                .setOnClickListener(closeListener);
        view.findViewById(R.id.btn_close)
                .setOnClickListener(closeListener);

        // Image slot i and score field i belong to the same player, so playerIds index 2 fills
        // iv_p_3 and et_p3p.
        final Map<Integer,ImageView> playerImageViewMap = new HashMap<Integer,ImageView>();
        playerImageViewMap.put(0, view.findViewById(R.id.iv_p_1));
        playerImageViewMap.put(1, view.findViewById(R.id.iv_p_2));
        playerImageViewMap.put(2, view.findViewById(R.id.iv_p_3));
        playerImageViewMap.put(3, view.findViewById(R.id.iv_p_4));

        final Map<Integer,EditText> playerScoreMap = new HashMap<Integer,EditText>();
        final EditText etp1 = view.findViewById(R.id.et_p1p);
        final EditText etp2 = view.findViewById(R.id.et_p2p);
        final EditText etp3 = view.findViewById(R.id.et_p3p);
        final EditText etp4 = view.findViewById(R.id.et_p4p);
        playerScoreMap.put(0,etp1);
        playerScoreMap.put(1,etp2);
        playerScoreMap.put(2,etp3);
        playerScoreMap.put(3,etp4);

        // An admin must fill all four fields before GRSUB is sent. The keys player0 to player3
        // follow the field order, not player ids.
        view.findViewById(R.id.btn_update_scores)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Non-admins only close the dialog here; an admin with any blank field
                        // gets no response.
                        if(!isAdmin) {
                            AlertUtil.dialog.dismiss();
                        } else if(etp1.getText().toString().trim().length() > 0
                                && etp2.getText().toString().trim().length() > 0
                                && etp3.getText().toString().trim().length() > 0
                                && etp4.getText().toString().trim().length() > 0) {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("player0",etp1.getText().toString().trim());
                                data.put("player1",etp2.getText().toString().trim());
                                data.put("player2",etp3.getText().toString().trim());
                                data.put("player3",etp4.getText().toString().trim());
                                ((MainActivity) context).sendDataToServer("GRSUB", data);
                            } catch (Exception e){}
                            AlertUtil.dialog.dismiss();
                        }
                    }
                });
        if("blind".equalsIgnoreCase(roomInfo.getGameType())) {
            ((ImageView) view.findViewById(R.id.game_type_icon)).setImageResource(R.drawable.blind_icon);
        }
        GameUtils.loadFacebookImage(context,view.findViewById(R.id.room_admin_iv),roomData.optString("roomAdmin"));
        ((TextView)view.findViewById(R.id.room_name_tv)).setText(roomData.optString("roomName"));
        if(!roomData.optBoolean("isQuickGame")) {
            ((TextView)view.findViewById(R.id.quick_room_tv)).setText("Normal Room");
        }

        // As in showRoomInfo, a missing array or more than four ids ends the loop through the
        // caught exception, keeping the slots already filled.
        JSONArray playerIds = roomData.optJSONArray("playerIds");
        try {
            for (int i = 0; i < playerIds.length(); i++) {
                ImageView imageView = playerImageViewMap.get(i);
                String id = playerIds.getString(i);
                GameUtils.loadFacebookImage(context,imageView,id);
                imageView.setVisibility(View.VISIBLE);
                // Scores are looked up by player id in playersScores. If playersScores is absent,
                // the score fields stay empty and the loop goes on to the next player.
                if(roomData.optJSONObject("playersScores") != null)
                    playerScoreMap.get(i).setText(roomData.optJSONObject("playersScores").optString(playerIds.getString(i)));
            }
        } catch (Exception e){}

        // player field enable disable
        if(!isAdmin) {
            etp1.setEnabled(false);
            etp2.setEnabled(false);
            etp3.setEnabled(false);
            etp4.setEnabled(false);
        }

        // Same watcher list and PKFRFW kick flow as showRoomInfo.
        try{
            JSONArray watchingUsers = roomData.optJSONArray("watchingUsers");
            if(watchingUsers.length()>0){
                RecyclerView playerListRV = view.findViewById(R.id.watching_player_list_rv);
                playerListRV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                WatchingListAdaptor adaptor = new WatchingListAdaptor(context,watchingUsers,roomData.getJSONObject("namesMap"),isAdmin,new IAKickCallBack() {
                    @Override
                    public void kick(String id) {
                        try {
                            JSONObject dataJson = new JSONObject();
                            dataJson.put("id",id);
                            ((MainActivity) context).sendDataToServer("PKFRFW", dataJson);
                        } catch (Exception e) {}
                        AlertUtil.dialog.dismiss();
                    }
                });
                playerListRV.setAdapter(adaptor);
            }
        } catch (Exception e){}

        dialog.show();
    }

    /**
     * Profile card for another player or the current user. It shows name, picture and three game
     * levels, with optional add-friend and kick buttons that send PSFR or KPFR with the player's
     * userId.
     */
    public static void showPlayerProfile(final MainActivity mainActivity, List<Friends> myFriends, JSONObject playerInfo, boolean canKick) {
        // A null playerInfo returns before dismissAlert, so any alert already open stays on
        // screen.
        if(playerInfo==null){
            return;
        }

        dismissAlert();
        dialog = new Dialog(mainActivity, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable: back and outside touches do nothing, and only the close, add or kick
        // buttons end the dialog.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.player_profile_layout, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView playerImageIv  = view.findViewById(R.id.player_iv);
        GameUtils.loadFacebookImage(mainActivity,playerImageIv,playerInfo.optString("userId"));
        TextView playerTv = view.findViewById(R.id.player_tv);
        playerTv.setText(playerInfo.optString("name"));

        TextView rungLevelTv = view.findViewById(R.id.rung_level);
        // Shows "LEVEL " followed by the record's level, for example "LEVEL 7". A record without a
        // level shows just "LEVEL ".
        rungLevelTv.setText("LEVEL "+playerInfo.optJSONObject("rungRecord").optString("level"));

        TextView blindLevelTv = view.findViewById(R.id.blind_level);
        blindLevelTv.setText("LEVEL "+playerInfo.optJSONObject("blindRecord").optString("level"));

        TextView bhabhiLevelTv = view.findViewById(R.id.bhabhi_level);
        bhabhiLevelTv.setText("LEVEL "+playerInfo.optJSONObject("bhabhiRecord").optString("level"));

        final String userId = playerInfo.optString("userId");
        // Linear, case-insensitive scan of the friend list. Any match hides the add button, and an
        // empty list leaves it available.
        boolean canAdd = true;
        for(int i=0;i<myFriends.size();i++){
            if(userId.equalsIgnoreCase(myFriends.get(i).getId())){
                canAdd = false;
                break;
            }
        }
        // The current user's own profile never offers add or kick, whatever canKick and the friend
        // list say.
        boolean selfUser = AppContext.userId.equalsIgnoreCase(userId);
        if(selfUser || !canAdd){
            view.findViewById(R.id.add_friend).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.add_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    try {
                        JSONObject data = new JSONObject();
                        data.put("id",userId);
                        mainActivity.sendDataToServer("PSFR",data);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        if(selfUser || !canKick){
            view.findViewById(R.id.kick).setVisibility(View.GONE);
        } else {
            // Kick is wired only when the caller passes canKick true and the profile is someone
            // else's. The handler null-checks the field before dismissing.
            view.findViewById(R.id.kick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    try {
                        JSONObject data = new JSONObject();
                        data.put("id",userId);
                        mainActivity.sendDataToServer("KPFR",data);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Info card for the current player, using a circular picture, "Level " labels and two buttons
     * that open fixed web pages through ACTION_VIEW intents.
     */
    public static void showInfoAlert(final Context context,JSONObject playerData) {
        dismissAlert();
        dialog = new Dialog(context, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.info_layout,null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View close_iv = view.findViewById(R.id.close_iv);
        View btn_close = view.findViewById(R.id.close_btn);
        // A single close listener is shared by the icon and the button.
        OnClickListener close = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        btn_close.setOnClickListener(close);
        close_iv.setOnClickListener(close);
        // Each record object is read with optJSONObject and then optString, so a present record
        // with no level shows "Level " with nothing after it.
        GameUtils.loadFacebookImageCircular(context,view.findViewById(R.id.player_iv),playerData.optString("userId"));
        ((TextView)view.findViewById(R.id.player_name_tv)).setText(playerData.optString("name"));
        ((TextView)view.findViewById(R.id.rung_level)).setText("Level "+playerData.optJSONObject("rungRecord").optString("level"));
        ((TextView)view.findViewById(R.id.blind_level)).setText("Level "+playerData.optJSONObject("blindRecord").optString("level"));
        ((TextView)view.findViewById(R.id.bhabhi_level)).setText("Level "+playerData.optJSONObject("bhabhiRecord").optString("level"));
        view.findViewById(R.id.leader_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://examplegame.example:3333/leaderboard"));
                context.startActivity(intent);
            }
        });
        view.findViewById(R.id.fb_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplegame/"));
                context.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Name prompt that reuses the password-style callback: join passes the trimmed name to
     * confirm, and cancel calls cancel.
     */
    public static void showEnterName(Context context, String name, final IAPasswordCallback callback) {
        dismissAlert();
        dialog = new Dialog(context, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.enter_name_layout,null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout reuses the et_room_password id for the name field.
        final EditText et_name = view.findViewById(R.id.et_room_password);
        // Every "(Android Guest)" marker is removed, but the space before it stays. For example,
        // "Player 1 (Android Guest)" becomes "Player 1 ", and the trim on join drops that trailing
        // space.
        name = name.replace("(Android Guest)", "");
        et_name.setText(name);
        Button btn_join = view.findViewById(R.id.btn_join);
        View btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_join.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtil.dialog.dismiss();
                if(callback!=null){
                    // Clearing the field and pressing join closes the dialog without calling
                    // either callback method.
                    if(et_name.getText().toString().trim().length()>0){
                        callback.confirm(et_name.getText().toString().trim());
                    }
                }
            }
        });
        // Like the other cancel buttons, this one calls the callback without a null check, so a
        // callback is needed if cancel can be pressed.
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertUtil.dialog.dismiss();
                callback.cancel();
            }
        });
        dialog.show();
    }
}
