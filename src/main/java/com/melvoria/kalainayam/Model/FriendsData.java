/*
 * Gson model of the friends response read by FriendsFragment: the list under "results" and the
 * server's "friends_count", which the fragment shows in the title.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendsData {

    @SerializedName("results")
    @Expose
    private List<FriendsDatum> results = null;
    @SerializedName("friends_count")
    @Expose
    private Integer friendsCount;

    public FriendsData() {
    }

    public List<FriendsDatum> getResults() {
        return results;
    }

    public Integer getFriendsCount() {
        return friendsCount;
    }

}
