/*
 * Stand-in for Firebase crash reporting. Not the real service: a report only goes to the log.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private static final String TAG = FirebaseCrash.class.getSimpleName();

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
