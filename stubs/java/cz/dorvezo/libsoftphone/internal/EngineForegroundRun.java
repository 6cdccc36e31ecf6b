/* Stand-in for the SDK's own foreground service, which on a device is the foreground run while the
 * engine runs; the engine is not rebuilt here. Instance.loadLibrary starts this run and Instance.deinit
 * ends it, and with it goes the status notification, as a foreground service's does when it stops. */
package cz.dorvezo.libsoftphone.internal;

import android.app.NotificationManager;

import cz.dorvezo.ali.AndroidUtil;

public final class EngineForegroundRun implements SDKForegroundService.ForegroundServiceInterface {
    private static final EngineForegroundRun RUN = new EngineForegroundRun();

    private EngineForegroundRun() {
    }

    /** The engine runs: the status notification it has is shown from now on. */
    public static void start() {
        SDKForegroundService.registerForegroundRun(RUN);
        SDKForegroundService.refreshNotification();
    }

    /** The engine has stopped: its status notification goes. */
    public static void stop() {
        SDKForegroundService.unregisterForegroundRun(RUN);
        AndroidUtil.getSystemService(NotificationManager.class).cancel(SDKForegroundService.NOTIFICATION_ID);
    }
}
