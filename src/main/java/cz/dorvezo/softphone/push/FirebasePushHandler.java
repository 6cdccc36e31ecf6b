package cz.dorvezo.softphone.push;

import com.google.firebase.messaging.FirebaseMessaging;

import cz.dorvezo.push.PushHandler;

/** Pushes through Firebase Cloud Messaging. */
public class FirebasePushHandler implements PushHandler {
    /** Lets FCM fetch the device's token and deliver pushes. */
    @Override
    public void register() {
        // Token fetching starts once auto-init is on; nothing here waits for it.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }
}
