package cz.dorvezo.softphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cz.dorvezo.app.Application;

/** Runs while the app does, to hear when the user swipes its task away. */
public class ExitService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Never bound; it runs only to get onTaskRemoved.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // The system calls this when the user swipes the app's task away.
        Application.instance().onTaskRemoved();
    }
}
