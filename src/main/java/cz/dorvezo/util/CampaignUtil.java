/*
 * Fetches the store's install referrer and keeps it in private preferences. The call returns at
 * once, and the connection callback stores the result. Once a referrer is stored, later calls do
 * nothing.
 */
package cz.dorvezo.util;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;

/** The campaign the app was installed from, as the store's install referrer tells it. */
public final class CampaignUtil {
    private static final Log LOG = new Log(CampaignUtil.class);
    public static final String PREFERENCES = "CAMPAIGN_PREFERENCES";
    public static final String KEY_REFERRER = "installReferrer";

    private CampaignUtil() {
    }

    /** Asks the store for the install referrer once and keeps it. */
    public static void fetchReferrerInfo() {
        Context context = AndroidUtil.getApplicationContext();
        // The key's presence, not its value, marks the fetch as done. A refused or failed fetch
        // stores nothing, so the next call asks again.
        if (context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).contains(KEY_REFERRER)) return;

        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        // startConnection does not block; the outcome arrives in onInstallReferrerSetupFinished.
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try {
                    // Any other code, such as a missing referrer service or a feature the store
                    // lacks, is only logged.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                                .putString(KEY_REFERRER, client.getInstallReferrer().getInstallReferrer()).apply();
                    } else {
                        LOG.info("No install referrer: response %d", responseCode);
                    }
                } catch (RemoteException e) {
                    LOG.warning("Install referrer failed: %s", e);
                } finally {
                    // The connection is ended after every outcome: OK, another code, or a
                    // RemoteException while reading.
                    client.endConnection();
                }
            }

            // A disconnect is ignored and nothing is retried here. A later fetchReferrerInfo call
            // starts anew while no referrer is stored.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
