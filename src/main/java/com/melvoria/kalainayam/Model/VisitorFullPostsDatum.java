/*
 * One post in the visitor posts reply: its id and an image string, filled by Gson and read through
 * getters.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VisitorFullPostsDatum {

    @SerializedName("post_id")
    @Expose
    private Integer postId;
    @SerializedName("post_image")
    @Expose
    private String postImage;

    public VisitorFullPostsDatum() {
    }

    public Integer getPostId() {
        return postId;
    }

    public String getPostImage() {
        return postImage;
    }

}
