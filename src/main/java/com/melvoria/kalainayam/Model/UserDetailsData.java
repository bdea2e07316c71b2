/*
 * Gson model of a user details response: a message and the UserDetailsDatum entries under
 * "results", read as a list rather than a single object.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDetailsData {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("results")
    @Expose
    private List<UserDetailsDatum> results = null;

    public UserDetailsData() {
    }

    public String getMessage() {
        return message;
    }

    public List<UserDetailsDatum> getResults() {
        return results;
    }

}
