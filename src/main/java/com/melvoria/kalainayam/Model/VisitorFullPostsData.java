/*
 * Gson-mapped visitor posts reply: a message and a list of post records.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VisitorFullPostsData {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("results")
    @Expose
    private List<VisitorFullPostsDatum> results = null;

    public VisitorFullPostsData() {
    }

    public String getMessage() {
        return message;
    }

    public List<VisitorFullPostsDatum> getResults() {
        return results;
    }

}
