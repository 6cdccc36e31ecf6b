/*
 * Registers Android connectivity callbacks for a chosen set of transports and forwards capability,
 * link-property and loss events to one listener. Factory methods pick the filter: a requested
 * network of one transport (cellular also needs the internet capability), or passive watching of
 * wifi, cellular, ethernet and VPN, plus the default network on Android N and later. start records
 * each callback it registers so stop can unregister them all. The inner callback also keeps the
 * set of networks that are currently available.
 */
package cz.dorvezo.ali.internal.network;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class NetworkMonitor {
    private static final Log LOG = new Log(NetworkMonitor.class);
    private NetworkChangeListener mListener;

    /**
     * Filled by onAvailable, shrunk by onLost and emptied by stop; getNetworks hands out this live
     * set itself.
     */
    private Set<Network> mAvailableNetworks = new HashSet<>();
    private final ConnectivityManager mConnectivityManager;
    /**
     * Holds every callback passed to the connectivity manager so stop can unregister each one; an
     * empty list means the monitor is not started.
     */
    private List<ConnectivityManager.NetworkCallback> mRegisteredCallbacks = new ArrayList<>();

    private final int[] mTransportTypes, mCapabilities;
    /**
     * True uses requestNetwork, which asks the system to provide a matching network; false
     * registers callbacks that only observe.
     */
    private boolean mShouldRequestNetwork;

    private NetworkMonitor(int[] transportTypes, int[] capabilities, boolean shouldRequestNetwork, NetworkChangeListener listener) {
        mConnectivityManager = AndroidUtil.getSystemService(ConnectivityManager.class);
        mTransportTypes = transportTypes;
        mCapabilities = capabilities;
        mShouldRequestNetwork = shouldRequestNetwork;
        mListener = listener;
    }


    static public NetworkMonitor forCellularRequest(NetworkChangeListener listener) {
        LOG.debug("NetworkMonitor: Creating network monitor for cellular request.");
        return new NetworkMonitor(
            new int[] {NetworkCapabilities.TRANSPORT_CELLULAR},
            new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET},
            true, listener);
    }

    static public NetworkMonitor forGeneralInterfaceMonitoring(NetworkChangeListener listener) {
        LOG.debug("NetworkMonitor: Creating network monitor for general interface monitoring.");
        return new NetworkMonitor(
            new int[] {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR,
                NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_VPN},
            null, false, listener);
    }

    static public NetworkMonitor forTransportTypeRequest(int type, NetworkChangeListener listener) {
        // Cellular goes through forCellularRequest so it also requires the internet capability;
        // every other type gets no capability filter.
        if (type == NetworkCapabilities.TRANSPORT_CELLULAR) return forCellularRequest(listener);

        LOG.debug("NetworkMonitor: Creating network monitor for transport type " + type + " request.");
        return new NetworkMonitor(
            new int[] {type},
            null,
            true, listener);
    }

    public Collection<Network> getNetworks() {
        return mAvailableNetworks;
    }

    private NetworkRequest buildRequest() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        // A null array adds no constraint of that kind to the request.
        if (mCapabilities != null)
            for (int capability : mCapabilities)
                builder.addCapability(capability);

        if (mTransportTypes != null)
            for (int type : mTransportTypes)
                builder.addTransportType(type);

        return builder.build();
    }


    public void start() {
        LOG.debug("NetworkMonitor[%d@%d]: start", System.identityHashCode(this), Thread.currentThread().getId());

        // Stopping first unregisters the earlier callbacks and clears the available set, so a
        // repeated start does not leave duplicate registrations.
        if (!mRegisteredCallbacks.isEmpty())
            stop();

        final NetworkCallback networkCallback = new NetworkCallback(false);

        if (mShouldRequestNetwork) { // It is enough to only request active networks (no other filtering is performed).
            mConnectivityManager.requestNetwork(buildRequest(), networkCallback);
        }
        else { // Monitor available networks matching the request; also the active network is required (DEFAULT below).
            mConnectivityManager.registerNetworkCallback(buildRequest(), networkCallback);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NetworkCallback defaultNetworkCallback = new NetworkCallback(true);
                // This callback is built with isDefault true so its availability and loss messages
                // are logged at info level.
                mConnectivityManager.registerDefaultNetworkCallback(defaultNetworkCallback);
                mRegisteredCallbacks.add(defaultNetworkCallback);
            }
        }
        // Added after registration on both paths, so stop unregisters it too.
        mRegisteredCallbacks.add(networkCallback);
    }

    public void stop() {
        LOG.debug("NetworkMonitor[%d@%d]: stop", System.identityHashCode(this), Thread.currentThread().getId());
        for (ConnectivityManager.NetworkCallback networkCallback : mRegisteredCallbacks)
            mConnectivityManager.unregisterNetworkCallback(networkCallback);
        mRegisteredCallbacks.clear();
        // After stop, getNetworks is empty until new onAvailable calls arrive.
        mAvailableNetworks.clear();
    }


    private class NetworkCallback extends ConnectivityManager.NetworkCallback {
        private final boolean mIsDefault;
        NetworkCallback(boolean isDefault) {mIsDefault = isDefault;}

        @Override
        public void onAvailable(Network network) {
            logMessage("Network available " + mConnectivityManager.getNetworkInfo(network), true);
            // Availability only updates the set; the listener hears of the network through later
            // capability, link or loss callbacks.
            mAvailableNetworks.add(network);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            logMessage("onCapabilitiesChanged");
            triggerChangeListener();
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            logMessage("onLinkPropertiesChanged");
            triggerChangeListener();
        }

        @Override
        public void onLost(Network network) {
            logMessage("onLost", true);
            // Both callbacks of a monitor share mAvailableNetworks, so a loss seen by the default
            // callback also removes the network for the filtered one.
            mAvailableNetworks.remove(network);
            triggerChangeListener();
        }

        private void logMessage(String s) {
            logMessage(s, false); // Common messages
        }

        /**
         * Example: onLost on the default callback logs at info level, while onLost on the filtered
         * callback and every onCapabilitiesChanged log at debug level.
         */
        private void logMessage(String s, boolean level) { // level: true = info for the default network callback, otherwise debug
            String header = String.format(Locale.ROOT, "%sNetworkMonitor[%d@%d]: ",
                mIsDefault ? "Default" : "", System.identityHashCode(NetworkMonitor.this), Thread.currentThread().getId());

            String message = header + s;

            if (mIsDefault && level) {
                LOG.info(message);
            }
            else {
                LOG.debug(message);
            }
        }
    }

    private void triggerChangeListener() {
        LOG.debug("NetworkMonitor[%d@%d]: triggerChangeListener; mListener: %d",
            System.identityHashCode(this), Thread.currentThread().getId(),
            System.identityHashCode(mListener));
        // Each capability, link or loss event reaches the listener directly; this class does no
        // merging of events.
        mListener.onNetworkChangeDetected();
    }
}
