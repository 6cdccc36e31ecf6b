/*
 * Holds the listener interface only; the private constructor prevents instances.
 */
package cz.dorvezo.libsoftphone.support.lifecycle.listeners;

/** What LifecycleTracker tells its listeners. */
public final class LifecycleListeners {
    private LifecycleListeners() {
    }

    public interface OnActivityResumed {
        void onActivityResumed(android.app.Activity activity);
    }
}
