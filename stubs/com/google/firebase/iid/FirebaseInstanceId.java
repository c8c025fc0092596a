/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid): push tokens are a sign-in
 * service that can't be had here, so the token task always fails, saying that no push
 * service is reachable.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>(null, new IOException("No push service is reachable"));
    }
}
