/*
 * Binds admin notifications into list rows, each with an optional message, image, video and link
 * plus a creation time. onBindViewHolder turns the GMT timestamp into relative text and shows or
 * hides each part according to whether the item has it. For a video it prepares an ExoPlayer media
 * source; the play button then opens a fullscreen dialog that plays it. The link button opens the
 * item's link through openWebPage. The video views, the player and the dialog widgets live in
 * adapter fields shared by all rows. Each bind and each play click overwrites them, so they refer
 * to the most recently bound row or opened dialog.
 */
package com.melvoria.kalainayam.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.melvoria.kalainayam.Model.AdminNotificationDatum;
import com.melvoria.kalainayam.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AdminNotificationAdapter extends RecyclerView.Adapter<AdminNotificationAdapter.viewHolder> {

    Context context;
    List<AdminNotificationDatum> itemList;
    /**
     * Shared across rows: videoView, play_video and frameLayout are reassigned on every bind;
     * player, playerView, back and video_skip_btn are reassigned each time a video dialog opens.
     */
    private VideoView videoView;
    String link;
    private ImageView play_video;
    private FrameLayout frameLayout;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    ImageView back;
    private Button video_skip_btn;

    public AdminNotificationAdapter(Context context, List<AdminNotificationDatum> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false keeps the row's XML layout params, while
        // leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.admin_item_list, parent,false);
        videoView = view.findViewById(R.id.video_view);
        play_video = view.findViewById(R.id.video_play_btn);
        frameLayout = view.findViewById(R.id.video_frame);

        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {
        // All fields are read for the bound position, so a reused row always reflects its current
        // item.
        String image = itemList.get(position).getImage();
        String message = itemList.get(position).getMessage();
        String video = itemList.get(position).getVideo();
        String time = itemList.get(position).getCreatedAt();
        // The video views of the row being bound; onCreateViewHolder's are the last row created.
        videoView = holder.itemView.findViewById(R.id.video_view);
        play_video = holder.itemView.findViewById(R.id.video_play_btn);
        frameLayout = holder.itemView.findViewById(R.id.video_frame);

        // Server timestamps are in GMT
        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dtf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // With the one-minute resolution below, a time 90 seconds old gives 90000 / 60000 = 1
            // and shows as "1 minute ago".
            Date date = dtf.parse(time);
            long timeInMilliseconds = date.getTime();

            CharSequence time1 = DateUtils.getRelativeTimeSpanString(timeInMilliseconds, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            holder.time.setText(String.valueOf(time1));

        }  catch (ParseException e) {
            // If the string doesn't match the pattern, the time view keeps its previous text,
            // which in a reused row is the earlier item's time.
            e.printStackTrace();
        }
        link = itemList.get(position).getLink();
        // The field link is overwritten on every bind, so the click listener captures this per-row
        // copy instead.
        final String itemLink = link;

        // Each part shows only when this item has it, so a reused row hides the last item's.
        if(message != null && !message.isEmpty()){
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(message);
        }else{
            holder.message.setVisibility(View.GONE);
        }
        if(video != null && !video.isEmpty()){
            videoView.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.VISIBLE);
            play_video.setVisibility(View.VISIBLE);
            // The clip is loaded and moved to 1 ms but never started here; playback happens only
            // in the dialog.
            videoView.setVideoPath(video);
            videoView.seekTo(1);
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false marks the error as not handled, so the VideoView's default
                    // error handling runs.
                    return false;
                }
            });

            // Built once per bind and captured by the click listener, so every click on this row's
            // play button prepares this same source.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "MyExoplayer");
            ProgressiveMediaSource extractorMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(Uri.parse(video));
            play_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
                    dialog.setContentView(R.layout.video_layout);
                    dialog.show();
                    // Not cancelable, so the back key and outside taps don't close it; the dialog
                    // closes only through the skip or back buttons, which also release the player.
                    dialog.setCancelable(false);
                    playerView = dialog.findViewById(R.id.video_layout_video_view);
                    back = dialog.findViewById(R.id.video_layout_back);
                    video_skip_btn = dialog.findViewById(R.id.video_skip_btn);

                    // A new player per click, stored in the shared field that the button listeners
                    // below read.
                    player = new SimpleExoPlayer.Builder(context).build();
                    player.prepare(extractorMediaSource);
                    playerView.setPlayer(player);
                    // Playback starts by itself as soon as the prepared source is ready.
                    player.setPlayWhenReady(true);
                    // The buffering spinner appears only while play-when-ready is set.
                    playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
                    video_skip_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stopping is skipped if playback is paused or finished. The player is
                            // released and the dialog dismissed either way.
                            if(player.isPlaying()){
                                player.stop();
                            }
                            player.release();
                            dialog.dismiss();
                        }
                    });

                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same teardown as the skip button: stop if playing, then release and
                            // dismiss.
                            if(player.isPlaying()){
                                player.stop();
                            }
                            player.release();
                            dialog.dismiss();
                        }
                    });
                }
            });

        }else{
            // Only the frame is set to GONE here; the other video views keep whatever visibility
            // they had.
            frameLayout.setVisibility(View.GONE);
        }

        if(link != null && !link.isEmpty()){
            // The button shows only for a non-empty link, matching the check in its click
            // listener.
            holder.linkBtn.setVisibility(View.VISIBLE);
        }else{
            holder.linkBtn.setVisibility(View.GONE);
        }

        if(image != null && !image.isEmpty()){
            holder.imageView.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.ALL caches both the downloaded original and the resized result.
            Glide.with(context).load(image).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
        }else{
            holder.imageView.setVisibility(View.GONE);
        }



        holder.linkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemLink != null && !itemLink.isEmpty()) {
                    openWebPage(itemLink);
                }
            }
        });

    }

    private void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            webpage = Uri.parse("http://" + url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // If no app can handle the intent, nothing happens, so startActivity is never called with
        // an intent that has no handler.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        // The adapter keeps the caller's list reference, so the count follows that list.
        return itemList.size();
    }

    /**
     * Finds the image, message, time and link views once per row; the adapter reads its video
     * views through its own lookups by different ids.
     */
    public class viewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        TextView message, time, linkBtn;
        VideoView videoView;
        public viewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.admin_imageView);
            message = view.findViewById(R.id.admin_message);
            time = view.findViewById(R.id.time);
            linkBtn = view.findViewById(R.id.admin_link_btn);
            videoView = view.findViewById(R.id.admin_videoView);
        }
    }
}
