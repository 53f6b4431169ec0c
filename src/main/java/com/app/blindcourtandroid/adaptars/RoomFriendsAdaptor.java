/*
 * Binds a list of Friends to room rows with a picture, first name and an online dot, showing an
 * Invite button only for online friends. The button's listener is set once per ViewHolder and
 * reads the friend from the tag stored at bind time. A click sends an invite through MainActivity
 * and locks the button for five seconds.
 */
package com.app.blindcourtandroid.adaptars;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.blindcourtandroid.MainActivity;
import com.app.blindcourtandroid.R;
import com.app.blindcourtandroid.modal.Friends;
import com.app.blindcourtandroid.utils.GameUtils;

import java.util.List;

import org.json.JSONObject;

public class RoomFriendsAdaptor extends RecyclerView.Adapter<RoomFriendsAdaptor.ViewHolder> {

    final String TAG = "RoomFriendsAdaptor";
    Context context;
    List<Friends> list;

    public RoomFriendsAdaptor(Context context, List<Friends> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.room_friend_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Friends friends = list.get(position);

        GameUtils.loadFacebookImage(context,holder.friend_iv,friends.getId());
        try {
            // Shows the first word of the name only, so "Ana Lee" shows "Ana"; a null name falls
            // to the catch and is set as is.
            holder.friend_name_tv.setText(friends.getName().split(" ")[0]);
        }catch (Exception e){
            holder.friend_name_tv.setText(friends.getName());
        }

        // Visibility and background are set in both branches because recycled holders would
        // otherwise keep the last friend's state.
        if(friends.isOnline()) {
            holder.tv_invite.setVisibility(View.VISIBLE);
            holder.friend_online_view.setBackground(context.getResources().getDrawable(R.drawable.online_circle));
        }else{
            holder.tv_invite.setVisibility(View.GONE);
            holder.friend_online_view.setBackground(context.getResources().getDrawable(R.drawable.offline_circle));
        }
        holder.tv_invite.setTag(friends);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        ImageView  friend_iv;
        TextView friend_name_tv;
        TextView tv_invite;
        View friend_online_view;

        public ViewHolder(View itemView) {
            super(itemView);
            friend_iv = itemView.findViewById(R.id.friend_iv);
            friend_name_tv = itemView.findViewById(R.id.friend_name_tv);
            tv_invite = itemView.findViewById(R.id.tv_invite);
            friend_online_view = itemView.findViewById(R.id.friend_online_view);
            tv_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Friends friend = (Friends) v.getTag();
                    MainActivity ma = ((MainActivity) context);
                    // The button shows Invited and is disabled at once, before the request is
                    // sent, so repeated taps are blocked even if sending fails.
                    tv_invite.setText("Invited");
                    tv_invite.setEnabled(false);
                    // Handler() binds to the looper of the thread creating it, here the main
                    // thread running onClick. After 5000 ms the same button is restored, even if
                    // the holder has since been bound to another friend.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tv_invite.setText("Invite");
                            tv_invite.setEnabled(true);
                        }
                    }, 5000);


                    // The invite carries the friend's id under the key id with the PSRITF message;
                    // any exception is swallowed.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", friend.getId());
                        ma.sendDataToServer("PSRITF", jsonObject);
                    } catch (Exception e) {
                    }

                }
            });

        }
    }
}
