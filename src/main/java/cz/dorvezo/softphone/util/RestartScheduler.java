/*
 * Defers a process restart until an activity resumes. scheduleForNextResume registers this
 * listener with the lifecycle tracker, and the next resume unregisters it and restarts the process
 * through ProcessPhoenix from that activity.
 */
package cz.dorvezo.softphone.util;

import com.jakewharton.processphoenix.ProcessPhoenix;

import cz.dorvezo.libsoftphone.support.lifecycle.LifecycleTracker;
import cz.dorvezo.libsoftphone.support.lifecycle.listeners.LifecycleListeners;

/** Restarts the process when an activity is next resumed, so the user sees it happen. */
public class RestartScheduler implements LifecycleListeners.OnActivityResumed {
    private boolean mScheduled;

    public void scheduleForNextResume() {
        // Repeated calls before a resume register the listener only once, so one resume triggers
        // one restart.
        if (mScheduled) return;
        mScheduled = true;
        LifecycleTracker.getInstance().registerLifecycleListener(this);
    }

    @Override
    public void onActivityResumed(android.app.Activity activity) {
        // The listener is removed and the flag cleared before the restart, so no registration is
        // left behind.
        LifecycleTracker.getInstance().unregisterLifecycleListener(this);
        mScheduled = false;
        ProcessPhoenix.triggerRebirth(activity);
    }
}
