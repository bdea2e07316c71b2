package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowersData {

    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("results")
    @Expose
    private List<FollowersDatum> results = null;
    @SerializedName("followers_count")
    @Expose
    private Integer followersCount;

    public FollowersData() {
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<FollowersDatum> getResults() {
        return results;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

}
