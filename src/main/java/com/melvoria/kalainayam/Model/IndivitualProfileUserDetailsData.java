/*
 * Gson model for the reply of ApiServices.getVisitorUserProfileDetails. It holds a status code, a
 * message, one results object with the profile details, and the list read from recent_posts.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndivitualProfileUserDetailsData {

    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("results")
    @Expose
    private IndivitualProfileUserDetailsDatum results;
    /**
     * Stays null when the reply has no recent_posts key or sends null, so check it before
     * iterating.
     */
    @SerializedName("recent_posts")
    @Expose
    private List<IndivitualProfileRecentPosts> recentPosts = null;

    public Integer getStatusCode() {
        return statusCode;
    }

    /**
     * Gson calls this no-argument constructor, then fills the fields by reflection, keys not in
     * the reply keep their initial values.
     */
    public IndivitualProfileUserDetailsData() {
    }

    public IndivitualProfileUserDetailsData(Integer statusCode, String message, IndivitualProfileUserDetailsDatum results, List<IndivitualProfileRecentPosts> recentPosts) {
        super();
        this.statusCode = statusCode;
        this.message = message;
        this.results = results;
        this.recentPosts = recentPosts;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public IndivitualProfileUserDetailsDatum getResults() {
        return results;
    }

    public void setResults(IndivitualProfileUserDetailsDatum results) {
        this.results = results;
    }

    public List<IndivitualProfileRecentPosts> getRecentPosts() {
        return recentPosts;
    }

    public void setRecentPosts(List<IndivitualProfileRecentPosts> recentPosts) {
        this.recentPosts = recentPosts;
    }

}
