/*
 * Connects the softphone library's events to notifications and UI for the whole app. A process
 * restarted by ProcessPhoenix returns from onCreate at once, and named remote processes on API 28+
 * only log. The main process builds one NotificationHandler, shares it with the call and message
 * handlers, and arranges for ExitService to start. Registration, network, account and some
 * preference changes all lead to updateStatusNotification, which either picks a status text or
 * hands off to showAccountStatusNotification, and then posts the update to the main handler. Keys
 * registered in onContextCreated reach onKeyChanged, which refreshes notification channels,
 * telephony components or separate SharedPreferences files.
 */
package cz.dorvezo.softphone.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.processphoenix.ProcessPhoenix;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.app.Activity;
import cz.dorvezo.app.Application;
import cz.dorvezo.contact.Contact;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.data.RingtoneItem;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.Preferences;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.data.PushTestScheduleResult;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;
import cz.dorvezo.libsoftphone.network.Network;
import cz.dorvezo.libsoftphone.support.Listeners;
import cz.dorvezo.libsoftphone.support.lifecycle.LifecycleTracker;
import cz.dorvezo.libsoftphone.support.lifecycle.listeners.LifecycleListeners;
import cz.dorvezo.push.DummyPushHandler;
import cz.dorvezo.push.PushHandler;
import cz.dorvezo.ringtone.RingtoneHandler;
import cz.dorvezo.softphone.call.CallRedirectionServiceImp;
import cz.dorvezo.softphone.call.GuiCallHandler;
import cz.dorvezo.softphone.call.dialog.CallRedirectionDialog;
import cz.dorvezo.softphone.chime.notification.ChimeNotificationHandler;
import cz.dorvezo.softphone.contact.ContactInsertUtil;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.message.MessageUtil;
import cz.dorvezo.softphone.message.handler.MessageHandler;
import cz.dorvezo.softphone.overlay.InCallOverlayManager;
import cz.dorvezo.softphone.push.FirebasePushHandler;
import cz.dorvezo.softphone.service.ExitService;
import cz.dorvezo.softphone.util.RestartScheduler;
import cz.dorvezo.softphone.util.Utils;
import cz.dorvezo.util.AccountUtil;
import cz.dorvezo.util.LocaleUtil;
import cz.dorvezo.util.Util;
import cz.dorvezo.util.ViewUtil;
import cz.dorvezo.wizard.WelcomeWizardActivity;

import java.util.Map;

