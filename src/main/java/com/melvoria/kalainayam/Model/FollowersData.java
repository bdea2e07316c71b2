/*
 * Gson model of a followers response: the list under "results" and a separate "followers_count"
 * read from the JSON.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowersData {

    @SerializedName("results")
    @Expose
    private List<FollowersDatum> results = null;
    /**
     * Boxed, so a missing count stays null instead of reading as 0.
     */
    @SerializedName("followers_count")
    @Expose
    private Integer followersCount;

    public FollowersData() {
    }

    public List<FollowersDatum> getResults() {
        return results;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

}
