/*
 * Gson model of a following response: the list under "results" and a separate "following_count"
 * read from the JSON, both null when absent.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowingData {

    @SerializedName("results")
    @Expose
    private List<FollowingDatum> results = null;
    @SerializedName("following_count")
    @Expose
    private Integer followingCount;

    public FollowingData() {
    }

    public List<FollowingDatum> getResults() {
        return results;
    }

    public Integer getFollowingCount() {
        return followingCount;
    }

}
