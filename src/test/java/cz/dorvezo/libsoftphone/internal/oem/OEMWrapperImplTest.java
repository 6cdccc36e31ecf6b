/*
 * Checks how the device wrapper classifies the phone from the manufacturer, brand, device name,
 * MIUI system properties and SDK level reported by Robolectric's shadows. The helper sets the
 * manufacturer and then builds a fresh wrapper, so traits reflect the values in place at
 * construction. Overridden properties persist within a test, which the MIUI test relies on when it
 * changes one property at a time.
 */
package cz.dorvezo.libsoftphone.internal.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import cz.dorvezo.AppTest;
import cz.dorvezo.libsoftphone.internal.service.device.HardwareDeviceDescriptor;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

public class OEMWrapperImplTest extends AppTest {
    private static OEMWrapper device(String manufacturer) {
        // The manufacturer must be set before construction for the wrapper to see it.
        ShadowBuild.setManufacturer(manufacturer);
        return new OEMWrapperImpl(new HardwareDeviceDescriptor());
    }

    @Test
    public void oemMatchesIgnoringCaseUnknownIsUndetermined() {
        ShadowBuild.setManufacturer("samsung");
        // The shared provider matches both the enum and a name differing only in case.
        assertTrue(OEMProvider.get().oemIs(OEM.SAMSUNG) && OEMProvider.get().oemIs("Samsung"));

        OEMWrapper w = device("Acme");
        // An unknown manufacturer leaves each listed trait named Undetermined, while call
        // integration defaults to all.
        for (Enum<?> trait : List.of(w.getOem(), w.getDeviceModifications(), w.needsDelayedAudioRouteRegistration(),
                w.supportsMediaStoreIsPending(), w.needsSpecialPermissionForOverlays())) {
            assertEquals("Undetermined", trait.name());
        }
        assertEquals(CallIntegrationSupport.all, w.getCallIntegrationSupport());
    }

    @Test
    public void miuiCode10OrNameV12IsSystemAndNeedsOverlayPermission() {
        // On Xiaomi, a MIUI version name of V12 is enough for system-level modifications.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertEquals(DeviceModifications.System, device("Xiaomi").getDeviceModifications());

        ShadowSystemProperties.override("ro.miui.ui.version.name", "V9");
        // Name V9 with code 9 counts as UI-level with no special overlay permission; raising the
        // code to 10 alone switches both results.
        ShadowSystemProperties.override("ro.miui.ui.version.code", "9");
        OEMWrapper w = device("Xiaomi");
        assertEquals(DeviceModifications.UI, w.getDeviceModifications());
        assertEquals(NeedsSpecialPermissionForOverlays.No, w.needsSpecialPermissionForOverlays());

        ShadowSystemProperties.override("ro.miui.ui.version.code", "10");
        w = device("Xiaomi");
        assertEquals(DeviceModifications.System, w.getDeviceModifications());
        assertEquals(NeedsSpecialPermissionForOverlays.Yes, w.needsSpecialPermissionForOverlays());
    }

    @Test
    public void callIntegrationBestEffortOnGoogleOffOnOppo() {
        // Google gets best-effort call integration and OPPO has it turned off.
        assertEquals(CallIntegrationSupport.bestEffort, device("Google").getCallIntegrationSupport());
        assertEquals(CallIntegrationSupport.off, device("OPPO").getCallIntegrationSupport());
    }

    @Test
    public void samsungHasNoPendingFlagOnApi29Only() {
        assertEquals(SupportsMediaStoreIsPendingFlag.Yes, device("samsung").supportsMediaStoreIsPending());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is changed by reflection and restored in finally for
        // the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            assertEquals(SupportsMediaStoreIsPendingFlag.No, device("samsung").supportsMediaStoreIsPending());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void onlyPocoAliothNeedsDelayedAudioRoutes() {
        // Brand POCO with device alioth gives Probably; the same brand on munch gives No.
        ShadowBuild.setBrand("POCO");
        ShadowBuild.setDevice("alioth");
        assertEquals(NeedsDelayedAudioRouteRegistration.Probably, device("Xiaomi").needsDelayedAudioRouteRegistration());
        ShadowBuild.setDevice("munch");
        assertEquals(NeedsDelayedAudioRouteRegistration.No, device("Xiaomi").needsDelayedAudioRouteRegistration());
    }
}
