/*
 * Lets the signed-in user change their password by sending the old and new values to the server.
 * onCreate binds the views, reads the stored user id and token, and wires the submit button to
 * validation. validation checks both fields and, only if both are filled, shows a progress dialog
 * and calls changePassword. A success status in the reply opens MainActivity and closes this
 * screen. Any other reply, or a network failure, leaves the user here with a toast.
 */
package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.SuccessMessageModel;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {
    EditText newPassword;
    EditText oldPassword;
    ProgressDialog progressDialog;
    Button submitBtn;
    String token;
    int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The views must be bound before the click listener is set, otherwise submitBtn would
        // still be null at that point.
        initViews();
        this.userId = Integer.parseInt(PreferencesHelper.getPreference(this, "userPreferences.userId"));
        this.token = PreferencesHelper.getPreference(this, "userPreferences.token");
        this.submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePasswordActivity.this.validation();
            }
        });
    }

    /**
     * Only delegates to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void validation() {
        View focusView = null;
        boolean cancel = false;
        // Errors from an earlier tap are cleared first, so only the result of the current check is
        // shown.
        this.oldPassword.setError(null);
        this.newPassword.setError(null);
        String oldPasswordString = this.oldPassword.getText().toString();
        String newPasswordString = this.newPassword.getText().toString();
        // The checks are chained with else-if, so at most one field is flagged per tap. With both
        // fields empty, only the old password gets the error and the focus. A value of only spaces
        // is not empty to TextUtils.isEmpty and passes.
        if (TextUtils.isEmpty(oldPasswordString)) {
            this.oldPassword.setError(getString(R.string.error_field_required));
            focusView = this.oldPassword;
            cancel = true;
        } else if (TextUtils.isEmpty(newPasswordString)) {
            this.newPassword.setError(getString(R.string.error_field_required));
            focusView = this.newPassword;
            cancel = true;
        }
        // Each branch that sets cancel also sets focusView, so focusView is non-null whenever
        // cancel is true. With both fields filled, cancel stays false and the request goes out.
        if (cancel) {
            focusView.requestFocus();
        } else {
            if (this.progressDialog == null) {
                this.progressDialog = LoginActivity.createProgressDialog(this);
                this.progressDialog.show();
            } else {
                this.progressDialog.show();
            }
            changePassword(this.userId, this.token, oldPasswordString, newPasswordString);
        }
    }

    /**
     * The result is judged by two codes: the HTTP code of the response and the statusCode field
     * inside its body.
     */
    private void changePassword(int userId, String token, String oldPassword, String newPassword) {
        ServiceGenerator.createService(ApiServices.class).changePassword(userId, token, oldPassword, newPassword).enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {
                int statusCode = response.code();
                SuccessMessageModel passwordResponse = response.body();
                if (statusCode == 200) {
                    // HTTP 200 with a body status of 200 counts as success. The server's message
                    // is toasted, MainActivity is started, and finish removes this screen from the
                    // back stack.
                    if (passwordResponse.getStatusCode() == 200) {
                        if (ChangePasswordActivity.this.progressDialog.isShowing() && ChangePasswordActivity.this.progressDialog != null) {
                            ChangePasswordActivity.this.progressDialog.dismiss();
                        }
                        Toast.makeText(ChangePasswordActivity.this, passwordResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        ChangePasswordActivity.this.startActivity(new Intent(ChangePasswordActivity.this, MainActivity.class));
                        ChangePasswordActivity.this.finish();
                        return;
                    }
                    if (ChangePasswordActivity.this.progressDialog.isShowing() && ChangePasswordActivity.this.progressDialog != null) {
                        ChangePasswordActivity.this.progressDialog.dismiss();
                    }
                    // HTTP 200 with any other body status, for example 400, shows the server's
                    // message and keeps the entered values so the user can try again.
                    Toast.makeText(ChangePasswordActivity.this, passwordResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ChangePasswordActivity.this.progressDialog.isShowing() && ChangePasswordActivity.this.progressDialog != null) {
                    ChangePasswordActivity.this.progressDialog.dismiss();
                }
                // For a non-200 HTTP code, the error body is parsed as JSON and its "message"
                // field is shown. If the body cannot be read, is not JSON or has no "message" key,
                // the exception's text is shown instead.
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    Toast.makeText(ChangePasswordActivity.this, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(ChangePasswordActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                if (ChangePasswordActivity.this.progressDialog.isShowing() && ChangePasswordActivity.this.progressDialog != null) {
                    ChangePasswordActivity.this.progressDialog.dismiss();
                }
                // A transport failure ends here, and the fields keep their values for another
                // attempt.
                Toast.makeText(ChangePasswordActivity.this, "Network Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        this.submitBtn = (Button) findViewById(R.id.submit_btn);
        this.oldPassword = (EditText) findViewById(R.id.old_password);
        this.newPassword = (EditText) findViewById(R.id.new_password);
    }
}
