/*
 * Drives the sign-in and account screens under Robolectric against AppTest's StubServer, checking
 * both what each screen shows and what the server then holds. Each test creates its own user with
 * a fresh number from newMobile, because the server is static and keeps its state across tests.
 * Replies arrive asynchronously, so a click that reaches the server is followed by waitFor or
 * nextStarted, which run the main looper until a toast, a view state or a started activity
 * appears. server.failNext makes a named endpoint answer with the given HTTP status, which lets a
 * test check an error path and then retry.
 */
package com.melvoria.kalainayam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.PhoneAuthProvider;
import com.melvoria.kalainayam.Activities.ChangePasswordActivity;
import com.melvoria.kalainayam.Activities.ForgotPasswordActivity;
import com.melvoria.kalainayam.Activities.HomeActivity;
import com.melvoria.kalainayam.Activities.LoginActivity;
import com.melvoria.kalainayam.Activities.MainActivity;
import com.melvoria.kalainayam.Activities.ProfilePictureActivity;
import com.melvoria.kalainayam.Activities.ProfileUpdateActivity;
import com.melvoria.kalainayam.Activities.RegisterActivity;
import com.melvoria.kalainayam.Activities.StatusUpdateActivity;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Sign-in and account tests, each run from its screen against the web service's stand-in. */
public class AccountTest extends AppTest {

