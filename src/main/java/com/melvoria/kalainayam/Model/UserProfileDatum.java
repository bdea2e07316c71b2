/*
 * Profile record that Gson fills from the profile reply, covering name, status, contact details,
 * birth date, picture and three counters, each exposed only through a getter.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfileDatum {

    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("email_id")
    @Expose
    private String emailId;
    /**
     * A Long, because a ten-digit mobile number does not fit in an Integer.
     */
    @SerializedName("mobile_number")
    @Expose
    private Long mobileNumber;
    /**
     * Held as a string in whatever form the server sends; nothing here parses it into a date.
     */
    @SerializedName("date_of_birth")
    @Expose
    private String dateOfBirth;
    @SerializedName("profile_pic")
    @Expose
    private String profilePic;
    /**
     * The counters are boxed Integers, so a missing key reads as null, and assigning that null to
     * an int throws NullPointerException.
     */
    @SerializedName("post_count")
    @Expose
    private Integer postCount;
    @SerializedName("likes_count")
    @Expose
    private Integer likesCount;
    @SerializedName("friends_count")
    @Expose
    private Integer friendsCount;

    public UserProfileDatum() {
    }

    public String getUserName() {
        return userName;
    }

    public String getStatus() {
        return status;
    }

    public String getEmailId() {
        return emailId;
    }

    public Long getMobileNumber() {
        return mobileNumber;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public Integer getPostCount() {
        return postCount;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public Integer getFriendsCount() {
        return friendsCount;
    }

}
