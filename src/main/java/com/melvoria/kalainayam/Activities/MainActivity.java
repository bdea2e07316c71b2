package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvoria.kalainayam.Fragments.FriendsFragment;
import com.melvoria.kalainayam.Fragments.HomeFragment;
import com.melvoria.kalainayam.Fragments.NotificationFragment;
import com.melvoria.kalainayam.Fragments.ProfileFragment;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.NotificationCountData;
import com.melvoria.kalainayam.Model.SuccessMessageModel;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main screen: home, friends, notifications and profile as bottom tabs. The notifications tab gets
 * a badge and the admin notifications menu item a count, each of how many notifications arrived
 * since the counts NotificationFragment and AdminNotificationActivity stored when they were last
 * seen. The menu also sends feedback and logs out.
 */
public class MainActivity extends AppCompatActivity {
    BottomNavigationView bottomNavigationView;
    ProgressDialog progressDialog;
    int userId;
    String token;
    int newAdminNotificationCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        userId = Integer.parseInt(PreferencesHelper.getPreference(MainActivity.this, "userPreferences.userId"));
        token = PreferencesHelper.getPreference(MainActivity.this, "userPreferences.token");

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.navigation_home) {
                    setTitle("Home");
                    loadFragment(new HomeFragment());
                    return true;
                } else if (id == R.id.navigation_friends) {
                    setTitle("Friends");
                    loadFragment(new FriendsFragment());
                    return true;
                } else if (id == R.id.navigation_notifications) {
                    // The list is seen now, so the badge goes.
                    bottomNavigationView.removeBadge(R.id.navigation_notifications);
                    setTitle("Notifications");
                    loadFragment(new NotificationFragment());
                    return true;
                } else if (id == R.id.navigation_profile) {
                    setTitle("Profile");
                    loadFragment(new ProfileFragment());
                    return true;
                }
                return false;
            }
        });

        // The home tab is selected from the start. After a recreation the fragment manager
        // restores the shown fragment itself.
        if (savedInstanceState == null) {
            setTitle("Home");
            loadFragment(new HomeFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getNotificationCount(userId, token);
    }

    private void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem adminItem = menu.findItem(R.id.action_admin_notification);
        if (newAdminNotificationCount > 0) {
            adminItem.setTitle("Admin Notifications (" + newAdminNotificationCount + ")");
        } else {
            adminItem.setTitle("Admin Notifications");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_admin_notification) {
            Intent intent = new Intent(MainActivity.this, AdminNotificationActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_feedback) {
            showFeedbackDialog();
            return true;
        } else if (id == R.id.action_logout) {
            showProgressDialog();
            userLogout(userId, token);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A count never stored reads as 0, so everything the server counts is new.
     */
    private int storedCount(String key) {
        String value = PreferencesHelper.getPreference(MainActivity.this, key);
        if (value == null || value.isEmpty()) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    private void getNotificationCount(int userId, String token) {
        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);
        apiServices.getNotificationCount(userId, token).enqueue(new Callback<NotificationCountData>() {
            @Override
            public void onResponse(Call<NotificationCountData> call, Response<NotificationCountData> response) {
                int statusCode = response.code();
                NotificationCountData countData = response.body();
                if (statusCode == 200 && countData != null) {
                    int newUserNotificationCount = countData.getUserNotificationCount()
                            - storedCount("userPreferences.previous_user_notification_count");
                    newAdminNotificationCount = countData.getAdminNotificationCount()
                            - storedCount("userPreferences.previous_notification_count");

                    // No badge while the notifications tab is the one shown.
                    if (newUserNotificationCount > 0 && bottomNavigationView.getSelectedItemId() != R.id.navigation_notifications) {
                        BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.navigation_notifications);
                        badge.setNumber(newUserNotificationCount);
                        badge.setVisible(true);
                    } else {
                        bottomNavigationView.removeBadge(R.id.navigation_notifications);
                    }
                    // onPrepareOptionsMenu puts the admin count into the item's title.
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onFailure(Call<NotificationCountData> call, Throwable t) {
                // The counts stay as they were until the next resume.
            }
        });
    }

    private void showFeedbackDialog() {
        final EditText feedbackEdt = new EditText(MainActivity.this);
        feedbackEdt.setHint("Your feedback");

        new AlertDialog.Builder(MainActivity.this)
                .setTitle("Feedback")
                .setView(feedbackEdt)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String feedback = feedbackEdt.getText().toString().trim();
                        // Empty feedback sends nothing.
                        if (TextUtils.isEmpty(feedback)) {
                            Toast.makeText(MainActivity.this, "Please enter your feedback", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showProgressDialog();
                        sendFeedback(userId, token, feedback);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void sendFeedback(int userId, String token, String feedback) {
        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);
        apiServices.sendFeedback(userId, token, feedback).enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {
                int statusCode = response.code();
                SuccessMessageModel model = response.body();
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (statusCode == 200) {
                    Toast.makeText(MainActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    showErrorMessage(response);
                }
            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(MainActivity.this, "Network Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void userLogout(int userId, String token) {
        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);
        apiServices.userLogout(userId, token).enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {
                int statusCode = response.code();
                SuccessMessageModel model = response.body();
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (statusCode == 200) {
                    // Storing null removes the key, so no user is stored any more.
                    PreferencesHelper.setPreference(MainActivity.this, "userPreferences.userId", null);
                    PreferencesHelper.setPreference(MainActivity.this, "userPreferences.token", null);
                    PreferencesHelper.setPreference(MainActivity.this, "userPreferences.name", null);
                    PreferencesHelper.setPreference(MainActivity.this, "userPreferences.mobileNo", null);
                    PreferencesHelper.setPreference(MainActivity.this, "userPreferences.previous_user_notification_count", null);
                    PreferencesHelper.setPreference(MainActivity.this, "userPreferences.previous_notification_count", null);

                    Toast.makeText(MainActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();

                    // Back from the mobile-number screen does not return to the signed-in screens.
                    Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showErrorMessage(response);
                }
            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(MainActivity.this, "Network Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = LoginActivity.createProgressDialog(MainActivity.this);
            progressDialog.show();
        } else {
            progressDialog.show();
        }
    }

    /**
     * The error body is expected as JSON with a "message" field. Any failure shows the exception
     * text.
     */
    private void showErrorMessage(Response<SuccessMessageModel> response) {
        try {
            JSONObject jObjError = new JSONObject(response.errorBody().string());
            Toast.makeText(MainActivity.this, jObjError.getString("message"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
