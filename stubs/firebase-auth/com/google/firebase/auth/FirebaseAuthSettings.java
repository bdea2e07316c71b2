// Stand-in for firebase-auth (a sign-in service that can't be had here).
// The stand-in has no automatic SMS retrieval, so the app's call here changes nothing.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class FirebaseAuthSettings {

    FirebaseAuthSettings() {
    }

    public void setAutoRetrievedSmsCodeForPhoneNumber(@Nullable String phoneNumber, @Nullable String smsCode) {
    }
}
