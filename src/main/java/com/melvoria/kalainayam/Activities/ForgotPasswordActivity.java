/*
 * Walks a user through resetting a password by phone. A 10-digit number is first checked against
 * the backend, then a Firebase SMS code is requested for it with a "+91" prefix. The six-digit
 * code typed into the PinView is turned into a credential and signed in, and only then is the new
 * password sent to the backend. Three layouts are switched between: phone entry, code entry and
 * password entry. The callback object built in StartFirebaseLogin stores the verification id and
 * resend token that the verify and resend buttons later read, so it is created in onCreate before
 * any button can be pressed.
 */
package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.chaos.view.PinView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.melvoria.kalainayam.Model.SuccessMessageModel;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {
    // OTP Views and
    // Firebase Auth Variables
    FirebaseAuth mAuth;
    EditText mPhoneNumber, mPassword, mConfirmationPassword;
    Button mReset, mGenerateOTP, mResendCode, mVerifyOTP;
    TextView mInfoText;
    /**
     * Verification id delivered by onCodeSent; the verify button pairs it with the typed code to
     * build a credential.
     */
    private String mVerificationCode;
    /**
     * Token delivered by onCodeSent and passed back to Firebase on resend so the same verification
     * is retried; it stays null until the first code has been sent.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallback;
    CheckBox mShowPassword;
    private PinView mOTPCode;
    /**
     * Number in "+91" form, rebuilt from the input field each time generateOTP or the resend
     * button runs.
     */
    String mPhone_Number;
    LinearLayout mCodeViewLayout, mPhoneNumberViewLayout, mPasswordResetLayout;
    AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mAlertDialog = new AlertDialog.Builder(this).create();
        mPhoneNumber = findViewById(R.id.fp_et_phone_number);
        mPassword = findViewById(R.id.fp_et_password);
        mConfirmationPassword = findViewById(R.id.fp_et_confirm_password);
        mResendCode = findViewById(R.id.fp_btn_resend_otp);
        mInfoText = findViewById(R.id.fp_tv_text);
        mGenerateOTP = findViewById(R.id.fp_btn_generateOTP);
        mVerifyOTP = findViewById(R.id.fp_verify_otp);
        mReset = findViewById(R.id.fp_btn_reset_pw);
        mOTPCode = findViewById(R.id.otp_view);
        mShowPassword = findViewById(R.id.fp_cb_show_password);
        mCodeViewLayout = findViewById(R.id.fp_verify_content_layout);
        mPhoneNumberViewLayout = findViewById(R.id.fp_content_layout);
        mPasswordResetLayout = findViewById(R.id.fp_password_reset_layout);
        // The verify button appears only while exactly six characters are in the PinView, so a
        // partial code can't be submitted; with five digits it is INVISIBLE, which keeps its space
        // in the layout, rather than GONE.
        mOTPCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mOTPCode.getText().toString().length() == 6) {
                    mVerifyOTP.setVisibility(View.VISIBLE);
                } else {
                    mVerifyOTP.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Resend stays hidden until generateOTP first runs, since there is no resend token before
        // a code has been sent.
        mResendCode.setVisibility(View.GONE);

        // Starting Firebase SMS Verification
        StartFirebaseLogin();

        mGenerateOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps don't start several backend checks; it is re-enabled
                // on a bad length, on "not registered" and on network failure, but not once the
                // OTP path begins.
                mGenerateOTP.setEnabled(false);
                String phoneNumberString = mPhoneNumber.getText().toString();
                // Only the length is checked: "12345" gets the toast and the button back, while
                // any 10 characters go to the backend.
                if (phoneNumberString.length() == 10) {
                    checkPhoneNumber(phoneNumberString);

                } else {
                    mGenerateOTP.setEnabled(true);
                    Toast.makeText(ForgotPasswordActivity.this, "Invalid Mobile Number", Toast.LENGTH_SHORT).show();
                }


            }
        });
        mVerifyOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("abc", "xyz");
                String code = mOTPCode.getText().toString().trim();
                if (!code.isEmpty()) {
                    try {
                        // The credential pairs the stored verification id with the typed code;
                        // whether the code is right is decided by the sign-in in SignInWithPhone.
                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationCode, code);
                        SignInWithPhone(credential);
                        // Disabled after sign-in starts; SignInWithPhone re-enables it when the
                        // code is rejected.
                        mVerifyOTP.setEnabled(false);
                    } catch (Exception e) {
                        Toast.makeText(ForgotPasswordActivity.this, "Verification Failed", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    mVerifyOTP.setEnabled(true);
                }

            }
        });
        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validation();
            }
        });
        mResendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is rebuilt from the current input, so an edit made between sending
                // and resending changes the target.
                mPhone_Number = "+91" + mPhoneNumber.getText().toString();
                resentVerificationcode(mPhone_Number, mResendToken);
            }
        });
        // Toggles the input type of both password fields together so they always match.
        mShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mConfirmationPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mConfirmationPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

    }

    /**
     * Posts to a Handler on the thread that calls it; after 1500 ms it dismisses the dialog if it
     * is showing and then clears the field, so any later run finds null and only clears it again.
     */
    private void alertTime() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                mAlertDialog = null;
            }
        };
        handler.postDelayed(runnable, 1500);
    }


    /**
     * Same 60-second timeout and callback as generateOTP, plus the stored token; the outcome
     * arrives through mCallback like the first request.
     */
    private void resentVerificationcode(String mPhoneNumber, PhoneAuthProvider.ForceResendingToken mResendToken) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                mPhoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallback,          // OnVerificationStateChangedCallbacks
                mResendToken);
    }


    /**
     * Shows a non-cancellable progress dialog and asks the backend whether the number is
     * registered; only the "exists" answer leads on to generateOTP.
     */
    private void checkPhoneNumber(String phone_number) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading....!");
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        Call<SuccessMessageModel> call = ServiceGenerator.createService(ApiServices.class).verifyNumber(phone_number);
        call.enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {
                // A missing body, such as from a non-2xx reply, is sent to onFailure so the dialog
                // closes, the button is re-enabled and "Network Problem" is shown.
                if (response.body() == null) {
                    onFailure(call, new Exception(response.message()));
                    return;
                }
                int statuscode = response.body().getStatusCode();
                // The backend signals an unknown number with status 200 and "MobileNumber Not
                // Exists", and a known number with another status and "MobileNumber Exists"; only
                // the second starts the SMS flow.
                if (statuscode == 200) {
                    String msg = response.body().getMessage();
                    if (msg.contains("MobileNumber Not Exists")) {
                        progressDialog.dismiss();
                        mGenerateOTP.setEnabled(true);

                        Toast.makeText(ForgotPasswordActivity.this, "MobileNumber is not registered", Toast.LENGTH_LONG).show();
                    }
                } else {
                    String msg = response.body().getMessage();
                    if (msg.contains("MobileNumber Exists")){
                        progressDialog.dismiss();
                        generateOTP();
                    }
                }
            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                progressDialog.dismiss();
                mGenerateOTP.setEnabled(true);
                Toast.makeText(ForgotPasswordActivity.this, "Network Problem", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Shows the resend button and the code layout, then asks Firebase to send a code with a
     * 60-second timeout; onCodeSent stores the id and token, and onVerificationCompleted signs in
     * without a typed code.
     */
    private void generateOTP() {
        mPhone_Number = "+91" + mPhoneNumber.getText().toString();
        mResendCode.setVisibility(View.VISIBLE);
        if (mPhoneNumber.getText().length() == 10) {
            mCodeViewLayout.setVisibility(View.VISIBLE);
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    mPhone_Number,
                    60,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    this,               // Activity (for callback binding)
                    mCallback);        // OnVerificationStateChangedCallbacks

        } else {
            Toast.makeText(this, "invalid phone number", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ANDing with the complement clears only the underline bit of the resend button's paint
        // flags and keeps the rest, and it repeats on every resume.
        mResendCode.setPaintFlags(mResendCode.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Old errors are cleared first so a fixed field stops showing them; both values are trimmed,
     * so " abc" and "abc" match. The reset sends the raw 10-digit input without "+91".
     */
    private void validation() {
        mPassword.setError(null);
        mConfirmationPassword.setError(null);
        String inputPassword = mPassword.getText().toString().trim();
        String inputConfirmPassword = mConfirmationPassword.getText().toString().trim();
        if (TextUtils.isEmpty(inputPassword)) {
            mPassword.setError(getString(R.string.error_field_required));
        } else if (!inputPassword.equals(inputConfirmPassword)) {
            mConfirmationPassword.setError(getString(R.string.error_password_mismatch));
        } else {
            resetPassword(mPhoneNumber.getText().toString(), inputPassword);
        }
    }

    private void resetPassword(String phoneNumber, String password) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing..!!");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Call<SuccessMessageModel> call = ServiceGenerator.createService(ApiServices.class).forgotPassword(phoneNumber, password);
        call.enqueue(new Callback<SuccessMessageModel>() {
            @Override
            public void onResponse(Call<SuccessMessageModel> call, Response<SuccessMessageModel> response) {
                // Success needs both the HTTP code and the body's own status code to be 200; any
                // other combination shows "Your Password is not reset".
                int statusCode = response.code();
                String msg = response.message();
                SuccessMessageModel successMessageModel = response.body();
                String meessage = successMessageModel != null ? successMessageModel.getMessage() : msg;

                if (statusCode == 200) {
                    int statuscode = successMessageModel.getStatusCode();
                    if (statuscode == 200) {
                        progressDialog.dismiss();
                        // ToastMessage
                        Toast.makeText(ForgotPasswordActivity.this, "Your password is reset, Now you may login!", Toast.LENGTH_SHORT).show();
                        // Finishing removes this screen from the back stack, so Back from
                        // HomeActivity doesn't return to the reset form.
                        Intent intent = new Intent(ForgotPasswordActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(ForgotPasswordActivity.this, "Your Password is not reset", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(ForgotPasswordActivity.this, "Your Password is not reset", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<SuccessMessageModel> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(ForgotPasswordActivity.this, "Network Problem", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared by the manual verify button and Firebase's automatic onVerificationCompleted; a
     * successful sign-in is the only path that reveals the password reset layout.
     */
    private void SignInWithPhone(PhoneAuthCredential credential) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Verifying....");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            progressDialog.dismiss();
                            Toast.makeText(ForgotPasswordActivity.this, "Correct OTP", Toast.LENGTH_SHORT).show();
                            // Hides both the phone and code layouts and shows the password form,
                            // so the reset can only be submitted after the code is accepted.
                            mCodeViewLayout.setVisibility(View.GONE);
                            mPhoneNumberViewLayout.setVisibility(View.GONE);
                            mPasswordResetLayout.setVisibility(View.VISIBLE);
                            // Sign in success, update UI with the signed-in user's information
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(ForgotPasswordActivity.this, "Incorrect OTP", Toast.LENGTH_SHORT).show();
                            mVerifyOTP.setEnabled(true);
                            // Sign in failed, display a message and update the UI
                        }
                    }
                });

    }

    private void StartFirebaseLogin() {
        mAuth = FirebaseAuth.getInstance();
        mAuth.getFirebaseAuthSettings().setAutoRetrievedSmsCodeForPhoneNumber(mPhone_Number, mVerificationCode);
        mCallback = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                Toast.makeText(ForgotPasswordActivity.this, "Verification Completed", Toast.LENGTH_SHORT).show();
                SignInWithPhone(phoneAuthCredential);

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // A general toast is always shown, followed by a more specific one for an invalid
                // number or an exceeded SMS quota.
                Toast.makeText(ForgotPasswordActivity.this, "Verification Failed", Toast.LENGTH_SHORT).show();
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Toast.makeText(ForgotPasswordActivity.this, "Invalid phone number.", Toast.LENGTH_SHORT).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Toast.makeText(ForgotPasswordActivity.this, "Quota exceeded.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(s, forceResendingToken);
                // The verify button reads this id and the resend button reads the token below, so
                // both must be stored before either can work.
                mVerificationCode = s;
                Toast.makeText(ForgotPasswordActivity.this, "Code Sent ", Toast.LENGTH_SHORT).show();
                mResendToken = forceResendingToken;
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String s) {
                super.onCodeAutoRetrievalTimeOut(s);
            }
        };


    }
}
