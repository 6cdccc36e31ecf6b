package cz.dorvezo;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.app.Activity;
import cz.dorvezo.libsoftphone.internal.oem.OEMProvider;
import cz.dorvezo.libsoftphone.internal.service.ElevationStateManager;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric makes a new application for every test but keeps the classes, and with them the
 * process-wide singletons: these are reset to what a new process has.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void reset() {
        AndroidUtil.setContext(RuntimeEnvironment.getApplication());
        System.loadLibrary("softphone");
        clear(ElevationStateManager.class, "sInstance");
        clear(OEMProvider.class, "sWrapper");
        try {
            Field activities = Activity.class.getDeclaredField("sActivities");
            activities.setAccessible(true);
            ((List<?>) activities.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void clear(Class<?> cls, String field) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
