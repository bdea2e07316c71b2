/*
 * Gson model of a single post's author and content: the poster's id, name and picture, the post's
 * title and image, and its creation time.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IndivitualPostDetailsDatum {

    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("profile_pic")
    @Expose
    private String profilePic;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("post_image")
    @Expose
    private String postImage;
    /**
     * The time comes as a raw string under "created_time"; nothing here parses or formats it.
     */
    @SerializedName("created_time")
    @Expose
    private String createdTime;

    public IndivitualPostDetailsDatum() {
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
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

}
