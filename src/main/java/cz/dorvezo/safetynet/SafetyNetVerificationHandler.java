package cz.dorvezo.safetynet;

import android.content.Context;

import com.google.android.gms.safetynet.SafetyNet;

import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Application;

import java.security.SecureRandom;

/**
 * Asks Google's attestation service whether the device is genuine and unmodified, and logs what
 * it answers.
 */
public class SafetyNetVerificationHandler {
    private static final Log LOG = new Log(SafetyNetVerificationHandler.class);

    private final Context mContext;

    public SafetyNetVerificationHandler(Context context) {
        mContext = context;
    }

    /** The API key is the manifest meta-data "safetynetApiKey". */
    public void checkDeviceSafetyNetAttestation() {
        // A fresh random nonce on each call ties the answer to this one request.
        byte[] nonce = new byte[24];
        new SecureRandom().nextBytes(nonce);
        // Null when the manifest has no such meta-data.
        String apiKey = Application.instance().getMetaData().getString("safetynetApiKey");
        // Asynchronous: this returns at once, and the outcome is only logged, never returned.
        SafetyNet.getClient(mContext).attest(nonce, apiKey)
                .addOnSuccessListener(response -> LOG.info("Device integrity attested: %s", response.getJwsResult()))
                .addOnFailureListener(e -> LOG.warning("Device integrity check failed: %s", e.getMessage()));
    }
}
