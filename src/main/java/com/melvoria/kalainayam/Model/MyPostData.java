/*
 * Gson model of a posts response whose list sits under "data", rather than the "results" key used
 * by most of the other list responses.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyPostData {

    @SerializedName("data")
    @Expose
    private List<MyPostDatum> data = null;

    public MyPostData() {
    }

    public List<MyPostDatum> getData() {
        return data;
    }

}
