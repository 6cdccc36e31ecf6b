/*
 * Turns softphone SDK events into app feedback: toasts, notifications and a certificate trust
 * dialog. The service keeps one Listeners collection and, when started, registers itself into it
 * and installs it as the SDK observer, so each SDK callback reaches every registered listener,
 * this one included. acquireDependencies must run before onServiceStarted, because it creates the
 * lateinit collection and fetches the notification service that the callbacks dereference with !!.
 * The voicemail callback remembers per-account counts in shared preferences, and the certificate
 * dialog is tracked in a field so that only one is open per activity.
 */
package cz.dorvezo.softphone.provisioning

import android.content.Context
import android.content.res.Configuration

import androidx.appcompat.app.AlertDialog

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.sm.ServiceResolver
import cz.dorvezo.app.Activity
import cz.dorvezo.commons.Disposable
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.data.PushTestScheduleResult
import cz.dorvezo.libsoftphone.data.RegistrationState
import cz.dorvezo.libsoftphone.data.Voicemail
import cz.dorvezo.libsoftphone.support.Listeners
import cz.dorvezo.provisioning.SDKListenersService
import cz.dorvezo.softphone.notification.SoftphoneNotificationService
import cz.dorvezo.startup.ApplicationServices
import cz.dorvezo.util.LocaleUtil
import cz.dorvezo.util.ToastUtil
import cz.dorvezo.util.ViewUtil

import java.util.function.Consumer

class GuiSoftphoneSDKListenersServiceImpl : ApplicationServices.ServiceImpl(), SDKListenersService, Listeners.OnCertificateVerification, Listeners.OnPushTestArrived, Listeners.OnPushTestScheduled, Listeners.OnRegistrationStateChanged, Listeners.OnVoicemail {

    private lateinit var listeners: Listeners
    private var mCertificateAlertDialog: AlertDialog? = null
    private var mSoftphoneNotificationService: SoftphoneNotificationService? = null

    override fun acquireDependencies(resolver: ServiceResolver<ApplicationServices.Service>) {
        super.acquireDependencies(resolver)
        mSoftphoneNotificationService = resolver.getService(SoftphoneNotificationService::class.java)
        listeners = buildListeners()
    }

    private fun buildListeners(): Listeners = object : Listeners() {}

    override fun onServiceStarted() {
        // Registering before setObserver means this object already receives the first SDK events,
        // and disposeWhenStopped removes it again when the service stops.
        disposeWhenStopped(register(this))
        Instance.setObserver(listeners)
    }

    override fun invokeEvent(actor: Consumer<Listeners>) {
        actor.accept(listeners)
    }

    override fun register(listener: Listeners.Any): Disposable {
        listeners.register(listener)
        // The returned Disposable unregisters exactly the listener instance passed in.
        return Disposable.fromRunnable { listeners.unregister(listener) }
    }

    override fun onPushTestScheduled(accountId: String?, result: PushTestScheduleResult) {
        if (result == PushTestScheduleResult.Success) {
            ToastUtil.longToast(R.string.push_test_scheduled)
        } else {
            ToastUtil.longToast(R.string.push_test_failed, result)
        }
    }

    override fun onPushTestArrived(accountId: String?) {
        mSoftphoneNotificationService!!.showPushCallNotification(getString(R.string.push_test_arrived))
        ToastUtil.longToast(R.string.push_test_working)
    }

    override fun onVoicemail(accountId: String?, voicemail: Voicemail.Record?) {
        val sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_NEW_VOICEMAIL_COUNT, Context.MODE_PRIVATE)
        // The stored value is the last new-message count handled for this account, defaulting to
        // 0. For example, with 2 stored and 3 reported, the notification is updated and 3 is
        // saved, while a repeated 3 returns here. A null record counts as 0.
        val lastProcessedVoicemailCount = sharedPreferences.getInt(accountId, 0)
        val newVoicemailCount = voicemail?.newMessages ?: 0
        if (lastProcessedVoicemailCount == newVoicemailCount) {
            return
        }
        // A null id or an unknown account leaves the stored count unchanged, so a later event with
        // the same count is still processed.
        if (accountId == null) {
            return
        }
        val account = Instance.Registration.getAccount(accountId) ?: return
        mSoftphoneNotificationService!!.updateVoicemailNotification(account, voicemail)
        // The count is saved only after the notification was updated.
        sharedPreferences.edit().putInt(accountId, newVoicemailCount).apply()
    }

    override fun onCertificateVerificationFailed(hostname: String, hash: String) {
        val activity = AndroidUtil.getContext()
        // The dialog needs a live Activity as its window owner, so any other context or a
        // finishing activity drops the event.
        if (activity !is Activity || activity.isFinishing()) {
            return
        }
        // This avoids stacking a second dialog on the same activity. A dialog owned by another
        // activity is simply replaced in the field.
        if (mCertificateAlertDialog?.ownerActivity == activity) {
            return
        }
        // Cancel, dismiss and both buttons clear the field, so the next failure can show a dialog
        // again. Only "trust" adds a certificate exception for this hostname and hash.
        mCertificateAlertDialog = AlertDialog.Builder(activity)
                .setTitle(R.string.certificate_invalid_title)
                .setMessage(AndroidUtil.getResources().getString(R.string.certificate_invalid, hostname))
                .setOnCancelListener { mCertificateAlertDialog = null }
                .setOnDismissListener { mCertificateAlertDialog = null }
                .setNegativeButton(R.string.certificate_invalid_abort) { dialog, which -> mCertificateAlertDialog = null }
                .setPositiveButton(R.string.trust) { dialog, which ->
                    Instance.Network.Certificates.addException(hostname, hash)
                    mCertificateAlertDialog = null
                }.create()
        mCertificateAlertDialog?.let {
            it.ownerActivity = activity

            ViewUtil.setDialogShowListener(it)
            it.show()
        }
    }
    override fun onRegistrationStateChanged(accountId: String?, state: RegistrationState) {
        // Any registration change, for any account, refreshes the status notification; the id and
        // state are not inspected.
        mSoftphoneNotificationService!!.updateStatusNotification()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The stored locale is reapplied on every configuration change, while account validators
        // are reloaded only once the SDK instance exists.
        LocaleUtil.apply(LocaleUtil.get())
        if (Instance.isInitialized()) {
            Instance.Registration.loadValidatorsForAllAccounts()
        }
    }

    companion object {
        /**
         * Name of the private preferences file that holds the per-account voicemail counts.
         */
        private val SHARED_PREFERENCE_NEW_VOICEMAIL_COUNT = "SHARED_PREFERENCE_NEW_VOICEMAIL_COUNT"
    }
}
