// Stand-in for firebase-auth (a sign-in service that can't be had here).
// Needs no FirebaseApp: getInstance() just returns one process-wide object.
// signInWithCredential succeeds only with the code last sent for that verification id.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final FirebaseAuthSettings settings = new FirebaseAuthSettings();

    private FirebaseAuth() {
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    @NonNull
    public FirebaseAuthSettings getFirebaseAuthSettings() {
        return settings;
    }

    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String expected = PhoneAuthProvider.currentCodeFor(credential.verificationId());
        if (expected == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The verification id is unknown or has been replaced by a newer code."));
        } else if (!expected.equals(credential.smsCode())) {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The verification code is wrong."));
        } else {
            source.setResult(new AuthResult() {});
        }
        return source.getTask();
    }
}
