/*
 * Stand-in for Firebase's Google provider. Not the real service: it wraps the id token; the access
 * token is not used.
 */
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
