/*
 * Gson model of one post's detail response: a server message, the post itself under "results" as a
 * single object rather than a list, and the post's comments as a list that stays null when its key
 * is absent.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndivitualPostDetailsData {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("results")
    @Expose
    private IndivitualPostDetailsDatum results;
    @SerializedName("comments")
    @Expose
    private List<Comment> comments = null;

    public IndivitualPostDetailsData() {
    }

    public String getMessage() {
        return message;
    }

    public IndivitualPostDetailsDatum getResults() {
        return results;
    }

    public List<Comment> getComments() {
        return comments;
    }

}
