/*
 * Binds FriendsDatum rows into friend cards on a FriendsActivity screen: a random background
 * colour, the name, the status, and a Glide picture or default icon, with an overlay image brought
 * to the front. Tapping the unfriend button shows a progress dialog shared by all rows and sends a
 * friend-status change with the action "unfriend" for that row's user. On a 200 with a message,
 * the callback casts the context to FriendsActivity and has it reload the friend list. Every other
 * outcome only dismisses the dialog and shows a toast. So the context passed in must be a
 * FriendsActivity.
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
import com.melvoria.kalainayam.Activities.FriendsActivity;
import com.melvoria.kalainayam.Activities.LoginActivity;
import com.melvoria.kalainayam.Model.FriendsDatum;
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

public class FriendsRecyclerViewAdapter extends RecyclerView.Adapter<FriendsRecyclerViewHolder> {
    /**
     * The caller's list, kept as given; this adapter never changes it.
     */
    private List<FriendsDatum> itemList;
    private Context mContext;
    /**
     * User id sent with each unfriend request and with the list reload.
     */
    int userId;
    /**
     * Created on the first unfriend tap and shared by all rows after that.
     */
    ProgressDialog progressDialog;
    String token;

    public FriendsRecyclerViewAdapter(Context mContext, List<FriendsDatum> friendsDatumList,int userId, String token) {
        this.itemList = friendsDatumList;
        this.mContext = mContext;
        this.userId = userId;
        this.token=token;
    }

    @Override
    public FriendsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        FriendsRecyclerViewHolder friendsRecyclerViewHolder = null;

        // Inflated without a parent; RecyclerView attaches the returned card itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_cardview, null);

        friendsRecyclerViewHolder = new FriendsRecyclerViewHolder(layoutView);

        return friendsRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(FriendsRecyclerViewHolder holder, final int position) {
        // Raises the overlay image above the card's other children on each bind.
        holder.imageView1.bringToFront();
        int[] androidColors = mContext.getResources().getIntArray(R.array.friendcolors);
        // A fresh random index from 0 to length-1 on each bind, so colours are not stable across
        // rebinds.
        int randomAndroidColor = androidColors[new Random().nextInt(androidColors.length)];
        holder.relativeLayout.setBackgroundColor(randomAndroidColor);

        holder.userName.setText(itemList.get(position).getUserName());
        holder.userStatus.setText(itemList.get(position).getStatus());

        String userProfile=itemList.get(position).getProfilePic();
        // A null or empty URL falls back to the person icon, so recycled rows never keep an old
        // picture.
        if (userProfile !=null && !userProfile.isEmpty()){
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mContext).load(userProfile)
                    .apply(options).into(holder.imageView);
        }else {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mContext).load(R.drawable.ic_person_black_24dp)
                    .apply(options).into(holder.imageView);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.unFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressDialog == null) {
                    progressDialog = LoginActivity.createProgressDialog(mContext);
                    progressDialog.show();
                } else {
                    progressDialog.show();
                }
                // The target friend comes from the position captured when the row was bound.
                unFriendUser(userId,token,itemList.get(position).getUserId());
            }
        });
    }

    /**
     * Enqueues a friend-status change with the action "unfriend"; the callbacks run on the main
     * thread, so the UI can be updated there.
     */
    private void unFriendUser(int userId, String token, int id) {
        ApiServices apiServices=ServiceGenerator.createService(ApiServices.class);
        apiServices.friendStatus(userId,token,id,"unfriend").enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {
                int statusCode = response.code();
                // For codes other than 2xx, body() is null and the payload is in errorBody().
                SuccessMessageModel model=response.body();

                // Only exactly 200 counts as success; every other code takes the error branch.
                if (statusCode == 200) {
                    if (model.getMessage() !=null && !model.getMessage().isEmpty()){
                        if (progressDialog.isShowing() && progressDialog!=null) {
                            progressDialog.dismiss();
                        }

                        // The cast needs the activity as context; the reload is what removes the
                        // row from view.
                        FriendsActivity friendsActivity=(FriendsActivity)mContext;
                        friendsActivity.getUserFriendsList(userId,token);
                        Toast.makeText(mContext, model.getMessage(), Toast.LENGTH_SHORT).show();

                    }else {
                        // A 200 with a null or empty message closes the dialog and shows it, with
                        // no reload.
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
                        // Reads the "message" field of a JSON error body; if that fails, the
                        // exception's text is shown instead.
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
                // Called when no HTTP response arrived, for example with no connection; a fixed
                // text is shown.
                if (progressDialog.isShowing() && progressDialog!=null) {
                    progressDialog.dismiss();
                }

                Toast.makeText(mContext,"Network Fail",Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public int getItemCount() {
        // Size of the constructor's list at call time.
        return this.itemList.size();
    }
}
