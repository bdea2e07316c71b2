/*
 * Fills a list of comments: each row shows the commenter's name, the comment text, its creation
 * time as given, and the commenter's picture. When the row has no picture URL, a person icon takes
 * its place.
 */
package com.melvoria.kalainayam.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvoria.kalainayam.Model.Comment;
import com.melvoria.kalainayam.R;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private Context mContext;
    private List<Comment> mData;

    public CommentAdapter(Context mContext, List<Comment> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use R.layout.test; the parent supplies layout params while RecyclerView does the
        // attaching.
        View view = LayoutInflater.from(mContext).inflate(R.layout.test,parent,false);
        CommentViewHolder commentViewHolder = new CommentViewHolder(view);
        return  commentViewHolder;


    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        holder.tv_name.setText(mData.get(position).getUserName());
        holder.tv_content.setText(mData.get(position).getComment());
        // The stored time string is shown unchanged, with no parsing or formatting.
        holder.tv_date.setText(mData.get(position).getCreatedTime());
        String image = mData.get(position).getProfilePic();
        // With a null or empty picture URL, the placeholder is shown.
        if(image != null && !image.isEmpty()){
            Glide.with(mContext).load(image).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_user);
        } else {
            Glide.with(mContext).load(R.drawable.ic_person_black_24dp).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_user);
        }

    }

    @Override
    public int getItemCount() {
        // The count comes from the list reference given to the constructor, so later changes to
        // that list show after the adapter is notified.
        return mData.size();
    }



    /**
     * Views are looked up once per holder and reused on every rebind.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder{

        ImageView img_user;
        TextView tv_name;
        TextView tv_content;
        TextView tv_date;

        public CommentViewHolder(View itemView) {
            super(itemView);

            img_user =(ImageView) itemView.findViewById(R.id.comment_user_img);
            tv_name = (TextView) itemView.findViewById(R.id.comment_username);
            tv_content = (TextView) itemView.findViewById(R.id.comment_content);
            tv_date = (TextView) itemView.findViewById(R.id.comment_date);

        }
    }

}
