/*
 * Gson model of one comment on a post, as listed in IndivitualPostDetailsData: the commenter's
 * name and picture, the text and its time. Each field is left null when its key is missing.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Comment {

    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("created_time")
    @Expose
    private String createdTime;
    @SerializedName("profile_pic")
    @Expose
    private String profilePic;

    public Comment() {
    }

    public String getUserName() {
        return userName;
    }

    public String getComment() {
        return comment;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getProfilePic() {
        return profilePic;
    }

}
