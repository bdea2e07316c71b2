/*
 * Gson model of one of the user's own posts: id, image, title, and the like and comment counts.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyPostDatum {

    @SerializedName("post_id")
    @Expose
    private Integer postId;
    @SerializedName("post_image")
    @Expose
    private String postImage;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * The JSON keys "likes_count" and "comments_count" fill fields named likes and comments, so
     * getLikes and getComments return counts, not lists.
     */
    @SerializedName("likes_count")
    @Expose
    private Integer likes;
    @SerializedName("comments_count")
    @Expose
    private Integer comments;

    public MyPostDatum() {
    }

    public Integer getPostId() {
        return postId;
    }

    public String getPostImage() {
        return postImage;
    }

    public String getTitle() {
        return title;
    }

    public Integer getLikes() {
        return likes;
    }

    public Integer getComments() {
        return comments;
    }

}
