package cz.dorvezo.libsoftphone.internal.service.device;

import android.os.Build;

/** The hardware the app runs on, as android.os.Build names it. */
public class HardwareDeviceDescriptor {

    /**
     * Each getter reads Build on every call; nothing is cached.
     */
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getDevice() {
        return Build.DEVICE;
    }
}
