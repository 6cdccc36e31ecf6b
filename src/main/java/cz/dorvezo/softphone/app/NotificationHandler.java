package cz.dorvezo.softphone.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.libsoftphone.internal.SDKForegroundService;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.util.ApplicationUtil;

import java.util.Map;

/**
 * The app's notifications: the status (on the SDK's foreground channel) and, on the notifications
 * channel, pushes, voicemail, missed calls and a call on hold.
 */
public class NotificationHandler {
    public static final String CHANNEL_NOTIFICATIONS = "notifications";
    /**
     * One id per notification kind. Posting again with the same id and tag replaces the earlier
     * notification.
     */
    static final int ID_PUSH = 1;
    static final int ID_VOICEMAIL = 2;
    static final int ID_MISSED_CALLS = 3;
    static final int ID_CALL_ON_HOLD = 4;

    private final NotificationManager mNotificationManager = AndroidUtil.getSystemService(NotificationManager.class);
    /**
     * Starts as the system's notification sound; updateNotificationAttributes replaces it from the
     * setting.
     */
    private Uri mSound = Settings.System.DEFAULT_NOTIFICATION_URI;

    /**
     * The status of the app, for the SDK's sticky notification.
     *
     * @param color the accent colour, -1 for none
     * @param icmStandard whether an account keeps registered for incoming calls (standard incoming
     *                    call mode), which makes the status worth more attention
     */
    public static Notification createStatusNotification(Context context, String text, int smallIcon, int color, boolean icmStandard) {
        NotificationCompat.Builder builder = builder(context, SDKForegroundService.NOTIFICATION_CHANNEL_ID)
                .setContentText(text)
                .setSmallIcon(smallIcon)
                .setShowWhen(false)
                .setOngoing(GuiContext.instance() == null || SoftphoneGuiContext.instance().usePersistentNotification.get())
                .setPriority(icmStandard ? NotificationCompat.PRIORITY_DEFAULT : NotificationCompat.PRIORITY_LOW);
        // -1 means no colour, so opaque white (0xFFFFFFFF, which is -1 as an int) can never be
        // set.
        if (color != -1) builder.setColor(color);
        return builder.build();
    }

    /** A push with a text to show; its "title", if any, heads it. */
    public void processPushNotification(Map<String, String> push, String alert) {
        NotificationCompat.Builder builder = event().setContentText(alert);
        // Without a title the app's name from builder() stays as the heading.
        if (!TextUtils.isEmpty(push.get("title"))) builder.setContentTitle(push.get("title"));
        mNotificationManager.notify(ID_PUSH, builder.build());
    }

    public void showPushNotification(String text) {
        mNotificationManager.notify(ID_PUSH, event().setContentText(text).build());
    }

    /** The account's count of new voicemail messages; none removes its notification. */
    public void showVoicemailNotification(AccountXml account, Voicemail.Record record) {
        // The account id is the tag, so each account has its own notification under the one
        // ID_VOICEMAIL.
        String tag = account.getString("id");
        if (record == null || record.newMessages == 0) {
            mNotificationManager.cancel(tag, ID_VOICEMAIL);
            return;
        }
        mNotificationManager.notify(tag, ID_VOICEMAIL, event()
                .setContentTitle(account.getString("title"))
                .setContentText(AndroidUtil.getString(R.string.voicemail_new, record.newMessages))
                .setNumber(record.newMessages).build());
    }

    /** The count of missed calls; none removes the notification. */
    public void showMissedCallNotification(Context context) {
        int missed = SoftphoneGuiContext.instance().missedCount.get();
        if (missed == 0) {
            mNotificationManager.cancel(ID_MISSED_CALLS);
            return;
        }
        mNotificationManager.notify(ID_MISSED_CALLS, builder(context, channelId(CHANNEL_NOTIFICATIONS, mSound))
                .setContentText(context.getString(R.string.missed_calls, missed))
                .setNumber(missed).build());
    }

    public void showCallOnHoldNotification() {
        // Ongoing, so it stays until cancelRunningNotifications or cancelAllNotifications removes
        // it.
        mNotificationManager.notify(ID_CALL_ON_HOLD, event().setContentText(AndroidUtil.getString(R.string.call_on_hold))
                .setOngoing(true).build());
    }

    public void cancelAllNotifications() {
        mNotificationManager.cancelAll();
    }

    /** Removes the notifications of calls in progress. */
    public void cancelRunningNotifications() {
        // Of this class's notifications, only the call on hold counts as a call in progress.
        mNotificationManager.cancel(ID_CALL_ON_HOLD);
    }

    /** Takes up the notification tone setting. */
    public void updateNotificationAttributes() {
        // Only the remembered sound changes; the channel keeps the old sound until
        // updateNotificationChannel runs.
        mSound = getToneSound();
    }

    /** Makes the channels the app posts on. */
    public void updateNotificationChannel() {
        // Creating a channel that already exists changes only its name; an importance the user set
        // is kept.
        mNotificationManager.createNotificationChannel(new NotificationChannel(SDKForegroundService.NOTIFICATION_CHANNEL_ID,
                AndroidUtil.getString(R.string.notification_channel_status), NotificationManager.IMPORTANCE_LOW));
        updateChannel(CHANNEL_NOTIFICATIONS, R.string.notification_channel_notifications, NotificationManager.IMPORTANCE_DEFAULT, mSound);
    }

    /** The sound the notification tone setting chooses. */
    public static Uri getToneSound() {
        String tone = SoftphoneGuiContext.instance().notificationTone.get();
        return TextUtils.isEmpty(tone) ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(tone);
    }

    /** The id of the channel of this kind for the sound. */
    public static String channelId(String kind, Uri sound) {
        // The id changes with the sound, e.g. kind "notifications" and a sound whose hash is 255
        // give "notifications_ff". A negative hash gives eight hex digits.
        return kind + "_" + Integer.toHexString(sound.hashCode());
    }

    /**
     * Makes the channel of this kind for the sound. A channel's sound is fixed once it exists, and
     * a deleted channel made again comes back as it was, so each sound has a channel of its own and
     * the kind's channels for other sounds are deleted.
     */
    public static void updateChannel(String kind, int name, int importance, Uri sound) {
        NotificationManager manager = AndroidUtil.getSystemService(NotificationManager.class);
        String id = channelId(kind, sound);
        for (NotificationChannel old : manager.getNotificationChannels()) {
            // Deletes every other channel whose id starts with the kind and "_", so no unrelated
            // channel's id may start that way.
            if (old.getId().startsWith(kind + "_") && !old.getId().equals(id)) manager.deleteNotificationChannel(old.getId());
        }
        NotificationChannel channel = new NotificationChannel(id, AndroidUtil.getString(name), importance);
        // Set before the channel is created, since the system ignores later sound changes to an
        // existing channel.
        channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        manager.createNotificationChannel(channel);
    }

    private NotificationCompat.Builder event() {
        // The builder's sound and the channel both follow mSound, so systems with and without
        // channels play the same tone.
        return builder(AndroidUtil.getApplicationContext(), channelId(CHANNEL_NOTIFICATIONS, mSound)).setSound(mSound).setAutoCancel(true);
    }

    /** A notification of the app that opens it when tapped. */
    private static NotificationCompat.Builder builder(Context context, String channel) {
        // Request code 0 and the same intent each time, so every notification shares one
        // PendingIntent. FLAG_IMMUTABLE is needed because Android 12 and later require a
        // mutability flag.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.account_status_none)
                .setContentTitle(ApplicationUtil.getApplicationName())
                .setContentIntent(open);
    }
}
