/*
 * One notification record as Gson reads it from the notification reply, exposed only through
 * getters.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserNotificationDatum {

    @SerializedName("notification_message")
    @Expose
    private String notificationMessage;
    /**
     * Held as a String; nothing here turns it into a boolean.
     */
    @SerializedName("is_for_post")
    @Expose
    private String isForPost;
    /**
     * The ids are boxed, so they read as null when a key is missing, and unboxing that null into
     * an int would throw.
     */
    @SerializedName("post_id")
    @Expose
    private Integer postId;
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    /**
     * Kept as the unparsed string from the reply.
     */
    @SerializedName("created_time")
    @Expose
    private String createdTime;

    public UserNotificationDatum() {
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public String getIsForPost() {
        return isForPost;
    }

    public Integer getPostId() {
        return postId;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

}
