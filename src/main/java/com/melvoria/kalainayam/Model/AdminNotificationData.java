/*
 * Gson model of a response whose "results" array becomes a list of AdminNotificationDatum; an
 * absent key leaves the list null.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdminNotificationData {

    @SerializedName("results")
    @Expose
    private List<AdminNotificationDatum> results = null;

    public AdminNotificationData() {
    }

    public List<AdminNotificationDatum> getResults() {
        return results;
    }

}