public abstract class SoftphoneApplication extends Application implements
        Application.OnTerminated,
        Listeners.OnCertificateVerification,
        Listeners.OnPushTestArrived,
        Listeners.OnPushTestScheduled,
        Listeners.OnRegistrationStateChanged,
        Listeners.OnVoicemail,
        Listeners.OnContactsChanged,
        GuiContext.OnKeyChanged,
        GuiContext.OnSettingsChanged,
        CameraXConfig.Provider {

    /**
     * Component names that ensureAliasesInValidState turns on or off through Util.enableComponent.
     */
    public static final String ALIAS_MEDIA = "cz.dorvezo.softphone.message.MediaAlias";
    public static final String ALIAS_DIAL = "cz.dorvezo.softphone.DialAlias";
    public static final String ALIAS_LAUNCHER = "cz.dorvezo.softphone.LauncherAlias";

    /**
     * Name of a SharedPreferences file that maps each account id to the last reported count of new
     * voicemail messages, so onVoicemail notifies only when that count changes.
     */
    private static final String SHARED_PREFERENCE_NEW_VOICEMAIL_COUNT = "SHARED_PREFERENCE_NEW_VOICEMAIL_COUNT";

    /**
     * Compared for exact equality with getProcessName() in onCreateRemote and onStartRemote; any
     * other remote process name leads to no action.
     */
    public static final String REMOTE_CALL_REDIRECTION_DIALOG = ":remote." + CallRedirectionDialog.class.getName();
    /**
     * Null until registerExitServiceStartCallback runs, which happens only on API 26+; kept so the
     * listener can be removed once the service has started.
     */
    private LifecycleListeners.OnActivityResumed mExitServiceStartCb;
    /**
     * Assigned only in onCreateMain, so every method that uses it relies on the main-process path
     * having run first.
     */
    private NotificationHandler mNotificationHandler;
    /**
     * Asked to schedule a restart for the next resume when the call integration keys change in
     * onKeyChanged.
     */
    private final RestartScheduler mRestartScheduler = new RestartScheduler();

    /**
     * Casts the application context to this type, so callers can reach the shared notification
     * methods without holding a reference.
     */
    public static SoftphoneApplication instance() {
        return (SoftphoneApplication) AndroidUtil.getApplicationContext();
    }

    @Override
    protected void onLibraryLoaded() {
        super.onLibraryLoaded();
        // Refreshes the status notification as soon as the library is loaded, rather than waiting
        // for the next registration or account event.
        updateStatusNotification();
    }

    @Override
    public void onCreate() {
        // Returns before super.onCreate, so none of the app's setup runs in the short-lived
        // ProcessPhoenix restart process.
        if (ProcessPhoenix.isPhoenixProcess(this)) {
            return;
        }

        super.onCreate();

        // getProcessName() exists only from API 28, so on older versions every process takes the
        // main path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isRemoteProcess()) {
            onCreateRemote(getProcessName());
        } else {
            onCreateMain();
        }
    }

    public void onCreateMain() {
        // The assignment inside the call stores the same handler instance that GuiCallHandler
        // receives, and MessageHandler then gets that same instance too.
        GuiCallHandler.init(mNotificationHandler = new NotificationHandler());
        MessageHandler.init(mNotificationHandler);
        onTerminated.add(this);
        // Clears any call notification that a previous run of the process left behind.
        GuiCallHandler.getInstance().cancelNotification();

        // From API 26 Android can refuse to start a service while the app is in the background, so
        // on those versions the start waits for an activity to resume and the process to be in the
        // foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(this, ExitService.class));
        } else {
            registerExitServiceStartCallback();
        }
    }

    @Override
    public void onStart() {
        // A remote process skips super.onStart as well as the main-process start steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isRemoteProcess()) {
            onStartRemote(getProcessName());
        } else {
            super.onStart();
            onStartMain();
        }
    }

    public void onStartMain() {
        Instance.Registration.updateAll();

        updateStatusNotification();
        InCallOverlayManager.initialize();
        ensureAliasesInValidState();
    }

    @Override
    public void initBaseUI(Activity activity) {
        // Sends the user to HomeActivity once the wizard is done, and otherwise to
        // WelcomeWizardActivity. CLEAR_TOP applies to both targets, and only the home route
        // suppresses the animation.
        boolean wizardDone = WelcomeWizardActivity.isWizardDone();
        Intent intent = wizardDone
                ? new Intent(activity, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                : new Intent(activity, WelcomeWizardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public void onCreateRemote(String process) {
        if (process.equals(REMOTE_CALL_REDIRECTION_DIALOG)) {
            LOG.info("remote process app of call redirection dialog created");
        }
    }

    public void onStartRemote(String process) {
        if (process.equals(REMOTE_CALL_REDIRECTION_DIALOG)) {
            LOG.info("remote process app of call redirection dialog started");
        }
    }

    @Override
    public boolean isZrtpEnabled() {
        return true;
    }

    @Override
    public CameraXConfig getCameraXConfig() {
        return Camera2Config.defaultConfig();
    }

    @Override
    public PushHandler createPushHandler() {
        // Example: push is enabled but FirebaseApp.getApps returns an empty list. The preference
        // is switched off and a DummyPushHandler is returned, so later calls go straight to the
        // "Push disabled" path.
        if (GuiContext.instance().pushNotificationsEnabled.get()) {
            boolean googleServicesAvailable = FirebaseApp.getApps(this).size() != 0;

            if (!googleServicesAvailable) {
                LOG.info("PN enabled but FCM not available, disabling PN");
                GuiContext.instance().pushNotificationsEnabled.set(false);
            } else {
                LOG.info("Using FCM for push");
                return new FirebasePushHandler();
            }
        }
        LOG.info("Push disabled");
        return new DummyPushHandler();
    }

    @Override
    protected void processPushAlert(Map<String, String> push, String messageText) {
        mNotificationHandler.processPushNotification(push, messageText);
    }

    @Override
    public void onPushTestScheduled(String sender, PushTestScheduleResult result) {
        // A failed schedule passes the result value into the toast text; success uses a fixed
        // message.
        if (result == PushTestScheduleResult.Success) {
            AndroidUtil.toast(true, R.string.push_test_scheduled);
        } else {
            AndroidUtil.toast(true, R.string.push_test_failed, result);
        }
    }

    @Override
    public void onPushTestArrived(String sender) {
        mNotificationHandler.showPushNotification(getString(R.string.push_test_arrived));
        AndroidUtil.toast(true, R.string.push_test_working);
    }

    @Override
    public void onVoicemail(String account, Voicemail.Record record) {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCE_NEW_VOICEMAIL_COUNT, Context.MODE_PRIVATE);
        // Example: the stored count is 3 and record is null, so newCount is 0. The counts differ,
        // so a notification is shown with the null record and 0 is stored. Had the stored count
        // been 0, nothing would happen.
        int lastCount = preferences.getInt(account, 0);
        int newCount = record != null ? record.newMessages : 0;

        if (lastCount == newCount) return;
        if (account == null) {
            return;
        }
        // An unknown account id returns before the notification, and the stored count stays as it
        // was, so the next event for that account is compared against the old value again.
        AccountXml ax = Instance.Registration.getAccount(account);
        if (ax == null) return;

        mNotificationHandler.showVoicemailNotification(ax, record);

        // The new count is written only after the notification is shown, using apply, which saves
        // asynchronously.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(account, newCount);
        edit.apply();
    }

    @Override
    public void migrateQuickDial() {
    }

    public void cancelAllNotifications() {
        mNotificationHandler.cancelAllNotifications();
    }

    @Override
    public void onRegistrationStateChanged(String account, RegistrationState state) {
        // Both arguments are ignored; the status notification is always rebuilt from the default
        // account.
        updateStatusNotification();
    }

    @Override
    public void onNetworkChangeDetected(Network changedNetwork) {
        super.onNetworkChangeDetected(changedNetwork);
        // A network change can alter the displayed status even without a registration state change,
        // hence the status notification is refreshed here.
        updateStatusNotification();
    }

    /**
     * displays the notification on the status bar that shows registration status
     */
    public void showAccountStatusNotification(String accountId, RegistrationState registrationState) {
        AccountXml ax = Instance.Registration.getAccount(accountId);
        if (ax == null) {
            return;
        }

        // With RegistrationState.None the title is blanked, so the message is only the state
        // label; otherwise, if the title is non-empty, status_format combines title and label.
        String accountTitle = registrationState != RegistrationState.None ? ax.getString("title") : "";
        String stateText = Utils.getRegistrationStateLabel(ax, registrationState);
        String message = !TextUtils.isEmpty(accountTitle) ? AndroidUtil.getString(R.string.status_format, accountTitle, stateText) : stateText;
        // Unlike the generic notification built in updateStatusNotification, this one passes a
        // state-specific icon and the result of AccountUtil.isAnyAccountIcmStandard.
        Notification status = NotificationHandler.createStatusNotification(this, message,
                Utils.getRegistrationStateIcon(registrationState), -1,
                AccountUtil.isAnyAccountIcmStandard());
        // The notification is built on the calling thread, but Instance.Notifications.update runs
        // later on the thread of AndroidUtil.handler.
        AndroidUtil.handler.post(() -> Instance.Notifications.update(status));
    }

    public void showCallOnHoldNotification() {
        // Posted to the same handler as the status updates, so it runs in order after any status
        // update already queued.
        AndroidUtil.handler.post(() -> mNotificationHandler.showCallOnHoldNotification());
    }

    @Override
    public void checkAccounts() {
        updateStatusNotification();
    }

    @Override
    public void onTerminated() {
        // Runs through the onTerminated registration made in onCreateMain.
        mNotificationHandler.cancelRunningNotifications();
    }

    /**
     * Ensures at most one certificate dialog is open at a time; the dismiss listener clears it.
     */
    private boolean mCertificateAlertShown = false;

    /**
     * When a host is called and certificate cannot be validated, ask user whether to trust this
     * certificate
     *
     * @param host        host where the error occurred.
     * @param base64blob  certificate data stored as a trust exception for the host
     */
    @Override
    public void onCertificateVerificationFailed(final String host, final String base64blob) {
        Context c = AndroidUtil.getContext();
        // An AlertDialog needs an Activity context, so a failure reported while no Activity is the
        // current context produces no dialog and no trust exception.
        if (mCertificateAlertShown || !(c instanceof Activity)) {
            return;
        }
        // The flag is cleared when the dialog is dismissed, by either button or otherwise (back
        // key, tap outside), so another failure can raise a new dialog only after this one is gone.
        mCertificateAlertShown = true;

        AlertDialog dialog = new AlertDialog.Builder(c)
                .setTitle(R.string.certificate_invalid_title)
                .setMessage(AndroidUtil.getString(R.string.certificate_invalid, host))
                .setNegativeButton(R.string.certificate_invalid_abort, null)
                .setPositiveButton(R.string.certificate_invalid_trust, (dialogInterface, which) -> {
                    // Choosing trust stores the certificate blob as an exception for this host
                    // before the dialog is dismissed and the flag cleared.
                    Instance.Network.Certificates.addException(host, base64blob);
                })
                .setOnDismissListener(dialogInterface -> mCertificateAlertShown = false).create();
        ViewUtil.setDialogShowListener(dialog);
        dialog.show();
    }

    /**
     * Run when configuration change is detected
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the locale from LocaleUtil after a configuration change.
        LocaleUtil.apply(LocaleUtil.get());

        // The validator reload is skipped while Instance.preferences is null, the same condition
        // that updateStatusNotification treats as not yet loaded.
        if (Instance.preferences != null) {
            Instance.Registration.loadValidatorsForAllAccounts();
        }
    }

    @Override
    public void onKeyChanged(Preferences.Key<?> key) {
        SoftphoneGuiContext ctx = SoftphoneGuiContext.instance();
        // The first matching branch wins. For these two keys the status notification is refreshed
        // through onRegistrationStateChanged, but only when a default account exists.
        if (key.equals(ctx.usePersistentNotification) || key.equals(ctx.incomingCallsMode)) {
            String aid = Instance.Registration.getDefaultAccountId();
            if (aid != null) {
                onRegistrationStateChanged(aid, Instance.Registration.getRegistrationState(aid));
            }
        } else if (key.equals(ctx.missedCount)) {
            // Posted to the handler, so the missed-call notification is built on the handler's
            // thread rather than inside the key callback.
            AndroidUtil.handler.post(() -> mNotificationHandler.showMissedCallNotification(this));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                (key.equals(ctx.catchNewNativeOutgoingCall) ||
                        key.equals(ctx.catchNewNativeOutgoingCallAction) ||
                        key.equals(ctx.outgoingCallBehavior))) {
            SoftphoneGuiContext.instance().ensureOutgoingCallHandlingInValidState();
        } else if (key.equals(ctx.callIntegrationMode) || key.equals(ctx.callIntegrationUserConfirmed)) {
            SoftphoneGuiContext.instance().ensureTelephonyComponentsInValidState();
            // Telephony components are adjusted first, and a restart is then scheduled for the
            // next activity resume.
            mRestartScheduler.scheduleForNextResume();
        } else if (key.equals(ctx.notificationTone)) {
            updateNotificationChannel();
        } else if (key.equals(ctx.rebootStart)) {
            // Copies the current boolean into a separate SharedPreferences file through
            // savePreference, overwriting the previous value.
            savePreference("BOOT_RECEIVER_PREFERENCES", "rebootStart",
                    ctx.rebootStart.get());
        } else if (key.equals(ctx.enableTaskerSupport)) {
            savePreference("TASKER_SUPPORT_PREFERENCES", "enableTaskerSupport",
                    ctx.enableTaskerSupport.get());
        }
    }

    @Override
    public void onSettingsChanged() {
        ensureAliasesInValidState();
    }

    @Override
    protected void onContextCreated() {
        SoftphoneGuiContext ctx = SoftphoneGuiContext.instance();
        // Only keys registered here reach onKeyChanged, so a new branch there also needs its key
        // added here.
        ctx.register(this, ctx.usePersistentNotification, ctx.incomingCallsMode, ctx.missedCount,
                ctx.notificationTone, ctx.callIntegrationMode, ctx.callIntegrationUserConfirmed, ctx.rebootStart, ctx.enableTaskerSupport);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ctx.register(this, ctx.catchNewNativeOutgoingCall, ctx.catchNewNativeOutgoingCallAction, ctx.outgoingCallBehavior);
        }

        ctx.register(this);
        // Sets notification attributes and channels from the current settings once the context
        // exists, before any key change arrives.
        updateNotificationChannel();

        // Crash collection is turned on or off on each context creation, according to
        // isCrashlyticsSupported.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(SoftphoneGuiContext.instance().isCrashlyticsSupported());
    }

    public void updateStatusNotification() {
        int statusId = R.drawable.account_status_none;
        String status;

        // Checks run in order: library not loaded, terminating, no accounts, incoming calls
        // disallowed, some account enabled, and finally accounts present but none enabled.
        if (Instance.preferences == null) {
            status = AndroidUtil.getString(R.string.app_ready);
        } else if (Instance.State.isTerminating()) {
            status = AndroidUtil.getString(R.string.exiting);
        } else {
            int numAccounts = Instance.Registration.getAccountCount();
            int[] enabledAccounts = Instance.Registration.getEnabledAccountIndexes();
            if (numAccounts == 0) {
                status = AndroidUtil.getString(R.string.registration_state_no_account);
            } else if (!Util.isIncomingCallsAllowed() && numAccounts > 0 && enabledAccounts.length > 0) {
                status = AndroidUtil.getString(R.string.app_ready);
            } else if (enabledAccounts.length != 0) {
                String defaultAccountId = Instance.Registration.getDefaultAccountId();
                if (defaultAccountId == null) {
                    // With accounts enabled but no default id, a failure is logged and the current
                    // notification is left unchanged.
                    LOG.fail("No default account?");
                    return;
                }
                int accountIndex = Instance.Registration.getAccountIndex(defaultAccountId);
                RegistrationState registrationState = Instance.Registration.getRegistrationState(accountIndex);
                showAccountStatusNotification(defaultAccountId, registrationState);
                return;
            } else {
                status = AndroidUtil.getString(R.string.app_ready);
            }
        }

        // Every generic case uses the account_status_none icon and passes false where the account
        // path passes the ICM check.
        Notification n = NotificationHandler.createStatusNotification(this, status, statusId, -1, false);
        AndroidUtil.handler.post(() -> Instance.Notifications.update(n));
    }

    @Override
    protected void dialGsm(String number) {
        // On API 29+ CallRedirectionServiceImp is told to ignore the next call before the GSM dial
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CallRedirectionServiceImp.ignoreNextCall();
        }
        super.dialGsm(number);
    }

    @Override
    protected RingtoneItem getContactRingtone(CallEvent incoming) {
        RemoteUser remote = incoming.getRemoteUser();
        if (remote != null) {
            ContactId id = remote.getContactId();
            if (id != null && !TextUtils.isEmpty(id.id)) {
                // The contact's app-specific ringtone takes priority; if it is empty, the
                // contact's own ringtone is used, and an empty result is still passed to
                // RingtoneHandler.
                Contact contact = new Contact(Instance.Contacts.get(id));
                String absolutePath = contact.getAppRingtone();
                if (TextUtils.isEmpty(absolutePath)) {
                    absolutePath = contact.getRingtone();
                }
                return RingtoneHandler.getInstance().getContactRingtone(absolutePath);
            }
        }
        // Also returned when there is no remote user or the contact id is empty, so no contact
        // ringtone is chosen.
        return null;
    }

    private void registerExitServiceStartCallback() {
        // Removes any earlier listener first, so repeated calls never leave two listeners
        // registered.
        unregisterExitServiceStartCallback();
        mExitServiceStartCb = new LifecycleListeners.OnActivityResumed() {

            // Set while a delayed check is pending, so further resumes within that time do not
            // queue more checks.
            boolean tryingToStart;

            @Override
            public void onActivityResumed(android.app.Activity activity) {
                if (tryingToStart) {
                    return;
                }
                // The check runs 100 ms after a resume. If the process is not yet in the
                // foreground, the listener stays registered and a later resume tries again.
                AndroidUtil.handler.postDelayed(() -> {
                    if (maybeStartExitService()) {
                        unregisterExitServiceStartCallback();
                    }
                    tryingToStart = false;
                }, 100);
                tryingToStart = true;
            }
        };
        LifecycleTracker.getInstance().registerLifecycleListener(mExitServiceStartCb);
    }

    private boolean maybeStartExitService() {
        // Fills the info for this process only; the importance field decides whether starting the
        // service is attempted.
        ActivityManager.RunningAppProcessInfo myProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcessInfo);
        if (myProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            // The service is only started while the app is in the foreground
            startService(new Intent(this, ExitService.class));
            return true;
        }
        return false;
    }

    private void unregisterExitServiceStartCallback() {
        // Does nothing when no listener was ever created. The field is not cleared, so a second
        // call unregisters the same object again.
        if (mExitServiceStartCb != null) {
            LifecycleTracker.getInstance().unregisterLifecycleListener(mExitServiceStartCb);
        }
    }

    @Override
    public void updateNotificationChannel() {
        // Attributes are refreshed on every API level; channels are updated only from API 26,
        // where notification channels exist.
        mNotificationHandler.updateNotificationAttributes();
        ChimeNotificationHandler.getInstance().updateNotificationAttributes();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationHandler.updateNotificationChannel();
            ChimeNotificationHandler.getInstance().updateNotificationChannel();
        }
    }

    @Override
    public void onContactsChanged(ContactSource source) {
        // Only address-book changes may start a contact sync; changes from other sources are
        // ignored.
        if (ContactSource.ADDRESS_BOOK.equals(source)) {
            ContactInsertUtil.maybeStartContactSync();
        }
    }

    private void savePreference(String preferencesName, String preferenceKey, boolean isChecked) {
        SharedPreferences preferences = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // apply saves asynchronously, and the file is created on first write.
        preferences.edit().putBoolean(preferenceKey, isChecked).apply();
    }

    private void ensureAliasesInValidState() {
        // Media messaging
        Util.enableComponent(ALIAS_MEDIA, MessageUtil.isMediaMessagingSupported());
        // The dial alias is enabled only while at least one account is enabled; this runs from
        // onStartMain and onSettingsChanged.
        Util.enableComponent(ALIAS_DIAL, Instance.Registration.getEnabledAccountIndexes().length > 0);
    }

}
