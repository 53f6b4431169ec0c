/*
 * Shows a list of user ids in a RecyclerView, each row with a profile image loaded by id, a
 * display name looked up in a JSON map keyed by the same id, and a kick button that is shown when
 * kicking is allowed. The constructor copies the JSON array into a string list once. Binding reads
 * that list by position and stores the row's id in the button tag. The holder's click listener
 * reads the tag back and passes it to the kick callback.
 */
package com.app.blindcourtandroid.adaptars;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.blindcourtandroid.R;
import com.app.blindcourtandroid.callbacks.IAKickCallBack;
import com.app.blindcourtandroid.utils.GameUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchingListAdaptor extends RecyclerView.Adapter<WatchingListAdaptor.ViewHolder> {
    @NonNull
     Context context;
    /**
     * Ids copied from the JSON array at construction; its size is the item count, so later changes
     * to the source array do not reach the list.
     */
    List<String>list=new ArrayList<>();
    JSONObject playersMap;
    boolean kickable;
    IAKickCallBack callBack;
    public WatchingListAdaptor(Context context, JSONArray watchingList, JSONObject playersMap, boolean kickable, IAKickCallBack callBack) {
        this.context = context;
        list.clear();
        for(int i=0;i<watchingList.length();i++){
            // optString turns each entry into a string, so a numeric id becomes its text form
            // instead of throwing.
            list.add(watchingList.optString(i));
        }
        this.playersMap=playersMap;
        this.kickable=kickable;
        this.callBack=callBack;
    }
    @NonNull
    @Override
    public WatchingListAdaptor.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(context).inflate(R.layout.watching_players_list, parent, false);
            ViewHolder holder = new ViewHolder(v);
            return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull WatchingListAdaptor.ViewHolder holder, int position) {

        GameUtils.loadFacebookImage(context,holder.playerImage,list.get(position));

        // optString gives an empty string when the id has no entry in playersMap, so that row
        // shows a blank name.
        holder.player_name.setText(""+playersMap.optString(list.get(position)));
        // Only the visible state is set here; when kickable is false the button keeps the
        // visibility it already has.
        if(kickable){
            holder.kick_btn.setVisibility(View.VISIBLE);
        }
        // The tag ties the shared click listener to this row's id, because one holder is reused
        // for different positions.
        holder.kick_btn.setTag(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView playerImage;
        TextView player_name;
        Button kick_btn;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            playerImage = itemView.findViewById(R.id.player_iv);
            player_name = itemView.findViewById(R.id.player_name);
            kick_btn = itemView.findViewById(R.id.btn_kick);
            // Attached once per holder; the id is read from the tag at click time, so it stays
            // correct after rebinding.
            kick_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String userId=(String) view.getTag();
                    callBack.kick(userId);
                }
            });
        }
    }
}
