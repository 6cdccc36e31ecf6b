/* Stand-in for SafetyNet's client: Google's attestation service is not here, so an attestation
 * always fails as unavailable. */
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;

public final class SafetyNetClient {
    SafetyNetClient() {
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        return Task.failed(new IllegalStateException("SafetyNet attestation service unavailable"));
    }
}
