// Stand-in for firebase-auth (a sign-in service that can't be had here).
// verifyPhoneNumber makes a random 6-digit code for the number and "sends" it by writing it to the
// log (tag "FirebaseAuthStandIn", message "SMS to <number>: verification code <code> (verificationId <id>)"),
// then calls onCodeSent(verificationId, token) on the main thread. Every call for a number (a resend
// with the ForceResendingToken included) makes a new verification id and code; the older ones stop working.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final String LOG_TAG = "FirebaseAuthStandIn";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static PhoneAuthProvider instance;

    // verification id -> code, and phone number -> its current verification id
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> currentIdForNumber = new HashMap<>();

    private PhoneAuthProvider() {
    }

    @NonNull
    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    @NonNull
    public static PhoneAuthCredential getCredential(@NonNull String verificationId, @NonNull String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(@NonNull String phoneNumber, long timeout, @NonNull TimeUnit unit,
                                  @NonNull Activity activity,
                                  @NonNull OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(@NonNull String phoneNumber, long timeout, @NonNull TimeUnit unit,
                                  @NonNull Activity activity,
                                  @NonNull OnVerificationStateChangedCallbacks callbacks,
                                  @Nullable ForceResendingToken forceResendingToken) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        String verificationId = UUID.randomUUID().toString();
        synchronized (PhoneAuthProvider.class) {
            String old = currentIdForNumber.put(phoneNumber, verificationId);
            if (old != null) {
                codes.remove(old);
            }
            codes.put(verificationId, code);
        }
        ForceResendingToken token = new ForceResendingToken();
        Log.i(LOG_TAG, "SMS to " + phoneNumber + ": verification code " + code
                + " (verificationId " + verificationId + ")");
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onCodeSent(verificationId, token));
    }

    /** The code that currently works for this verification id, or null if unknown or replaced. */
    static synchronized String currentCodeFor(String verificationId) {
        return verificationId == null ? null : codes.get(verificationId);
    }

    /** Handed to onCodeSent; passing it back to verifyPhoneNumber asks for the code to be sent again. */
    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(@NonNull PhoneAuthCredential credential);

        public abstract void onVerificationFailed(@NonNull FirebaseException e);

        public void onCodeSent(@NonNull String verificationId, @NonNull ForceResendingToken forceResendingToken) {
        }

        public void onCodeAutoRetrievalTimeOut(@NonNull String verificationId) {
        }
    }
}
