/*
 * Holds the views of one friend card, found once when the holder is built, for the fragment's
 * friend adapter to fill in on each bind.
 */
package com.melvoria.kalainayam.Adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvoria.kalainayam.R;

import de.hdodenhof.circleimageview.CircleImageView;

class FriendsFragmentRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public RelativeLayout relativeLayout;
    public CardView cardView;

    TextView userName;
    TextView userStatus;
    CircleImageView imageView;
    /**
     * Plain image inside the card that the adapter brings to the front on every bind so it sits
     * above the other views.
     */
    ImageView imageView1;
    Button unFriend;

    public FriendsFragmentRecyclerViewHolder(View itemView) {
        super(itemView);
        // The holder is set as the row's click listener, but its onClick is empty; the adapter
        // handles the card and button taps separately.
        itemView.setOnClickListener(this);

        relativeLayout=(RelativeLayout) itemView.findViewById(R.id.friend_rel_lay);
        cardView=(CardView)itemView.findViewById(R.id.friend_card);
        userName=(TextView)itemView.findViewById(R.id.card_user_name);
        userStatus=(TextView)itemView.findViewById(R.id.card_user_status);
        imageView=(CircleImageView)itemView.findViewById(R.id.card_user_pic);
        imageView1=(ImageView)itemView.findViewById(R.id.image_view_user);
        // Ids come from the friends_cardview layout; if one is absent, its field stays null until
        // the adapter touches it.
        unFriend=(Button) itemView.findViewById(R.id.unFriend_btn);
    }

    @Override
    public void onClick(View v) {

    }
}
