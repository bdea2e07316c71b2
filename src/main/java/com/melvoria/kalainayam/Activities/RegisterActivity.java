package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.melvoria.kalainayam.Model.UserRegisterData;
import com.melvoria.kalainayam.Model.UserRegisterDataList;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration of a new mobile number. The number and its country code come from the launching
 * intent extras "mobile_number" and "country_code" (both strings, set by HomeActivity). On success
 * the user goes on to LoginActivity with the same "mobile_number".
 */
public class RegisterActivity extends AppCompatActivity {

    String mobileNumber, countryCode;
    TextInputLayout userName, password;
    Button registerBtn;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();

        mobileNumber = getIntent().getStringExtra("mobile_number");
        countryCode = getIntent().getStringExtra("country_code");

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validation();
            }
        });
    }

    /**
     * Clears old errors, then checks that the user name and the password are filled. An empty field
     * is marked and focused, and nothing is sent.
     */
    private void validation() {

        View focusView = null;

        boolean cancel = false;

        userName.setError(null);
        password.setError(null);

        final String name = userName.getEditText().getText().toString();
        final String pass = password.getEditText().getText().toString();

        if (TextUtils.isEmpty(name)) {
            userName.setError(getString(R.string.error_field_required));
            focusView = userName;
            cancel = true;
        } else if (TextUtils.isEmpty(pass)) {
            password.setError(getString(R.string.error_field_required));
            focusView = password;
            cancel = true;
        }

        if (cancel) {

            focusView.requestFocus();

        } else {

            if (progressDialog == null) {

                progressDialog = LoginActivity.createProgressDialog(this);
                progressDialog.show();

            } else {

                progressDialog.show();
            }

            userRegistration(name, pass);
        }
    }

    private void userRegistration(String name, String pass) {

        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);
        // The extra must be a decimal number, as LoginActivity also requires.
        Long mobile = Long.valueOf(mobileNumber);

        Call<UserRegisterData> registerDataCall = apiServices.createRegistration(new UserRegisterDataList(name, pass, mobile, countryCode));

        registerDataCall.enqueue(new Callback<UserRegisterData>() {
            @Override
            public void onResponse(Call<UserRegisterData> call, Response<UserRegisterData> response) {

                int responseCode = response.code();
                UserRegisterData responseBody = response.body();

                if (progressDialog.isShowing() && progressDialog != null) {

                    progressDialog.dismiss();
                }

                if (responseCode == 200) {

                    if (responseBody.getStatusCode() == 200) {

                        Toast.makeText(RegisterActivity.this, responseBody.getMessage(), Toast.LENGTH_SHORT).show();

                        // LoginActivity reads the number with getStringExtra.
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        intent.putExtra("mobile_number", mobileNumber);
                        startActivity(intent);
                        finish();

                    } else {

                        Toast.makeText(RegisterActivity.this, responseBody.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // For non-2xx replies the message is read from the "message" field of the JSON
                    // error body. If that fails, the exception text is shown instead.
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String message = jsonObject.getString("message");
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(RegisterActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserRegisterData> call, Throwable t) {

                if (progressDialog.isShowing() && progressDialog != null) {

                    progressDialog.dismiss();
                }

                Toast.makeText(RegisterActivity.this, "Network Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {

        userName = findViewById(R.id.register_user_name);
        password = findViewById(R.id.register_password);
        registerBtn = findViewById(R.id.register_btn);

    }
}
