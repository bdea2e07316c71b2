/*
 * Lists followers as cards showing name, status, picture and a friend button on a randomly chosen
 * background color. Pressing the button shows a progress dialog and chooses "request" or
 * "unfriend" from the button's current label. addFriendUser then sends that status to the server.
 * On a 200 with a message, it asks FollowersActivity to fetch the list again. The callbacks cast
 * the context to FollowersActivity, so the adapter needs that activity as its context.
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
import com.melvoria.kalainayam.Activities.FollowersActivity;
import com.melvoria.kalainayam.Activities.LoginActivity;
import com.melvoria.kalainayam.Model.FollowersDatum;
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

public class FollowerRecyclerViewAdapter extends RecyclerView.Adapter<FollowerRecyclerViewHolder> {

    private List<FollowersDatum> itemList;
    private Context mContext;
    /**
     * Created on the first button press and reused for all later presses on any row.
     */
    ProgressDialog progressDialog;
    int userId;
    String token;

    /**
     * userId and token are passed through to every friend-status request and to the list reload.
     */
    public FollowerRecyclerViewAdapter(Context mContext, int userId, String token, List<FollowersDatum> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public FollowerRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root discards the card's own root layout params, so RecyclerView
        // supplies default ones.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.follower_cardview, null);
        FollowerRecyclerViewHolder rcv = new FollowerRecyclerViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final FollowerRecyclerViewHolder holder, final int position) {

        int colors[] = mContext.getResources().getIntArray(R.array.friendcolors);

        // Picked again on each bind, so a card may change color when scrolled back into view; with
        // four colors, nextInt(4) gives an index from 0 to 3.
        int color = colors[(new Random()).nextInt(colors.length)];
        holder.relativeLayout.setBackgroundColor(color);
        holder.userName.setText(itemList.get(position).getUserName());
        holder.userStatus.setText(itemList.get(position).getStatus());

        // "yes" (in any case) labels the button "UnFriend"; any other value, the layout's
        // "Add Friend".
        if(itemList.get(position).getIsFriend().equalsIgnoreCase("yes")){
            holder.addFriend.setText("UnFriend");
        }else {
            holder.addFriend.setText("Add Friend");
        }

        String proPic = itemList.get(position).getProfilePic();

        if (proPic != null && !proPic.isEmpty()) {
            Glide.with(mContext).load(proPic).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
        } else {
            Glide.with(mContext).load(R.drawable.ic_person_black_24dp).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(progressDialog == null){
                    progressDialog = LoginActivity.createProgressDialog(mContext);
                    progressDialog.show();
                }else{
                    progressDialog.show();
                }

                String status="";
                // The label decides the action: "Add Friend" in any case sends "request"; any
                // other label, such as "UnFriend", sends "unfriend".
                if(holder.addFriend.getText().toString().equalsIgnoreCase("Add Friend")){
                    status = "request";
                }else{
                    status = "unfriend";
                }
                // The friend id comes from the item at the position captured when this row was
                // bound.
                addFriendUser(userId, token, itemList.get(position).getUserId(), status);
            }
        });

    }

    /**
     * Sends the friend-status change and handles the reply; it depends on onClick having already
     * created and shown progressDialog.
     */
    private void addFriendUser(int userId, String token, int friendId, String status) {

        Call<SuccessMessageModel> postComment = ServiceGenerator.createService(ApiServices.class).friendStatus(
                userId, token, friendId, status);
        postComment.enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {
                // The screen may have been closed while the request was out.
                if(((FollowersActivity)mContext).isDestroyed()){
                    return;
                }
                int code = response.code();
                SuccessMessageModel successMessageModel = response.body();
                // Only a 200 with a non-empty message reloads the follower list; a 200 with an
                // empty or null message just shows that message.
                if(code == 200){
                    if (successMessageModel.getMessage() != null && !successMessageModel.getMessage().isEmpty()) {
                        if(progressDialog.isShowing() && progressDialog!= null){
                            progressDialog.dismiss();
                        }
                        ((FollowersActivity)mContext).getUserFollowersList(userId, token);
                        Toast.makeText(mContext, successMessageModel.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        if(progressDialog.isShowing() && progressDialog!= null){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext, successMessageModel.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else{
                    if(progressDialog.isShowing() && progressDialog!= null){
                        progressDialog.dismiss();
                    }
                    try {
                        // The error body is expected to be JSON with a "message" field; if reading
                        // or parsing fails, the exception's text is shown instead.
                        JSONObject object = new JSONObject(response.errorBody().string());
                        Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e){
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                // The same destroyed-screen check as onResponse, run before any dialog or toast is
                // touched.
                if(((FollowersActivity)mContext).isDestroyed()){
                    return;
                }
                if(progressDialog.isShowing() && progressDialog!= null){
                    progressDialog.dismiss();
                }
                Toast.makeText(mContext, "Network Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, without copying it.
        return this.itemList.size();
    }

}
