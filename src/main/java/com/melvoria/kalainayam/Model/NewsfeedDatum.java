/*
 * Gson model of one newsfeed post. It combines the author (id, name, status text, picture) with
 * the post (id, title, image, creation time), the is_liked flag, and the like and comment counts.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewsfeedDatum {

    @SerializedName("post_id")
    @Expose
    private Integer postId;
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    /**
     * The JSON key "user_name" fills authorName, so the getter here is getAuthorName, not
     * getUserName as in the other models.
     */
    @SerializedName("user_name")
    @Expose
    private String authorName;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("profile_pic")
    @Expose
    private String profilePic;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("post_image")
    @Expose
    private String postImage;
    @SerializedName("created_time")
    @Expose
    private String createdTime;
    /**
     * "is_liked" arrives as a string, not a boolean, and is handed back unchanged.
     */
    @SerializedName("is_liked")
    @Expose
    private String isLiked;
    /**
     * Both counts are boxed, so they stay null when the key is absent rather than reading as 0.
     */
    @SerializedName("likes_count")
    @Expose
    private Integer likesCount;
    @SerializedName("comments_count")
    @Expose
    private Integer commentsCount;

    public NewsfeedDatum() {
    }

    public Integer getPostId() {
        return postId;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getStatus() {
        return status;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getTitle() {
        return title;
    }

    public String getPostImage() {
        return postImage;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

}
