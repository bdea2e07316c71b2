/*
 * Shows another user's profile. On create it reads the signed-in user's id and token from
 * preferences and the viewed profile's id from the intent, shows a progress dialog, and calls
 * userDetails to fill the name, status, counts, picture and up to three recent post images. The
 * follow button's text and the friend label's text hold the relationship state, and taps read that
 * text to decide which request to send. After a follow, unfollow or friend request gets a 200
 * reply with a non-empty message, userDetails runs again so the labels are redrawn from the
 * server. One shared progress dialog is dismissed by every request callback, and again in
 * onDestroy.
 */
package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.IndivitualProfileRecentPosts;
import com.melvoria.kalainayam.Model.IndivitualProfileUserDetailsData;
import com.melvoria.kalainayam.Model.SuccessMessageModel;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects an int extra "user_id" naming the profile to show; the viewer's own identity comes from
 * stored preferences, not the intent.
 */
public class UserIndivitualProfileActivity extends AppCompatActivity {


    /**
     * userDetails fills these labels. The text of addFriend also serves as the friend state that
     * its click handler compares against.
     */
    TextView userName, status, postCount, followersCount, followingCount, friendsCount, addFriend, alertTv;
    ImageView image1, image2, image3;
    CircleImageView profilePic;
    /**
     * The text of followStatusBtn ("Follow" or "UnFollow") is the state that followClick switches
     * on, so a tap does nothing useful until userDetails has set it.
     */
    Button viewAllBtn, followStatusBtn;
    /**
     * userID is the signed-in viewer; visitorUserID is the profile being viewed, and it is 0 when
     * the intent has no extra.
     */
    int userID, visitorUserID;
    String token;
    /**
     * Shared by every request callback in the class. It is created once in onCreate and only
     * dismissed afterwards, never recreated.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_indivitual_profile);

        // This must run before the listeners below are attached, because it binds viewAllBtn and
        // addFriend.
        initViews();
        visitorUserID = getIntent().getIntExtra("user_id", 0);
        // Integer.parseInt throws NumberFormatException if the stored id is missing or not
        // numeric, which aborts onCreate.
        userID = Integer.parseInt(PreferencesHelper.getPreference(this, "userPreferences.userId"));
        token = PreferencesHelper.getPreference(this, "userPreferences.token");

        // alert_tv is bound here rather than in initViews; userDetails makes it visible only when
        // the profile has no recent posts.
        alertTv = findViewById(R.id.alert_tv);

        // The dialog shown here is dismissed by whichever userDetails callback runs first, or at
        // destroy.
        if (progressDialog == null) {
            // A new activity instance starts with this field null, so on a normal create this
            // branch is the one that runs.
            progressDialog = LoginActivity.createProgressDialog(this);
            progressDialog.show();
        } else {
            progressDialog.show();
        }


        // The request is asynchronous, so the views keep their layout defaults until the callback
        // fills them.
        userDetails(userID, token, visitorUserID);


        viewAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the viewed profile's id to the gallery screen under the key "visitor_id".
                Intent i = new Intent(UserIndivitualProfileActivity.this, VisitorPostGalleryAcitivity.class);
                i.putExtra("visitor_id", visitorUserID);
                startActivity(i);

            }
        });

        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text that the server last set decides the action, compared without
                // regard to case. "Add Friend" sends "request" and "Accept Friend" sends "accept".
                // Any other text makes the tap do nothing.
                String friendStatus = addFriend.getText().toString();
                // Exceptions thrown while building or enqueuing the request are swallowed, so a
                // failed tap shows no message.
                try {
                    if (friendStatus.equalsIgnoreCase("Add Friend")) {
                        friendUser(userID, token, visitorUserID, "request");
                    } else if (friendStatus.equalsIgnoreCase("Accept Friend")) {
                        friendUser(userID, token, visitorUserID, "accept");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Fetches the viewed profile for userID and token and fills every view from the reply. The
     * follow and friend calls reuse it to refresh the screen. It never shows the progress dialog
     * itself, so those refreshes run without one.
     */
    private void userDetails(final int userID, final String token, final int visitorID) {

        // A fresh service instance is built from ServiceGenerator on every call.
        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);

