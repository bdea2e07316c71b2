// Stand-in for firebase-auth (a sign-in service that can't be had here).
// Testing hook: a phone number given a fixed code here gets that code instead of a random one
// when verifyPhoneNumber is called for it. Null arguments (as the app passes) clear nothing and set nothing.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class FirebaseAuthSettings {

    private String fixedPhoneNumber;
    private String fixedCode;

    FirebaseAuthSettings() {
    }

    public synchronized void setAutoRetrievedSmsCodeForPhoneNumber(@Nullable String phoneNumber, @Nullable String smsCode) {
        if (phoneNumber == null || smsCode == null) {
            return;
        }
        fixedPhoneNumber = phoneNumber;
        fixedCode = smsCode;
    }

    /** The fixed code set for this number, or null. */
    synchronized String fixedCodeFor(String phoneNumber) {
        return phoneNumber != null && phoneNumber.equals(fixedPhoneNumber) ? fixedCode : null;
    }
}
