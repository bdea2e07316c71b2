/*
 * Shows one post in full, chosen by the "post_id" intent extra, with its image, title, author,
 * date and comment list, and lets the signed-in user add a comment. getPostDetails loads the post
 * and its comments, and also stores the author's id, which addNewComment sends with each new
 * comment. After a comment is accepted, getPostDetails runs again so the list includes it. A pinch
 * gesture anywhere on the activity scales the post image.
 */
package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melvoria.kalainayam.Adapter.CommentAdapter;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.Comment;
import com.melvoria.kalainayam.Model.IndivitualPostDetailsData;
import com.melvoria.kalainayam.Model.SuccessMessageModel;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VisitorPostFullViewActivity extends AppCompatActivity {
    static String COMMENT_KEY = "Comment";
    ImageView imgPost;
    TextView txtPostTitle;
    TextView txtPostDateName;
    RecyclerView RvComment;
    List<Comment> listComment;
    String PostKey;
    TextView postUserName;
    EditText editTextComment;
    Button btnAddComment;
    ImageView imgCurrentUser;
    CommentAdapter commentAdapter;
    private LinearLayoutManager lLayout;
    ProgressDialog progressDialog;
    TextView postCategory;
    int userId;
    /**
     * Set from each details response and sent with every new comment; until the first response
     * arrives it holds the int default 0.
     */
    int postedUserID;
    String token;

    /**
     * Zoom carries over between pinch gestures; 1.0 is the image's normal size.
     */
    private float mScaleFactor = 1.0f;
    private ScaleGestureDetector scaleGestureDetector;

    int postID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_post_fullview);
        getSupportActionBar().hide();
        // A missing extra gives post id 0, which is then sent to the server unchanged.
        postID      = getIntent().getIntExtra("post_id",0);
        initViews();

        // As in the gallery screen, the stored user id must parse as an int or this throws
        // NumberFormatException.
        userId    = Integer.parseInt(PreferencesHelper.getPreference(this, "userPreferences.userId"));
        token     = PreferencesHelper.getPreference(this, "userPreferences.token");
        if(progressDialog == null) {
            progressDialog = LoginActivity.createProgressDialog(this);
            progressDialog.show();
        }else{
            progressDialog.show();
        }
        getPostDetails(userId,token,postID);
        // The layout manager is set after the request is enqueued, but the response callback runs
        // on the main thread only after onCreate returns, so the manager is in place before
        // setAdapter.
        lLayout = new LinearLayoutManager(getApplicationContext());
        RvComment.setLayoutManager(lLayout);

        btnAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String comment = editTextComment.getText().toString();
                // Only an empty string is rejected; a comment of only spaces such as "  " passes
                // and is sent.
                if (comment != null && !comment.isEmpty()) {
                    // The button stays disabled while the request is in flight to stop duplicate
                    // posts; each response branch and onFailure turn it back on.
                    btnAddComment.setEnabled(false);
                    addNewComment(userId,token,postID,postedUserID,comment);
                } else {
                    Toast.makeText(VisitorPostFullViewActivity.this, "Please put some comment",Toast.LENGTH_LONG).show();
                }
            }
        });
        imgPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    /**
     * Posts one comment and, on success, clears the input and reloads the post so the new comment
     * appears.
     */
    private void addNewComment(int userId, String token, int postID, int postedUserID, String comment) {
        Call<SuccessMessageModel> call = ServiceGenerator.createService(ApiServices.class).addNewComment(userId,token,postID,postedUserID,comment);
        call.enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {
                int code = response.code();
                SuccessMessageModel model = response.body();
                // Success needs both an HTTP 200 and a statusCode of 200 inside the body; an HTTP
                // 200 with another body code shows the body's message instead.
                if(code == 200 ){
                    if(model.getStatusCode() == 200) {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        editTextComment.setText("");
                        btnAddComment.setEnabled(true);
                        getPostDetails(userId, token, postID);
                    }
                    else {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        btnAddComment.setEnabled(true);
                        Toast.makeText(VisitorPostFullViewActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    btnAddComment.setEnabled(true);
                    try {
                        // For non-200 replies the server's JSON error body is read for its
                        // "message" field; any read error, parse error or missing key shows the
                        // exception text instead.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Toast.makeText(VisitorPostFullViewActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(VisitorPostFullViewActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                btnAddComment.setEnabled(true);
                Toast.makeText(VisitorPostFullViewActivity.this,"Network Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the post, its author and its comments. It runs once from onCreate and again after each
     * accepted comment, and each run replaces the comment adapter.
     */
    private void getPostDetails(int userId, String token, int postID) {
        Call<IndivitualPostDetailsData> call = ServiceGenerator.createService(ApiServices.class).getPostFullViewDetails(userId,token,postID);
        call.enqueue(new Callback<IndivitualPostDetailsData>() {
            @Override
            public void onResponse(Call<IndivitualPostDetailsData> call, Response<IndivitualPostDetailsData> response) {
                int code = response.code();
                IndivitualPostDetailsData data = response.body();

                if(code == 200){
                    if(data.getResults() != null) {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        postedUserID = data.getResults().getUserId();

                        String postedUserName = data.getResults().getUserName();
                        postUserName.setText("Posted by "+postedUserName);

                        String title = data.getResults().getTitle();
                        // An empty or null title leaves whatever text the layout already shows.
                        if (title != null && !title.isEmpty()){
                            txtPostTitle.setText(title);
                        }
                        String date = data.getResults().getCreatedTime();
                        txtPostDateName.setText(date);

                        String postImage = data.getResults().getPostImage();
                        Glide.with(VisitorPostFullViewActivity.this).load(postImage).into(imgPost);

                        String profileImage = data.getResults().getProfilePic();
                        Glide.with(VisitorPostFullViewActivity.this).load(profileImage).into(imgCurrentUser);


                        // A new adapter is built on every load instead of updating the old one, so
                        // the list always matches the latest server response.
                        commentAdapter = new CommentAdapter(getApplicationContext(), data.getComments());
                        RvComment.setAdapter(commentAdapter);
                        commentAdapter.notifyDataSetChanged();
                    }else {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // A 200 reply without results still carries a message, which is shown as
                        // the reason.
                        Toast.makeText(VisitorPostFullViewActivity.this,data.getMessage(),Toast.LENGTH_SHORT ).show();
                    }
                }else  {
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // error responses carry no parsed body
                    Toast.makeText(VisitorPostFullViewActivity.this,data != null ? data.getMessage() : "Failed",Toast.LENGTH_SHORT ).show();

                }

            }

            @Override
            public void onFailure(Call<IndivitualPostDetailsData> call, Throwable t) {
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(VisitorPostFullViewActivity.this,"Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        RvComment                               = (RecyclerView)findViewById(R.id.rv_comment);
        imgPost                                 = (ImageView) findViewById(R.id.post_detail_img);
        imgCurrentUser                          = (ImageView) findViewById(R.id.post_detail_currentuser_img);
        txtPostTitle                            = (TextView) findViewById(R.id.post_detail_title);
        postUserName                            = (TextView) findViewById(R.id.post_user_name);
        txtPostDateName                         = (TextView) findViewById(R.id.post_detail_date_name);
        editTextComment                         = (EditText) findViewById(R.id.post_detail_comment);
        btnAddComment                           = (Button) findViewById(R.id.post_detail_add_comment_btn);
        //ScaleGestureDetector implementation
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Android delivers touches here only when no child view consumed them; returning true
        // claims the whole gesture so the detector keeps receiving its events.
        scaleGestureDetector.onTouchEvent(motionEvent);
        return true;
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The detector reports the change since its last callback, so factors multiply: 1.0
            // then 2.0 then 1.5 gives 3.0. The result is clamped to [0.1, 10], so 8.0 times 1.5
            // stops at 10.
            mScaleFactor *= scaleGestureDetector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            imgPost.setScaleX(mScaleFactor);
            imgPost.setScaleY(mScaleFactor);
            return true;
        }
    }
}
