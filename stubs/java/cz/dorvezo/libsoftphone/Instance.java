/* Stand-in for the Java face of the softphone SDK's engine: the SIP engine itself is not part of this
 * build and is not rebuilt here. It holds in memory what the engine would: the accounts of the
 * provisioning it was given (its `account` elements), each account's registration state as last
 * reported, contact records, certificate exceptions, the observer and the terminating flag. With no SIP
 * or presence server here, a registration state and a contact record come in through the stand-in calls
 * Registration.report and Contacts.put, as the engine would learn them. */
package cz.dorvezo.libsoftphone;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Json;
import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.ali.internal.MessageLoopController;
import cz.dorvezo.ali.internal.network.NetworkInterfaceManager;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.internal.EngineForegroundRun;
import cz.dorvezo.libsoftphone.internal.SDKForegroundService;
import cz.dorvezo.libsoftphone.support.Listeners;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Instance {
    private static final Log LOG = new Log(Instance.class);

    /** The loaded native library; null until loadLibrary. */
    public static String library;
    /** The settings of the context; null until the context is created. */
    public static Preferences preferences;

    private static Listeners sObserver;
    private static NetworkInterfaceManager sNetworkManager;

    private Instance() {
    }

    /** Loads the native library once, sets up the engine's message loop and foreground run, and starts
     * watching the device's networks. */
    public static synchronized void loadLibrary(Context context) {
        if (library != null) return;
        System.loadLibrary("softphone");
        library = "softphone";
        MessageLoopController.getInstance();
        EngineForegroundRun.start();
        sNetworkManager = new NetworkInterfaceManager(() -> {
            if (sObserver != null) sObserver.onNetworkChangeDetected(currentNetwork());
        }, null, true);
        sNetworkManager.enable();
    }

    /** The engine's events go to this observer. */
    public static void setObserver(Listeners observer) {
        sObserver = observer;
    }

    /** Stand-in: the provisioning the context is created with; its accounts become the engine's. */
    public static void provision(Xml provisioning) {
        Registration.sAccounts.clear();
        if (provisioning == null) return;
        for (Xml account : provisioning.getChildren("account")) {
            Registration.sAccounts.add(new AccountXml(account));
        }
    }

    /** Shuts the engine down, ends its foreground run and drops what it held. */
    public static synchronized void deinit() {
        EngineForegroundRun.stop();
        if (sNetworkManager != null) sNetworkManager.disable();
        sNetworkManager = null;
        library = null;
        preferences = null;
        sObserver = null;
        Registration.sAccounts.clear();
        Registration.sStates.clear();
        Contacts.sRecords.clear();
        Network.Certificates.sExceptions.clear();
        State.sTerminating = false;
    }

    private static cz.dorvezo.libsoftphone.network.Network currentNetwork() {
        ConnectivityManager cm = AndroidUtil.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (capabilities == null) return cz.dorvezo.libsoftphone.network.Network.None;
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return cz.dorvezo.libsoftphone.network.Network.Wifi;
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return cz.dorvezo.libsoftphone.network.Network.Cellular;
        return cz.dorvezo.libsoftphone.network.Network.Other;
    }

    public static final class Registration {
        private static final List<AccountXml> sAccounts = new ArrayList<>();
        private static final Map<String, RegistrationState> sStates = new HashMap<>();
        private static Locale sValidatorLocale;

        private Registration() {
        }

        /** Reports every account's state to the observer again. */
        public static void updateAll() {
            for (AccountXml account : sAccounts) {
                String id = account.getString("id");
                if (sObserver != null) sObserver.onRegistrationStateChanged(id, getRegistrationState(id));
            }
        }

        /** Stand-in: the outcome of a registration attempt of the account, told to the observer. */
        public static void report(String accountId, RegistrationState state) {
            sStates.put(accountId, state);
            if (sObserver != null) sObserver.onRegistrationStateChanged(accountId, state);
        }

        public static AccountXml getAccount(String accountId) {
            int index = getAccountIndex(accountId);
            return index < 0 ? null : sAccounts.get(index);
        }

        /** @return the first enabled account's id, or null when no account is enabled */
        public static String getDefaultAccountId() {
            int[] enabled = getEnabledAccountIndexes();
            return enabled.length == 0 ? null : sAccounts.get(enabled[0]).getString("id");
        }

        public static RegistrationState getRegistrationState(String accountId) {
            RegistrationState state = sStates.get(accountId);
            return state != null ? state : RegistrationState.None;
        }

        public static RegistrationState getRegistrationState(int accountIndex) {
            return getRegistrationState(sAccounts.get(accountIndex).getString("id"));
        }

        public static int getAccountCount() {
            return sAccounts.size();
        }

        /** An account is enabled unless its {@code enabled} element says 0. */
        public static int[] getEnabledAccountIndexes() {
            List<Integer> enabled = new ArrayList<>();
            for (int i = 0; i < sAccounts.size(); i++) {
                if (!"0".equals(sAccounts.get(i).getString("enabled"))) enabled.add(i);
            }
            return enabled.stream().mapToInt(Integer::intValue).toArray();
        }

        /** @return the account's index, or -1 when there is no such account */
        public static int getAccountIndex(String accountId) {
            for (int i = 0; i < sAccounts.size(); i++) {
                if (sAccounts.get(i).getString("id").equals(accountId)) return i;
            }
            return -1;
        }

        /** The account validators' messages are localized: they are made again for this locale. */
        public static void loadValidatorsForAllAccounts() {
            sValidatorLocale = Locale.getDefault();
        }

        /** Stand-in: the locale the validators were last loaded for. */
        public static Locale getValidatorLocale() {
            return sValidatorLocale;
        }
    }

    public static final class Contacts {
        private static final Map<ContactId, Json.Dict> sRecords = new LinkedHashMap<>();

        private Contacts() {
        }

        /** Stand-in: the engine holds this contact record (it has an "id" and a "source"). */
        public static void put(Json.Dict record) {
            sRecords.put(ContactId.from(record), record);
        }

        /** @return the record of the contact, or null when there is none */
        public static Json.Dict get(ContactId id) {
            return sRecords.get(id);
        }

        public static Iterable<Json.Dict> getRecords() {
            return new ArrayList<>(sRecords.values());
        }

        /** The avatar files of a source sit in a folder of their own under the app's cache folder. */
        public static File getAvatarPath(ContactSource source, String fileName) {
            return new File(new File(AndroidUtil.getApplicationContext().getCacheDir(), "avatars/" + source.value), fileName);
        }

        /** @return the sources the held contacts come from */
        public static Iterable<ContactSource> getSources() {
            Set<ContactSource> sources = new LinkedHashSet<>();
            for (ContactId id : sRecords.keySet()) sources.add(id.source);
            return sources;
        }
    }

    public static final class Notifications {
        private Notifications() {
        }

        /** The sticky notification of the running SDK. */
        public static void update(Notification notification) {
            SDKForegroundService.updateNotification(notification);
        }

        public static final class Push {
            private Push() {
            }

            /** A push for the engine: a test push is reported to the observer, anything else is logged. */
            public static void handle(Xml push) {
                if ("pushTest".equals(push.getString("type")) && sObserver != null) {
                    sObserver.onPushTestArrived(push.getString("sender"));
                } else {
                    LOG.info("Push handled: %s", push);
                }
            }
        }
    }

    public static final class Network {
        private Network() {
        }

        public static final class Certificates {
            private static final Map<String, String> sExceptions = new HashMap<>();

            private Certificates() {
            }

            /** Trusts the certificate for the host from now on. */
            public static void addException(String host, String base64blob) {
                sExceptions.put(host, base64blob);
            }

            /** Stand-in: the certificate trusted for the host, or null. */
            public static String getException(String host) {
                return sExceptions.get(host);
            }
        }
    }

    public static final class State {
        private static boolean sTerminating;

        private State() {
        }

        public static boolean isTerminating() {
            return sTerminating;
        }

        /** Stand-in: the engine enters or leaves its terminating state. */
        public static void setTerminating(boolean terminating) {
            sTerminating = terminating;
        }
    }
}
