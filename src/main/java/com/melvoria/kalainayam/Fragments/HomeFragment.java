/*
 * Shows the signed-in user's home news feed in a paged list, with buttons that log an analytics
 * event and then open the status, profile and new-post screens. onCreateView reads the user id and
 * token from preferences, shows a progress dialog and calls getHomeNewsFeed, which builds a fresh
 * adapter from the first page. As the list scrolls, loadMoreItems is called with the next page
 * number held in newsfeedData, and the reload snackbar calls it again with mCurrentPage after a
 * failure. mIsLoading is set by both loaders and read by the scroll listener, so scrolling starts
 * no new page request while one is out.
 */
package com.melvoria.kalainayam.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvoria.kalainayam.Activities.LoginActivity;
import com.melvoria.kalainayam.Activities.NewPostActivity;
import com.melvoria.kalainayam.Activities.ProfileUpdateActivity;
import com.melvoria.kalainayam.Activities.StatusUpdateActivity;
import com.melvoria.kalainayam.Adapter.HomeRecyclerViewAdapter;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Helper.UtilOps;
import com.melvoria.kalainayam.Model.NewsfeedData;
import com.melvoria.kalainayam.Model.NewsfeedDatum;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {
    Button statusUpdateBtn, profileUpdateBtn, newPostBtn;
    SwipeRefreshLayout mSwipe_refresh;
    RecyclerView rView;
    ProgressDialog progressDialog;
    List<NewsfeedDatum> newsList = new ArrayList<>();
    HomeRecyclerViewAdapter rcAdapter;
    private LinearLayoutManager lLayout;
    int userId;
    String token;
    /**
     * Body of the latest response from either loader. Its next page number drives the scroll
     * listener, and a null body stops further paging until the feed is loaded again.
     */
    NewsfeedData newsfeedData;
    TextView alertTv;
    SearchView editsearch;


    /**
     * Compared with a loaded page's result count: a page with 10 or fewer results sets
     * mIsLastPage.
     */
    private static final int PAGE_SIZE = 10;

    private int mCurrentPage = 1;
    /**
     * Set before each request and cleared in every callback. The scroll listener starts no page
     * load while it is true.
     */
    private boolean mIsLoading = false;
    private boolean mIsLastPage = false;

    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        statusUpdateBtn = (Button) view.findViewById(R.id.status_update_btn);
        profileUpdateBtn = (Button) view.findViewById(R.id.profile_update_btn);
        newPostBtn = (Button) view.findViewById(R.id.new_post_btn);
        mSwipe_refresh = view.findViewById(R.id.swipe_layout);
        alertTv = (TextView) view.findViewById(R.id.alert_tv);

        // The stored id is a string, and Integer.parseInt throws NumberFormatException if it is
        // null or not a number, so a user id must already be saved before this view is created.
        userId = Integer.parseInt(PreferencesHelper.getPreference(getActivity(), "userPreferences.userId"));
        token = PreferencesHelper.getPreference(getActivity(), "userPreferences.token");

        // The dialog is created once per fragment instance, so a recreated view reuses and shows
        // the same dialog again. The feed callbacks dismiss it.
        if (progressDialog == null) {
            progressDialog = LoginActivity.createProgressDialog(getActivity());
            progressDialog.show();
        } else {
            progressDialog.show();
        }


        rView = (RecyclerView) view.findViewById(R.id.home_news_recycler_view);
        rView.setHasFixedSize(true);
        lLayout = new LinearLayoutManager(getActivity());
        rView.setLayoutManager(lLayout);

        // The first-page request starts here, and the listeners below are wired while it is in
        // flight. The callback sets the adapter later.
        getHomeNewsFeed(userId, token);


        statusUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click as a named analytics event before opening the screen.
                logEvents("Button_Status");

                Intent intent = new Intent(getActivity(), StatusUpdateActivity.class);
                startActivity(intent);
            }
        });

        profileUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvents("Button_Profile_Update");
                Intent intent = new Intent(getActivity(), ProfileUpdateActivity.class);
                startActivity(intent);
            }
        });

        newPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvents("Button_New_Post");
                Intent intent = new Intent(getActivity(), NewPostActivity.class);
                startActivity(intent);

            }
        });


        mSwipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // clearData empties the current adapter before the network check, so the list goes
                // blank even when offline, and the refresh spinner is then just stopped.
                clearData();
                if (UtilOps.isNetworkAvailable(getActivity())) {
                    clearData();
                    mSwipe_refresh.setRefreshing(true);
                    getHomeNewsFeed(userId, token);
                } else {
                    mSwipe_refresh.setRefreshing(false);
                }
            }
        });


        rView.addOnScrollListener(mRecyclerViewOnScrollListener);


        return view;
    }


    /*
    * Retrieving HomeNews Feeds
    * */

    public void getHomeNewsFeed(int userId, String token) {
        // Always requests page 1, whatever mCurrentPage holds. On a good reply it replaces the
        // adapter instead of appending, which is why swipe-to-refresh calls it to reload.
        mIsLoading = true;
        ApiServices apiService = ServiceGenerator.createService(ApiServices.class);
        Call<NewsfeedData> call = apiService.getHomeNewsfeedList(userId, token,1);

        call.enqueue(new Callback<NewsfeedData>() {
            @Override
            public void onResponse(Call<NewsfeedData> call, Response<NewsfeedData> response) {
                mIsLoading = false;
                int statusCode = response.code();

                newsfeedData = response.body();
                mSwipe_refresh.setRefreshing(false);
                // This is the status code inside the response body, not the HTTP code read above.
                // An HTTP error reply has no body and goes to the alert like a non-200 body status.
                if (newsfeedData != null && newsfeedData.getStatusCode() == 200) {
                    // A 200 body status with a null or empty result list shows the server's
                    // message in a toast and leaves the current adapter as it is.
                    if (newsfeedData.getResults() != null && !newsfeedData.getResults().isEmpty()) {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // Later changes go to this adapter's list: clearData empties it and
                        // loadMoreItems appends to it, with no new adapter built.
                        rcAdapter = new HomeRecyclerViewAdapter(getActivity(), userId, token, newsfeedData, HomeFragment.this);
                        rView.setAdapter(rcAdapter);
                        rcAdapter.notifyDataSetChanged();
                        mSwipe_refresh.setRefreshing(false);

                    } else {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        mSwipe_refresh.setRefreshing(false);
                        Toast.makeText(getActivity(), newsfeedData.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    mSwipe_refresh.setRefreshing(false);
                    alertTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<NewsfeedData> call, Throwable t) {
                mIsLoading = false;
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                mSwipe_refresh.setRefreshing(false);
                // getActivity is null once the fragment is detached, and the toast is skipped in
                // that case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Every exception is caught and printed. This includes the NullPointerException thrown when no
     * adapter has been set yet, so a refresh before the first load still goes on to request the
     * feed.
     */
    private void clearData (){
        try{
            rcAdapter.itemList.clear();
            rcAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the reload listener reads mCurrentPage, so after the view is recreated a Reload
        // asks for page 1 until loadMoreItems stores another page.
        mCurrentPage = 1;
    }

    /**
     * pageNumber is what gets requested. mCurrentPage keeps it for the reload action, its only
     * reader.
     */
    private void loadMoreItems(int pageNumber) {

        // This dialog belongs to this call only and is separate from the field. Both callbacks
        // below dismiss this one.
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        mIsLoading = true;
        mCurrentPage = pageNumber;

        ApiServices apiService = ServiceGenerator.createService(ApiServices.class);
        Call<NewsfeedData> call = apiService.getHomeNewsfeedList(userId, token,pageNumber);


        call.enqueue(new Callback<NewsfeedData>() {
            @Override
            public void onResponse(Call<NewsfeedData> call, Response<NewsfeedData> response) {

                mIsLoading = false;
                // rcAdapter.removeLoading runs in both callbacks, whatever the outcome. It pairs
                // with the addLoading call that the reload listener makes before retrying.
                rcAdapter.removeLoading();
                int statusCode = response.code();
                // newsfeedData is overwritten even on an error reply, and a null body leaves the
                // scroll listener with no next page. onFailure keeps the old value, so scrolling
                // can ask for the same page again.
                newsfeedData = response.body();

                // Unlike the first load, this checks the HTTP code and not the body status. For
                // example, a page with 7 results is appended and sets mIsLastPage, and a page with
                // exactly 10 does the same.
                if (statusCode == 200) {
                    progressDialog.dismiss();
                    UtilOps.hideProgressDialog();
                    if (newsfeedData != null && newsfeedData.getResults().size() > 0) {
                        rcAdapter.addAll(newsfeedData);
                        if (newsfeedData.getResults().size() <= PAGE_SIZE)
                            mIsLastPage = true;
                    }
                } else {
                    progressDialog.dismiss();
                    UtilOps.hideProgressDialog();
                    if (getActivity() != null) {
                        showReloadSnackBar(getActivity().getString(R.string.serviceProblem));
                    }
                }

                rcAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<NewsfeedData> call, Throwable t) {
                mIsLoading = false;
                rcAdapter.removeLoading();
                progressDialog.dismiss();
                UtilOps.hideProgressDialog();
                if (getActivity() != null) {
                    showReloadSnackBar(getActivity().getString(R.string.serviceProblem));
                }
            }
        });

    }

    private final RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The top of the first attached child is 0 or more only when the list is scrolled
            // fully up, and an empty list also counts as 0. A top of -30 disables
            // swipe-to-refresh, so pulling down scrolls the list instead.
            int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                    0 : recyclerView.getChildAt(0).getTop();
            mSwipe_refresh.setEnabled(topRowVerticalPosition >= 0);
            // Only downward scrolls can trigger paging. For example, with 20 items loaded, first
            // visible position 16 and 4 children on screen, 16 + 4 = 20 reaches the total, and the
            // next page is requested if no load is running.
            if (dy > 0) {
                int visibleItemCount = lLayout.getChildCount();
                int totalItemCount = lLayout.getItemCount();
                int pastVisibleItems = lLayout.findFirstVisibleItemPosition();
                if (!mIsLoading && (visibleItemCount + pastVisibleItems) >= totalItemCount) {

                    Log.v("...", "Last Item Wow !");
                    //check if next page number exists
                    if (newsfeedData != null && newsfeedData.getNextPageNumber() != null) {
                        if (UtilOps.isNetworkAvailable(getActivity())) {
                            loadMoreItems(newsfeedData.getNextPageNumber());
                        } else {
                            showReloadSnackBar(getActivity().getString(R.string.check_internet));
                        }
                    }
                }

            }
        }
    };

    private final View.OnClickListener mReloadOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Requests again the page whose load failed, which loadMoreItems kept in mCurrentPage.
            rcAdapter.addLoading();
            loadMoreItems(mCurrentPage);
        }
    };

    private void showReloadSnackBar(String message) {
        // LENGTH_INDEFINITE keeps the Reload action on screen until it is dismissed. The snackbar
        // is anchored to the activity's content view, so getActivity must not be null when this
        // runs.
        Snackbar
                .make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Reload", mReloadOnClickListener)
                .show();

    }

    private void logEvents(String event_name) {
        // Gets the analytics instance on every call and attaches the current local time under the
        // "time" key, formatted as weekday, day, month, year and 24-hour time.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        //Current Time Log
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm");
        String currentTime = sdf.format(Calendar.getInstance().getTime());
        Bundle params = new Bundle();
        params.putString("time", currentTime);
        mFirebaseAnalytics.logEvent(event_name, params);
    }


}