        final Call<IndivitualProfileUserDetailsData> call = apiServices.getVisitorUserProfileDetails(userID, token, visitorID);

        call.enqueue(new Callback<IndivitualProfileUserDetailsData>() {
            @Override
            public void onResponse(Call<IndivitualProfileUserDetailsData> call, Response<IndivitualProfileUserDetailsData> response) {
                // The screen may have been left while the request was out.
                if (isDestroyed()) {
                    return;
                }

                // Only a code of exactly 200 counts as success; any other code, including other
                // 2xx codes, goes to the error branch.
                int responseCode = response.code();
                // Retrofit leaves the body null for unsuccessful codes, which is why the error
                // branch checks it before reading the message.
                IndivitualProfileUserDetailsData userDetailsData = response.body();
                if (responseCode == 200) {


                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // Every field below is read from getResults(), so the success branch assumes
                    // the reply includes a results object.
                    String name = userDetailsData.getResults().getUserName();
                    userName.setText(name);
                    String userStatus = userDetailsData.getResults().getStatus();
                    status.setText(userStatus);
                    int follower = userDetailsData.getResults().getFollowersCount();
                    followersCount.setText(String.valueOf(follower));
                    int following = userDetailsData.getResults().getFollowingCount();
                    followingCount.setText(String.valueOf(following));
                    int friendCount = userDetailsData.getResults().getFriendsCount();
                    friendsCount.setText(String.valueOf(friendCount));
                    int pCount = userDetailsData.getResults().getPostCount();
                    // For example, a profile with 4 posts shows "Posts ( 4 )".
                    postCount.setText("Posts ( " + String.valueOf(pCount) + " )");

                    String pPic = userDetailsData.getResults().getProfilePic();
                    // With a null or empty picture URL, the circle view keeps whatever drawable
                    // the layout gave it.
                    if (pPic != null && !pPic.isEmpty()) {
                        Glide
                                .with(UserIndivitualProfileActivity.this)
                                .load(pPic)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(profilePic);
                    }

                    String ownProfile = userDetailsData.getResults().getOwnProfile();
                    // "yes" means the viewer is looking at their own profile, so the follow and
                    // friend controls are hidden. INVISIBLE keeps the button's space in the
                    // layout, while GONE removes the label's space.
                    if (ownProfile.equalsIgnoreCase("yes")) {
                        followStatusBtn.setVisibility(View.INVISIBLE);
                        addFriend.setVisibility(View.GONE);

                    }

                    userDetailsData.getResults().getIsFollower();
                    String Following = userDetailsData.getResults().getIsFollowing();
                    String friend = userDetailsData.getResults().getIsFriend();
                    // Only "yes" or "no" changes the button. Any other value leaves its previous
                    // text, and followClick then acts on that text.
                    if (Following.equalsIgnoreCase("yes")) {
                        followStatusBtn.setText("UnFollow");
                    }
                    if (Following.equalsIgnoreCase("no")) {
                        followStatusBtn.setText("Follow");
                    }

                    // The server's friend string is shown as it is and later matched by the
                    // addFriend click handler. A null or empty value keeps the previous label.
                    if (friend != null && !friend.isEmpty()) {
                        addFriend.setText(friend);
                    }

                    // The number of recent posts decides the layout. With 0 posts, the post header
                    // and "view all" are hidden and the alert is shown. With 1 or 2 posts, only
                    // "view all" is hidden. With 3 or more, both stay. For example, 2 posts load
                    // image1 and image2 and hide viewAllBtn.
                    if (userDetailsData.getRecentPosts().size() == 0) {
                        viewAllBtn.setVisibility(View.GONE);
                        postCount.setVisibility(View.GONE);
                        alertTv.setVisibility(View.VISIBLE);
                    }
                    if (userDetailsData.getRecentPosts().size() < 3) {
                        viewAllBtn.setVisibility(View.GONE);

                    }
                    // Each image slot is loaded only when the list has that index, so with fewer
                    // than three posts the remaining image views are left untouched.
                    if (!userDetailsData.getRecentPosts().isEmpty()) {

                        if (userDetailsData.getRecentPosts().size() > 0) {
                            IndivitualProfileRecentPosts one = userDetailsData.getRecentPosts().get(0);
                            String url1 = one.getPostImage();
                            if (url1 != null && !url1.isEmpty()) {
                                Glide
                                        .with(UserIndivitualProfileActivity.this)
                                        .load(url1)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(image1);
                            }

                        }


                        if (userDetailsData.getRecentPosts().size() > 1) {
                            IndivitualProfileRecentPosts two = userDetailsData.getRecentPosts().get(1);
                            String url2 = two.getPostImage();
                            if (url2 != null && !url2.isEmpty()) {
                                Glide
                                        .with(UserIndivitualProfileActivity.this)
                                        .load(url2)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(image2);
                            }

                        }

                        if (userDetailsData.getRecentPosts().size() > 2) {
                            IndivitualProfileRecentPosts three = userDetailsData.getRecentPosts().get(2);
                            String url3 = three.getPostImage();

                            if (url3 != null && !url3.isEmpty()) {
                                Glide
                                        .with(UserIndivitualProfileActivity.this)
                                        .load(url3)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(image3);
                            }
                        }

                    }


                } else{
                    // The dialog is dismissed before the toast, so it doesn't stay over the
                    // failure message.
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // non-200 responses carry no parsed body
                    String message = userDetailsData != null ? userDetailsData.getMessage() : "Failed";
                    Toast.makeText(UserIndivitualProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<IndivitualProfileUserDetailsData> call, Throwable t) {
                // Retrofit calls this on a network error or when the reply can't be converted into
                // the model.
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(UserIndivitualProfileActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Binds the views by id from the content view set in onCreate; the click handlers and
     * callbacks depend on these fields.
     */
    private void initViews() {
        userName = findViewById(R.id.user_name);
        status = findViewById(R.id.user_status);
        profilePic = findViewById(R.id.profile_pic);
        postCount = findViewById(R.id.post_count);
        followersCount = findViewById(R.id.followers_count);
        followingCount = findViewById(R.id.following_count);
        friendsCount = findViewById(R.id.friends_count);
        viewAllBtn = findViewById(R.id.view_all_btn);
        image1 = findViewById(R.id.imageView1);
        image2 = findViewById(R.id.imageView2);
        image3 = findViewById(R.id.imageView3);
        followStatusBtn = findViewById(R.id.follow_status_btn);
        addFriend = findViewById(R.id.add_frnd_tv);
    }

    /**
     * Only delegates to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that may still be attached when the activity goes away. This depends
        // on onCreate having created it.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Public and taking a View, so it can act as a layout onClick handler; nothing in this class
     * attaches it as a listener.
     */
    public void followClick(View view) {


        // "Follow" sends a follow and "UnFollow" sends an unfollow, compared without regard to
        // case. Any other text does nothing, and exceptions are swallowed as in the friend
        // handler.
        String followStatus = followStatusBtn.getText().toString();
        try {
            if (followStatus.equalsIgnoreCase("Follow")) {
                followUser(userID, token, visitorUserID);
            } else if (followStatus.equalsIgnoreCase("UnFollow")) {
                unFollowUser(userID, token, visitorUserID);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends a follow request for visitorID. On success it refreshes the profile, so the button
     * flips to "UnFollow" from the server's state rather than being changed locally.
     */
    private void followUser(final int userID, final String token, final int visitorID) {

        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);

        final Call<SuccessMessageModel> call = apiServices.followUser(userID, token, visitorID);

        call.enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {

                int responseCode = response.code();
                SuccessMessageModel followResposne = response.body();
                // A 200 code alone is not enough. A non-empty message triggers the refresh, while
                // a null or empty one only shows a toast.
                if (responseCode == 200) {
                    if (followResposne.getMessage() != null && !followResposne.getMessage().isEmpty()) {

                        // All callbacks share one dialog field. A tap that lands while the first
                        // profile load is still pending dismisses that load's dialog here.
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // The parameter userID shadows the field, so the field is named
                        // explicitly. token is the parameter, which followClick passes from the
                        // same field.
                        userDetails(UserIndivitualProfileActivity.this.userID, token, visitorUserID); //calling this will get the latest data from the server.
                        Toast.makeText(UserIndivitualProfileActivity.this, followResposne.getMessage(), Toast.LENGTH_SHORT).show();

                    } else {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        Toast.makeText(UserIndivitualProfileActivity.this, followResposne.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The error body is parsed as JSON and its "message" value is shown. If the
                    // body is absent, isn't JSON, or has no "message" key, the exception's text is
                    // toasted instead.
                    try {
                        //getting error body
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(UserIndivitualProfileActivity.this, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {

                        Toast.makeText(UserIndivitualProfileActivity.this, e.toString(), Toast.LENGTH_SHORT).show();


                    }

                }

            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                // Only network-level failures reach here. They show a fixed toast, and the button
                // keeps its old text because no refresh runs.
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(UserIndivitualProfileActivity.this, "Network Fail", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Same flow as followUser, but against the unfollow endpoint. On success the refresh sets the
     * button back to "Follow".
     */
    private void unFollowUser(final int userID, final String token, final int visitorID) {

        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);

        final Call<SuccessMessageModel> call = apiServices.unFollowUser(userID, token, visitorID);

        call.enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {

                int responseCode = response.code();
                SuccessMessageModel followResposne = response.body();
                // Same success rule as followUser: code 200 and a non-empty message lead to a
                // refresh; otherwise only a toast is shown.
                if (responseCode == 200) {
                    if (followResposne.getMessage() != null && !followResposne.getMessage().isEmpty()) {

                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        userDetails(UserIndivitualProfileActivity.this.userID, token, visitorUserID); //calling this will get the latest data from the server.
                        Toast.makeText(UserIndivitualProfileActivity.this, followResposne.getMessage(), Toast.LENGTH_SHORT).show();


                    } else {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(UserIndivitualProfileActivity.this, followResposne.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Error replies are handled as in followUser: the JSON "message" if it can be
                    // read, otherwise the exception's text.
                    try {
                        //getting error body
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(UserIndivitualProfileActivity.this, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(UserIndivitualProfileActivity.this, e.toString(), Toast.LENGTH_SHORT).show();

                    }

                }

            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(UserIndivitualProfileActivity.this, "Network Fail", Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Sends a friend action for visitorID. requestType is "request" or "accept", as chosen by the
     * label's text in the click handler. A successful reply refreshes the profile, so the label
     * shows the server's new friend state.
     */
    private void friendUser(final int userID, final String token, final int visitorID, final String requestType) {

        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);

        final Call<SuccessMessageModel> call = apiServices.friendStatus(userID, token, visitorID, requestType);

        call.enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {

                int responseCode = response.code();
                SuccessMessageModel frndResposne = response.body();
                if (responseCode == 200) {
                    // As in the follow calls, success needs both code 200 and a non-empty message
                    // before the profile is refreshed.
                    if (frndResposne.getMessage() != null && !frndResposne.getMessage().isEmpty()) {

                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The activity's userID field is named explicitly because the parameter of
                        // the same name shadows it.
                        userDetails(UserIndivitualProfileActivity.this.userID, token, visitorUserID); //calling this will get the latest data from the server.
                        Toast.makeText(UserIndivitualProfileActivity.this, frndResposne.getMessage(), Toast.LENGTH_SHORT).show();

                    } else {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        Toast.makeText(UserIndivitualProfileActivity.this, frndResposne.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Reads the "message" field from the JSON error body, falling back to the
                    // exception's text when parsing fails.
                    try {
                        //getting error body
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(UserIndivitualProfileActivity.this, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(UserIndivitualProfileActivity.this, e.toString(), Toast.LENGTH_SHORT).show();

                    }

                }

            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                // After a network failure the friend label is not refreshed, so a second tap sends
                // the same requestType again.
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(UserIndivitualProfileActivity.this, "Network Fail", Toast.LENGTH_SHORT).show();
            }
        });


    }
}
