/*
 * Merges change reports from up to two network monitors into one delayed callback to a listener.
 * Monitors call onNetworkChangeDetected, which posts a single notify runnable to the shared
 * handler after 50 ms unless one is already pending. The pending flag is a lockable variable, so
 * disable can lock it at false until enable unlocks it. enable starts the monitors, and disable
 * stops them and drops any queued runnable.
 */
package cz.dorvezo.ali.internal.network;

import android.net.ConnectivityManager;
import android.net.Network;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.LockableVariable;
import cz.dorvezo.ali.Log;

import java.util.Arrays;
import java.util.Collection;

public class NetworkInterfaceManager implements NetworkChangeListener {

    private static final Log LOG = new Log(NetworkInterfaceManager.class);
    private static final int UPDATE_MSG_DELAY_MILLIS = 50;

    protected final ConnectivityManager mConnectivityManager;
    private NetworkChangeListener mListener;
    private boolean mEnabled = false;
    /**
     * True while a notify runnable is queued; locking it at false in disable turns later set calls
     * into no-ops until enable unlocks it.
     */
    private final LockableVariable<Boolean> mUpdateMessagePending = new LockableVariable<>(false, false);
    private NetworkMonitor mRequestedNetworkMonitor, mGeneralNetworkMonitor;

    /**
     * One Runnable instance is kept so that removeCallbacks in disable matches the exact object
     * that was posted.
     */
    private Runnable mNotifyMsg = this::notifyListener;

    public NetworkInterfaceManager(NetworkChangeListener listener, Integer transportType, boolean notifyForAnyTransport) {
        mConnectivityManager = AndroidUtil.getSystemService(ConnectivityManager.class);
        mListener = listener;
        if (transportType != null)
            mRequestedNetworkMonitor = NetworkMonitor.forTransportTypeRequest(transportType, this);
        if (notifyForAnyTransport)
            mGeneralNetworkMonitor = NetworkMonitor.forGeneralInterfaceMonitoring(this);
    }

    public void enable() {
        if (mEnabled) return;

        enable(mRequestedNetworkMonitor);
        enable(mGeneralNetworkMonitor);
        // Unlocking after the monitors start lets postUpdateMessage record pending posts again;
        // mEnabled is still false until the next line, so reports arriving in between are not
        // posted.
        mUpdateMessagePending.unlock();

        mEnabled = true;
    }

    public void disable() {
        if (mEnabled) {
            disable(mRequestedNetworkMonitor);
            disable(mGeneralNetworkMonitor);
        }
        // Runs whatever the value of mEnabled, so a runnable queued earlier is dropped even on a
        // repeated disable.
        AndroidUtil.handler.removeCallbacks(mNotifyMsg);
        if (mUpdateMessagePending.get()) LOG.warning("Update message was pending in disable()!");
        mUpdateMessagePending.lock(false);
        mEnabled = false;
    }

    @Override
    public void onNetworkChangeDetected() {
        LOG.debug("NetworkInterfaceManager[%d@%d]: onNetworkChangeDetected", System.identityHashCode(this), Thread.currentThread().getId());
        postUpdateMessage();
    }


    private void postUpdateMessage() {
        // Example: three reports within 50 ms; the first posts and sets pending to true, the next
        // two see pending true and return, so the listener gets one call.
        boolean doPost = !mUpdateMessagePending.get() && mEnabled;
        LOG.debug("NetworkInterfaceManager[%d@%d]: postUpdateMessage; doPost: %b, mUpdateMessagePending: %s, mEnabled: %b",
            System.identityHashCode(this), Thread.currentThread().getId(),
            doPost, mUpdateMessagePending, mEnabled);

        if (!doPost) return;

        mUpdateMessagePending.set(true);
        boolean result = AndroidUtil.handler.postDelayed(mNotifyMsg, UPDATE_MSG_DELAY_MILLIS);
        if (!result) {
            LOG.warning("NetworkInterfaceManager[%d@%d]: postUpdateMessage; postDelayed failed.", System.identityHashCode(this), Thread.currentThread().getId());
            // Clearing the flag after a failed post lets the next report try again instead of
            // being blocked by a post that never ran.
            mUpdateMessagePending.set(false);
        }
    }

    private void notifyListener() {
        LOG.debug("NetworkInterfaceManager[%d@%d]: notifyListener; mListener: %d; mUpdateMessagePending: %s, mEnabled: %b",
            System.identityHashCode(this), Thread.currentThread().getId(),
            System.identityHashCode(mListener), mUpdateMessagePending, mEnabled);

        // Cleared before the listener runs, so a report raised during the callback can schedule a
        // new notification.
        mUpdateMessagePending.set(false);
        if (mListener != null)  mListener.onNetworkChangeDetected();
    }

    public Collection<Network> getNetworks() {
        // Lists every network the connectivity manager reports, not only those the monitors have
        // seen.
        return Arrays.asList(mConnectivityManager.getAllNetworks());
    }

    private void enable(NetworkMonitor networkMonitor) {
        if (networkMonitor != null) networkMonitor.start();
    }

    private void disable(NetworkMonitor networkMonitor) {
        if (networkMonitor != null) networkMonitor.stop();
    }
}
