/*
 * Gson model of the category list response: a server message and, under "results", the categories
 * as PostCategoryDatum entries, each carrying just a name.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostCategoryData {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("results")
    @Expose
    private List<PostCategoryDatum> results = null;

    public PostCategoryData() {
    }

    public String getMessage() {
        return message;
    }

    public List<PostCategoryDatum> getResults() {
        return results;
    }

}
