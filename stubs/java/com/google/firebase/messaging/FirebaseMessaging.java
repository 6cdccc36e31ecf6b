/* Stand-in for Firebase Cloud Messaging (not served where this build gets its libraries): it keeps
 * whether the device signs up for pushes; no push arrives here. */
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private boolean mAutoInitEnabled;

    public static FirebaseMessaging getInstance() {
        // Returns the instance even with no Firebase app, unlike Firebase, which then throws
        // IllegalStateException.
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
        mAutoInitEnabled = enabled;
    }
}
