/*
 * Shows the signed-in user's name, status and profile picture, with links to screens for their
 * posts, friends, following, followers, status and picture. onCreateView reads the user id and
 * token from preferences, shows the progress dialog and calls userDetails. Its callbacks dismiss
 * the dialog and fill the views from the first entry of the response. The navigation listeners do
 * not depend on that request and work before it returns.
 */
package com.melvoria.kalainayam.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvoria.kalainayam.Activities.FollowersActivity;
import com.melvoria.kalainayam.Activities.FollowingActivity;
import com.melvoria.kalainayam.Activities.FriendsActivity;
import com.melvoria.kalainayam.Activities.LoginActivity;
import com.melvoria.kalainayam.Activities.ProfilePictureActivity;
import com.melvoria.kalainayam.Activities.StatusUpdateActivity;
import com.melvoria.kalainayam.Activities.UserPostGalleryActivity;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.UserDetailsData;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment {
    TextView userName, userStatus;
    Button myPostBtn, myFriendsBtn, followingBtn, followerBtn;
    CircleImageView profilePic;
    ProgressDialog progressDialog;

    int userId;
    String token;
    public static Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        userName = (TextView) view.findViewById(R.id.user_name);
        userStatus = (TextView) view.findViewById(R.id.card_user_status);
        myPostBtn = (Button) view.findViewById(R.id.my_post_btn);
        myFriendsBtn = (Button) view.findViewById(R.id.my_friends_btn);
        followingBtn = (Button) view.findViewById(R.id.following_btn);
        followerBtn = (Button) view.findViewById(R.id.follower_btn);
        profilePic = (CircleImageView) view.findViewById(R.id.user_img);

        // Integer.parseInt throws NumberFormatException if the stored id is null or not a number,
        // so a user id must already be saved when this view is created.
        userId = Integer.parseInt(PreferencesHelper.getPreference(getActivity(), "userPreferences.userId"));
        token = PreferencesHelper.getPreference(getActivity(), "userPreferences.token");


        // The dialog is created once per fragment instance and shown again on each view creation.
        // The callbacks dismiss it, and so does onDestroyView.
        if (progressDialog == null) {
            progressDialog = LoginActivity.createProgressDialog(getActivity());
            progressDialog.show();
        } else {
            progressDialog.show();
        }


        userDetails(userId, token);


        userStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StatusUpdateActivity.class);
                startActivity(intent);
                // Unlike the other listeners, this one also finishes the host activity after
                // starting the status screen, so going back does not return to this screen.
                getActivity().finish();

            }
        });


        myPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserPostGalleryActivity.class);
                startActivity(intent);
            }
        });


        myFriendsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FriendsActivity.class);
                startActivity(intent);
            }
        });


        followingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FollowingActivity.class);
                startActivity(intent);
            }
        });

        followerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FollowersActivity.class);
                startActivity(intent);
            }
        });


        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfilePictureActivity.class);
                startActivity(intent);
            }
        });


        return view;
    }


    /*
     * Retrieving User Detail
     * */

    private void userDetails(int userId, String token) {
        ApiServices apiService = ServiceGenerator.createService(ApiServices.class);
        Call<UserDetailsData> call = apiService.getUserDetails(userId, token);

        call.enqueue(new Callback<UserDetailsData>() {
            @Override
            public void onResponse(Call<UserDetailsData> call, Response<UserDetailsData> response) {
                int statusCode = response.code();
                UserDetailsData userDetailsData = response.body();
                // Only the HTTP code is checked here. A 200 reply fills the views from the first
                // entry of the result list.
                if (statusCode == 200) {
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A null body or null result list raises a NullPointerException, which the
                    // empty catch absorbs, and the layout's own text and image stay in place.
                    try {
                        String user_name = userDetailsData.getResults().get(0).getUserName();
                        String status = userDetailsData.getResults().get(0).getStatus();

                        // A null or empty name or status leaves the existing text as it is rather
                        // than blanking it.
                        if (user_name != null && !user_name.isEmpty()) {
                            userName.setText(user_name);
                        }

                        if (status != null && !status.isEmpty()) {
                            userStatus.setText(status);
                        }

                        String userImage = userDetailsData.getResults().get(0).getProfilePic();

                        // getContext is null once the fragment is detached. Glide gets the
                        // application context, so the load is tied to the application rather than
                        // to this fragment's lifecycle. DiskCacheStrategy.ALL caches both the
                        // original and the transformed image.
                        if (userImage != null && !userImage.isEmpty() && getContext() != null) {
                            Glide.with(getActivity().getApplicationContext()).load(userImage)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(profilePic);
                        }
                    }catch(NullPointerException e){

                    }

                } else {
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Non-200 replies may have no parsed body, so the server's message is shown
                    // only when a body exists, otherwise "Failed".
                    if (getContext() != null) {
                        Toast.makeText(getActivity(), userDetailsData != null ? userDetailsData.getMessage() : "Failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserDetailsData> call, Throwable t) {
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The toast is skipped when the fragment has been detached by the time the request
                // fails.
                if (getContext() != null) {
                    Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the activity's window; onCreateView shows it again for a new view.
        progressDialog.dismiss();
        super.onDestroyView();
    }

}
