/*
 * Shows a list of user notifications, each with its message and a time relative to now, and opens
 * either the related post or the related user's profile when a card is tapped. The list belongs to
 * the caller and is held by reference, so getItemCount reports its current size.
 */
package com.melvoria.kalainayam.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvoria.kalainayam.Activities.UserIndivitualProfileActivity;
import com.melvoria.kalainayam.Activities.VisitorPostFullViewActivity;
import com.melvoria.kalainayam.Model.UserNotificationDatum;
import com.melvoria.kalainayam.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NotificationRecyclerViewAdapter extends RecyclerView.Adapter<NotificationRecyclerViewHolder> {
    private Context context;
    private List<UserNotificationDatum> itemList;

    public NotificationRecyclerViewAdapter(Context context, List<UserNotificationDatum> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    @NonNull
    @Override
    public NotificationRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.notification_cardview, null);
        NotificationRecyclerViewHolder holder = new NotificationRecyclerViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final NotificationRecyclerViewHolder holder, final int position) {

        String message = itemList.get(position).getNotificationMessage();
        holder.messages.setText(message);
        // createdTime is parsed as UTC "yyyy-MM-dd HH:mm:ss" and shown at minute resolution; for
        // example, 3 minutes before now reads "3 minutes ago". A parse failure prints the trace
        // and leaves the view's previous text.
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
            holder.time.setText(String.valueOf(prettyTime));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Yes" in any case marks a notification about a post; a post id of 0 is treated
                // as absent, and the tap then does nothing.
                if (itemList.get(position).getIsForPost().equalsIgnoreCase("Yes")){
                    int postID = itemList.get(position).getPostId();
                    if (postID !=0) {
                        Intent intent = new Intent(context, VisitorPostFullViewActivity.class);
                        intent.putExtra("post_id", postID);
                        context.startActivity(intent);
                    }
                }else {

                    // Otherwise the notification concerns a user; a user id of 0 likewise means no
                    // navigation.
                    int userID = itemList.get(position).getUserId();
                    if (userID !=0) {
                        Intent intent = new Intent(context, UserIndivitualProfileActivity.class);
                        intent.putExtra("user_id", userID);
                        context.startActivity(intent);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

}
