package cz.dorvezo.softphone.overlay;

import android.provider.Settings;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.internal.oem.NeedsSpecialPermissionForOverlays;
import cz.dorvezo.libsoftphone.internal.oem.OEMProvider;

/** The overlay shown over other apps during a call. */
public final class InCallOverlayManager {
    private static final Log LOG = new Log(InCallOverlayManager.class);
    /**
     * False until initialize has run.
     */
    private static boolean sAvailable;

    private InCallOverlayManager() {
    }

    /**
     * Works out whether the overlay can be shown: the app may draw over other apps, and the device
     * needs no permission beyond that.
     */
    public static void initialize() {
        // Worked out once: a permission granted later counts only after initialize runs again.
        sAvailable = Settings.canDrawOverlays(AndroidUtil.getApplicationContext())
                && OEMProvider.get().needsSpecialPermissionForOverlays() != NeedsSpecialPermissionForOverlays.Yes;
        LOG.info("In-call overlay %s", sAvailable ? "available" : "unavailable");
    }
}
