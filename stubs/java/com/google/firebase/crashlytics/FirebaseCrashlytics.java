/* Stand-in for Firebase Crashlytics (not served where this build gets its libraries): it keeps whether
 * crash reports are collected and sends nothing. */
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean mCollectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        // Returns the instance even with no Firebase app, unlike Firebase, which then throws
        // IllegalStateException.
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }
}
