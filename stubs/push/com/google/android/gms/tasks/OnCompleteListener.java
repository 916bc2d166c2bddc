/*
 * Stand-in for Google's push client (Play services tasks): told when a task is complete.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
