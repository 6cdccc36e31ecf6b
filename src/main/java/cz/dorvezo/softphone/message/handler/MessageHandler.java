package cz.dorvezo.softphone.message.handler;

import cz.dorvezo.softphone.app.NotificationHandler;

/** The messages' side of the user interface: it notifies through the given handler. */
public final class MessageHandler {
    private static NotificationHandler sNotificationHandler;

    private MessageHandler() {
    }

    /**
     * A later call replaces the handler.
     */
    public static void init(NotificationHandler notificationHandler) {
        sNotificationHandler = notificationHandler;
    }
}
