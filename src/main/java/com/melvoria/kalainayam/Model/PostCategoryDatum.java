/*
 * Gson model of one post category, holding only its name from the "category_name" key.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostCategoryDatum {

    @SerializedName("category_name")
    @Expose
    private String categoryName;

    public PostCategoryDatum() {
    }

    public String getCategoryName() {
        return categoryName;
    }

}