    @Test
    public void mobileNumberOpensRegisterForANewNumberAndLoginForAKnownOne() {
        // No account exists for this number yet, so the home screen must route to registration.
        long fresh = newMobile();
        HomeActivity home = start(HomeActivity.class, null);
        type(home, R.id.mobile_no_edt, fresh);
        home.findViewById(R.id.continue_btn).performClick();
        // nextStarted waits, because routing happens only after the check_mobile_number reply.
        Intent register = nextStarted(home);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(String.valueOf(fresh), register.getStringExtra("mobile_number"));
        // The test typed only the digits; the screen adds the +91 code itself.
        assertEquals("+91", register.getStringExtra("country_code"));
        // The progress dialog must be dismissed once the reply has been handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        long known = newMobile();
        server.addUser("Asha", known, "secret1");
        home = start(HomeActivity.class, null);
        type(home, R.id.mobile_no_edt, known);
        home.findViewById(R.id.continue_btn).performClick();
        Intent login = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(String.valueOf(known), login.getStringExtra("mobile_number"));

        // The next check_mobile_number call answers HTTP 500, so the screen must show its retry
        // toast and close the dialog instead of navigating.
        server.failNext("check_mobile_number", 500);
        HomeActivity failed = start(HomeActivity.class, null);
        type(failed, R.id.mobile_no_edt, known);
        failed.findViewById(R.id.continue_btn).performClick();
        waitFor(() -> ShadowToast.showedToast("Try Again Later"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registerRefusesEmptyFieldsThenTheNewUserLogsIn() {
        long mobile = newMobile();
        RegisterActivity register = start(RegisterActivity.class, new Intent()
                .putExtra("mobile_number", String.valueOf(mobile)).putExtra("country_code", "+91"));
        // Fields are validated one at a time: the name error shows first, and only after the name
        // is filled must it clear and the password error appear.
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("This field is required", error(register, R.id.register_user_name));
        typeIn(register, R.id.register_user_name, "Bala");
        register.findViewById(R.id.register_btn).performClick();
        assertNull(error(register, R.id.register_user_name));
        assertEquals("This field is required", error(register, R.id.register_password));
        // No account exists, which proves nothing was sent while a field was invalid.
        assertNull(server.userIdOf(mobile));

        typeIn(register, R.id.register_password, "paint12");
        register.findViewById(R.id.register_btn).performClick();
        // Waiting for the next activity also covers the toast, which is shown with the reply.
        Intent login = nextStarted(register);
        assertTrue(ShadowToast.showedToast("Registration successful"));
        assertEquals(String.valueOf(mobile), login.getStringExtra("mobile_number"));
        // The intent from the register screen carries the mobile number, so it can start
        // LoginActivity as it is.
        assertTrue(logIn(start(LoginActivity.class, login), "paint12"));
    }

    @Test
    public void loginRefusesEmptyAndWrongPasswordsThenStoresTheUser() {
        long mobile = newMobile();
        int id = server.addUser("Chitra", mobile, "secret1");
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("mobile_number", String.valueOf(mobile)));
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("This field is required", error(login, R.id.password));
        // No dialog and no started activity, so an empty password is stopped before any request.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());

        assertFalse(logIn(login, "wrong"));
        assertTrue(ShadowToast.showedToast("Invalid password"));
        // A failed login must leave no token in preferences.
        assertNull(PreferencesHelper.getPreference(login, "userPreferences.token"));

        assertTrue(logIn(login, "secret1"));
        assertEquals(String.valueOf(id), PreferencesHelper.getPreference(login, "userPreferences.userId"));
        // tokenValid checks that the stored token is the one the server issued for this id.
        assertTrue(server.tokenValid(id, PreferencesHelper.getPreference(login, "userPreferences.token")));
    }

    @Test
    public void forgotPasswordSendsAnOtpAndResetsThePassword() {
        long mobile = newMobile();
        server.addUser("Devi", mobile, "oldpass1");
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("mobile_number", String.valueOf(mobile)));
        login.findViewById(R.id.forgot_password_btn).performClick();
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, nextStarted(login));

        // Only five digits, so the screen refuses the number itself; that is why the toast is
        // checked at once, without waitFor.
        type(forgot, R.id.fp_et_phone_number, "98765");
        forgot.findViewById(R.id.fp_btn_generateOTP).performClick();
        assertTrue(ShadowToast.showedToast("Invalid Mobile Number"));
        // A fresh number of full length gets past the local check and is refused by the server.
        type(forgot, R.id.fp_et_phone_number, newMobile());
        forgot.findViewById(R.id.fp_btn_generateOTP).performClick();
        waitFor(() -> ShadowToast.showedToast("MobileNumber is not registered"));

        server.failNext("check_mobile_number", 500);
        type(forgot, R.id.fp_et_phone_number, mobile);
        forgot.findViewById(R.id.fp_btn_generateOTP).performClick();
        waitFor(() -> ShadowToast.showedToast("Network Problem"));
        // After a failure the button must be enabled again; the next click retries with the same
        // number.
        assertTrue(forgot.findViewById(R.id.fp_btn_generateOTP).isEnabled());
        forgot.findViewById(R.id.fp_btn_generateOTP).performClick();
        // The expected toast text includes a trailing space and must match exactly.
        waitFor(() -> ShadowToast.showedToast("Code Sent "));
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.fp_verify_content_layout).getVisibility());
        String code = otpSentTo("+91" + mobile);

        // The wrong code always differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(forgot, R.id.otp_view, code.equals("000000") ? "111111" : "000000");
        forgot.findViewById(R.id.fp_verify_otp).performClick();
        waitFor(() -> ShadowToast.showedToast("Incorrect OTP"));
        type(forgot, R.id.otp_view, code);
        forgot.findViewById(R.id.fp_verify_otp).performClick();
        // Waits for the reset form first, then checks the toast shown on the same success path.
        waitFor(() -> forgot.findViewById(R.id.fp_password_reset_layout).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast("Correct OTP"));

        type(forgot, R.id.fp_et_password, "newpass1");
        // The mismatch is caught on the screen and sets an error on the confirm field; no request
        // is made.
        type(forgot, R.id.fp_et_confirm_password, "newpass2");
        forgot.findViewById(R.id.fp_btn_reset_pw).performClick();
        assertEquals("Passwords do not match", ((EditText) forgot.findViewById(R.id.fp_et_confirm_password)).getError());
        type(forgot, R.id.fp_et_confirm_password, "newpass1");
        // The first reset attempt fails on the server; the dialog must close, and the second click
        // with the same values must succeed.
        server.failNext("reset_password", 500);
        forgot.findViewById(R.id.fp_btn_reset_pw).performClick();
        waitFor(() -> ShadowToast.showedToast("Your Password is not reset"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        forgot.findViewById(R.id.fp_btn_reset_pw).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(forgot).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Your password is reset, Now you may login!"));

        // The first login screen is reused for both tries: the old password must now fail and the
        // new one must work.
        assertFalse(logIn(login, "oldpass1"));
        assertTrue(logIn(login, "newpass1"));
    }

    @Test
    public void forgotPasswordShowsTheResetFormWhenTheCodeIsReadAutomatically() {
        long mobile = newMobile();
        server.addUser("Durga", mobile, "oldpass1");
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, null);
        type(forgot, R.id.fp_et_phone_number, mobile);
        forgot.findViewById(R.id.fp_btn_generateOTP).performClick();
        waitFor(() -> ShadowToast.showedToast("Code Sent "));
        // What the sign-in service hands over when it reads the SMS itself
        PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = ReflectionHelpers.getField(forgot, "mCallback");
        // A credential built from the verification id and the logged code, handed to
        // onVerificationCompleted, must open the reset form without anything typed into otp_view.
        callbacks.onVerificationCompleted(PhoneAuthProvider.getCredential(
                ReflectionHelpers.getField(forgot, "mVerificationCode"), otpSentTo("+91" + mobile)));
        waitFor(() -> forgot.findViewById(R.id.fp_password_reset_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void changePasswordFromProfileUpdate() throws Exception {
        long mobile = newMobile();
        // signUp stores the session in preferences, so the profile screen opens already signed in.
        signUp("Eswar", mobile, "secret1");
        ProfileUpdateActivity profile = start(ProfileUpdateActivity.class, null);
        profile.findViewById(R.id.prof_change_pass_btn).performClick();
        ChangePasswordActivity change = start(ChangePasswordActivity.class, nextStarted(profile));

        // Empty old and new passwords are flagged in order: old password first, then new password
        // once the old one is filled.
        change.findViewById(R.id.submit_btn).performClick();
        assertEquals("This field is required", ((EditText) change.findViewById(R.id.old_password)).getError());
        type(change, R.id.old_password, "wrong");
        change.findViewById(R.id.submit_btn).performClick();
        assertEquals("This field is required", ((EditText) change.findViewById(R.id.new_password)).getError());

        type(change, R.id.new_password, "newpass3");
        change.findViewById(R.id.submit_btn).performClick();
        // The wrong old password passes the local checks and is refused by the server, hence
        // waitFor.
        waitFor(() -> ShadowToast.showedToast("Old password is incorrect"));
        type(change, R.id.old_password, "secret1");
        change.findViewById(R.id.submit_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(change).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Password changed successfully"));
        // The new password must now work on a fresh login screen for the same number.
        assertTrue(logIn(start(LoginActivity.class, new Intent().putExtra("mobile_number", String.valueOf(mobile))), "newpass3"));
    }

    @Test
    public void statusUpdateFromHomeShowsOnTheProfileTab() throws Exception {
        signUp("Fathima");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.status_update_btn).performClick();
        StatusUpdateActivity status = start(StatusUpdateActivity.class, nextStarted(main));
        type(status, R.id.status_edt, "Drawing a tiger");
        status.findViewById(R.id.status_update_submit_btn).performClick();
        // Starts the MainActivity that the status screen asked for, as the system would.
        main = start(MainActivity.class, nextStarted(status));
        assertTrue(ShadowToast.showedToast("Status updated successfully"));

        main.findViewById(R.id.navigation_profile).performClick();
        // A final copy of main, so the lambda below can capture it.
        MainActivity shown = main;
        // The status card exists only after the profile fragment is attached, so the null check
        // comes before the text check.
        waitFor(() -> shown.findViewById(R.id.card_user_status) != null
                && "Drawing a tiger".equals(text(shown, R.id.card_user_status)));
        main.findViewById(R.id.card_user_status).performClick();
        assertEquals(StatusUpdateActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Opening the status editor from the card also finishes MainActivity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileUpdateIsFilledFromTheServerAndKeepsTheAgeRule() throws Exception {
        long mobile = newMobile();
        signUp("Gowri", mobile, "secret1");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.profile_update_btn).performClick();
        ProfileUpdateActivity profile = start(ProfileUpdateActivity.class, nextStarted(main));
        // The fields are empty until the user details reply arrives.
        waitFor(() -> "Gowri".equals(text(profile, R.id.user_name_et)));
        assertEquals("Gowri", text(profile, R.id.full_name));
        assertEquals(String.valueOf(mobile), text(profile, R.id.mob_num_et));

        // Without a birth date, the update shows a toast and sets an error on the date field.
        profile.findViewById(R.id.prof_update_btn).performClick();
        assertTrue(ShadowToast.showedToast("Please Provide the Date of Birth"));
        assertEquals("This field is required", error(profile, R.id.edit_dob));
        Calendar today = Calendar.getInstance();
        // January 1 twenty years ago gives an age of 20, which the age check refuses, so no screen
        // is started.
        pickDate(profile, today.get(Calendar.YEAR) - 20, 0, 1);
        profile.findViewById(R.id.prof_update_btn).performClick();
        assertTrue(ShadowToast.showedToast("Age must be below 13 years"));
        assertNull(shadowOf(profile).getNextStartedActivity());

        // January 1 ten years ago gives exactly 10 full years, because January 1 of this year has
        // already passed; the field then shows a text starting with 10 years.
        int year = today.get(Calendar.YEAR) - 10;
        pickDate(profile, year, 0, 1);
        assertTrue(text(profile, R.id.dob_et).startsWith("10 years, "));
        // A new number, so the next visit can show that a changed mobile was stored.
        long newMobile = newMobile();
        type(profile, R.id.user_name_et, "Gowri S");
        type(profile, R.id.email_et, "gowri@example.org");
        type(profile, R.id.mob_num_et, newMobile);
        profile.findViewById(R.id.prof_update_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Profile updated successfully"));

        ProfileUpdateActivity again = start(ProfileUpdateActivity.class, null);
        waitFor(() -> "Gowri S".equals(text(again, R.id.user_name_et)));
        assertEquals("gowri@example.org", text(again, R.id.email_et));
        assertEquals(String.valueOf(newMobile), text(again, R.id.mob_num_et));
        // After reloading, the field shows the stored date as day/month/year with a 1-based month,
        // not the age text shown after picking.
        assertEquals("1/1/" + year, text(again, R.id.dob_et));
        // Picking the 20-year date again is refused, so the screen stays open and nothing is
        // saved.
        pickDate(again, today.get(Calendar.YEAR) - 20, 0, 1);
        again.findViewById(R.id.prof_update_btn).performClick();
        assertFalse(again.isFinishing());

        // The stored date counts, not the one picked and refused on the last visit
        ProfileUpdateActivity third = start(ProfileUpdateActivity.class, null);
        // Waits for the stored date to load before editing, so the update sends the accepted date.
        waitFor(() -> ("1/1/" + year).equals(text(third, R.id.dob_et)));
        type(third, R.id.user_name_et, "Gowri R");
        third.findViewById(R.id.prof_update_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(third).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileTabSurvivesAnErrorReplyAndOneAfterLeaving() throws Exception {
        signUp("Gita");
        // The details request fails, and the profile tab must show its Failed toast.
        server.failNext("get_user_details", 500);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.navigation_profile).performClick();
        waitFor(() -> ShadowToast.showedToast("Failed"));

        // The server is static and shared, so the drop setting for get_user_details is turned on
        // only around this part and turned off at 662.
        server.drop("get_user_details", true);
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().findViewById(R.id.navigation_profile).performClick();
        // Forces the fragment to attach and send its request before the activity is torn down.
        left.get().getSupportFragmentManager().executePendingTransactions();
        // The activity is destroyed while its request may still be out.
        left.pause().stop().destroy();
        // settle waits for every outstanding OkHttp call and then runs the callbacks, so a reply
        // that comes after destroy is still handled within this test.
        settle();
        server.drop("get_user_details", false);
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void profilePictureIsPickedThroughTheCropperAndUploaded() throws Exception {
        int id = signUp("Hema");
        // Granting both permissions up front stops a permission request from interrupting the path
        // to the cropper.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileUpdateActivity update = start(ProfileUpdateActivity.class, null);
        update.findViewById(R.id.profile_image).performClick();
        Intent next = nextStarted(update);
        assertEquals(ProfilePictureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(update.isFinishing());
        ProfilePictureActivity picture = start(ProfilePictureActivity.class, next);

        pickImage(picture, R.id.profile_picture_image);

        picture.findViewById(R.id.profile_picture_upload_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(picture).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Profile picture updated successfully"));
        String token = PreferencesHelper.getPreference(picture, "userPreferences.token");
        // Reads the profile back from the server with the stored token and downloads the picture
        // URL.
        String url = ServiceGenerator.createService(ApiServices.class).getUserDetails(id, token).execute()
                .body().getResults().get(0).getProfilePic();
        // Comparing byte for byte shows that the picked PNG was uploaded unchanged.
        assertTrue(java.util.Arrays.equals(PNG, get(url)));
    }

    @Test
    public void feedbackFromTheMenuReachesTheServerAndEmptyIsRefused() throws Exception {
        signUp("Indira");
        MainActivity main = start(MainActivity.class, null);
        // Counted first, because the feedback list holds entries from other tests.
        int before = server.feedbacks().size();
        shadowOf(main).clickMenuItem(R.id.action_feedback);
        // Blank text is refused like empty text, and an unchanged count shows that no request went
        // out.
        sendFeedback("  ");
        waitFor(() -> ShadowToast.showedToast("Please enter your feedback"));
        assertEquals(before, server.feedbacks().size());

        shadowOf(main).clickMenuItem(R.id.action_feedback);
        sendFeedback("More colours please");
        waitFor(() -> ShadowToast.showedToast("Thank you for your feedback"));
        assertTrue(server.feedbacks().contains("More colours please"));
    }

    @Test
    public void logoutFromTheMenuEndsTheSession() throws Exception {
        int id = signUp("Jaya");
        MainActivity main = start(MainActivity.class, null);
        String token = PreferencesHelper.getPreference(main, "userPreferences.token");
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals(HomeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Logout must invalidate the token on the server as well as clear the user id and token
        // stored on the device.
        assertFalse(server.tokenValid(id, token));
        assertNull(PreferencesHelper.getPreference(main, "userPreferences.userId"));
        assertNull(PreferencesHelper.getPreference(main, "userPreferences.token"));
        assertTrue(main.isFinishing());
    }

    // ---- helpers ----

    private static void type(Activity activity, int id, Object text) {
        ((EditText) activity.findViewById(id)).setText(String.valueOf(text));
    }

    /**
     * Sets the text in the EditText inside a TextInputLayout, for fields whose errors are set on
     * the layout.
     */
    private static void typeIn(Activity activity, int layoutId, String text) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    private static String error(Activity activity, int layoutId) {
        // The error is read from the layout, not from its EditText.
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        // Returns null when there is no error, so assertNull works, and a String otherwise,
        // because a CharSequence such as a span would not equal a String literal.
        return error == null ? null : error.toString();
    }

    /** Types the password on the login screen and clicks login: true when MainActivity opens. */
    private static boolean logIn(LoginActivity login, String password) {
        // Counted before clicking, so that any new toast, success or failure, ends the wait below.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) login.findViewById(R.id.passwordEdt)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        // Success means the screen is finishing and the next started activity is MainActivity.
        return login.isFinishing()
                && MainActivity.class.getName().equals(shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The last code the sign-in stand-in "texted" to the number. */
    private static String otpSentTo(String number) {
        // Stays null if no SMS to the number was logged.
        String code = null;
        // Every match overwrites code, so a later SMS to the same number wins over earlier ones.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuthStandIn")) {
            if (item.msg.startsWith("SMS to " + number + ":")) {
                // Keeps only the six digits after the words verification code; a message without
                // that pattern passes through unchanged, because replaceAll leaves a string with
                // no match as it is.
                code = item.msg.replaceAll(".*verification code (\\d{6}).*", "$1");
            }
        }
        return code;
    }

    /**
     * The month is 0-based, as in Calendar, so 0 means January.
     */
    private static void pickDate(Activity activity, int year, int month, int day) {
        activity.findViewById(R.id.dob_et).performClick();
        // Waits until the click has opened the date picker.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the dialog closes, so the screen's date listener has run before the caller
        // reads the field.
        waitFor(() -> !picker.isShowing());
    }

    /** Types into the open feedback dialog and clicks Send. */
    private static void sendFeedback(String feedback) {
        // Assumes the latest dialog is the feedback dialog that the menu click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // R.id.custom is the AlertDialog container that holds the view set on the dialog; its
        // first child is the feedback EditText.
        ViewGroup custom = dialog.findViewById(R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(feedback);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
