/*
 * Gson model for one page of the home news feed returned by ApiServices.getHomeNewsfeedList:
 * status, message, the feed items and the paging numbers and URLs sent with them. The paging
 * fields are public and also have getters and setters, so code may read or change them either way.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsfeedData {

    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("results")
    @Expose
    private List<NewsfeedDatum> results = null;
    /**
     * Typed Object so it accepts whatever the reply sends. Gson maps a JSON number to Double, so a
     * prev_page_number of 2 reads back as 2.0, while a string stays a String and null stays null.
     */
    @SerializedName("prev_page_number")
    @Expose
    public Object prevPageNumber;

    /**
     * Integer rather than int, so a missing or null next_page_number stays null instead of
     * becoming 0, and unboxing it into an int would then throw.
     */
    @SerializedName("next_page_number")
    @Expose
    public Integer nextPageNumber;

    @SerializedName("prev_page_url")
    @Expose
    public Object prevPageUrl;

    @SerializedName("next_page_url")
    @Expose
    public Object nextPageUrl;

    @SerializedName("last_page_number")
    @Expose
    public Integer lastPageNumber;

    public NewsfeedData() {
    }

    /**
     * Leaves all five paging fields null, only Gson or the setters fill them.
     */
    public NewsfeedData(Integer statusCode, String message, List<NewsfeedDatum> results) {
        super();
        this.statusCode = statusCode;
        this.message = message;
        this.results = results;
    }

    public Integer getStatusCode() {
        return statusCode;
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

    public List<NewsfeedDatum> getResults() {
        return results;
    }

    public void setResults(List<NewsfeedDatum> results) {
        this.results = results;
    }

    public Object getPrevPageNumber() {
        return prevPageNumber;
    }

    public void setPrevPageNumber(Object prevPageNumber) {
        this.prevPageNumber = prevPageNumber;
    }

    public Integer getNextPageNumber() {
        return nextPageNumber;
    }

    public void setNextPageNumber(Integer nextPageNumber) {
        this.nextPageNumber = nextPageNumber;
    }

    public Object getPrevPageUrl() {
        return prevPageUrl;
    }

    public void setPrevPageUrl(Object prevPageUrl) {
        this.prevPageUrl = prevPageUrl;
    }

    public Object getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(Object nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public Integer getLastPageNumber() {
        return lastPageNumber;
    }

    public void setLastPageNumber(Integer lastPageNumber) {
        this.lastPageNumber = lastPageNumber;
    }

}
