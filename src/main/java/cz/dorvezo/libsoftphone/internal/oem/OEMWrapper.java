package cz.dorvezo.libsoftphone.internal.oem;

import java.util.EnumSet;

/**
 * What the app needs to know about the vendor of the device it runs on.
 */
public interface OEMWrapper {

    OEM getOem();

    DeviceModifications getDeviceModifications();

    EnumSet<CallIntegrationSupport> getCallIntegrationSupport();

    NeedsDelayedAudioRouteRegistration needsDelayedAudioRouteRegistration();

    SupportsMediaStoreIsPendingFlag supportsMediaStoreIsPending();

    NeedsSpecialPermissionForOverlays needsSpecialPermissionForOverlays();

    /**
     * Takes a vendor name as text; the OEM names match Build.MANUFACTURER ignoring case.
     */
    boolean oemIs(String oem);

    boolean oemIs(OEM oem);
}
