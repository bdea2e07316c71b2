/*
 * Loads the signed-in user's admin notifications from the server and shows them in a vertical
 * list. onCreate reads the stored user id and token, shows a progress dialog and enqueues the
 * request through getAdminNotification. The callback dismisses the dialog and then either fills
 * the RecyclerView or hides it and shows the alert text. When the list is filled, the result count
 * is also saved under "userPreferences.previous_notification_count". A network failure only shows
 * a toast and leaves the list as it was.
 */
package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvoria.kalainayam.Adapter.AdminNotificationAdapter;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.AdminNotificationData;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminNotificationActivity extends AppCompatActivity {
    TextView alertTv;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    String token;
    int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_notification);
        setTitle("Admin Notifications");
        // The stored id comes back as a string. Integer.parseInt throws NumberFormatException if
        // that string is null or is not a decimal integer, which would stop onCreate here.
        this.userId = Integer.parseInt(PreferencesHelper.getPreference(this, "userPreferences.userId"));
        this.token = PreferencesHelper.getPreference(this, "userPreferences.token");
        this.recyclerView = (RecyclerView) findViewById(R.id.admin_recycler_view);
        this.alertTv = (TextView) findViewById(R.id.alert_tv);
        // A freshly created activity starts with a null field, so the first branch runs and builds
        // the dialog through LoginActivity.createProgressDialog. The else branch only shows a
        // dialog that already exists.
        if (this.progressDialog == null) {
            this.progressDialog = LoginActivity.createProgressDialog(this);
            this.progressDialog.show();
        } else {
            this.progressDialog.show();
        }
        // The request is only enqueued here, so onCreate goes on to set the layout manager and
        // animator on the list within the same call.
        getAdminNotification(this.userId, this.token);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void getAdminNotification(int userId, String token) {
        ServiceGenerator.createService(ApiServices.class).getAdminNotification(userId, token).enqueue(new Callback<AdminNotificationData>() {
            @Override
            public void onResponse(Call<AdminNotificationData> call, Response<AdminNotificationData> response) {
                int statusCode = response.code();
                AdminNotificationData notificationData = response.body();
                // Only HTTP 200 with a non-null result list fills the screen. A 200 with null
                // results and any other code both end with the list hidden.
                if (statusCode == 200) {
                    if (notificationData.getResults() != null) {
                        if (AdminNotificationActivity.this.progressDialog.isShowing() && AdminNotificationActivity.this.progressDialog != null) {
                            AdminNotificationActivity.this.progressDialog.dismiss();
                        }
                        // The size of this response's list is stored as a decimal string, so 7
                        // results are saved as "7".
                        PreferencesHelper.setPreference(AdminNotificationActivity.this, "userPreferences.previous_notification_count", String.valueOf(notificationData.getResults().size()));
                        // A new adapter is built for each response and bound to the list;
                        // notifyDataSetChanged then asks it to draw the items.
                        AdminNotificationAdapter recyclerViewAdapter = new AdminNotificationAdapter(AdminNotificationActivity.this, notificationData.getResults());
                        AdminNotificationActivity.this.recyclerView.setAdapter(recyclerViewAdapter);
                        recyclerViewAdapter.notifyDataSetChanged();
                        return;
                    }
                    if (AdminNotificationActivity.this.progressDialog.isShowing() && AdminNotificationActivity.this.progressDialog != null) {
                        AdminNotificationActivity.this.progressDialog.dismiss();
                    }
                    // The list is hidden and the alert text is shown.
                    AdminNotificationActivity.this.recyclerView.setVisibility(View.GONE);
                    AdminNotificationActivity.this.alertTv.setVisibility(View.VISIBLE);
                    return;
                }
                // Reached for any HTTP code other than 200, such as 401 or 500. The response body
                // is not inspected on this path.
                if (AdminNotificationActivity.this.progressDialog.isShowing() && AdminNotificationActivity.this.progressDialog != null) {
                    AdminNotificationActivity.this.progressDialog.dismiss();
                }
                AdminNotificationActivity.this.recyclerView.setVisibility(View.GONE);
                AdminNotificationActivity.this.alertTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<AdminNotificationData> call, Throwable t) {
                // On failure the list and alert visibility stay untouched, so the screen keeps
                // what it showed before and only the toast appears.
                if (AdminNotificationActivity.this.progressDialog.isShowing() && AdminNotificationActivity.this.progressDialog != null) {
                    AdminNotificationActivity.this.progressDialog.dismiss();
                }
                Toast.makeText(AdminNotificationActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
