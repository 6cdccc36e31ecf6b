/*
 * A singleton made on first use that registers itself with the Application in getInstance, so only
 * resumes after that first call are seen. Of the activity callbacks, only onActivityResumed does
 * anything: it hands the activity to each registered listener in the order they were registered.
 * The other callbacks are left empty.
 */
package cz.dorvezo.libsoftphone.support.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.support.lifecycle.listeners.LifecycleListeners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the application's activities from its first use on and tells its listeners when one is
 * resumed.
 */
public final class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static LifecycleTracker sInstance;

    /**
     * A copy-on-write list, so a listener may unregister itself inside its callback while the loop
     * continues over the snapshot taken when it began.
     */
    private final List<LifecycleListeners.OnActivityResumed> mListeners = new CopyOnWriteArrayList<>();

    public static synchronized LifecycleTracker getInstance() {
        if (sInstance == null) {
            sInstance = new LifecycleTracker();
            ((Application) AndroidUtil.getApplicationContext()).registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public void registerLifecycleListener(LifecycleListeners.OnActivityResumed listener) {
        // Nothing stops the same listener from being added twice, and it would then be called
        // twice for each resume.
        mListeners.add(listener);
    }

    public void unregisterLifecycleListener(LifecycleListeners.OnActivityResumed listener) {
        // Removes one occurrence; a listener that is not in the list is ignored.
        mListeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (LifecycleListeners.OnActivityResumed listener : mListeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
