/*
 * Asks for the password belonging to a mobile number handed in by the launching intent and, when
 * it is not empty, sends both to the login endpoint through a Retrofit service. When the server
 * reports status 200, the first result's name, mobile number, user id and access token are saved
 * to preferences and the main screen replaces this one; otherwise the server's message is shown.
 * One progress dialog field is shown before the call and dismissed when the call answers or fails.
 * The static createProgressDialog is also used by other screens to build the same dialog.
 */
package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.UserLoginData;
import com.melvoria.kalainayam.Model.UserLoginDatum;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    /**
     * Read from the intent's "mobile_number" extra; userLogin parses it with Long.valueOf, which
     * throws NumberFormatException if it is null or not all digits.
     */
    String number;
    Button login_btn, forgotPasswordBtn;
    ProgressDialog progressDialog;
    EditText passEdt;
    TextInputLayout password;
    /**
     * Replaced by the results list of a successful login; only its first entry is read.
     */
    List<UserLoginDatum> userLoginDatum = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        // Focuses the password field and asks for the soft keyboard so the user can type straight
        // away.
        passEdt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(passEdt, InputMethodManager.SHOW_IMPLICIT);

        number = getIntent().getStringExtra("mobile_number");

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validation();
            }
        });

        forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Clears any earlier error first; an empty password sets the error and moves focus to the
     * field without calling the server, anything else shows the dialog and goes on to userLogin.
     */
    private void validation() {

        View focusView = null;

        boolean cancel = false;

        password.setError(null);

        final String pass = password.getEditText().getText().toString();

        if (TextUtils.isEmpty(pass)) {
            password.setError(getString(R.string.error_field_required));
            focusView = password;
            cancel = true;
        }

        if (cancel) {

            focusView.requestFocus();

        } else {

            // Show a progress spinner, and kick off a background task to perform the user login attempt.
            if (progressDialog == null) {

                // The dialog is created once and reused on later attempts.
                progressDialog = createProgressDialog(this);
                progressDialog.show();

            } else {

                progressDialog.show();
            }

            userLogin(pass);
        }
    }

    /**
     * A new service is built on every attempt; the request runs in the background and its
     * callbacks come back on the main thread.
     */
    private void userLogin(final String pass) {

        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);
        long mobile = Long.valueOf(number);

        Call<UserLoginData> userLoginDataCall = apiServices.userLogin(mobile, pass);

        userLoginDataCall.enqueue(new Callback<UserLoginData>() {
            @Override
            public void onResponse(Call<UserLoginData> call, Response<UserLoginData> response) {


                int responseCode = response.code();
                UserLoginData responseBody = response.body();

                // The HTTP code and the body's own status code are checked separately, so an HTTP
                // 200 whose body status is not 200 is treated as a refused login and shows the
                // body's message.
                if (responseCode == 200) {

                    if (responseBody.getStatusCode() == 200) {

                        userLoginDatum = responseBody.getResults();
                        String userName = userLoginDatum.get(0).getUserName();
                        long mobileNo = userLoginDatum.get(0).getMobileNumber();
                        String userId = userLoginDatum.get(0).getUserId();
                        String token = userLoginDatum.get(0).getAccessToken();

                        // These "userPreferences.*" keys are read by other screens;
                        // NewPostActivity parses the stored userId as an int and sends the token
                        // with each upload.
                        PreferencesHelper.setPreference(LoginActivity.this,"userPreferences.name",userName);
                        PreferencesHelper.setPreference(LoginActivity.this,"userPreferences.mobileNo", String.valueOf(mobileNo));
                        PreferencesHelper.setPreference(LoginActivity.this,"userPreferences.userId",userId);
                        PreferencesHelper.setPreference(LoginActivity.this,"userPreferences.token",token);

                        if (progressDialog.isShowing() && progressDialog != null) {

                            progressDialog.dismiss();
                        }

                        //Open main screen
                        Intent homeScreen = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(homeScreen);
                        // Finishing removes the login screen from the back stack, so pressing back
                        // on the main screen does not return here.
                        finish();

                    } else {

                        if (progressDialog.isShowing() && progressDialog != null) {

                            progressDialog.dismiss();
                        }

                        Toast.makeText(LoginActivity.this, responseBody.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    if (progressDialog.isShowing() && progressDialog != null) {

                        progressDialog.dismiss();
                    }
                    // For non-200 codes the parsed body is null, so the message is read from the
                    // raw error body as a JSON "message" field; if reading or parsing fails, the
                    // exception text is shown instead.
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String message = jsonObject.getString("message");
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(LoginActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserLoginData> call, Throwable t) {

                if (progressDialog.isShowing() && progressDialog != null) {

                    progressDialog.dismiss();
                }

                //Show the failure message to the user
                Toast.makeText(LoginActivity.this, "Network Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog is shown before its content view is swapped, since a ProgressDialog installs its
     * own layout when first shown and would otherwise cover the custom one. A BadTokenException,
     * raised when the context has no usable window, is swallowed. The result cannot be cancelled
     * by back or by touching outside, and has a transparent background.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {

        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Must run before anything in onCreate touches the views, because these fields stay null until
     * it does.
     */
    private void initViews() {

        passEdt = findViewById(R.id.passwordEdt);
        password = findViewById(R.id.password);
        forgotPasswordBtn = findViewById(R.id.forgot_password_btn);
        login_btn = findViewById(R.id.login_btn);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
