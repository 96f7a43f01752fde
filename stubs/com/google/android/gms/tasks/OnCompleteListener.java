/*
 * Stand-in for a Play services task listener. Not the real service: see Task.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
