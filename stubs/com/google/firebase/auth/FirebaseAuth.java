/*
 * Stand-in for Firebase Authentication. Not the real service: a Google id token is taken as it
 * is, no server checks it, and the signed-in user lives only in this process.
 */
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    /**
     * Null until a sign-in succeeds.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Succeeds for a non-empty id token and signs in the user it stands for; an empty one fails
     * and leaves the current user as it was.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (TextUtils.isEmpty(credential.idToken)) {
            return new Task<>(false);
        }
        currentUser = new FirebaseUser(credential.idToken);
        return new Task<>(true);
    }
}
