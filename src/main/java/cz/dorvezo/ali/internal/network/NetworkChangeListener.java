package cz.dorvezo.ali.internal.network;

/** Told that the set or state of the device's networks changed. */
public interface NetworkChangeListener {
    /**
     * Carries no details; the listener must query the current networks itself.
     */
    void onNetworkChangeDetected();
}
