/*
 * Checks when the foreground service posts its status notification. A notification passed in is
 * stored and posted under a fixed id only while a foreground run is registered, and only if it
 * uses the service's channel and has a small icon. The last test lets the running app post its own
 * status and checks that it disappears when the engine is deinitialized.
 */
package cz.dorvezo.libsoftphone.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import cz.dorvezo.AppTest;
import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.RegistrationState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SDKForegroundServiceTest extends AppTest {
    /**
     * Empty implementation relying on the interface's default methods; registering it is what
     * allows notifications to be posted.
     */
    private final SDKForegroundService.ForegroundServiceInterface mRun = new SDKForegroundService.ForegroundServiceInterface() {
    };
    private NotificationManager mNotificationManager;

    @Before
    public void setUp() {
        mNotificationManager = AndroidUtil.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        // Unregistering after every test keeps the run from leaking into the next one.
        SDKForegroundService.unregisterForegroundRun(mRun);
    }

    private Notification.Builder builder(String channel) {
        return new Notification.Builder(RuntimeEnvironment.getApplication(), channel).setContentText(channel);
    }

    private Notification posted() {
        return shadowOf(mNotificationManager).getNotification(SDKForegroundService.NOTIFICATION_ID);
    }

    @Test
    public void postsOnlyWhileARunIsRegistered() {
        Notification status = builder(SDKForegroundService.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setPriority(Notification.PRIORITY_MIN).build();
        // With no run registered the notification is stored but not posted, and its minimum
        // priority is raised to low.
        SDKForegroundService.updateNotification(status);
        assertNull(posted());
        assertEquals(Notification.PRIORITY_LOW, status.priority);

        SDKForegroundService.registerForegroundRun(mRun);
        // Refreshing after registration posts the very object stored earlier.
        SDKForegroundService.refreshNotification();
        assertSame(status, posted());
    }

    @Test
    public void refusesAnotherChannelAndAMissingIcon() {
        SDKForegroundService.registerForegroundRun(mRun);
        Notification good = builder(SDKForegroundService.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        SDKForegroundService.updateNotification(good);

        // A notification on another channel and one without a small icon are both rejected,
        // leaving good as the stored one.
        SDKForegroundService.updateNotification(builder("calls").setSmallIcon(android.R.drawable.sym_def_app_icon).build());
        SDKForegroundService.updateNotification(builder(SDKForegroundService.NOTIFICATION_CHANNEL_ID).build());
        // Clearing the manager first proves the refresh reposts good rather than an earlier
        // posting simply remaining.
        mNotificationManager.cancelAll();
        SDKForegroundService.refreshNotification();
        assertSame(good, posted());
    }

    @Test
    public void appStatusIsPostedThroughTheEngineRunUntilItEnds() {
        // The provisioned account's title Work and its registered state show in the text and the
        // icon.
        startProvisioned(ONE_ACCOUNT);
        Instance.Registration.report("1", RegistrationState.Registered);
        idle();
        assertEquals(SDKForegroundService.NOTIFICATION_CHANNEL_ID, posted().getChannelId());
        assertEquals(R.drawable.account_status_registered, posted().getSmallIcon().getResId());
        assertEquals("Work: Registered", posted().extras.getString(Notification.EXTRA_TEXT));

        // Deinitializing the engine ends its run, and the notification is removed.
        Instance.deinit();
        assertNull(posted());
    }
}
