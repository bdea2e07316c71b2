// Stand-in for firebase-auth (a sign-in service that can't be had here).
// Reported when a verification code does not match.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(@NonNull String message) {
        super(message);
    }
}
