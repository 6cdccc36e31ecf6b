package cz.dorvezo.libsoftphone.internal.oem;

import cz.dorvezo.libsoftphone.internal.service.device.HardwareDeviceDescriptor;

/**
 * The process-wide OEMWrapper of this device, made on first use. It reads only android.os.Build
 * and the system properties, so it works before the native library is loaded.
 */
public final class OEMProvider {

    private static OEMWrapper sWrapper;

    private OEMProvider() {
    }

    /**
     * Synchronized so concurrent first calls make one wrapper; every later call returns that same
     * instance.
     */
    public static synchronized OEMWrapper get() {
        if (sWrapper == null) {
            sWrapper = new OEMWrapperImpl(new HardwareDeviceDescriptor());
        }
        return sWrapper;
    }
}
