/*
 * Shows the stored user's friends. onCreateView reads the user id and token from preferences,
 * shows a progress dialog and starts getUserFriendsList. The Retrofit callback then dismisses the
 * dialog and either fills the list or shows the empty panel. The id, token, dialog and views are
 * kept in fields, so the callback and later reloads use the ones set by the latest onCreateView.
 * The add-friend button opens SearchActivity.
 */
package com.melvoria.kalainayam.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvoria.kalainayam.Activities.LoginActivity;
import com.melvoria.kalainayam.Activities.SearchActivity;
import com.melvoria.kalainayam.Adapter.FriendsFragmentRecyclerViewAdapter;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.FriendsData;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The friends list as a tab of MainActivity. The count goes into the host's title, as
 * FriendsActivity does with its own, and the adapter reloads through getUserFriendsList after an
 * unfriend.
 */
public class FriendsFragment extends Fragment {
    private LinearLayoutManager lLayout;
    RecyclerView recyclerView;
    int userId;
    Button addFrndBtn;
    String token;
    ProgressDialog progressDialog;
    RelativeLayout noFriendsRel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        addFrndBtn = (Button) view.findViewById(R.id.add_frnd_btn);
        noFriendsRel = (RelativeLayout) view.findViewById(R.id.no_friends_rel);

        // Requires a stored user id: a missing key reads as null, and parseInt then throws
        // NumberFormatException.
        userId = Integer.parseInt(PreferencesHelper.getPreference(getActivity(), "userPreferences.userId"));
        token = PreferencesHelper.getPreference(getActivity(), "userPreferences.token");

        // The dialog field outlives the fragment's view, so a recreated view reuses the dialog
        // made the first time instead of building another.
        if (progressDialog == null) {
            progressDialog = LoginActivity.createProgressDialog(getActivity());
            progressDialog.show();
        } else {
            progressDialog.show();
        }

        // LinearLayout Manager
        lLayout = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.friends_recycler_view);
        recyclerView.setLayoutManager(lLayout);

        // The request is asynchronous, and the dialog stays up until one of the callbacks
        // dismisses it.
        getUserFriendsList(userId, token);

        addFrndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SearchActivity.class);
                startActivity(i);
            }
        });

        return view;
    }

    public void getUserFriendsList(int userId, String token) {
        Call<FriendsData> call = ServiceGenerator.createService(ApiServices.class).getUserFriendsList(userId, token);
        call.enqueue(new Callback<FriendsData>() {
            @Override
            public void onResponse(Call<FriendsData> call, Response<FriendsData> response) {
                // Dismissed before the isAdded check, so the dialog closes even when the fragment
                // has left its activity.
                if (progressDialog.isShowing() && progressDialog != null) progressDialog.dismiss();
                // The tab may have been switched away while the request was out.
                if (!isAdded()) return;
                int status = response.code();
                FriendsData friendsData = response.body();
                // The status test comes first, so the body is read only on a 200. A 200 whose
                // results list is null or empty falls to the empty state, just like an error code.
                if (status == 200 && friendsData.getResults() != null && !friendsData.getResults().isEmpty()) {
                    int friendsCount = friendsData.getFriendsCount();
                    // The title uses the server's friends_count, not the list size: with 3 results
                    // and a count of 5 it reads "Friends (5)".
                    getActivity().setTitle("Friends (" + friendsCount + ")");
                    recyclerView.setVisibility(View.VISIBLE);
                    noFriendsRel.setVisibility(View.GONE);
                    // A new adapter replaces the old one on every successful load, taking the
                    // current id and token.
                    FriendsFragmentRecyclerViewAdapter friendAdapter = new FriendsFragmentRecyclerViewAdapter(getActivity(), friendsData.getResults(), userId, token, FriendsFragment.this);
                    recyclerView.setAdapter(friendAdapter);
                    friendAdapter.notifyDataSetChanged();
                } else {
                    // Reached for non-200 codes and for missing or empty results, so the title
                    // reads "Friends (0)" in each of these cases.
                    getActivity().setTitle("Friends (0)");
                    recyclerView.setVisibility(View.GONE);
                    noFriendsRel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<FriendsData> call, Throwable t) {
                if (progressDialog.isShowing() && progressDialog != null) progressDialog.dismiss();
                if (!isAdded()) return;
                // On a network failure the list and the empty panel keep whatever state they had.
                Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
