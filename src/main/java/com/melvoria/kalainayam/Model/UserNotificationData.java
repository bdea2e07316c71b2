/*
 * Gson-mapped notification reply: a message plus a list of notification records.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserNotificationData {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("results")
    @Expose
    private List<UserNotificationDatum> results = null;

    public UserNotificationData() {
    }

    public String getMessage() {
        return message;
    }

    public List<UserNotificationDatum> getResults() {
        return results;
    }

}
