/*
 * Gson model of a user search response: a server message and the matching users under "results",
 * which stays null when the key is missing.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchUserListData {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("results")
    @Expose
    private List<SearchUserListDatum> results = null;

    public SearchUserListData() {
    }

    public String getMessage() {
        return message;
    }

    public List<SearchUserListDatum> getResults() {
        return results;
    }

}
