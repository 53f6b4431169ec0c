/*
 * Binds a list of Room objects to lobby rows showing the room name and type, an icon for the game
 * type, the player count, up to four player pictures and either a Join button or a lock. Join and
 * Watch get their listeners once per ViewHolder and read the Room from the tag set at each bind. A
 * click sends the room id to the server through MainActivity and then hides the rooms list, so the
 * context passed in must be a MainActivity.
 */
package com.app.blindcourtandroid.adaptars;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.blindcourtandroid.MainActivity;
import com.app.blindcourtandroid.R;
import com.app.blindcourtandroid.modal.Room;
import com.app.blindcourtandroid.utils.GameUtils;

import java.util.List;

import org.json.JSONObject;

public class RoomsListAdaptor extends RecyclerView.Adapter<RoomsListAdaptor.ViewHolder> {

    Context context;
    List<Room> list;
    public final String TAG = "RoomsListAdaptor";

    public RoomsListAdaptor(Context context, List<Room> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.room_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.room_name.setText(list.get(position).getRoomName());
        holder.room_type.setText(list.get(position).getRoomType());

        // The game type is matched ignoring case against rung, blind and bhabhi; for any other
        // value no icon is set here, so the image view keeps whatever it held before.
        if("rung".equalsIgnoreCase(list.get(position).getGameType())){
            holder.game_type_icon.setImageResource(R.drawable.rung_icon);
        }else if("blind".equalsIgnoreCase(list.get(position).getGameType())){
            holder.game_type_icon.setImageResource(R.drawable.blind_icon);
        }else if("bhabhi".equalsIgnoreCase(list.get(position).getGameType())){
            holder.game_type_icon.setImageResource(R.drawable.bhabhi_icon);
        }

        // Concatenating with an empty string turns the int into text; passing the int to setText
        // directly would make it be read as a string resource id.
        holder.number_of_players.setText(""+list.get(position).getNumberOfPlayers());
        holder.join_btn.setTag(list.get(position));
        holder.watch_btn.setTag(list.get(position));

        // All four pictures are hidden first so a recycled row from a fuller room shows no
        // leftover avatars; the branches below reveal only as many as there are player ids.
        holder.player_1_pic.setVisibility(View.GONE);
        holder.player_2_pic.setVisibility(View.GONE);
        holder.player_3_pic.setVisibility(View.GONE);
        holder.player_4_pic.setVisibility(View.GONE);
        // The room counts as full at exactly four players, which hides Join and shows the lock;
        // this check uses getNumberOfPlayers, not the size of the player id list.
        if(list.get(position).getNumberOfPlayers() == 4){
            holder.join_btn.setVisibility(View.GONE);
            holder.locked.setVisibility(View.VISIBLE);
        }else{
            holder.join_btn.setVisibility(View.VISIBLE);
            holder.locked.setVisibility(View.GONE);
        }
        // Picture slots are filled in order from the player id list, so three ids load and show
        // slots 1 to 3 while slot 4 stays hidden; an empty list or more than four ids leaves all
        // of them hidden.
        if(list.get(position).getPlayersId().size()==1){
            GameUtils.loadFacebookImage(context,holder.player_1_pic,list.get(position).getPlayersId().get(0));
            holder.player_1_pic.setVisibility(View.VISIBLE);

        }else if(list.get(position).getPlayersId().size()==2){
            GameUtils.loadFacebookImage(context,holder.player_1_pic,list.get(position).getPlayersId().get(0));
            GameUtils.loadFacebookImage(context,holder.player_2_pic,list.get(position).getPlayersId().get(1));
            holder.player_1_pic.setVisibility(View.VISIBLE);
            holder.player_2_pic.setVisibility(View.VISIBLE);

        }else if(list.get(position).getPlayersId().size()==3){
            GameUtils.loadFacebookImage(context,holder.player_1_pic,list.get(position).getPlayersId().get(0));
            GameUtils.loadFacebookImage(context,holder.player_2_pic,list.get(position).getPlayersId().get(1));
            GameUtils.loadFacebookImage(context,holder.player_3_pic,list.get(position).getPlayersId().get(2));
            holder.player_1_pic.setVisibility(View.VISIBLE);
            holder.player_2_pic.setVisibility(View.VISIBLE);
            holder.player_3_pic.setVisibility(View.VISIBLE);
        }else if(list.get(position).getPlayersId().size()==4){
            GameUtils.loadFacebookImage(context,holder.player_1_pic,list.get(position).getPlayersId().get(0));
            GameUtils.loadFacebookImage(context,holder.player_2_pic,list.get(position).getPlayersId().get(1));
            GameUtils.loadFacebookImage(context,holder.player_3_pic,list.get(position).getPlayersId().get(2));
            GameUtils.loadFacebookImage(context,holder.player_4_pic,list.get(position).getPlayersId().get(3));
            holder.player_1_pic.setVisibility(View.VISIBLE);
            holder.player_2_pic.setVisibility(View.VISIBLE);
            holder.player_3_pic.setVisibility(View.VISIBLE);
            holder.player_4_pic.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row view once per holder; the listeners set here stay for the holder's life,
     * while the tags they read change on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView game_type_icon;
        ImageView  player_1_pic,player_2_pic,player_3_pic,player_4_pic;
        TextView room_name,room_type, number_of_players;
        View watch_btn, join_btn,locked;


        public ViewHolder(View itemView) {
            super(itemView);
            game_type_icon = itemView.findViewById(R.id.game_type_icon);
            player_1_pic = itemView.findViewById(R.id.player_1_pic);
            player_2_pic = itemView.findViewById(R.id.player_2_pic);
            player_3_pic = itemView.findViewById(R.id.player_3_pic);
            player_4_pic = itemView.findViewById(R.id.player_4_pic);
            room_name = itemView.findViewById(R.id.room_name);
            room_type = itemView.findViewById(R.id.room_type);
            number_of_players = itemView.findViewById(R.id.number_of_players);
            watch_btn = itemView.findViewById(R.id.watch_btn);
            join_btn = itemView.findViewById(R.id.join_btn);
            locked = itemView.findViewById(R.id.locked);

            // Watch sends the room id under the key id with the PRJRFW message, then hides the
            // rooms list. If the tag cast or sending throws, the exception is swallowed before
            // hideView runs, so the list stays open.
            watch_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jsonObject = new JSONObject();
                    try{
                        jsonObject.put("id",((Room)v.getTag()).getRoomId());

                        MainActivity ma = (MainActivity) context;
                        ma.sendDataToServer("PRJRFW",jsonObject);

                        ma.hideView(ma.rooms_list_layout);

                    }catch (Exception e){
                    }
                }
            });
            // Join follows the same path as Watch but sends PRJR; a failure likewise leaves the
            // rooms list visible.
            join_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jsonObject = new JSONObject();
                    try{
                        jsonObject.put("id",((Room)v.getTag()).getRoomId());

                        MainActivity ma = (MainActivity) context;
                        ma.sendDataToServer("PRJR",jsonObject);
                        ma.hideView(ma.rooms_list_layout);
                    }catch (Exception e){
                    }
                }
            });

        }
        @Override
        public void onClick(View v) {
        }
    }
}
