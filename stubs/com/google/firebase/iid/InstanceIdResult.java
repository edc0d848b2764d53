/*
 * Stand-in for Firebase's InstanceIdResult (firebase-iid, not to be had here): the token that
 * FirebaseInstanceId made.
 */
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
