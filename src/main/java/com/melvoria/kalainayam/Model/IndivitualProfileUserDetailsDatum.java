/*
 * Gson model of a user's profile header. It holds the name, status text and picture, counts of
 * posts, followers, following and friends, and the four flags own_profile, is_follower,
 * is_following and is_friend.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IndivitualProfileUserDetailsDatum {

    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("profile_pic")
    @Expose
    private String profilePic;
    /**
     * The four counts are boxed Integers, so any count missing from the JSON stays null, not 0.
     */
    @SerializedName("post_count")
    @Expose
    private Integer postCount;
    @SerializedName("followers_count")
    @Expose
    private Integer followersCount;
    @SerializedName("following_count")
    @Expose
    private Integer followingCount;
    @SerializedName("friends_count")
    @Expose
    private Integer friendsCount;
    /**
     * These four flags come as strings, not booleans, and are returned exactly as the server sent
     * them.
     */
    @SerializedName("own_profile")
    @Expose
    private String ownProfile;
    @SerializedName("is_follower")
    @Expose
    private String isFollower;
    @SerializedName("is_following")
    @Expose
    private String isFollowing;
    @SerializedName("is_friend")
    @Expose
    private String isFriend;

    public IndivitualProfileUserDetailsDatum() {
    }

    public String getUserName() {
        return userName;
    }

    public String getStatus() {
        return status;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public Integer getPostCount() {
        return postCount;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

    public Integer getFollowingCount() {
        return followingCount;
    }

    public Integer getFriendsCount() {
        return friendsCount;
    }

    public String getOwnProfile() {
        return ownProfile;
    }

    public String getIsFollower() {
        return isFollower;
    }

    public String getIsFollowing() {
        return isFollowing;
    }

    public String getIsFriend() {
        return isFriend;
    }

}
