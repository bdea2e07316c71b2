/*
 * Fills each row of the following list with one FollowingDatum: a background colour picked at
 * random from a resource array, the name and status text, and a profile picture loaded through
 * Glide or a default person icon. Tapping a row's unfollow button shows a progress dialog shared
 * by all rows and sends an unfollow request for that row's user, using the user id and token given
 * at construction. When the request answers, the dialog is dismissed and a toast shows the
 * outcome. On a 200 with a non-empty message, the hosting FollowingActivity is asked to reload the
 * list. The callbacks cast the context to FollowingActivity, so the adapter must be built with
 * that activity.
 */
package com.melvoria.kalainayam.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melvoria.kalainayam.Activities.FollowingActivity;
import com.melvoria.kalainayam.Activities.LoginActivity;
import com.melvoria.kalainayam.Model.FollowingDatum;
import com.melvoria.kalainayam.Model.SuccessMessageModel;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowingRecyclerViewAdapter extends RecyclerView.Adapter<FollowingRecyclerViewHolder> {
    /**
     * Rows to show; the adapter keeps the caller's list, so every bind and getItemCount read it as
     * it stands at that moment.
     */
    private List<FollowingDatum> itemList;
    private Context mContext;
    /**
     * User id sent as the first argument of each unfollow request and of the list reload.
     */
    int userId;
    /**
     * Created on the first unfollow tap and shared by all rows; the callbacks only run after a
     * tap, so by then it exists.
     */
    ProgressDialog progressDialog;
    int unFollowUserId;
    /**
     * Sent together with userId on the unfollow request and on the list reload.
     */
    String token;

    public FollowingRecyclerViewAdapter(Context mContext, int userId, String token, List<FollowingDatum> followingDatumList) {
        this.itemList = followingDatumList;
        this.mContext = mContext;
        this.userId = userId;
        this.token=token;
    }

    @Override
    public FollowingRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FollowingRecyclerViewHolder followingRecyclerViewHolder = null;
        // Inflated with no parent view, so the card is not attached here; RecyclerView adds the
        // returned view to the list itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.following_cardview, null);
        followingRecyclerViewHolder = new FollowingRecyclerViewHolder(layoutView);
        return followingRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(FollowingRecyclerViewHolder holder, final int position) {
        // A new Random picks an index from 0 to length-1 on every bind, so a row can change colour
        // when it scrolls back into view; with five colours, nextInt(5) returns 0 to 4.
        int[] androidColors = mContext.getResources().getIntArray(R.array.friendcolors);
        int randomAndroidColor = androidColors[new Random().nextInt(androidColors.length)];
        holder.relativeLayout.setBackgroundColor(randomAndroidColor);

        String userName=itemList.get(position).getUserName();

        // A null or empty name clears the text a reused row had.
        if (userName !=null && !userName.isEmpty()) {
            holder.userName.setText(itemList.get(position).getUserName());
        }else {
            holder.userName.setText("");
        }

        // The status is set as given, with no empty check, unlike the name above.
        holder.userStatus.setText(itemList.get(position).getStatus());

        String userProfile=itemList.get(position).getProfilePic();
        // A null or empty URL falls back to the bundled person icon, so a recycled row always gets
        // a new image request and never keeps the last user's picture.
        if (userProfile !=null && !userProfile.isEmpty()){
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mContext).load(userProfile)
                    .apply(options).into(holder.imageView);
        }else {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mContext).load(R.drawable.ic_person_black_24dp)
                    .apply(options).into(holder.imageView);
        }

        // Tapping the card itself has no effect.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.unFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One dialog per adapter, created on the first tap and reused. Every callback
                // branch dismisses it while the screen is open.
                if (progressDialog == null) {
                    progressDialog = LoginActivity.createProgressDialog(mContext);
                    progressDialog.show();
                } else {
                    progressDialog.show();
                }

                // position is the value captured when this row was bound, so the request targets
                // the user that was shown at that time.
                unFollowUser(userId,token,itemList.get(position).getUserId());
            }
        });

    }

    /**
     * Creates the service and enqueues the call; Retrofit on Android delivers onResponse or
     * onFailure on the main thread, which is why the dialog and toasts can be used directly inside
     * them.
     */
    private void unFollowUser(int userId, String token, int id) {
        ApiServices apiServices= ServiceGenerator.createService(ApiServices.class);
        apiServices.unFollowUser(userId,token,id).enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {
                // The screen may have been closed while the request was out.
                if (((FollowingActivity)mContext).isDestroyed()) {
                    return;
                }

                // Retrofit fills body() only for 2xx codes; for other codes the payload is in
                // errorBody().
                int statusCode = response.code();
                SuccessMessageModel model=response.body();

                // Only a code of exactly 200 takes this branch; any other code, including other
                // 2xx codes, goes to the error branch below.
                if (statusCode == 200) {
                    if (model.getMessage() !=null && !model.getMessage().isEmpty()){
                        if (progressDialog.isShowing() && progressDialog!=null) {
                            progressDialog.dismiss();
                        }

                        // Reloading through the activity is what makes the unfollowed row
                        // disappear; the adapter never edits itemList itself.
                        FollowingActivity followingActivity=(FollowingActivity)mContext;
                        followingActivity.getUserFollowingList(userId,token);
                        Toast.makeText(mContext,model.getMessage(),Toast.LENGTH_SHORT).show();

                    }else {
                        // A 200 with a null or empty message still closes the dialog and shows
                        // that message, but the list is not reloaded.
                        if (progressDialog.isShowing() && progressDialog!=null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext,model.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if (progressDialog.isShowing() && progressDialog!=null) {
                        progressDialog.dismiss();
                    }

                    try {
                        // The error body is read as JSON with a "message" field; a parse error, a
                        // missing field or a null body ends in the catch, which shows the
                        // exception text instead.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(mContext,jObjError.getString("message"),
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(mContext,e.toString(),Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                // Same closed-screen check as in onResponse, so a failure after the screen is gone
                // shows nothing.
                if (((FollowingActivity)mContext).isDestroyed()) {
                    return;
                }
                if (progressDialog.isShowing() && progressDialog!=null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(mContext,"Network Fail",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Size of the constructor's list as it is now.
        return this.itemList.size();
    }
}
