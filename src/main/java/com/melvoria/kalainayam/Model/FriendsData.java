package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendsData {

    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("results")
    @Expose
    private List<FriendsDatum> results = null;
    @SerializedName("friends_count")
    @Expose
    private Integer friendsCount;

    public FriendsData() {
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<FriendsDatum> getResults() {
        return results;
    }

    public Integer getFriendsCount() {
        return friendsCount;
    }

}
