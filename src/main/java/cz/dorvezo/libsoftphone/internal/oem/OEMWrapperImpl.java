/*
 * Identifies the device maker once, from the hardware descriptor's manufacturer, and answers
 * device-quirk questions from that identity. Each public query reads a Lazy holder that wraps one
 * private resolve method. The resolvers branch on the detected OEM, and some also read the SDK
 * level, the descriptor's brand and device, or MIUI system properties. When no maker matched, call
 * integration reports all and the other Lazy-backed queries report Undetermined.
 */
package cz.dorvezo.libsoftphone.internal.oem;

import android.os.Build;

import cz.dorvezo.ali.Log;
import cz.dorvezo.commons.ref.Lazy;
import cz.dorvezo.libsoftphone.internal.SystemPropertiesUtil;
import cz.dorvezo.libsoftphone.internal.service.device.HardwareDeviceDescriptor;

import java.util.Arrays;
import java.util.EnumSet;

public class OEMWrapperImpl implements OEMWrapper {

    private final Log LOG = new Log(OEMWrapperImpl.class);

    private final HardwareDeviceDescriptor mHardwareDeviceDescriptor;

    private final OEM mOem;

    public OEMWrapperImpl(HardwareDeviceDescriptor hardwareDeviceDescriptor) {
        this.mHardwareDeviceDescriptor = hardwareDeviceDescriptor;

        final String manufacturer = hardwareDeviceDescriptor.getManufacturer();

        // Matches the manufacturer against the enum constant names ignoring case, so "Xiaomi" or
        // "xiaomi" gives XIAOMI. A null or unlisted manufacturer matches nothing and yields
        // Undetermined.
        mOem = Arrays.stream(OEM.values())
                .filter(oem -> oem.name().equalsIgnoreCase(manufacturer))
                .findAny()
                .orElse(OEM.Undetermined);
    }

    @Override
    public OEM getOem() {
        return mOem;
    }

    @Override
    public DeviceModifications getDeviceModifications() {
        return DEVICE_MODIFICATIONS.get();
    }

    @Override
    public EnumSet<CallIntegrationSupport> getCallIntegrationSupport() {
        return CALL_INTEGRATION_SUPPORT.get();
    }

    @Override
    public NeedsDelayedAudioRouteRegistration needsDelayedAudioRouteRegistration() {
        return NEEDS_DELAYED_AUDIO_ROUTE_REGISTRATION.get();
    }

    @Override
    public SupportsMediaStoreIsPendingFlag supportsMediaStoreIsPending() {
        return SUPPORTS_MEDIA_STORE_IS_PENDING_FLAG.get();
    }

    @Override
    public NeedsSpecialPermissionForOverlays needsSpecialPermissionForOverlays() {
        return NEEDS_SPECIAL_PERMISSION_FOR_OVERLAYS.get();
    }

    @Override
    public boolean oemIs(String oem) {
        return mOem.name().compareToIgnoreCase(oem) == 0;
    }

    @Override
    public boolean oemIs(OEM oem) {
        return mOem == oem;
    }

    /**
     * These holders are created before the constructor body assigns mOem, so none may be read from
     * the constructor. A resolver run at that point would see a null mOem, and its switch would
     * throw.
     */
    private final Lazy<EnumSet<CallIntegrationSupport>> CALL_INTEGRATION_SUPPORT = Lazy.of(this::resolveCallIntegrationSupport);
    private final Lazy<DeviceModifications> DEVICE_MODIFICATIONS = Lazy.of(this::resolveDeviceModifications);
    private final Lazy<NeedsDelayedAudioRouteRegistration> NEEDS_DELAYED_AUDIO_ROUTE_REGISTRATION = Lazy.of(this::resolveDelayedAudioRouteRegistration);
    private final Lazy<SupportsMediaStoreIsPendingFlag> SUPPORTS_MEDIA_STORE_IS_PENDING_FLAG = Lazy.of(this::resolveSupportsMediaStoreIsPending);
    private final Lazy<NeedsSpecialPermissionForOverlays> NEEDS_SPECIAL_PERMISSION_FOR_OVERLAYS = Lazy.of(this::resolveNeedsSpecialPermissionForOverlays);


