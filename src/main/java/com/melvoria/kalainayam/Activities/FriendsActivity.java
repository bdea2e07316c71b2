/*
 * Lists the signed-in user's friends in a vertical RecyclerView. onCreate reads the user id and
 * token from preferences, shows a progress dialog and calls getUserFriendsList. When results come
 * back, the title shows the server's count and an adapter is set; when there are none, or the HTTP
 * code isn't 200, the title reads "Friends (0)" and an empty-state layout replaces the list. The
 * add-friend button opens SearchActivity and finishes this screen.
 */
package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvoria.kalainayam.Adapter.FriendsRecyclerViewAdapter;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.FriendsData;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FriendsActivity extends AppCompatActivity {
    private LinearLayoutManager lLayout;
    RecyclerView recyclerView;
    int userId;
    Button addFrndBtn;
    String token;
    ProgressDialog progressDialog;
    RelativeLayout noFriendsRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_friends);
        setTitle("Friends");
        // Expects login to have stored a numeric id under this key; a missing or non-numeric value
        // makes parseInt throw and the screen fails to open.
        userId = Integer.parseInt(PreferencesHelper.getPreference(FriendsActivity.this, "userPreferences.userId"));
        token = PreferencesHelper.getPreference(FriendsActivity.this, "userPreferences.token");

        if(progressDialog == null){
            // The dialog comes from LoginActivity's helper and stays up until the friends call
            // answers, through whichever branch runs.
            progressDialog =  LoginActivity.createProgressDialog(FriendsActivity.this);
            progressDialog.show();
        }
        else{
            progressDialog.show();
        }

        addFrndBtn = findViewById(R.id.add_frnd_btn);
        noFriendsRel = findViewById(R.id.no_friends_rel);

        // The request is sent before the RecyclerView is configured; Retrofit delivers the
        // callback on the main thread after onCreate returns, so the layout manager is set by
        // then.
        getUserFriendsList(userId, token);

        // LinearLayout Manager
        lLayout = new LinearLayoutManager(FriendsActivity.this);
        recyclerView = (RecyclerView) findViewById(R.id.friends_recycler_view);
        recyclerView.setLayoutManager(lLayout);

        addFrndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing this screen means it reloads its list from the server when opened
                // again.
                Intent i = new Intent(FriendsActivity.this, SearchActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * One asynchronous call whose outcome drives the title, the list and the empty-state view;
     * every branch closes the progress dialog.
     */
    public void getUserFriendsList(int userId, String token) {
        Call<FriendsData> call = ServiceGenerator.createService(ApiServices.class).getUserFriendsList(userId, token);
        call.enqueue(new Callback<FriendsData>() {
            @Override
            public void onResponse(Call<FriendsData> call, Response<FriendsData> response) {
                int status = response.code();
                FriendsData friendsData = response.body();
                if (status == 200) {
                    // Any non-null results take the adapter path, and the title uses
                    // getFriendsCount from the server rather than the list size; a count of 3
                    // gives "Friends (3)".
                    if (friendsData.getResults() != null) {
                        if (progressDialog.isShowing() && progressDialog != null) progressDialog.dismiss();
                        int friendsCount = friendsData.getFriendsCount();
                        setTitle("Friends ("+friendsCount+")");
                        FriendsRecyclerViewAdapter friendAdapter = new FriendsRecyclerViewAdapter(FriendsActivity.this, friendsData.getResults(), userId, token);
                        recyclerView.setAdapter(friendAdapter);
                        friendAdapter.notifyDataSetChanged();
                    }
                    else{
                        if (progressDialog.isShowing() && progressDialog != null) progressDialog.dismiss();
                        setTitle("Friends (0)");
                        recyclerView.setVisibility(View.GONE);
                        noFriendsRel.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    if (progressDialog.isShowing() && progressDialog != null) progressDialog.dismiss();
                    setTitle("Friends (0)");
                    recyclerView.setVisibility(View.GONE);
                    noFriendsRel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<FriendsData> call, Throwable t) {
                // On failure only a toast is shown; the list and the empty-state view keep their
                // current visibility.
                if (progressDialog.isShowing() && progressDialog != null) progressDialog.dismiss();
                Toast.makeText(FriendsActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
