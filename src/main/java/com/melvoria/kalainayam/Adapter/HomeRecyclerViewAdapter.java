/*
 * Binds news-feed posts into card rows of a RecyclerView and turns taps on a row into navigation
 * or a like request. Row data comes from the NewsfeedData given to the constructor. Each bind
 * points itemList at that object's results, and getItemCount reads the same list. addAll and
 * addLoading append to whatever list itemList holds at that moment. Bind copies the post id,
 * author id and like flag into the holder, where its click listeners read them later. A like tap
 * goes through likePost, which sends the request and, on success, asks the HomeFragment to fetch
 * the feed again and redraws the rows.
 */
package com.melvoria.kalainayam.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvoria.kalainayam.Activities.LoginActivity;
import com.melvoria.kalainayam.Activities.UserIndivitualProfileActivity;
import com.melvoria.kalainayam.Activities.VisitorPostFullViewActivity;
import com.melvoria.kalainayam.Fragments.HomeFragment;
import com.melvoria.kalainayam.Model.NewsfeedData;
import com.melvoria.kalainayam.Model.NewsfeedDatum;
import com.melvoria.kalainayam.Model.SuccessMessageModel;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<HomeRecyclerViewHolder> {
    Context context;
    public List<NewsfeedDatum> itemList = new ArrayList<>();
    /**
     * Created on the first like request and reused for every later one; shown while a request is
     * in flight.
     */
    ProgressDialog progressDialog;
    /**
     * userId and token are passed unchanged to every like request.
     */
    int userId;
    String token;
    /**
     * The source of the rows: binding and getItemCount both read its results list.
     */
    private NewsfeedData newsfeedData;

    HomeFragment homeFragment;

    public HomeRecyclerViewAdapter(Context context,int userId, String token,NewsfeedData newsfeedData, HomeFragment homeFragment) {
        this.context = context;
        this.newsfeedData = newsfeedData;
        this.userId = userId;
        this.token = token;
        this.homeFragment = homeFragment;
    }
    /**
     * Appends to whichever list itemList refers to at the time: the adapter's own ArrayList before
     * the first bind, and the newsfeedData results list after it.
     */
    private void add(NewsfeedDatum item){
        itemList.add(item);
    }

    /**
     * Adds each result of the given page to itemList in order; the adapter is not notified here,
     * so the caller has to refresh the view.
     */
    public void addAll(NewsfeedData newsfeedData){
        NewsfeedData newsfeedData1 = new NewsfeedData();
        newsfeedData1.prevPageNumber = newsfeedData.getPrevPageNumber();
        newsfeedData1.prevPageUrl = newsfeedData.getPrevPageUrl();
        newsfeedData1.nextPageUrl = newsfeedData.getNextPageUrl();
        newsfeedData1.lastPageNumber = newsfeedData.getLastPageNumber();
        for (NewsfeedDatum result : newsfeedData.getResults()) {
            add(result);
        }
    }

    /**
     * Appends an empty NewsfeedDatum to itemList. After the first bind itemList is the list rows
     * are bound from, and an empty entry can't be bound, so removeLoading takes it out again.
     */
    public void addLoading(){
        NewsfeedDatum newsfeedDatum = new NewsfeedDatum();
        add(newsfeedDatum);
    }

    /**
     * Removes the empty entry that addLoading appended, if it is last.
     */
    public void removeLoading(){
        // A real post is told apart by a non-null post id; on an empty list nothing happens.
        if (!itemList.isEmpty() && itemList.get(itemList.size() - 1).getPostId() == null) {
            itemList.remove(itemList.size() - 1);
        }
    }

    @NonNull
    @Override
    public HomeRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the layout_* attributes of the card's root element are not
        // resolved against the RecyclerView.
        View view = inflater.inflate(R.layout.home_news_cardview, null);
        HomeRecyclerViewHolder holder = new HomeRecyclerViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull final HomeRecyclerViewHolder holder, final int position) {


        // Each bind points itemList at the feed's results, so position indexes the same list that
        // getItemCount measures.
        itemList = newsfeedData.getResults();
        String itemName = itemList.get(position).getAuthorName();
        holder.userName.setText(itemName);
        holder.status.setText(itemList.get(position).getStatus());
String postTitle = itemList.get(position).getTitle();

// The title view is made visible and filled only for a non-null, non-empty title, else hidden.
if (postTitle !=null && !postTitle.isEmpty()){
    holder.postTitle.setVisibility(View.VISIBLE);
    holder.postTitle.setText(postTitle);

}else {
    holder.postTitle.setVisibility(View.GONE);
}
        // createdTime is read as a UTC "yyyy-MM-dd HH:mm:ss" timestamp and shown relative to now
        // at minute resolution; for example, a post made 90 minutes ago shows as "1 hour ago". If
        // parsing fails, the stack trace is printed and postTime keeps whatever text the recycled
        // view already had.
        String date = itemList.get(position).getCreatedTime();
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date timeDate = null;
        try {
            timeDate = utcFormat.parse(date);
            long timeStamp = timeDate.getTime();
            Date currentTime = new Date();
            long timeStampLong = timeStamp;
            CharSequence prettyTime = DateUtils.getRelativeTimeSpanString(timeStampLong, currentTime.getTime(), DateUtils.MINUTE_IN_MILLIS);
            holder.postTime.setText(prettyTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Kept on the holder so that the click listeners set below read this row's ids and like
        // flag when tapped.
        holder.postID = itemList.get(position).getPostId();
        holder.userID = itemList.get(position).getUserId();
        holder.likStatus = itemList.get(position).getIsLiked();

        // "yes" in any case means the viewer already liked the post, so the unlike icon is shown;
        // any other value shows the like icon.
        if (holder.likStatus.equalsIgnoreCase("yes")){
            Glide.with(context).load(R.drawable.unlike)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.likeImage);
        }else {
            Glide.with(context).load(R.drawable.like)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.likeImage);
        }

        // The singular form is used only for exactly one: 0 gives "0 Likes", 1 gives "1 Like" and
        // 7 gives "7 Likes".
        int like = itemList.get(position).getLikesCount();

        String likeCount = String.valueOf(like);
        if (likeCount.equalsIgnoreCase("0")){
            holder.likeCount.setText("0 Likes");
        }else if (likeCount.equalsIgnoreCase("1")){
            holder.likeCount.setText(likeCount +" "+"Like");
        }
        else {
            holder.likeCount.setText(likeCount +" "+"Likes");
        }
        // The same pluralising as for likes: 0 gives "0 Comments", 1 gives "1 Comment" and 3 gives
        // "3 Comments".
        int comment =  itemList.get(position).getCommentsCount();

        String commentCount = String.valueOf(comment);
        if (commentCount.equalsIgnoreCase("0")){
            holder.commentCount.setText("0 Comments");
        }else if (commentCount.equalsIgnoreCase("1")){
            holder.commentCount.setText(commentCount +" "+"Comment");
        }
        else {
            holder.commentCount.setText(commentCount +" "+"Comments");
        }

        // A missing or empty profile URL falls back to the bundled person icon, so a recycled row
        // never keeps the previous author's picture.
        String pic = itemList.get(position).getProfilePic();
        if (pic !=null && !pic.isEmpty()){
            Glide.with(context).load(pic).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.profilePic);
        }else {
            Glide.with(context).load(R.drawable.ic_person_black_24dp).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.profilePic);
        }
        // The post image is loaded only when a non-empty URL is present, else the view is cleared.
        String image = itemList.get(position).getPostImage();
        if (image !=null && !image.isEmpty()){
            Glide.with(context).load(image).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.postImage);
            Log.v("image", image);
        }else {
            // Clearing is needed because the holder is recycled; without it, an image from a
            // previously bound post could stay visible.
            Glide.with(context).clear(holder.postImage);
        }

        // Tapping the author name opens that author's profile, using the id stored on the holder.
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserIndivitualProfileActivity.class);
                intent.putExtra("user_id",holder.userID);
                context.startActivity(intent);
            }
        });
        // Tapping the status text shows it in a dialog titled with the author name; the entry is
        // looked up by the position captured when this row was bound.
        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final TextView input = new TextView(context);

                final AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage(itemList.get(position).getStatus());

                alert.setView(input);
                TextView title = new TextView(context);
                title.setText(itemList.get(position).getAuthorName());
                title.setBackgroundColor(Color.WHITE);
                title.setPadding(10, 10, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.BLACK);
                title.setTextSize(20);
                alert.setCustomTitle(title);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        input.setText("hi");
                    }
                });
                alert.show();

            }
        });
        // Both the post body and the comment count open the full view of this holder's post.
        holder.postRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VisitorPostFullViewActivity.class);
                intent.putExtra("post_id",holder.postID);
                context.startActivity(intent);
            }
        });

        holder.commentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VisitorPostFullViewActivity.class);
                intent.putExtra("post_id",holder.postID);
                context.startActivity(intent);
            }
        });
        // Tapping the count or the like icon toggles the like; the holder's current flag decides
        // whether "like" or "unlike" is sent.
        holder.likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                likePost(userId,token,holder.postID, holder.likStatus);
            }
        });
        holder.likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                likePost(userId,token,holder.postID, holder.likStatus);
            }
        });
    }


    /**
     * Sends a like or an unlike for postID: "yes" in likStatus, in any case, sends "unlike", and
     * anything else sends "like". The request runs asynchronously through Retrofit, whose
     * callbacks on Android arrive on the main thread, so they can dismiss the dialog and show
     * toasts.
     */
    private void likePost(final int userId, final String token, final int postID, String likStatus) {
        // One dialog per adapter: it is built on the first call and shown again on later calls.
        if (progressDialog == null){
            progressDialog = LoginActivity.createProgressDialog(context);
            progressDialog.show();
        }else {
            progressDialog.show();
        }
       String likeAction;
        if (likStatus.equalsIgnoreCase("yes")){
            likeAction = "unlike";
        }else {
            likeAction = "like";
        }
        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);
        Call<SuccessMessageModel> callableResult = apiServices.likePost(userId,token,postID,likeAction);
        callableResult.enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, final Response<SuccessMessageModel> response) {
                int responseCode = response.code();
                SuccessMessageModel model = response.body();
                // Only HTTP 200 counts as success: the dialog is dismissed, the server's message
                // is shown and the fragment is asked to reload the feed. The holder's like flag is
                // not changed here.
                if (responseCode == 200){
                    if(progressDialog.isShowing()){
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }                    }
                    Toast.makeText(context,model.getMessage(),Toast.LENGTH_SHORT).show();

                    homeFragment.getHomeNewsFeed(userId,token);
                    // Rebinds every row from the current newsfeedData.
                    notifyDataSetChanged();
                }else {
                    if(progressDialog.isShowing()){
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }                    }

                    // error responses carry no parsed body
                    Toast.makeText(context, model != null ? model.getMessage() : "Try again later",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                // A network or conversion failure dismisses the dialog and shows a generic retry
                // message.
                if(progressDialog.isShowing()){
                    if (progressDialog != null){
                        progressDialog.dismiss();
                    }                }

                Toast.makeText(context,"Try again later",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Reads itemList, which after the first bind is the same list that rows are bound from.
     */
    public NewsfeedDatum getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public int getItemCount() {
        // Counts newsfeedData's results rather than itemList, so the number of rows follows that
        // list.
        return newsfeedData.getResults().size();
    }
}
