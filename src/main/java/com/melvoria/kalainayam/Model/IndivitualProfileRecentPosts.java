/*
 * Gson model of one recent post on a profile, carrying only the image string under "post_image".
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IndivitualProfileRecentPosts {

    @SerializedName("post_image")
    @Expose
    private String postImage;

    public IndivitualProfileRecentPosts() {
    }

    public String getPostImage() {
        return postImage;
    }

}