    private DeviceModifications resolveDeviceModifications() {
        if(mOem == OEM.Undetermined) return DeviceModifications.Undetermined;

        switch(mOem) {
            case XIAOMI:
                return resolveDeviceModificationsForXiaomi();

            case OPPO:
            case VIVO:
            case REALME:
            case DOOGEE:
            case CUBOT:
                return DeviceModifications.UI;

            case GOOGLE:
            case SAMSUNG:
                return DeviceModifications.UI;

            default:
                return DeviceModifications.None;
        }
    }

    private EnumSet<CallIntegrationSupport> resolveCallIntegrationSupport() {
        if(mOem == OEM.Undetermined) return CallIntegrationSupport.all;
        // A recognized OEM whose modifications resolve to None skips the per-OEM switch. SAMSUNG
        // resolves to UI, reaches the switch and still gets all; OPPO also resolves to UI but gets
        // off.
        if(DEVICE_MODIFICATIONS.get() == DeviceModifications.None) return CallIntegrationSupport.all;
        switch(mOem) {
            case GOOGLE:
                return CallIntegrationSupport.bestEffort;

            case OPPO:
            case VIVO:
            case REALME:
            case DOOGEE:
            case CUBOT:
                return CallIntegrationSupport.off;

            case XIAOMI:
            case SAMSUNG:
            default:
                return CallIntegrationSupport.all;
        }
    }

    private SupportsMediaStoreIsPendingFlag resolveSupportsMediaStoreIsPending() {
        if(mOem == OEM.Undetermined) return SupportsMediaStoreIsPendingFlag.Undetermined;

        if(mOem == OEM.SAMSUNG) {
            // Only Samsung on Android 10 (API level 29) reports No. Samsung on any other level,
            // and every other recognized OEM, reports Yes.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                return SupportsMediaStoreIsPendingFlag.No;
            else
                return SupportsMediaStoreIsPendingFlag.Yes;
        }

        return SupportsMediaStoreIsPendingFlag.Yes;
    }

    private NeedsDelayedAudioRouteRegistration resolveDelayedAudioRouteRegistration() {
        if(mOem == OEM.Undetermined) return NeedsDelayedAudioRouteRegistration.Undetermined;

        // Brand and device must match exactly, case included, and a null value simply fails the
        // equals test. The check applies to any recognized OEM, not only XIAOMI.
        if("POCO".equals(mHardwareDeviceDescriptor.getBrand()) && "alioth".equals(mHardwareDeviceDescriptor.getDevice())) {
            return NeedsDelayedAudioRouteRegistration.Probably;
        }

        return NeedsDelayedAudioRouteRegistration.No;
    }

    private NeedsSpecialPermissionForOverlays resolveNeedsSpecialPermissionForOverlays() {
        if(mOem == OEM.Undetermined) return NeedsSpecialPermissionForOverlays.Undetermined;

        switch(mOem) {
            case XIAOMI:
                // Calls the Xiaomi resolver directly rather than through DEVICE_MODIFICATIONS, so
                // the MIUI properties are read and logged again. Only a System result needs the
                // permission.
                return resolveDeviceModificationsForXiaomi() == DeviceModifications.System
                        ? NeedsSpecialPermissionForOverlays.Yes
                        : NeedsSpecialPermissionForOverlays.No;

            default:
                return NeedsSpecialPermissionForOverlays.No;
        }
    }

    private DeviceModifications resolveDeviceModificationsForXiaomi() {
        final Long buildVersionCode = SystemPropertiesUtil.getLong("ro.miui.ui.version.code", -1L);
        final String buildVersionName= SystemPropertiesUtil.getString("ro.miui.ui.version.name", "");

        LOG.debug("MIUI", "Version code" + buildVersionCode + ", MIUI version name" + buildVersionName);

        if(buildVersionCode >= 10) return DeviceModifications.System;

        // Fall back to the version name when the version code is not high enough
        if(buildVersionName.matches(".*V[1-9][1-9].*")) return DeviceModifications.System;

        // Reached when the code is below 10 (a missing property reads as -1) and the name has no
        // "V" followed by two digits from 1 to 9. "V12" would have given System, while "V10" or an
        // empty name end here as UI.
        return DeviceModifications.UI;
    }
}
