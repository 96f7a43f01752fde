/*
 * Stand-in for a Play services result callback. Not the real service: see PendingResult.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
