/*
 * Lets a signed-in user choose one category, enter a title and pick a cropped image, then uploads
 * them as a multipart post. onCreate starts loading the category names from the server into
 * checkable chips and reads the user id and token saved at login. Tapping the photo goes through
 * the camera and storage permissions to the image cropper, whose result sets filePath. When the
 * post button is pressed, the checked chip's text is looked up in categoryList, and its position
 * plus one is sent as the category id. A successful upload returns to the main screen. The
 * category load and the upload share one progress dialog field.
 */
package com.melvoria.kalainayam.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.chip.ChipGroup;
import com.theartofdev.edmodo.cropper.CropImage;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.PostCategoryData;
import com.melvoria.kalainayam.Model.SuccessMessageModel;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewPostActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int PERMISSION = 0;
    /**
     * Category names in the order the server returned them; newUserPost turns a name's position
     * here into the category id, so this order must match the results.
     */
    private List<String> categoryList = new ArrayList<>();
    ChipGroup chipGroup;
    EditText postTitle;
    public CircleImageView post_photo;
    Button postBtn;
    /**
     * Set by onActivityResult from the cropper; filePath stays null until an image is cropped, and
     * posting is refused while it is null.
     */
    public Uri imageUri;
    public String filePath;
    /**
     * Parsed from the string stored at login; Integer.parseInt throws if the preference is missing
     * or not numeric.
     */
    int userId;
    String token, postCategory;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);

        initViews();
        // Starts the category request in the background; the chips appear only when it answers.
        getCategoryList();

        userId = Integer.parseInt(PreferencesHelper.getPreference(this, "userPreferences.userId"));
        token = PreferencesHelper.getPreference(this, "userPreferences.token");

        post_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                uploadImage();
            }
        });

        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getChipGroupCategory must run first, because it refreshes postCategory from the
                // chips' current checked state. A category is checked before the image.
                String post_title = postTitle.getText().toString();
                getChipGroupCategory();

                if(postCategory !=null && !postCategory.isEmpty()) {

                    if(filePath !=null) {

                        File file = new File(filePath);
                        newUserPost(userId,token,postCategory,post_title,file);
                    }else {

                        Toast.makeText(NewPostActivity.this,"Choose Your Image to upload",Toast.LENGTH_SHORT).show();
                    }

                }else {

                    Toast.makeText(NewPostActivity.this,"Please select any one category",Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    /**
     * Shows the dialog, then fetches the categories. On HTTP 200 it fills categoryList and adds
     * one chip per name to the group. Other codes and network failures dismiss the dialog and show
     * a message.
     */
    private void getCategoryList() {

        if(progressDialog == null) {

            progressDialog = LoginActivity.createProgressDialog(this);
            progressDialog.show();

        } else {

            progressDialog.show();
        }

        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);
        Call<PostCategoryData> postCategoryDataCall = apiServices.getPostCategoryList();
        postCategoryDataCall.enqueue(new Callback<PostCategoryData>() {
            @Override
            public void onResponse(Call<PostCategoryData> call, Response<PostCategoryData> response) {

                PostCategoryData postCategoryData = response.body();

                int responseCode = response.code();

                if(responseCode == 200) {

                    if (progressDialog.isShowing() && progressDialog != null) {

                        progressDialog.dismiss();
                    }

                    // The list is rebuilt from the response so that index i matches result i.
                    categoryList.clear();

                    for(int i=0; i<postCategoryData.getResults().size();i++) {

                        categoryList.add(postCategoryData.getResults().get(i).getCategoryName());
                    }

                    // Each chip gets its own drawable from the CustomChipChoice style. Each is
                    // made checkable so getChipGroupCategory can read its checked state. The
                    // group becomes visible only when at least one chip has been added.
                    for (String chipName : categoryList) {

                        Chip chip = new Chip(NewPostActivity.this,
                                null,
                                R.style.MatTheme);
                        ChipDrawable drawable = ChipDrawable.createFromAttributes(NewPostActivity.this,
                                null,
                                0,
                                R.style.CustomChipChoice);
                        chip.setChipDrawable(drawable);
                        chip.setText(chipName);
                        chip.setCheckedIconVisible(true);
                        chip.setCheckable(true);
                        chip.setClickable(true);
                        chip.setFocusable(true);
                        chip.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(NewPostActivity.this, R.drawable.text_chip_state_list)));
                        chipGroup.addView(chip);
                        chipGroup.setVisibility(View.VISIBLE);

                    }

                    chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(@NonNull ChipGroup chipGroup, int i) {
                            Chip chip = chipGroup.findViewById(i);
                        }
                    });


                } else {

                    if (progressDialog.isShowing() && progressDialog != null) {

                        progressDialog.dismiss();
                    }

                    // error responses carry no parsed body
                    Toast.makeText(NewPostActivity.this,postCategoryData != null ? postCategoryData.getMessage() : "Try again later", Toast.LENGTH_SHORT).show();
                }
        }

            @Override
            public void onFailure(Call<PostCategoryData> call, Throwable t) {

                if (progressDialog.isShowing() && progressDialog != null) {

                    progressDialog.dismiss();
                }
                //Show the failure message to the user
                Toast.makeText(NewPostActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the checked state of every chip. postCategory is reset first so an earlier choice does
     * not linger; it stays null when no chip is checked, and if several are checked the last one
     * in group order wins.
     */
    public void getChipGroupCategory() {

        postCategory = null;

        for (int position = 0; position < chipGroup.getChildCount(); position++) {

            Chip chip = (Chip) chipGroup.getChildAt(position);

            String category = chip.getText().toString();

            if (category != null && !category.isEmpty()) {

                if (chip.isChecked()) {

                    postCategory = category;
                }
            }
        }
    }

    /**
     * Sends the image as a file part, together with the user id, token, category id and title,
     * then handles the answer with the shared dialog.
     */
    private void newUserPost(int userId, String accessToken, String postCategost,String postTitle, File imageFile) {

        if(progressDialog == null) {

            progressDialog = LoginActivity.createProgressDialog(this);
            progressDialog.show();

        } else {

            progressDialog.show();
        }

        // The wildcard media type is used whatever the image format; the part goes under the form
        // field "post_image" with the file's own name.
        String mediaType="*/*";
        RequestBody fileBody = RequestBody.create(MediaType.parse(mediaType), imageFile);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("post_image",imageFile.getName(),fileBody);
        // Example: with categoryList ["Art", "Music", "Dance"] and "Music" checked, indexOf gives
        // 1, so category 2 is sent; a name not in the list gives -1 and so 0.
        int category = categoryList.indexOf(postCategost) + 1;

        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);
        Call<SuccessMessageModel> messageModelCall = apiServices.uploadNewPost(userId,accessToken,category,postTitle,filePart);
        messageModelCall.enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {

                SuccessMessageModel messageModel = response.body();

                int responseCode = response.code();

                if(responseCode == 200) {

                    if (progressDialog.isShowing() && progressDialog != null) {

                        progressDialog.dismiss();
                    }

                    // On success the server's message is shown before this screen is replaced by
                    // the main screen.
                    Toast.makeText(NewPostActivity.this,messageModel.getMessage(), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(NewPostActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();

                }else {

                    if (progressDialog.isShowing() && progressDialog != null) {

                        progressDialog.dismiss();
                    }
                    // error responses carry no parsed body
                    Toast.makeText(NewPostActivity.this,messageModel != null ? messageModel.getMessage() : "Try again later", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {

                if (progressDialog.isShowing() && progressDialog != null) {

                    progressDialog.dismiss();
                }

                // A network failure shows the throwable's own string.
                Toast.makeText(NewPostActivity.this,""+t, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Both CAMERA and READ_EXTERNAL_STORAGE must already be granted to open the cropper directly;
     * otherwise both are requested, and the cropper opens from onRequestPermissionsResult.
     */
    private void uploadImage() {

        int permissionCheck1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionCheck2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);


        if (permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {


            CropImage.activity().start(this);


        } else {

            requestPermission();
        }
    }

    private void requestPermission() {

        // Runtime permission requests exist only from API 23; on older versions nothing is
        // requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == PERMISSION) {

            // Only the first result, CAMERA (first in the requested array), is checked before the
            // cropper opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                CropImage.activity().start(this);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A null intent, such as from a cancelled pick, leaves the current image and filePath as
        // they were.
        if (data != null) {

            // The cropper answers its request code with RESULT_OK and the image, or with its error
            // result code and the error.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {

                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();

                // The path of the cropper's result URI is what the post button later wraps in a
                // File for upload.
                String imagePath = resultUri.getPath();

                imageUri = resultUri;
                filePath = imagePath;
                post_photo.setImageURI(resultUri);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                // The cropper's error result carries the exception, which is shown as text.
                Exception error = CropImage.getActivityResult(data).getError();
                Toast.makeText(NewPostActivity.this,""+error, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Checks only CAMERA, then starts the system capture intent with request code 111; without the
     * permission it asks for both permissions.
     */
    public void camera() {

        int permissionCheck1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (permissionCheck1 == PackageManager.PERMISSION_GRANTED) {

            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, 111);

        } else {

            requestPermission();
        }
    }


    /**
     * Binds the views that onCreate and the callbacks use; it must run before any of them.
     */
    private void initViews() {

        chipGroup = findViewById(R.id.category_chipGroup);
        postTitle = findViewById(R.id.title_et);
        post_photo = findViewById(R.id.post_image);
        postBtn = findViewById(R.id.post_btn);

    }
}
