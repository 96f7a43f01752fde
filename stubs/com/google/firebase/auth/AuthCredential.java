/*
 * Stand-in for a Firebase credential. Not the real service: it holds the Google id token.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
