package com.melvoria.kalainayam.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvoria.kalainayam.R;

/**
 * Holds the views of one notification card. Taps are handled by the adapter on cardView.
 */
class NotificationRecyclerViewHolder extends RecyclerView.ViewHolder {

    public CardView cardView;
    TextView messages, time;

    public NotificationRecyclerViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.notification_card);
        messages = itemView.findViewById(R.id.notification_message);
        time = itemView.findViewById(R.id.time);
    }
}
