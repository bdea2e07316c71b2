/*
 * Supplies image thumbnails to a Gallery widget, one per URL in images, loaded by Glide with disk
 * caching. Titles, like and comment counts and post ids are kept alongside in parallel lists,
 * while the count and each view come from images alone.
 */
package com.melvoria.kalainayam.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvoria.kalainayam.Activities.UserPostGalleryActivity;

import java.util.ArrayList;
import java.util.List;

public class UserPostGalleryAdapter extends BaseAdapter {

    private Context mContext;
     List<String> images = new ArrayList<>();
     List<String> titles = new ArrayList<>();
     List<Integer> likes = new ArrayList<>();
     List<Integer> comments = new ArrayList<>();
     List<Integer> postID = new ArrayList<>();
    public UserPostGalleryAdapter(UserPostGalleryActivity c, List<String> images, List<String> titles, List<Integer> likes, List<Integer> comments, List<Integer> postID) {
        mContext = c;
        this.images = images;
        this.titles = titles;
        this.likes = likes;
        this.comments = comments;
        this.postID = postID;

    }
    public int getCount() {
        return images.size();
    }
    public Object getItem(int position) {
        // Returns the position itself rather than an element, so callers get the index back.
        return position;
    }
    public long getItemId(int position) {
        return position;
    }
    /**
     * A fresh ImageView is built on every call rather than reusing convertView. It is sized 200 by
     * 200 pixels, and FIT_XY stretches the image to fill that square whatever its aspect ratio.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView = new ImageView(mContext);
        Glide.with(mContext).load(images.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        imageView.setLayoutParams(new Gallery.LayoutParams(200,200));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
