package cz.dorvezo.softphone.call;

import cz.dorvezo.softphone.app.NotificationHandler;

/** The calls' side of the user interface: their notifications. */
public final class GuiCallHandler {
    private static GuiCallHandler sInstance;

    private final NotificationHandler mNotificationHandler;

    private GuiCallHandler(NotificationHandler notificationHandler) {
        mNotificationHandler = notificationHandler;
    }

    /**
     * Each call replaces the instance and the handler it holds.
     */
    public static void init(NotificationHandler notificationHandler) {
        sInstance = new GuiCallHandler(notificationHandler);
    }

    /**
     * Null until init has run; callers rely on init coming first.
     */
    public static GuiCallHandler getInstance() {
        return sInstance;
    }

    /** Removes the notification of a call, e.g. one left from before the process started. */
    public void cancelNotification() {
        mNotificationHandler.cancelRunningNotifications();
    }
}
