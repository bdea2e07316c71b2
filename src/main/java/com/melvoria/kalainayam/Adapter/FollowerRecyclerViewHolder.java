/*
 * Holds the views of one follower card for FollowerRecyclerViewAdapter, which reads these fields
 * directly when binding. Each view is looked up once, when the holder is created.
 */
package com.melvoria.kalainayam.Adapter;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvoria.kalainayam.R;

import de.hdodenhof.circleimageview.CircleImageView;

class FollowerRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public RelativeLayout relativeLayout;
    public CardView cardView;
    /**
     * Package-private, so only classes in this package, such as the adapter, can read them.
     */
    TextView userName, userStatus;
    CircleImageView imageView;
    Button addFriend;

    public FollowerRecyclerViewHolder(View itemView){
        super(itemView);
        // The holder registers itself as the click listener for the whole card root.
        itemView.setOnClickListener(this);
        relativeLayout = itemView.findViewById(R.id.follower_rel_lay);
        cardView = itemView.findViewById(R.id.follower_card);
        userName = itemView.findViewById(R.id.card_user_name);
        userStatus = itemView.findViewById(R.id.card_user_status);
        imageView = itemView.findViewById(R.id.card_user_pic);
        addFriend = itemView.findViewById(R.id.add_friend_btn);
    }

    @Override
    public void onClick(View v) {

    }
}
