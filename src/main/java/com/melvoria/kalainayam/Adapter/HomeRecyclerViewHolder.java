/*
 * Holds the views of one news-feed card, looked up by id once when the holder is created. It also
 * carries the post id, author id and like flag that the home adapter writes on each bind and its
 * click listeners read.
 */
package com.melvoria.kalainayam.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvoria.kalainayam.R;

import de.hdodenhof.circleimageview.CircleImageView;

class HomeRecyclerViewHolder  extends RecyclerView.ViewHolder {
     public TextView userName;
     public CircleImageView profilePic;
    ImageView likeImage, postImage;
    public TextView status,postTitle, likeCount,commentCount,postTime;
    LinearLayout userLinear;
    RelativeLayout postRelLayout,actionRelLayout;
    /**
     * Written in onBindViewHolder and read at click time, so a tap acts on the post last bound to
     * this holder.
     */
    int postID,userID;
    String likStatus;

    public HomeRecyclerViewHolder(View itemView) {
        super(itemView);
        userLinear =  itemView.findViewById(R.id.card_header);
        postRelLayout =  itemView.findViewById(R.id.card_content_layout);
        actionRelLayout =  itemView.findViewById(R.id.action_rel_lay);
        userName =  itemView.findViewById(R.id.card_user_name);
        profilePic =  itemView.findViewById(R.id.card_user_pic);
        likeImage =  itemView.findViewById(R.id.like_image);
        postImage =  itemView.findViewById(R.id.card_content);
        status =  itemView.findViewById(R.id.card_user_status);
        postTitle =  itemView.findViewById(R.id.ca_content);
        likeCount =  itemView.findViewById(R.id.card_like);
        commentCount =  itemView.findViewById(R.id.card_comment);
        postTime =  itemView.findViewById(R.id.posttime_tv);
    }

}
