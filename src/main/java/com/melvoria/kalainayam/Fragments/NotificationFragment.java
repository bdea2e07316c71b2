/*
 * Loads the signed-in user's notifications once each time the view is created and shows them in a
 * list. onCreateView reads the user id and token from preferences, shows a progress dialog kept on
 * the fragment and calls getUserNotificationList. The callbacks dismiss the dialog and then set a
 * new adapter, show the empty alert or show an error toast. The number of notifications received
 * is also written to preferences.
 */
package com.melvoria.kalainayam.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvoria.kalainayam.Activities.LoginActivity;
import com.melvoria.kalainayam.Adapter.NotificationRecyclerViewAdapter;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.UserNotificationData;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends Fragment {
    RecyclerView rView;
    ProgressDialog progressDialog;
    private LinearLayoutManager lLayout;
    int userId;
    String token;
    TextView alertTv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        lLayout = new LinearLayoutManager(getActivity());
        rView = (RecyclerView) view.findViewById(R.id.notification_recycler_view);
        rView.setLayoutManager(lLayout);
        alertTv = (TextView) view.findViewById(R.id.alert_tv);

        // Integer.parseInt throws NumberFormatException if the stored id is null or not a number,
        // so a user id must already be saved when this view is created.
        userId = Integer.parseInt(PreferencesHelper.getPreference(getActivity(), "userPreferences.userId"));
        token = PreferencesHelper.getPreference(getActivity(), "userPreferences.token");

        // Created once per fragment instance and reused on view recreation. Both branches show it,
        // and the callbacks or onDestroyView dismiss it.
        if (progressDialog == null) {
            progressDialog = LoginActivity.createProgressDialog(getActivity());
            progressDialog.show();
        } else {
            progressDialog.show();
        }

        // There is no paging or refresh, so this single request is the only source of the list.
        getUserNotificationList(userId,token);

        return view;
    }

    private void getUserNotificationList(int userId, String token) {
        ApiServices apiService = ServiceGenerator.createService(ApiServices.class);
        Call<UserNotificationData> call = apiService.getUserNotificationList(userId, token);

        call.enqueue(new Callback<UserNotificationData>() {
            @Override
            public void onResponse(Call<UserNotificationData> call, Response<UserNotificationData> response) {
                // The screen may have been left while the request was out.
                if (!isAdded()) {
                    return;
                }
                int statusCode = response.code();
                UserNotificationData userNotificationData = response.body();
                if (statusCode == 200) {
                    // A null result list shows the alert text. An empty list that is not null
                    // still goes through the adapter path and stores a count of 0.
                    if (userNotificationData.getResults() != null) {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Stores the count as a string, for example "12" for twelve notifications,
                        // and replaces any earlier value.
                        PreferencesHelper.setPreference(getActivity(), "userPreferences.previous_user_notification_count", String.valueOf(userNotificationData.getResults().size()));
                        NotificationRecyclerViewAdapter rcAdapter = new NotificationRecyclerViewAdapter(getActivity(), userNotificationData.getResults());
                        rView.setAdapter(rcAdapter);
                        rcAdapter.notifyDataSetChanged();

                    } else {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        alertTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Error statuses carry no parsed body.
                    Toast.makeText(getActivity(), userNotificationData != null ? userNotificationData.getMessage() : "Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserNotificationData> call, Throwable t) {
                // Same guard as in onResponse, since the toast needs a Context that a detached
                // fragment no longer has.
                if (!isAdded()) {
                    return;
                }
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // progressDialog is not null here, because onCreateView always assigns it before a view
        // exists to destroy.
        progressDialog.dismiss();
        super.onDestroyView();
    }
}
