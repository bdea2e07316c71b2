/*
 * Looks up the views of one following card once, when the holder is built, so that each bind only
 * sets their content; the adapter reads these fields directly.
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

class FollowingRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public RelativeLayout relativeLayout;
    public CardView cardView;

    TextView userName;
    TextView userStatus;
    CircleImageView imageView;
    Button unFollow;

    public FollowingRecyclerViewHolder(View itemView) {
        super(itemView);
        // Makes the holder the listener for the whole row, but its onClick does nothing; the
        // adapter sets its own listeners on the card and on the unfollow button.
        itemView.setOnClickListener(this);

        relativeLayout=(RelativeLayout) itemView.findViewById(R.id.following_rel_lay);
        cardView=(CardView)itemView.findViewById(R.id.following_card);
        userName=(TextView)itemView.findViewById(R.id.card_user_name);
        userStatus=(TextView)itemView.findViewById(R.id.card_user_status);
        imageView=(CircleImageView)itemView.findViewById(R.id.card_user_pic);
        // If an id is missing from following_cardview, findViewById returns null, and that field
        // fails only when the adapter first uses it.
        unFollow=(Button) itemView.findViewById(R.id.unfollow_btn);
    }

    @Override
    public void onClick(View v) {

    }
}
