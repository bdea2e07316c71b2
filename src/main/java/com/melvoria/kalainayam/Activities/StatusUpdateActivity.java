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
import com.melvoria.kalainayam.Model.StatusUpdateData;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a new status for the stored user and returns to MainActivity when the server accepts it.
 */
public class StatusUpdateActivity extends AppCompatActivity {

    EditText statusEdt;
    Button updateBtn;
    ProgressDialog progressDialog;
    String token;
    int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_update);
        initViews();
        setTitle("Status");

        // The stored userId must parse as an int, or onCreate throws NumberFormatException.
        userId = Integer.parseInt(PreferencesHelper.getPreference(this, "userPreferences.userId"));
        token = PreferencesHelper.getPreference(this, "userPreferences.token");

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validation();
            }
        });
    }

    /**
     * An empty status only marks and focuses the field; nothing is sent.
     */
    private void validation() {

        statusEdt.setError(null);

        String status = statusEdt.getText().toString();

        if (TextUtils.isEmpty(status)) {

            statusEdt.setError(getString(R.string.error_field_required));
            statusEdt.requestFocus();

        } else {

            if (progressDialog == null) {
                progressDialog = LoginActivity.createProgressDialog(this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }

            updateStatus(userId, token, status);
        }
    }

    private void updateStatus(int userId, String token, String status) {

        Call<StatusUpdateData> call = ServiceGenerator.createService(ApiServices.class).updateUserStatus(userId, token, status);
        call.enqueue(new Callback<StatusUpdateData>() {
            @Override
            public void onResponse(Call<StatusUpdateData> call, Response<StatusUpdateData> response) {

                int code = response.code();
                StatusUpdateData data = response.body();

                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (code == 200) {

                    if (data.getStatusCode() == 200) {

                        Toast.makeText(StatusUpdateActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        // Finishing removes this screen, so Back from MainActivity does not return
                        // to the form.
                        Intent intent = new Intent(StatusUpdateActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    } else {

                        Toast.makeText(StatusUpdateActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(StatusUpdateActivity.this, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(StatusUpdateActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<StatusUpdateData> call, Throwable t) {

                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }

                Toast.makeText(StatusUpdateActivity.this, "Network Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {

        statusEdt = findViewById(R.id.status_edt);
        updateBtn = findViewById(R.id.status_update_submit_btn);

    }
}
