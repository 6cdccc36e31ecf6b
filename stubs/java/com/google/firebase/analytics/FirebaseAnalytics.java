/* Stand-in for Firebase Analytics (not served where this build gets its libraries): it keeps whether
 * collection is enabled and sends nothing. */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private boolean mCollectionEnabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    /** Stand-in: whether collection is enabled. */
    public boolean isAnalyticsCollectionEnabled() {
        return mCollectionEnabled;
    }
}
