/*
 * Stand-in for a signed-in Google account. Not the real service: it holds only the id token that
 * the answer to the sign-in Intent carried.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    /**
     * String extra that whoever answers GoogleSignInApi.ACTION_PICK_ACCOUNT fills with the picked
     * account's id token.
     */
    public static final String EXTRA_ID_TOKEN = "stub.google.signin.ID_TOKEN";

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
