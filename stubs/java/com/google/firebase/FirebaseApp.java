/* Stand-in for Firebase's FirebaseApp (firebase-common, not served where this build gets its
 * libraries). A Firebase app is initialised only for a build with a Firebase configuration (its
 * google_app_id string); without one there is none. */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseApp {
    private static final List<FirebaseApp> sApps = new ArrayList<>();

    private FirebaseApp() {
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        if (sApps.isEmpty() && context.getResources().getIdentifier("google_app_id", "string", context.getPackageName()) != 0) {
            sApps.add(new FirebaseApp());
        }
        return new ArrayList<>(sApps);
    }
}
