/*
 * Stand-in for Google sign-in. Not the real service: the sign-in Intent asks for an account and
 * whoever answers it fills in GoogleSignInAccount.EXTRA_ID_TOKEN; nothing is checked with Google.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /**
     * Action of the Intent that asks for an account. The answer carries the picked account's id
     * token under GoogleSignInAccount.EXTRA_ID_TOKEN.
     */
    public static final String ACTION_PICK_ACCOUNT = "stub.google.signin.PICK_ACCOUNT";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_PICK_ACCOUNT);
    }

    /**
     * Succeeds when the answer carries an account, that is an id token extra (an empty token is
     * left for Firebase to refuse). No answer counts as cancelled, an answer without one as failed.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED,
                    "No account was picked"));
        }
        String idToken = data.getStringExtra(GoogleSignInAccount.EXTRA_ID_TOKEN);
        if (idToken == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED,
                    "The answer carries no account"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(idToken),
                new Status(GoogleSignInStatusCodes.SUCCESS, null));
    }

    /**
     * The stand-in keeps no Google account, so signing out always succeeds.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(GoogleSignInStatusCodes.SUCCESS, "Signed out"));
    }
}
