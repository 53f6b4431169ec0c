/*
 * Binds a list of Friends to lobby rows showing the profile picture, first name and an online dot,
 * with chat and bell buttons offered only for online friends. The row buttons get their click
 * listeners once, in the ViewHolder, and each bind stores the current Friends object as their tag,
 * so a click acts on the friend now shown in that row. Clicks call into MainActivity, so the
 * context given to the constructor must be one. Deleting asks for confirmation, tells the server,
 * then removes the friend from the shared list.
 */
package com.app.blindcourtandroid.adaptars;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.blindcourtandroid.MainActivity;
import com.app.blindcourtandroid.R;
import com.app.blindcourtandroid.callbacks.IADeleteCallBack;
import com.app.blindcourtandroid.modal.Friends;
import com.app.blindcourtandroid.utils.AlertUtil;
import com.app.blindcourtandroid.utils.GameUtils;

import java.util.List;

import org.json.JSONObject;

public class LobbyFriendAdaptor extends RecyclerView.Adapter<LobbyFriendAdaptor.ViewHolder> {

    final String TAG = "LobbyFriendAdaptor";
    Context context;
    List<Friends> list;

    public LobbyFriendAdaptor(Context context, List<Friends> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lobby_friend_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Friends friends = list.get(position);


        GameUtils.loadFacebookImage(context,holder.friend_iv,friends.getId());

        try {
            // Shows only the first word of the name, so "Ana Lee" becomes "Ana"; a null name makes
            // split throw, and the catch passes the raw value instead.
            holder.friend_name_tv.setText(friends.getName().split(" ")[0]);
        }catch (Exception e){
            holder.friend_name_tv.setText(friends.getName());
        }
        // Both branches set visibility and background explicitly because holders are recycled and
        // would otherwise keep the previous friend's state.
        if(friends.isOnline()) {
            holder.friend_chat_iv.setVisibility(View.VISIBLE);
            holder.friend_online_view.setBackground(context.getResources().getDrawable(R.drawable.online_circle));
            holder.bell_friend.setVisibility(View.VISIBLE);
        }else{
            holder.friend_chat_iv.setVisibility(View.GONE);
            holder.friend_online_view.setBackground(context.getResources().getDrawable(R.drawable.offline_circle));
            holder.bell_friend.setVisibility(View.GONE);

        }
        holder.bell_friend.setTag(list.get(position));
        holder.friend_chat_iv.setTag(list.get(position));
        holder.friend_delete_iv.setTag(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        ImageView friend_chat_iv,bell_friend;
        ImageView friend_delete_iv, friend_iv;
        TextView friend_name_tv;
        View friend_online_view;

        public ViewHolder(View itemView) {
            super(itemView);
            friend_chat_iv = itemView.findViewById(R.id.friend_chat_iv);
            bell_friend = itemView.findViewById(R.id.bell_friend);
            friend_delete_iv = itemView.findViewById(R.id.friend_delete_iv);
            friend_iv = itemView.findViewById(R.id.friend_iv);
            friend_name_tv = itemView.findViewById(R.id.friend_name_tv);
            friend_online_view = itemView.findViewById(R.id.friend_online_view);
            bell_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)context).bellFriend((Friends) v.getTag());
                    Animation shakeOnline = AnimationUtils.loadAnimation(context, R.anim.shake_user);
                    v.startAnimation(shakeOnline);
                }
            });
            friend_chat_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).initiatePrivateChat(((Friends)v.getTag()).getId());
                }
            });
            friend_delete_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertUtil.showDeleteAlert(context, ((Friends)v.getTag()).getId(), new IADeleteCallBack() {
                        @Override
                        public void confirm(String id) {
                            try{

                                JSONObject jsonObject = new JSONObject();
                                // The server is told the friend's id under the key id with the
                                // PUFC message before the row is removed locally.
                                jsonObject.put("id",id);
                                ((MainActivity) context).sendDataToServer("PUFC",jsonObject);

                                // remove(Object) drops the first element equal to the tagged
                                // friend, and notifyDataSetChanged then rebinds every row. If
                                // building or sending the message throws, the exception is
                                // swallowed and the friend stays in the list.
                                list.remove(((Friends)v.getTag()));
                                notifyDataSetChanged();
                            }catch (Exception e){}
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
            });
        }
    }
}
