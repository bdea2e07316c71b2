/*
 * Shows a two-column grid of one visitor's posts fetched from the server. onCreate builds the grid
 * and shows a progress dialog. It reads the user id and token from preferences and the visitor id
 * from the launching intent, then calls getPostImageList. That method's Retrofit callback
 * dismisses the dialog on every path, then either puts the results into a new
 * VisitorFullPostsAdapter or shows a toast.
 */
package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvoria.kalainayam.Adapter.VisitorFullPostsAdapter;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.VisitorFullPostsData;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VisitorPostGalleryAcitivity extends AppCompatActivity {

    RecyclerView postRecyclerView;
    GridLayoutManager gridLayoutManager;
    ProgressDialog progressDialog;

    String token;
    int userId,visitorID;

    /**
     * Enqueues the request asynchronously and returns at once; Retrofit on Android delivers
     * onResponse and onFailure on the main thread, so the callbacks can touch views directly.
     */
    private void getPostImageList(int user_id, String token,int visitorId) {
        Call<VisitorFullPostsData> postsDataCall = ServiceGenerator.createService(ApiServices.class).getPostGalleryDetails(user_id,token,visitorId);
        postsDataCall.enqueue(new Callback<VisitorFullPostsData>() {
            @Override
            public void onResponse(Call<VisitorFullPostsData> call, Response<VisitorFullPostsData> response) {
                int code = response.code();
                VisitorFullPostsData data = response.body();
                // A 200 with results fills the grid; a 200 without results shows the server's own
                // message instead.
                if(code == 200){
                    if(data.getResults() !=null) {
                        if(progressDialog.isShowing() && progressDialog != null){
                            progressDialog.dismiss();
                        }
                        // Each successful response builds a fresh adapter, replacing whatever the
                        // grid showed before.
                        VisitorFullPostsAdapter fullPostsAdapter = new VisitorFullPostsAdapter(getApplicationContext(), data.getResults());
                        postRecyclerView.setAdapter(fullPostsAdapter);
                    }else{
                        if(progressDialog.isShowing() && progressDialog != null){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(VisitorPostGalleryAcitivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Any non-200 status takes this branch, including redirects and server errors.
                    if(progressDialog.isShowing() && progressDialog != null){
                        progressDialog.dismiss();
                    }
                    // Error responses carry no parsed body
                    String message = data != null ? data.getMessage() : "Try again later";
                    Toast.makeText(VisitorPostGalleryAcitivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<VisitorFullPostsData> call, Throwable t) {
                // Reached on network errors or when the body can't be converted, so only a generic
                // message is shown.
                if(progressDialog.isShowing() && progressDialog != null){
                    progressDialog.dismiss();
                }
                Toast.makeText(VisitorPostGalleryAcitivity.this, "Try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_post_gallery_acitivity);

        postRecyclerView = findViewById(R.id.post_gallery_recyclerView);
        // Two columns, so items fill rows left to right in pairs.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        postRecyclerView.setLayoutManager(gridLayoutManager);

        setTitle("Posts");

        // The dialog is shown before the request goes out and stays up until one of the callbacks
        // dismisses it.
        if(progressDialog == null){
            progressDialog = LoginActivity.createProgressDialog(VisitorPostGalleryAcitivity.this);
            progressDialog.show();
        }else{
            progressDialog.show();
        }

        // The stored id is kept as a string; if it isn't a decimal integer, parseInt throws
        // NumberFormatException and onCreate fails before any request.
        userId = Integer.parseInt(PreferencesHelper.getPreference(VisitorPostGalleryAcitivity.this, "userPreferences.userId"));
        token = PreferencesHelper.getPreference(VisitorPostGalleryAcitivity.this, "userPreferences.token");
        // Falls back to 0 when the intent has no "visitor_id" extra, and that 0 is still sent to
        // the server.
        visitorID  = getIntent().getIntExtra("visitor_id",0);
        // Runs on every onCreate, so a recreated activity, for example after rotation, fetches the
        // list again.
        getPostImageList(userId, token,visitorID);

    }
}
