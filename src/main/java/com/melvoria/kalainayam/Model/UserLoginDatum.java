/*
 * One user record inside the login reply; AppTest's signUp stores its name, id and token in
 * preferences and parses the id string into an int.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLoginDatum {

    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("user_name")
    @Expose
    private String userName;
    /**
     * A Long, because a ten-digit number such as 9876500000 is above the Integer maximum of
     * 2147483647.
     */
    @SerializedName("mobile_number")
    @Expose
    private Long mobileNumber;
    /**
     * Read from the JSON key token.
     */
    @SerializedName("token")
    @Expose
    private String accessToken;

    public UserLoginDatum() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public Long getMobileNumber() {
        return mobileNumber;
    }

    public String getAccessToken() {
        return accessToken;
    }

}
