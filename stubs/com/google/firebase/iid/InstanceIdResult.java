/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid): push tokens are a sign-in
 * service that can't be had here.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
