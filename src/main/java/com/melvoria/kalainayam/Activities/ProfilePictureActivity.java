package com.melvoria.kalainayam.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.theartofdev.edmodo.cropper.CropImage;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.SuccessMessageModel;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user pick a new profile picture through the cropper, shows it, and uploads it for the
 * stored user. Returns to MainActivity when the upload succeeds.
 */
public class ProfilePictureActivity extends AppCompatActivity {

    /**
     * Request code for the permission dialog, matched in onRequestPermissionsResult.
     */
    private final int PERMISSION = 0;
    public CircleImageView profilePic;
    Button uploadBtn;
    public String filePath;
    int userId;
    String token;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture);
        initViews();
        setTitle("Profile Picture");

        // Requires a prior login. parseInt throws if the stored userId is missing or not numeric.
        userId = Integer.parseInt(PreferencesHelper.getPreference(this, "userPreferences.userId"));
        token = PreferencesHelper.getPreference(this, "userPreferences.token");

        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                chooseImage();
            }
        });

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (filePath != null) {

                    File file = new File(filePath);
                    uploadProfilePicture(userId, token, file);

                } else {

                    Toast.makeText(ProfilePictureActivity.this, "Choose Your Image to upload", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void uploadProfilePicture(int userId, String accessToken, File imageFile) {

        if (progressDialog == null) {

            progressDialog = LoginActivity.createProgressDialog(this);
            progressDialog.show();

        } else {

            progressDialog.show();
        }

        // The image is sent as form part "profile_pic" under the file's own name with a wildcard
        // media type, as NewPostActivity sends a post image.
        String mediaType = "*/*";
        RequestBody fileBody = RequestBody.create(MediaType.parse(mediaType), imageFile);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("profile_pic", imageFile.getName(), fileBody);

        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);
        Call<SuccessMessageModel> messageModelCall = apiServices.uploadProfilePicture(userId, accessToken, filePart);
        messageModelCall.enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {

                SuccessMessageModel messageModel = response.body();

                int responseCode = response.code();

                if (progressDialog.isShowing() && progressDialog != null) {

                    progressDialog.dismiss();
                }

                if (responseCode == 200) {

                    if (messageModel.getStatusCode() == 200) {

                        Toast.makeText(ProfilePictureActivity.this, messageModel.getMessage(), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(ProfilePictureActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    } else {

                        Toast.makeText(ProfilePictureActivity.this, messageModel.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(ProfilePictureActivity.this, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(ProfilePictureActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {

                if (progressDialog.isShowing() && progressDialog != null) {

                    progressDialog.dismiss();
                }

                Toast.makeText(ProfilePictureActivity.this, "Network Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void chooseImage() {

        // The cropper opens only when both camera and storage permissions are already granted.
        // Otherwise both are requested together.
        int permissionCheck1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionCheck2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {

            CropImage.activity().start(this);

        } else {

            requestPermission();
        }
    }

    private void requestPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                CropImage.activity().start(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A null intent (the picker was cancelled) leaves the current image and path unchanged.
        if (data != null && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                Uri resultUri = result.getUri();

                filePath = resultUri.getPath();
                profilePic.setImageURI(resultUri);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                Exception error = result.getError();
                Toast.makeText(ProfilePictureActivity.this, "" + error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initViews() {

        profilePic = findViewById(R.id.profile_picture_image);
        uploadBtn = findViewById(R.id.profile_picture_upload_btn);

    }
}
