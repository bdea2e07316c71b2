/*
 * Gson model of one admin notification: a message plus image, video and link strings and a
 * creation time, all kept as the raw strings from the JSON.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdminNotificationDatum {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("video")
    @Expose
    private String video;
    @SerializedName("link")
    @Expose
    private String link;
    /**
     * The JSON key "created_time" fills a field named createdAt, and getCreatedAt returns it
     * unparsed.
     */
    @SerializedName("created_time")
    @Expose
    private String createdAt;

    public AdminNotificationDatum() {
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public String getLink() {
        return link;
    }

    public String getCreatedAt() {
        return createdAt;
    }

}
