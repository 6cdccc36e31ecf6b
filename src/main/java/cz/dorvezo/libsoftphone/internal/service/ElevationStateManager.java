/*
 * Counts the activities that have been started and not yet stopped, and derives the state from
 * that count; setStartedActivities tells observers only when the state flips. getInstance makes
 * the singleton and registers it with the Application once, so an activity already started before
 * that first call is not counted. Observers sit in a copy-on-write list, so one may be added or
 * disposed during a notification without disturbing the loop in progress.
 */
package cz.dorvezo.libsoftphone.internal.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.commons.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Tells whether the process is elevated: Elevated while an activity of the app is started,
 * Degraded otherwise. Follows the application's activity callbacks from its first use on.
 */
public final class ElevationStateManager implements Application.ActivityLifecycleCallbacks {
    public enum State {
        Elevated,
        Degraded
    }

    private static ElevationStateManager sInstance;

    private final List<Consumer<State>> mObservers = new CopyOnWriteArrayList<>();
    /**
     * Changed only through setStartedActivities, so every change is compared against the old
     * state.
     */
    private int mStartedActivities = 0;

    public static synchronized ElevationStateManager getInstance() {
        if (sInstance == null) {
            // The application context has to be an Application for this cast; registration happens
            // only here, once per process.
            sInstance = new ElevationStateManager();
            ((Application) AndroidUtil.getApplicationContext()).registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    private State getState() {
        return mStartedActivities > 0 ? State.Elevated : State.Degraded;
    }

    /** The observer hears the current state at once, then every change until disposed. */
    public Disposable observeStateChanged(Consumer<State> observer) {
        mObservers.add(observer);
        // The observer hears the state at once, so it needs no separate query to start from.
        observer.accept(getState());
        // Disposing removes the observer; disposing again finds nothing to remove and does
        // nothing.
        return () -> mObservers.remove(observer);
    }

    private void setStartedActivities(int count) {
        State old = getState();
        mStartedActivities = count;
        // Example: going from 1 to 2 started activities stays Elevated, so no one is told; going
        // from 1 to 0 turns it Degraded, and every observer hears it.
        if (getState() != old) {
            for (Consumer<State> observer : mObservers) observer.accept(getState());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setStartedActivities(mStartedActivities + 1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop whose start came before registration cannot make the count
        // negative.
        setStartedActivities(Math.max(0, mStartedActivities - 1));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
