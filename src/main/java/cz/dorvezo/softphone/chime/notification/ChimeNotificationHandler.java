package cz.dorvezo.softphone.chime.notification;

import android.app.NotificationManager;
import android.net.Uri;
import android.provider.Settings;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.app.NotificationHandler;

/** The chime: the short sound of a notification that needs no attention beyond hearing it. */
public final class ChimeNotificationHandler {
    public static final String CHANNEL_KIND = "chime";
    private static final ChimeNotificationHandler INSTANCE = new ChimeNotificationHandler();

    /**
     * The system default serves until updateNotificationAttributes has run.
     */
    private Uri mSound = Settings.System.DEFAULT_NOTIFICATION_URI;

    public static ChimeNotificationHandler getInstance() {
        return INSTANCE;
    }

    /** Takes up the notification tone setting. */
    public void updateNotificationAttributes() {
        mSound = NotificationHandler.getToneSound();
    }

    /**
     * Takes the sound last read by updateNotificationAttributes, so after a tone change that runs
     * first. Low importance: the chime shows no heads-up.
     */
    public void updateNotificationChannel() {
        NotificationHandler.updateChannel(CHANNEL_KIND, R.string.notification_channel_chime, NotificationManager.IMPORTANCE_LOW, mSound);
    }
}
