/*
 * Binds a list of visitor posts to grid cells: onCreateViewHolder inflates the cell layout, and
 * onBindViewHolder loads each post's image with Glide and sets a tap handler that starts the full
 * view. The context and list come in through the constructor and are read on every bind and count.
 * The list is kept by reference, so the adapter sees the caller's list as it is at that moment.
 */
package com.melvoria.kalainayam.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvoria.kalainayam.Activities.VisitorPostFullViewActivity;
import com.melvoria.kalainayam.Model.VisitorFullPostsDatum;
import com.melvoria.kalainayam.R;

import java.util.List;

/**
 * One grid cell per post of a visitor, showing the post's image. A tap opens the post in
 * VisitorPostFullViewActivity with its "post_id".
 */
public class VisitorFullPostsAdapter extends RecyclerView.Adapter<VisitorFullPostsAdapter.VisitorPostViewHolder> {
    private Context context;
    private List<VisitorFullPostsDatum> itemList;

    public VisitorFullPostsAdapter(Context context, List<VisitorFullPostsDatum> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public VisitorPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.visitor_post_grid_item, parent, false);
        return new VisitorPostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VisitorPostViewHolder holder, final int position) {

        // DiskCacheStrategy.ALL keeps both the downloaded image and its resized form on disk, so
        // scrolling back to a cell can load it from disk.
        Glide.with(context)
                .load(itemList.get(position).getPostImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.postImage);

        // The listener is set again on each bind, replacing the one left from the cell's previous
        // post, and it uses the position captured at bind time.
        holder.postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VisitorPostFullViewActivity.class);
                // VisitorPostFullViewActivity reads the id with getIntExtra.
                intent.putExtra("post_id", itemList.get(position).getPostId().intValue());
                // The caller hands in the application context, which needs a new task to start an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    static class VisitorPostViewHolder extends RecyclerView.ViewHolder {

        ImageView postImage;

        VisitorPostViewHolder(View itemView) {
            super(itemView);
            postImage = itemView.findViewById(R.id.visitor_post_image);
        }
    }
}
