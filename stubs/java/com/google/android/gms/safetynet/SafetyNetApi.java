/* Stand-in for SafetyNet's answers (see SafetyNetClient). */
package com.google.android.gms.safetynet;

public final class SafetyNetApi {
    private SafetyNetApi() {
    }

    public static final class AttestationResponse {
        private final String mJwsResult;

        public AttestationResponse(String jwsResult) {
            mJwsResult = jwsResult;
        }

        public String getJwsResult() {
            return mJwsResult;
        }
    }
}
