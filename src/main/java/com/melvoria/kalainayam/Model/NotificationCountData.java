/*
 * Gson model for the reply of ApiServices.getNotificationCount. It holds a status code, a message,
 * and separate user and admin notification totals.
 */
package com.melvoria.kalainayam.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationCountData {

    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Boxed Integer, so a count absent from the reply stays null, unboxing it straight into an int
     * would throw NullPointerException.
     */
    @SerializedName("user_notification_count")
    @Expose
    private Integer userNotificationCount;
    @SerializedName("admin_notification_count")
    @Expose
    private Integer adminNotificationCount;

    /**
     * No args constructor for use in serialization
     *
     */
    public NotificationCountData() {
    }

    /**
     * Sets all four fields directly, for building a reply by hand instead of through Gson.
     */
    public NotificationCountData(Integer statusCode, String message, Integer userNotificationCount, Integer adminNotificationCount) {
        super();
        this.statusCode = statusCode;
        this.message = message;
        this.userNotificationCount = userNotificationCount;
        this.adminNotificationCount = adminNotificationCount;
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

    public Integer getUserNotificationCount() {
        return userNotificationCount;
    }

    public void setUserNotificationCount(Integer userNotificationCount) {
        this.userNotificationCount = userNotificationCount;
    }

    public Integer getAdminNotificationCount() {
        return adminNotificationCount;
    }

    public void setAdminNotificationCount(Integer adminNotificationCount) {
        this.adminNotificationCount = adminNotificationCount;
    }

}
