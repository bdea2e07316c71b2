/*
 * Request body for registration; AppTest's signUp builds one with country code +91 and passes it
 * to createRegistration, and Gson reads the fields when it serializes.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserRegisterDataList {

    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("mobile_number")
    @Expose
    private Long mobileNumber;
    @SerializedName("country_code")
    @Expose
    private String countryCode;

    /**
     * Parameter order is name, password, mobile, code, and Gson drops a field left null because it
     * skips nulls by default.
     */
    public UserRegisterDataList(String userName, String password, Long mobileNumber, String countryCode) {
        this.userName = userName;
        this.password = password;
        this.mobileNumber = mobileNumber;
        this.countryCode = countryCode;
    }

}
