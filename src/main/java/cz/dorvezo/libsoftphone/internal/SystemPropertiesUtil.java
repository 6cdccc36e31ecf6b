package cz.dorvezo.libsoftphone.internal;

import android.os.SystemProperties;

/**
 * Reads Android's system properties (getprop); a property that is absent or empty gives the default.
 */
public final class SystemPropertiesUtil {

    private SystemPropertiesUtil() {
    }

    /**
     * Each call reads the property afresh; a value that is not a number also gives def.
     */
    public static long getLong(String key, long def) {
        return SystemProperties.getLong(key, def);
    }

    public static String getString(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
