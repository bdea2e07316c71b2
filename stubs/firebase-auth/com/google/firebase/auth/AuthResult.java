// Stand-in for firebase-auth (a sign-in service that can't be had here).
// AuthResult: what a successful signInWithCredential hands back. The app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
