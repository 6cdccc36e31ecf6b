package cz.dorvezo.appinterface

import android.net.Uri

import cz.dorvezo.ali.JNI
import cz.dorvezo.app.Activity
import cz.dorvezo.browser.UrlCommandService
import cz.dorvezo.commons.Disposable
import cz.dorvezo.gui.R
import cz.dorvezo.libsoftphone.callback.NativeCallback
import cz.dorvezo.libsoftphone.callback.NativeDisposable
import cz.dorvezo.libsoftphone.data.push.NotificationRequest
import cz.dorvezo.notification.GuiNotificationService
import cz.dorvezo.startup.Embryo

/**
 * Entry points called from native code to drive the GUI.
 */
class NativeGuiAppInterface @JNI private constructor() {

    /**
     * Looked up on every access instead of cached, so each call uses whichever service is
     * registered at that moment.
     */
    private val guiAppInterfaceService: GuiAppInterfaceService
        get() = Embryo.getService(GuiAppInterfaceService::class.java)
    private val urlCommandService: UrlCommandService
        get() = Embryo.getService(UrlCommandService::class.java)
    private val notificationService: GuiNotificationService
        get() = Embryo.getService(GuiNotificationService::class.java)

    /**
     * Shows an alert dialog with the given [title] and [message].
     */
    @JNI
    fun showAlert(title: String, message: String): NativeDisposable {
        return guiAppInterfaceService
            .scheduleDialog(
                title,
                message,
                GuiAppInterfaceService.DialogButton(
                    R.string.ok
                ) { }
            )
            .toNative()
    }

    /**
     * Shows an alert dialog with the given [title] and [message]
     * and with "Yes" and "No" buttons invoking [yesCallback]
     * and [noCallback].
     *
     * The returned [NativeDisposable] could be used for dismissing
     * the dialog from native app.
     */
    @JNI
    fun showAlertYesNo(
        title: String,
        message: String,
        yesCallback: NativeCallback,
        noCallback: NativeCallback
    ): NativeDisposable {
        // The native callbacks are released on every path: when the dialog is dismissed, including
        // after a button click, and when the returned handle is disposed.
        return guiAppInterfaceService
            .scheduleDialog(
                title,
                message,
                GuiAppInterfaceService.DialogButton(
                    R.string.yes
                ) { yesCallback.call() },
                GuiAppInterfaceService.DialogButton(
                    R.string.no
                ) { noCallback.call() },
                onDismiss = {
                    yesCallback.dispose()
                    noCallback.dispose()
                }
            )
            .alsoRun {
                // Releases the callbacks before the dialog is dismissed, so disposing a shown
                // dialog may dispose them again through the dismiss listener; release must
                // tolerate repeated calls.
                yesCallback.dispose()
                noCallback.dispose()
            }
            .toNative()
    }

    /**
     * Shows an alert dialog with the given [title] and [message]
     * and with "OK" and "Cancel" buttons invoking [okCallback]
     * and [cancelCallback].
     *
     * The returned [NativeDisposable] could be used for dismissing
     * the dialog from native app.
     */
    @JNI
    fun showAlertOkCancel(
        title: String,
        message: String,
        okCallback: NativeCallback,
        cancelCallback: NativeCallback
    ): NativeDisposable {
        return guiAppInterfaceService
            .scheduleDialog(
                title,
                message,
                GuiAppInterfaceService.DialogButton(
                    R.string.ok
                ) { okCallback.call() },
                GuiAppInterfaceService.DialogButton(
                    R.string.cancel
                ) { cancelCallback.call() },
                onDismiss = {
                    okCallback.dispose()
                    cancelCallback.dispose()
                }
            )
            .alsoRun {
                // Same ordering as the yes/no variant: callbacks are released first, then the
                // dialog is dismissed, which fires the dismiss listener again.
                okCallback.dispose()
                cancelCallback.dispose()
            }
            .toNative()
    }

    /**
     * Shows a dialog with the given [title] and the names of [options] as items.
     */
    @JNI
    fun showOptionsAlert(title: String, message: String, options: Array<NativeAlertOption>): NativeDisposable {
        // Reads the service once into a local, because the property performs a fresh lookup on
        // each access.
        val guiAppInterfaceService = this.guiAppInterfaceService
        return guiAppInterfaceService
            .scheduleOptionsDialog(
                title,
                options.map { it.name },
                { _, which -> options[which].callback.call() },
                { options.forEach { it.callback.dispose() } }
            )
            .alsoRun {
                // Every option callback is released when disposed from native, whether or not one
                // was chosen.
                options.forEach { it.callback.dispose() }
            }
            .toNative()
    }

    /**
     * Handles an app path called from the native side as a URL command.
     */
    @JNI
    fun onAppPathCalled(appPath: String) {
        // Only paths that parse into a recognised URL command are handled; anything else is
        // dropped silently.
        val uri = Uri.parse(appPath)
        val urlCommand = urlCommandService.parseURLCommand(uri)
        if (urlCommand != null) {
            // Handling waits for an active activity, since the command needs one to run against.
            Activity.awaitAnyActive { activity ->
                urlCommandService.tryHandleCommand(activity, urlCommand)
            }
        }
    }

    @JNI
    fun showNotification(notificationRequest: NotificationRequest) {
        notificationService.showNotificationRequest(notificationRequest)
    }

    /**
     * Wraps a disposable so the extra action always runs first, followed by the original disposal.
     */
    private fun Disposable.alsoRun(action: () -> Unit = {}): Disposable {
        return Disposable.fromRunnable {
            action()
            dispose()
        }
    }

    /**
     * Hands the disposable to native code so the native side can cancel or dismiss the dialog.
     */
    private fun Disposable.toNative(): NativeDisposable {
        return NativeDisposable(this)
    }
}
