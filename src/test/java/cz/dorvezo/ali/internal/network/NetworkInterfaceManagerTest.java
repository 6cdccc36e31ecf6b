/*
 * Checks network change detection against the shadow ConnectivityManager. The tests fetch the
 * registered NetworkCallbacks through the shadow and invoke them by hand. NetworkInterfaceManager
 * must turn a burst of callbacks into one change call 50 ms later, and deliver nothing once
 * disabled. A Wi-Fi NetworkMonitor must track available networks and report a lost one.
 */
package cz.dorvezo.ali.internal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import cz.dorvezo.AppTest;
import cz.dorvezo.ali.AndroidUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public class NetworkInterfaceManagerTest extends AppTest {
    private final AtomicInteger mChanges = new AtomicInteger();
    private ConnectivityManager mConnectivityManager;

    @Before
    public void setUp() {
        mConnectivityManager = AndroidUtil.getSystemService(ConnectivityManager.class);
    }

    private List<ConnectivityManager.NetworkCallback> callbacks() {
        // Copies the shadow's callback collection, so later registration changes don't affect the
        // list the caller holds.
        return new ArrayList<>(shadowOf(mConnectivityManager).getNetworkCallbacks());
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void burstOfCallbacksGivesOneCallAfterTheDelay() {
        // enable registers the callbacks; without it, callbacks() would be empty and the loop
        // below would do nothing.
        NetworkInterfaceManager manager = new NetworkInterfaceManager(mChanges::incrementAndGet, null, true);
        manager.enable();
        Network network = ShadowNetwork.newInstance(7);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // Every registered callback receives two events for the same network, so several raw
        // events arrive together.
        for (ConnectivityManager.NetworkCallback callback : callbacks()) {
            callback.onCapabilitiesChanged(network, capabilities);
            callback.onLinkPropertiesChanged(network, null);
        }
        // At 49 ms nothing has run yet; the 50th millisecond delivers exactly one call for the
        // whole burst.
        idle(49);
        assertEquals(0, mChanges.get());
        idle(1);
        assertEquals(1, mChanges.get());

        // This change is still pending when disable runs. Neither it nor the later one is
        // delivered, since the count stays at 1 after a further second.
        manager.onNetworkChangeDetected();
        manager.disable();
        assertTrue(callbacks().isEmpty());
        manager.onNetworkChangeDetected();
        idle(1000);
        assertEquals(1, mChanges.get());
    }

    @Test
    public void lostNetworkIsRemovedAndNotifies() {
        NetworkMonitor monitor = NetworkMonitor.forTransportTypeRequest(NetworkCapabilities.TRANSPORT_WIFI, mChanges::incrementAndGet);
        monitor.start();
        Network network = ShadowNetwork.newInstance(3);
        ConnectivityManager.NetworkCallback callback = callbacks().get(0);
        // onAvailable adds the network without notifying; only the loss below increments the
        // counter.
        callback.onAvailable(network);
        assertTrue(monitor.getNetworks().contains(network));
        assertEquals(0, mChanges.get());

        callback.onLost(network);
        assertFalse(monitor.getNetworks().contains(network));
        assertEquals(1, mChanges.get());
    }
}
