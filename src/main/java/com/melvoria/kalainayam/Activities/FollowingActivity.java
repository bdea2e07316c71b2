/*
 * Shows the users the signed-in user follows, with their count in the screen title. onCreate reads
 * the stored id and token, shows a progress dialog, attaches a linear layout manager and then
 * requests the list through getUserFollowingList. The callback dismisses the dialog and then
 * either binds a FollowingRecyclerViewAdapter or sets the title to "Following (0)" and replaces
 * the list with the alert text. onDestroy dismisses the dialog before the activity is torn down.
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

import com.melvoria.kalainayam.Adapter.FollowingRecyclerViewAdapter;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.FollowingData;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowingActivity extends AppCompatActivity {
    TextView alertTv;
    private LinearLayoutManager lLayout;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    String token;
    int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);
        setTitle("Following");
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
        this.lLayout = new LinearLayoutManager(this);
        // The list is looked up by the followers_recycler_view id inside the activity_following
        // layout.
        this.recyclerView = (RecyclerView) findViewById(R.id.followers_recycler_view);
        this.recyclerView.setLayoutManager(this.lLayout);
        // The request is only enqueued, so onCreate returns before any result is handled.
        getUserFollowingList(this.userId, this.token);
    }

    /**
     * userId and token are final because the anonymous callback captures them and hands them to
     * the adapter.
     */
    public void getUserFollowingList(final int userId, final String token) {
        ServiceGenerator.createService(ApiServices.class).getUserFollowingList(userId, token).enqueue(new Callback<FollowingData>() {
            @Override
            public void onResponse(Call<FollowingData> call, Response<FollowingData> response) {
                // The screen may have been closed while the request was out.
                if (FollowingActivity.this.isDestroyed()) {
                    return;
                }
                int statusCode = response.code();
                FollowingData followingData = response.body();
                if (statusCode == 200) {
                    if (followingData.getResults() != null) {
                        if (FollowingActivity.this.progressDialog.isShowing() && FollowingActivity.this.progressDialog != null) {
                            FollowingActivity.this.progressDialog.dismiss();
                        }
                        // The number in the title comes from getFollowingCount, not from the size
                        // of the results list; a count of 5 gives "Following (5)".
                        int followingCount = followingData.getFollowingCount();
                        FollowingActivity.this.setTitle("Following (" + followingCount + ")");
                        // A new adapter is built for each response from the id, the token and the
                        // result list.
                        FollowingRecyclerViewAdapter recyclerViewAdapter = new FollowingRecyclerViewAdapter(FollowingActivity.this, userId, token, followingData.getResults());
                        FollowingActivity.this.recyclerView.setAdapter(recyclerViewAdapter);
                        recyclerViewAdapter.notifyDataSetChanged();
                        return;
                    }
                    if (FollowingActivity.this.progressDialog.isShowing() && FollowingActivity.this.progressDialog != null) {
                        FollowingActivity.this.progressDialog.dismiss();
                    }
                    // Null results and non-200 codes both show "Following (0)" and swap the list
                    // for the alert text.
                    FollowingActivity.this.setTitle("Following (0)");
                    FollowingActivity.this.recyclerView.setVisibility(View.GONE);
                    FollowingActivity.this.alertTv.setVisibility(View.VISIBLE);
                    return;
                }
                // Any HTTP code other than 200 is handled like a null list, and the body is not
                // read.
                if (FollowingActivity.this.progressDialog.isShowing() && FollowingActivity.this.progressDialog != null) {
                    FollowingActivity.this.progressDialog.dismiss();
                }
                FollowingActivity.this.setTitle("Following (0)");
                FollowingActivity.this.recyclerView.setVisibility(View.GONE);
                FollowingActivity.this.alertTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<FollowingData> call, Throwable t) {
                if (FollowingActivity.this.progressDialog.isShowing() && FollowingActivity.this.progressDialog != null) {
                    FollowingActivity.this.progressDialog.dismiss();
                }
                // A failure keeps the plain "Following" title and the list's visibility, and only
                // shows a toast.
                Toast.makeText(FollowingActivity.this, "Failed", Toast.LENGTH_SHORT).show();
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
