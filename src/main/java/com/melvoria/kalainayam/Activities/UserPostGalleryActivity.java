/*
 * Shows the signed-in user's own posts in a horizontal gallery, with a preview card for the
 * selected post and a way to delete it or open it in full. onCreate reads the user id and token
 * from preferences, shows a progress dialog and asks the server for the post list. getUserPostList
 * fills five parallel lists, attaches them to the gallery and fires a tap on item 0. Each gallery
 * tap fills the preview and re-binds the delete and open handlers. A successful deletePost calls
 * getUserPostList again, so the gallery and preview are rebuilt from the server's new list.
 */
package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvoria.kalainayam.Adapter.UserPostGalleryAdapter;
import com.melvoria.kalainayam.Custom.ExpandableTextView;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.MyPostData;
import com.melvoria.kalainayam.Model.SuccessMessageModel;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserPostGalleryActivity extends AppCompatActivity {
    Gallery gallery;
    ImageView selectedImage;
    TextView  postLike,postComment;
    ImageView deletePost;
    TextView alertTv;
    RelativeLayout cardRelLay;
    /**
     * These five lists are parallel: index i in each one describes the same post, in server order.
     * They are only cleared and refilled together in getUserPostList, and the tap handlers read
     * all of them by the same position.
     */
    List<String> listImage = new ArrayList<>();
    List<String> titleList = new ArrayList<>();
    List<Integer> likeList = new ArrayList<>();
    List<Integer> commentList = new ArrayList<>();
    List<Integer> postID = new ArrayList<>();

    int userId;
    String token;
    ProgressDialog progressDialog;
    ExpandableTextView postTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_post_gallery);
        setTitle("My Posts");

        // The stored user id is parsed as an int, so the preference must hold a decimal integer
        // string or parseInt throws NumberFormatException and the screen never opens.
        userId    = Integer.parseInt(PreferencesHelper.getPreference(this, "userPreferences.userId"));
        token     = PreferencesHelper.getPreference(this, "userPreferences.token");

        // The dialog stays up until the first list request ends; every branch of its callback
        // dismisses it.
        if(progressDialog == null) {
            progressDialog = LoginActivity.createProgressDialog(this);
            progressDialog.show();
        }else{
            progressDialog.show();
        }
        // Views are bound before the gallery is used on the next lines and before any response can
        // arrive, since Retrofit's enqueue callbacks run later on the main thread.
        initViews();
        getUserPostList(userId,token);

        gallery.setSpacing(1);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {


                // DiskCacheStrategy.ALL keeps both the downloaded image and its resized form on
                // disk, so tapping a post again reloads it from cache.
                Glide.with(UserPostGalleryActivity.this)
                        .load(listImage.get(position))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(selectedImage);
                postTitle.setText(titleList.get(position));
                // The count is shown with a fixed suffix, so a post with 5 likes and 2 comments
                // reads "5 Likes" and "2 Comments".
                postLike.setText(likeList.get(position)+" Likes");
                postComment.setText(commentList.get(position)+" Comments");
                // The delete and card listeners are re-bound on every gallery tap and capture that
                // tap's position, so they act on the post that the preview shows.
                deletePost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserPostGalleryActivity.this);

                        builder.setMessage("Do you want to delete this post");


                        builder.setPositiveButton("Yes, Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The post id is looked up when Yes is pressed, using the position
                                // of the shown post.
                                deletePost(userId,token,postID.get(position));
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        builder.show();
                    }
                });
                // Tapping the preview card opens the full view of the selected post, passing its
                // server id under the "post_id" key that VisitorPostFullViewActivity reads.
                cardRelLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(UserPostGalleryActivity.this, VisitorPostFullViewActivity.class);
                        intent.putExtra("post_id", postID.get(position));
                        startActivity(intent);
                    }
                });
            }
        });

    }

    /**
     * Sends the delete request for one post id and reports the server's message; it does not touch
     * the local lists itself, it relies on the refresh below.
     */
    private void deletePost(int userId, String token, int postID) {
        Call<SuccessMessageModel> call = ServiceGenerator.createService(ApiServices.class).deletePost(userId,token,postID);
        call.enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {
                int code = response.code();
                SuccessMessageModel model = response.body();
                if(code == 200){
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(UserPostGalleryActivity.this,model.getMessage(), Toast.LENGTH_SHORT).show();
                    // Reloading the whole list is what removes the deleted post from the gallery;
                    // if it was the last post, the empty-list branch of getUserPostList hides the
                    // gallery and shows the alert text.
                    getUserPostList(userId,token);
                }else {
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // error responses carry no parsed body
                    Toast.makeText(UserPostGalleryActivity.this,model != null ? model.getMessage() : "Try again later", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(UserPostGalleryActivity.this,"Try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the user's posts and rebuilds all gallery state from the response. Three outcomes: a
     * non-empty list refills the lists and selects post 0; an empty or null list, or any non-200
     * code, clears the lists and swaps the gallery for the alert text; a network failure only
     * shows a toast.
     */
    private void getUserPostList(int userId, String token) {
        Call<MyPostData> call = ServiceGenerator.createService(ApiServices.class).getMyPostList(userId,token);
        call.enqueue(new Callback<MyPostData>() {
            @Override
            public void onResponse(Call<MyPostData> call, Response<MyPostData> response) {
                int code = response.code();
                MyPostData data = response.body();

                if(code == 200){
                    if(data.getData() != null && data.getData().size() != 0) {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Clearing first means a refresh after a delete replaces the old entries
                        // instead of appending to them, so positions keep matching the new server
                        // order.
                        postID.clear();
                        listImage.clear();
                        titleList.clear();
                        likeList.clear();
                        commentList.clear();
                        for (int i = 0; i < data.getData().size(); i++) {

                            int post_idd    = data.getData().get(i).getPostId();
                            postID.add(post_idd);

                            String imageUrl = data.getData().get(i).getPostImage();
                            listImage.add(imageUrl);

                            String title    = data.getData().get(i).getTitle();
                            titleList.add(title);

                            int like = data.getData().get(i).getLikes();
                             likeList.add(like);

                            int comment = data.getData().get(i).getComments();
                             commentList.add(comment);
                        }
                        // The adapter receives the same list objects the tap handler reads, so its
                        // item positions and the handler's indices refer to the same posts.
                        UserPostGalleryAdapter adapter =
                                new UserPostGalleryAdapter(UserPostGalleryActivity.this,listImage,titleList,likeList,commentList,postID);
                        gallery.setAdapter(adapter);

                        // Post 0 is shown as the initial selection through the tap handler, which
                        // fills the preview and binds its delete and card listeners. Index 0
                        // exists because the size check above excludes an empty list.
                        gallery.performItemClick(null, 0, 0);
                    }else {

                        // With no posts there is nothing to preview, so the delete button, card
                        // and gallery are hidden and the alert text takes their place.
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        postID.clear();
                    listImage.clear();
                    titleList.clear();
                    likeList.clear();
                    commentList.clear();

                        deletePost.setVisibility(View.GONE);
                        cardRelLay.setVisibility(View.GONE);
                        gallery.setVisibility(View.GONE);
                        alertTv.setVisibility(View.VISIBLE);
                    }

                }else {
                    // Any status other than 200 is handled like an empty list: the old data is
                    // dropped and the alert text is shown.
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    postID.clear();
                    listImage.clear();
                    titleList.clear();
                    likeList.clear();
                    commentList.clear();

                    deletePost.setVisibility(View.GONE);
                    gallery.setVisibility(View.GONE);
                    cardRelLay.setVisibility(View.GONE);
                    alertTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<MyPostData> call, Throwable t) {
                // On a network failure the lists and views are left as they were, so a failed
                // refresh after a delete still shows the previous gallery.
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(UserPostGalleryActivity.this,"Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down so it does not outlive the
        // window it is attached to.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Binds every view field once; the tap handler and both network callbacks assume these are
     * already set.
     */
    private void initViews() {
        gallery       = (Gallery)findViewById(R.id.gallery);
        selectedImage = (ImageView)findViewById(R.id.image_view);
        postTitle     = (ExpandableTextView) findViewById(R.id.image_title);
        postLike      = (TextView) findViewById(R.id.card_like);
        postComment   = (TextView) findViewById(R.id.card_comment);
        deletePost    = (ImageView) findViewById(R.id.delete_post);
        alertTv       = (TextView) findViewById(R.id.alert_tv);
        cardRelLay    = (RelativeLayout) findViewById(R.id.card_rel_layout);

    }

}
