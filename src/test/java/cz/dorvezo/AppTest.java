package cz.dorvezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import cz.dorvezo.app.Activity;
import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.app.CloudphoneApplication;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.internal.SDKForegroundService;
import cz.dorvezo.libsoftphone.internal.oem.OEMProvider;
import cz.dorvezo.libsoftphone.internal.service.ElevationStateManager;
import cz.dorvezo.libsoftphone.support.lifecycle.LifecycleTracker;
import cz.dorvezo.ringtone.RingtoneHandler;
import cz.dorvezo.theme.Theme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: each runs on the application the manifest names, made anew by Robolectric.
 * Robolectric keeps the classes between tests, and with them the process-wide state: after each
 * test that state is put back to what a new process has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Robolectric makes a new application for every test, so this field is fresh each time.
     */
    protected final CloudphoneApplication app = (CloudphoneApplication) RuntimeEnvironment.getApplication();

    /** A provisioning with one account, "1" ("Work"). */
    protected static final String ONE_ACCOUNT = "<provisioning><account><id>1</id><title>Work</title></account></provisioning>";

    /** Stores the provisioning where the app finds it, and starts the app. */
    protected void startProvisioned(String provisioning) {
        provision(provisioning);
        // The file is written before start, as start reads the provisioning.
        Application.start();
    }

    /** Stores the provisioning where the app finds it. */
    protected void provision(String provisioning) {
        File file = app.getProvisioningFile();
        // A new test's files folder may lack the provisioning folder.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(provisioning.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write fails the test instead of starting unprovisioned.
            throw new AssertionError(e);
        }
    }

    protected void loadLibrary() {
        Instance.loadLibrary(app);
    }

    protected static void idle() {
        // Runs the tasks posted to the main looper, e.g. notification updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status notification last handed to the SDK (SDKForegroundService), or null. */
    protected static Notification status() {
        idle();
        try {
            // Static field, hence get(null).
            return (Notification) field(SDKForegroundService.class, "sNotification").get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static String statusText() {
        // Each status() call idles the looper first.
        return status() == null ? null : String.valueOf(status().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The texts of the notifications shown, but for the status notification (see status()). */
    protected List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // The status notification is told apart by its channel.
            if (!SDKForegroundService.NOTIFICATION_CHANNEL_ID.equals(n.getChannelId())) texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @After
    public void endProcess() throws Exception {
        // The SDK ends first, before the listeners and caches it may still use are cleared.
        Instance.deinit();
        Application.listeners.unregister(app);
        Application.onFlushCache.clear();
        Application.onTerminated.clear();
        Application.onTaskRemoved.clear();
        RingtoneHandler.getInstance().reset();
        ((Collection<?>) field(Activity.class, "sActivities").get(null)).clear();
        ((Collection<?>) field(Application.class, "sPushes").get(null)).clear();
        ((Collection<?>) field(SDKForegroundService.class, "activeServices").get(null)).clear();
        // Nulling sInstance makes the next instance() build anew, as in a new process.
        for (Class<?> cls : new Class<?>[] {ElevationStateManager.class, LifecycleTracker.class, GuiContext.class, Theme.class}) {
            field(cls, "sInstance").set(null, null);
        }
        // Nulled so the next test gets a new wrapper.
        field(OEMProvider.class, "sWrapper").set(null, null);
        field(SDKForegroundService.class, "sNotification").set(null, null);
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        // The fields are private, so access must be opened first.
        field.setAccessible(true);
        return field;
    }
}
