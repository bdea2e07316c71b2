/*
 * Shows and edits the signed-in user's profile. onCreate reads the stored user id and token, shows
 * a progress dialog and starts an asynchronous fetch. That fetch's callback fills the counters,
 * form fields and picture, and derives an age from the stored date of birth. The nested
 * DatePickerFragment writes the picked date and age into the static fields dobReg and ageDOB,
 * which errorValidation checks before updateUserDetails sends the form. Each network callback
 * dismisses the progress dialog before showing a toast, and a successful update opens MainActivity
 * and finishes this screen.
 */
package com.melvoria.kalainayam.Activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.textfield.TextInputLayout;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.SuccessMessageModel;
import com.melvoria.kalainayam.Model.UserProfileData;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileUpdateActivity extends AppCompatActivity {
    // TextView Declaration
    TextView fullName,userStatus,postCount,likeCount,friendsCount;

    // TextInputEdit field declaration
    TextInputLayout userName,emailId,mobileNumber,mDob;

    // Button Declaration
    Button updateBtn,changePassBtn;

    /**
     * Circular avatar filled by Glide from the profile response; tapping it leaves for the picture
     * screen.
     */
    CircleImageView profilePic;

    // Session and form values; dobReg and ageDOB are set from the loaded profile and by the date picker
    static String dobReg;
    /**
     * Static because DatePickerFragment is a static nested class and can reach only static outer
     * state; 0 is the unset value, which errorValidation rejects.
     */
    static int ageDOB;
    /**
     * Session token passed with each API call; read once in onCreate.
     */
    String token;
    int userId;

    // EditText Declaration
    EditText Uname,Uemail,UmobNum,Udob;

    // Widget Declaration
    ProgressDialog progressDialog;

    // ...onCreate(){} Started
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, since findViewById finds nothing until the layout is set,
        // and the listener setup below would then fail.
        setContentView(R.layout.activity_profile_update);

        // Property calling
        initViews();

        // SharePreferences data access
        userId = Integer.parseInt(PreferencesHelper.getPreference(ProfileUpdateActivity.this,"userPreferences.userId"));
        // Both values come from preferences written elsewhere; the id must be a decimal string,
        // because Integer.parseInt above throws NumberFormatException otherwise.
        token = PreferencesHelper.getPreference(ProfileUpdateActivity.this,"userPreferences.token");


        // On a freshly created activity the field is still null, so the first branch builds the
        // dialog; the second only reuses one already built.
        if (progressDialog == null){
            progressDialog = LoginActivity.createProgressDialog(this);
            progressDialog.show();
        }
        else {
            progressDialog.show();
        }

        // The progress dialog shown above stays up until one of this call's callbacks dismisses
        // it. The date of birth starts unset, not as an earlier visit left it.
        dobReg = null;
        ageDOB = 0;
        // The call is asynchronous, so the listeners below are wired before its result arrives and
        // update can be pressed on a form not yet filled.
        getUserDetails(userId,token);

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorValidation();
            }
        });

        changePassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password screen is stacked on top; this activity stays open beneath it.
                startActivity(new Intent(ProfileUpdateActivity.this,ChangePasswordActivity.class));
            }
        });

        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileUpdateActivity.this,ProfilePictureActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so the picture screen does not return to this
                // instance.
                finish();
            }
        });
        Udob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDob is passed along, but showDatePickerDialog does not use its argument; the
                // fragment finds dob_et itself.
                showDatePickerDialog(mDob);
            }
        });
    }

    // ...errorValidation(){} Started
    private void errorValidation() {
        // Reset any previous errors
        userName.setError(null);
        emailId.setError(null);
        mobileNumber.setError(null);
        mDob.setError(null);
        boolean cancel = false;
        View focusView = null;

        String userNameElement, emailIDElement,mobNumElement,dobElement;
        userNameElement = userName.getEditText().getText().toString();
        emailIDElement = emailId.getEditText().getText().toString();
        mobNumElement = mobileNumber.getEditText().getText().toString();
        // An empty mobile field becomes "0" so Long.parseLong in updateUserDetails receives a
        // number.
        if (mobNumElement == null || mobNumElement.isEmpty()){
            mobNumElement = "0";
        }
        // The typed date text is read but not sent; the request uses dobReg, because after a pick
        // this field shows an age breakdown rather than the date.
        dobElement = mDob.getEditText().getText().toString();
        if (dobElement == null || dobElement.isEmpty()){
        }

        // Checks the user name field is empty
        if (TextUtils.isEmpty(userNameElement)) {
            userName.setError(getString(R.string.error_field_required));
            focusView = userName;
            cancel = true;
        }
        // Checks the date of birth has been picked
        else if (ageDOB <= 0) {
            mDob.setError(getString(R.string.error_field_required));
            Toast.makeText(this, "Please Provide the Date of Birth", Toast.LENGTH_SHORT).show();
            focusView = mDob;
            cancel = true;
        }
        else if (ageDOB > 13){
            mDob.setError(getString(R.string.error_field_required));
            Toast.makeText(this, "Age must be below 13 years", Toast.LENGTH_SHORT).show();
            focusView = mDob;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt the update and focus the
            // form field with an error.
            focusView.requestFocus();
        }
        else {
            // This dialog stays up until one of the update callbacks dismisses it.
            if (progressDialog == null){
                progressDialog = LoginActivity.createProgressDialog(this);
                progressDialog.show();
            }
            else {
                progressDialog.show();
            }

            // dobReg and ageDOB are the static values set by the profile load or the picker, not
            // the text field's content.
            updateUserDetails(userId,token,userNameElement,emailIDElement,mobNumElement,dobReg,ageDOB);
        }
    }

    // ...isEmailValid(){} Started
    private boolean isEmailValid(String emailId) {
        return emailId.contains("@");
    }

    private void getUserDetails(int userID,String token){
        ApiServices client = ServiceGenerator.createService(ApiServices.class);
        // Retrofit runs the request off the main thread and, on Android, delivers both callbacks
        // on the main thread, so they can touch views directly.
        Call<UserProfileData> call = client.getUserProfileDetails(userID,token);
        call.enqueue(new Callback<UserProfileData>() {
            @Override
            public void onResponse(Call<UserProfileData> call, Response<UserProfileData> response) {
                Integer statusCode = response.code();
                UserProfileData userProfileData = response.body();
                // Only an exact 200 fills the form; any other code shows a toast and leaves the
                // fields as the layout set them.
                if (statusCode == 200){
                    if (progressDialog.isShowing() && progressDialog != null){
                        progressDialog.dismiss();
                    }
                    // Each read calls getResults() again and relies on the body and its results
                    // being present on a 200.
                    String userNameResp = userProfileData.getResults().getUserName();
                    String statusResp = userProfileData.getResults().getStatus();
                    String emailIdResp = userProfileData.getResults().getEmailId();
                    Long mobileNumberResp = userProfileData.getResults().getMobileNumber();
                    String dateOfBirthResp = userProfileData.getResults().getDateOfBirth();
                    int postCountResp = userProfileData.getResults().getPostCount();
                    int likeCountResp = userProfileData.getResults().getLikesCount();
                    int friendsCountResp = userProfileData.getResults().getFriendsCount();

                    // Empty values leave the layout's existing text in place rather than blanking
                    // the view.
                    if (userNameResp == null || userNameResp.isEmpty()){

                    }
                    else {
                        fullName.setText(userNameResp);
                        Uname.setText(userNameResp);
                    }
                    if (statusResp == null || statusResp.isEmpty()){

                    }
                    else {
                        userStatus.setText(statusResp);
                    }
                    // The counts are ints and are written unconditionally, so a missing count
                    // shows as whatever the model returns.
                    postCount.setText(String.valueOf(postCountResp));
                    likeCount.setText(String.valueOf(likeCountResp));
                    friendsCount.setText(String.valueOf(friendsCountResp));
                    if (emailIdResp == null || emailIdResp.isEmpty()){

                    }
                    else {
                        Uemail.setText(emailIdResp);
                    }
                    // A zero mobile number counts as absent: the field stays empty, and saving
                    // without typing one sends "0" again through errorValidation.
                    if (mobileNumberResp == 0){

                    }
                    else {
                        UmobNum.setText(String.valueOf(mobileNumberResp));
                    }
                    if (dateOfBirthResp == null || dateOfBirthResp.isEmpty()){

                    }
                    else {
                        Udob.setText(dateOfBirthResp);
                        // Stored as the picker writes it, day/month/year
                        try {
                            Calendar born = Calendar.getInstance();
                            // "d/M/yyyy" accepts the unpadded day and month that onDateSet writes.
                            // Calendar.MONTH is zero-based both here and in the picker, so getAge
                            // gets the same arguments as after a pick.
                            born.setTime(new SimpleDateFormat("d/M/yyyy", Locale.US).parse(dateOfBirthResp));
                            // A throwaway fragment instance is used only to call getAge, which
                            // writes ageDOB; the private method is reachable because the fragment
                            // is nested in this class.
                            new DatePickerFragment().getAge(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
                            // dobReg is set only after a successful parse, so an unparseable
                            // stored date leaves both fields unset and validation asks for a new
                            // pick.
                            dobReg = dateOfBirthResp;
                        } catch (ParseException e) {
                        }
                    }

                    String profilePictrueResp = userProfileData.getResults().getProfilePic();
                    if (profilePictrueResp == null || profilePictrueResp.isEmpty()){

                    }
                    else {
                        // DiskCacheStrategy.ALL keeps both the source and the resized image on
                        // disk, so a later visit may show the cached picture.
                        Glide.with(ProfileUpdateActivity.this)
                                .load(profilePictrueResp)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(profilePic);
                    }
                }
                else {
                    if (progressDialog.isShowing() && progressDialog != null){
                        progressDialog.dismiss();
                    }
                    // Retrofit gives no body for error responses
                    Toast.makeText(ProfileUpdateActivity.this, userProfileData != null ? userProfileData.getMessage() : "Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserProfileData> call, Throwable t) {
                // Runs on network errors and on responses that cannot be converted into
                // UserProfileData.
                if (progressDialog.isShowing() && progressDialog != null){
                    progressDialog.dismiss();
                }
                Toast.makeText(ProfileUpdateActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateUserDetails(int id,String token,String username,String email,String mob,String dob,int age) {
        long mobReg = Long.parseLong(mob);
        ApiServices client = ServiceGenerator.createService(ApiServices.class);
        // Gender is always sent as "Male"; the argument order must match
        // ApiServices.updateProfileDetails.
        Call<SuccessMessageModel> call = client.updateProfileDetails(id,token,username,email,mobReg,dob,age,"Male");
        call.enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {
                Integer statusCode = response.code();
                SuccessMessageModel successMessageModel = response.body();
                // Success needs two checks: HTTP 200 and a statusCode of 200 inside the body; any
                // other body status shows the server message and keeps the form open.
                if (statusCode == 200){
                    if (successMessageModel.getStatusCode() == 200){
                        if (progressDialog.isShowing() && progressDialog != null){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(ProfileUpdateActivity.this, successMessageModel.getMessage(), Toast.LENGTH_SHORT).show();
                        // After a successful save the user is sent to MainActivity and this screen
                        // is finished.
                        Intent intent = new Intent(ProfileUpdateActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        if (progressDialog.isShowing() && progressDialog != null){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(ProfileUpdateActivity.this, successMessageModel.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    if (progressDialog.isShowing() && progressDialog != null){
                        progressDialog.dismiss();
                    }
                    try {
                        // For a non-2xx response, the server's text is taken from the error body's
                        // "message" key; if the body can't be read or parsed, the exception text
                        // is shown instead.
                        String errorMessage = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorMessage);
                        Toast.makeText(ProfileUpdateActivity.this, jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e) {
                        Toast.makeText(ProfileUpdateActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                if (progressDialog.isShowing() && progressDialog != null){
                    progressDialog.dismiss();
                }
                Toast.makeText(ProfileUpdateActivity.this, "Network Failure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ...initViews(){} Started
    private void initViews(){
        // TextView Property
        fullName = findViewById(R.id.full_name);
        userStatus = findViewById(R.id.user_status);
        postCount = findViewById(R.id.post_count);
        likeCount = findViewById(R.id.like_count);
        friendsCount = findViewById(R.id.friends_count);

        // TextInputLayout Property
        userName = findViewById(R.id.edit_user_name);
        emailId = findViewById(R.id.edit_email_id);
        mobileNumber = findViewById(R.id.edit_mob_num);
        mDob = findViewById(R.id.edit_dob);

        // ImageView Property
        profilePic = findViewById(R.id.profile_image);

        // EditText Property
        Uname = findViewById(R.id.user_name_et);
        Uemail = findViewById(R.id.email_et);
        UmobNum = findViewById(R.id.mob_num_et);
        Udob = findViewById(R.id.dob_et);

        // Button Property
        updateBtn = findViewById(R.id.prof_update_btn);
        changePassBtn = findViewById(R.id.prof_change_pass_btn);
    }

    @Override
    public void onBackPressed() {
        // Defers to the default behaviour, which finishes this activity.
        super.onBackPressed();
    }

    public void showDatePickerDialog(View view){
        DialogFragment dialogFragment = new DatePickerFragment();
        // The "datePicker" tag names the fragment inside the support fragment manager.
        dialogFragment.show(getSupportFragmentManager(),"datePicker");
    }

    /**
     * Static, so the framework can recreate it without an outer instance; it reaches the screen
     * through getActivity() and the outer static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Fixed when the fragment is constructed and used as "today" throughout onDateSet.
         */
        Calendar now = Calendar.getInstance();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The picker opens on today's date, and this fragment receives the chosen date.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            Calendar choosenDate = Calendar.getInstance();
            // The picker's month is zero-based, hence +1. dobReg is assigned before the
            // future-date check, so a future pick is stored too.
            dobReg = day + "/" + (month + 1) + "/" + year;

            EditText tvw;
            // Looks the field up by id in the host activity, so the host must have dob_et in its
            // layout.
            tvw = (EditText) getActivity().findViewById(R.id.dob_et);

            tvw.setText(dobReg);

            choosenDate.set(Calendar.YEAR, year);
            choosenDate.set(Calendar.MONTH, month);
            choosenDate.set(Calendar.DAY_OF_MONTH, day);
            //Calculate difference between the current date and user-selected date
            final double dayCount = (now.getTimeInMillis() - choosenDate.getTimeInMillis());
            int years, months, days;
            if (dayCount < 0) {
                Toast.makeText(getContext(), "Selected date is in future.",
                        Toast.LENGTH_SHORT).show();
                // The field is cleared, but getAge below still runs for the future date.
                tvw.setText("");
            }
            else {
                // Example: today is day 10 of month 6 and the birth date is day 20 of month 8.
                // Months is 6 - 8 = -2, so years drops by one and months becomes 12 - 8 + 6 = 10.
                years = now.get(Calendar.YEAR) - choosenDate.get(Calendar.YEAR);
                int currMonth = now.get(Calendar.MONTH) + 1;
                int dobMonth = choosenDate.get(Calendar.MONTH) + 1;
                months = currMonth - dobMonth;
                if (months < 0) {
                    years--;
                    months = 12 - dobMonth + currMonth;
                }
                else if (months == 0) {
                    if (now.get(Calendar.DATE) < choosenDate.get(Calendar.DATE)) {
                        years--;
                        months = 12;
                    }
                }
                //Calculate days
                if (now.get(Calendar.DATE) > choosenDate.get(Calendar.DATE)) {
                    days = now.get(Calendar.DATE) - choosenDate.get(Calendar.DATE);
                } else if (now.get(Calendar.DATE) < choosenDate.get(Calendar.DATE)) {
                    int today = now.get(Calendar.DAY_OF_MONTH);
                    months--;
                    // Borrowing gives months 10 - 1 = 9 and days 30 - 20 + 10 = 20 when the
                    // current month has 30 days.
                    days = now.getActualMaximum(Calendar.DAY_OF_MONTH) - choosenDate.get(Calendar.DAY_OF_MONTH) + today;
                } else {
                    days = 0;
                    if (months == 12) {
                        years++;
                        months = 0;
                    }
                }
                // The picked date shown in the field is replaced by the age breakdown; dobReg
                // still holds the date.
                tvw.setText(years + " years, "+ months + " months, " + days + " days");
            }
            // Recomputes ageDOB for every pick, including future ones, which yield 0 or less and
            // are then rejected by errorValidation.
            getAge(year, month, day);
        }
        private int getAge(int year, int month, int day){
            Calendar dob = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            dob.set(year, month, day);
            // Example: if today is day-of-year 100 and the birthday falls on day 150, the birthday
            // hasn't come yet this year, so the difference in years is reduced by one.
            int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)){
                age--;
            }
            // Callers rely on this static write, which errorValidation reads, rather than on the
            // returned value.
            ageDOB = age;
            return ageDOB;
        }
    }
}
