/* Stand-in for Google Play services' SafetyNet (device integrity attestation; not served where this
 * build gets its libraries, and Google's service is not here). See SafetyNetClient. */
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {
    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
