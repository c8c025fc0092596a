/*
 * Stand-in for Play services' OnCompleteListener (com.google.android.gms.tasks): push tokens
 * are a sign-in service that can't be had here.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
