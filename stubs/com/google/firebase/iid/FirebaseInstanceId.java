/*
 * Stand-in for Firebase's FirebaseInstanceId: the push service cannot be had here, so the token is a
 * random one, issued once and the same for the rest of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    /**
     * Needs no initialized FirebaseApp here, unlike the library, which throws
     * IllegalStateException without one.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
