/*
 * Declares the web-service endpoints as a Retrofit interface. ServiceGenerator.createService turns
 * it into a working client whose methods return Call objects, which send nothing until executed or
 * enqueued. Each path is resolved against the shared base URL, and Gson turns the JSON replies
 * into the Model classes. Most calls identify the user by a user_id and token pair in the query
 * string, while form fields, multipart files and a JSON body are used only by the methods marked
 * for them.
 */
package com.melvoria.kalainayam.Network;

import com.melvoria.kalainayam.Model.AdminNotificationData;
import com.melvoria.kalainayam.Model.FollowersData;
import com.melvoria.kalainayam.Model.FollowingData;
import com.melvoria.kalainayam.Model.FriendsData;
import com.melvoria.kalainayam.Model.IndivitualPostDetailsData;
import com.melvoria.kalainayam.Model.IndivitualProfileUserDetailsData;
import com.melvoria.kalainayam.Model.MyPostData;
import com.melvoria.kalainayam.Model.NewsfeedData;
import com.melvoria.kalainayam.Model.NotificationCountData;
import com.melvoria.kalainayam.Model.PostCategoryData;
import com.melvoria.kalainayam.Model.SearchUserListData;
import com.melvoria.kalainayam.Model.StatusUpdateData;
import com.melvoria.kalainayam.Model.SuccessMessageModel;
import com.melvoria.kalainayam.Model.UserDetailsData;
import com.melvoria.kalainayam.Model.UserLoginData;
import com.melvoria.kalainayam.Model.UserNotificationData;
import com.melvoria.kalainayam.Model.UserProfileData;
import com.melvoria.kalainayam.Model.UserRegisterData;
import com.melvoria.kalainayam.Model.UserRegisterDataList;
import com.melvoria.kalainayam.Model.VisitorFullPostsData;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiServices {

    @FormUrlEncoded
    @POST("user_login.php")
    Call<UserLoginData> userLogin(
            @Query("mobile_number") Long mobilenumber,
            @Field("password") String Password
    );

    /**
     * The Gson converter writes the registration object as the JSON request body. Because of
     * serializeNulls, unset fields are sent as JSON null instead of being left out.
     */
    @POST("user_registration.php")
    Call<UserRegisterData> createRegistration(
            @Body UserRegisterDataList registration
    );

    @GET("get_all_categories.php")
    Call<PostCategoryData> getPostCategoryList();

    /**
     * Adds a no-cache header asking for a fresh reply instead of a stored one. The same header
     * appears on several list and detail fetches below.
     */
    @GET("my_posts.php")
    @Headers("Cache-Control: no-cache")
    Call<MyPostData> getMyPostList(
            @Query("user_id") int user_id,
            @Query("token") String token
    );

    /**
     * All four values, the status text included, travel as query parameters, so this POST sends no
     * form or JSON body.
     */
    @POST("post_likes.php")
    @Headers("Cache-Control: no-cache")
    Call<SuccessMessageModel> likePost(
            @Query("liked_user_id") int user_id,
            @Query("token") String token,
            @Query("post_id") int post_id,
            @Query("status") String status
    );

    /**
     * The comment text goes in the query string, and Retrofit URL-encodes it, so spaces and
     * symbols in a comment are carried intact.
     */
    @POST("post_comments.php")
    Call<SuccessMessageModel> addNewComment(
            @Query("commented_user_id") int commented_user_id,
            @Query("token") String token,
            @Query("post_id") int post_id,
            @Query("posted_user_id") int posted_user_id,
            @Query("comment") String comment
    );

    /**
     * Every identifying value is in the query string, so Retrofit sends no request body.
     */
    @DELETE("delete_post.php")
    Call<SuccessMessageModel> deletePost(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("post_id") int post_id
    );

    @POST("status_update.php")
    Call<StatusUpdateData> updateUserStatus(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("status") String status
    );

    /**
     * page selects one page of the feed. The NewsfeedData reply carries next_page_number and
     * last_page_number for deciding whether another page exists.
     */
    @Headers("Cache-Control: no-cache")
    @GET("get_home_news_feed_list.php")
    Call<NewsfeedData> getHomeNewsfeedList(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("page") int page_no
    );

    @POST("user_friendship_status.php")
    Call<SuccessMessageModel> friendStatus(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("friend_id") int friend_id,
            @Query("status") String status
    );

    @Multipart
    @POST("update_profile_pic.php")
    Call<SuccessMessageModel> uploadProfilePicture(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Part MultipartBody.Part file
    );

    /**
     * Category and title go in the query string, so only the file travels in the multipart body.
     */
    @Multipart
    @POST("user_posts.php")
    Call<SuccessMessageModel> uploadNewPost(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("category_id") int category_id,
            @Query("title") String title,
            @Part MultipartBody.Part file
    );

    @GET("get_profile_edit_details.php")
    @Headers("Cache-Control: no-cache")
    Call<UserProfileData> getUserProfileDetails(
            @Query("user_id") int user_id,
            @Query("token") String token
    );

    @GET("visitor_post_lists.php")
    Call<VisitorFullPostsData> getPostGalleryDetails(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("visitor_user_id") int visitor_user_id
    );

    /**
     * Takes the caller's user_id and token plus a second id, visitor_user_id. The reply bundles
     * profile details with a list of recent posts.
     */
    @Headers("Cache-Control: no-cache")
    @GET("visitor_user_profile.php")
    Call<IndivitualProfileUserDetailsData> getVisitorUserProfileDetails(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("visitor_user_id") int visitor_user_id
    );

    /**
     * followUser and unFollowUser differ only in path and in the name of the third query key.
     */
    @Headers("Cache-Control: no-cache")
    @POST("make_user_following.php")
    Call<SuccessMessageModel> followUser(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("follow_user_id") int follow_user_id
    );

    @Headers("Cache-Control: no-cache")
    @POST("make_user_unfollow.php")
    Call<SuccessMessageModel> unFollowUser(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("unfollow_user_id") int unfollow_user_id
    );

    /**
     * Takes no parameters, so this request carries no user id or token.
     */
    @GET("get_reg_users_list.php")
    @Headers("Cache-Control: no-cache")
    Call<SearchUserListData> getSearchUserList();

    /**
     * The mobile number here is a String, so it keeps a leading zero or plus sign that the Long in
     * userLogin cannot hold.
     */
    @GET("check_mobile_number.php")
    Call<SuccessMessageModel> verifyNumber(
            @Query("mobile_number") String mobilenumber
    );

    /**
     * The new password goes in the form body and the mobile number in the query, no token is sent.
     */
    @FormUrlEncoded
    @POST("reset_password.php")
    Call<SuccessMessageModel> forgotPassword(
            @Query("mobile_number") String mobilenumber,
            @Field("password") String new_password
    );

    @GET("get_post_details.php")
    @Headers("Cache-Control: no-cache")
    Call<IndivitualPostDetailsData> getPostFullViewDetails(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("post_id") int post_id
    );

    @POST("logout.php")
    Call<SuccessMessageModel> userLogout(
            @Query("user_id") int user_id,
            @Query("token") String token
    );

    @GET("get_user_details.php")
    @Headers("Cache-Control: no-cache")
    Call<UserDetailsData> getUserDetails(
            @Query("user_id") int user_id,
            @Query("token") String token
    );

    /**
     * Both passwords go in the form body, while user_id and token stay in the query string.
     */
    @FormUrlEncoded
    @POST("change_password.php")
    Call<SuccessMessageModel> changePassword(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Field("old_password") String old_password,
            @Field("new_password") String new_password
    );

    @GET("following_details.php")
    @Headers("Cache-Control: no-cache")
    Call<FollowingData> getUserFollowingList(
            @Query("user_id") int user_id,
            @Query("token") String token
    );

    @GET("follower_details.php")
    @Headers("Cache-Control: no-cache")
    Call<FollowersData> getUserFollowersList(
            @Query("user_id") int user_id,
            @Query("token") String token
    );

    /**
     * Every profile field is sent as a query parameter. mobile_number and age are primitives, so
     * they are always present, while Retrofit drops any null String value from the query.
     */
    @POST("profile_update.php")
    Call<SuccessMessageModel> updateProfileDetails(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("user_name") String user_name,
            @Query("email_id") String email_id,
            @Query("mobile_number") long mobile_number,
            @Query("date_of_birth") String date_of_birth,
            @Query("age") int age,
            @Query("gender") String gender
    );

    @GET("get_user_notifications.php")
    @Headers("Cache-Control: no-cache")
    Call<UserNotificationData> getUserNotificationList(
            @Query("user_id") int user_id,
            @Query("token") String token
    );

    @GET("get_friends_details.php")
    @Headers("Cache-Control: no-cache")
    Call<FriendsData> getUserFriendsList(
            @Query("user_id") int user_id,
            @Query("token") String token
    );

    @POST("post_user_feedbacks")
    Call<SuccessMessageModel> sendFeedback(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("feedback") String feedback
    );

    @GET("get_admin_notifications")
    Call<AdminNotificationData> getAdminNotification(
            @Query("user_id") int user_id,
            @Query("token") String token
    );

    /**
     * The reply gives user and admin notification totals separately, and either one may be null.
     */
    @GET("get_notifications_count")
    Call<NotificationCountData> getNotificationCount(
            @Query("user_id") int user_id,
            @Query("token") String token
    );

}
