/*
 * Shows the users who follow the signed-in user, with their count in the screen title. onCreate
 * reads the stored id and token, shows a progress dialog, attaches a linear layout manager and
 * then requests the list through getUserFollowersList. The callback dismisses the dialog and then
 * either binds a FollowerRecyclerViewAdapter or sets the title to "Followers (0)" and swaps the
 * list for the alert text. onDestroy dismisses the dialog before the activity is torn down.
 */
package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvoria.kalainayam.Adapter.FollowerRecyclerViewAdapter;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.FollowersData;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowersActivity extends AppCompatActivity {
    TextView alertTv;
    private LinearLayoutManager lLayout;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    String token;
    int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);
        setTitle("Followers");
        // Integer.parseInt throws NumberFormatException if the stored id is null or is not a
        // decimal integer.
        this.userId = Integer.parseInt(PreferencesHelper.getPreference(this, "userPreferences.userId"));
        this.token = PreferencesHelper.getPreference(this, "userPreferences.token");
        this.alertTv = (TextView) findViewById(R.id.alert_tv);
        if (this.progressDialog == null) {
            this.progressDialog = LoginActivity.createProgressDialog(this);
            this.progressDialog.show();
        } else {
            this.progressDialog.show();
        }
        // The layout manager is attached before the request is enqueued, so the list is ready to
        // lay out rows as soon as an adapter is set.
        this.lLayout = new LinearLayoutManager(this);
        this.recyclerView = (RecyclerView) findViewById(R.id.followers_recycler_view);
        this.recyclerView.setLayoutManager(this.lLayout);
        getUserFollowersList(this.userId, this.token);
    }

    /**
     * userId and token are final because the anonymous callback captures them and passes them on
     * to the adapter.
     */
    public void getUserFollowersList(final int userId, final String token) {
        ServiceGenerator.createService(ApiServices.class).getUserFollowersList(userId, token).enqueue(new Callback<FollowersData>() {
            @Override
            public void onResponse(Call<FollowersData> call, Response<FollowersData> response) {
                // The screen may have been closed while the request was out.
                if (FollowersActivity.this.isDestroyed()) {
                    return;
                }
                int statusCode = response.code();
                FollowersData followersData = response.body();
                if (statusCode == 200) {
                    if (followersData.getResults() != null) {
                        if (FollowersActivity.this.progressDialog.isShowing() && FollowersActivity.this.progressDialog != null) {
                            FollowersActivity.this.progressDialog.dismiss();
                        }
                        // The number in the title comes from getFollowersCount, not from the size
                        // of the results list; a count of 12 gives "Followers (12)".
                        int followersCount = followersData.getFollowersCount();
                        FollowersActivity.this.setTitle("Followers (" + followersCount + ")");
                        // A new adapter is built for each response from the id, the token and the
                        // result list.
                        FollowerRecyclerViewAdapter recyclerViewAdapter = new FollowerRecyclerViewAdapter(FollowersActivity.this, userId, token, followersData.getResults());
                        FollowersActivity.this.recyclerView.setAdapter(recyclerViewAdapter);
                        recyclerViewAdapter.notifyDataSetChanged();
                        return;
                    }
                    if (FollowersActivity.this.progressDialog.isShowing() && FollowersActivity.this.progressDialog != null) {
                        FollowersActivity.this.progressDialog.dismiss();
                    }
                    // Null results and non-200 codes both show "Followers (0)" and swap the list
                    // for the alert text.
                    FollowersActivity.this.setTitle("Followers (0)");
                    FollowersActivity.this.recyclerView.setVisibility(View.GONE);
                    FollowersActivity.this.alertTv.setVisibility(View.VISIBLE);
                    return;
                }
                // Any HTTP code other than 200 is handled like a null list, and the body is not
                // read.
                if (FollowersActivity.this.progressDialog.isShowing() && FollowersActivity.this.progressDialog != null) {
                    FollowersActivity.this.progressDialog.dismiss();
                }
                FollowersActivity.this.setTitle("Followers (0)");
                FollowersActivity.this.recyclerView.setVisibility(View.GONE);
                FollowersActivity.this.alertTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<FollowersData> call, Throwable t) {
                if (FollowersActivity.this.progressDialog.isShowing() && FollowersActivity.this.progressDialog != null) {
                    FollowersActivity.this.progressDialog.dismiss();
                }
                // A failure keeps the plain "Followers" title and the list's visibility, and only
                // shows a toast.
                Toast.makeText(FollowersActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left showing while the
        // activity's window goes away.
        this.progressDialog.dismiss();
        super.onDestroy();
    }
}
