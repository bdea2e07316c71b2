/*
 * Gson-mapped profile reply: a message plus one profile record.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfileData {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("results")
    @Expose
    private UserProfileDatum results;

    public UserProfileData() {
    }

    public String getMessage() {
        return message;
    }

    public UserProfileDatum getResults() {
        return results;
    }

}
