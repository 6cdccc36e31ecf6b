/*
 * Shows AlertDialogs on whichever activity is active and returns a Disposable that cancels or
 * closes them. Both public methods only describe the dialog as a lambda over AlertDialog.Builder.
 * scheduleDialogInternal waits through Activity.awaitAnyActive, applies that lambda, shows the
 * dialog and keeps a weak reference to it.
 */
package cz.dorvezo.appinterface

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import cz.dorvezo.app.Activity
import cz.dorvezo.commons.Disposable
import cz.dorvezo.startup.ApplicationServices

import java.lang.ref.WeakReference

class GuiAppInterfaceServiceImpl : ApplicationServices.ServiceImpl(), GuiAppInterfaceService {

    override fun scheduleDialog(
        title: String?,
        message: String?,
        positiveButton: GuiAppInterfaceService.DialogButton?,
        negativeButton: GuiAppInterfaceService.DialogButton?,
        neutralButton: GuiAppInterfaceService.DialogButton?,
        onDismiss: (() -> Unit)?,
    ): Disposable {
        // Buttons passed as null are not added, so passing only positiveButton gives a one-button
        // dialog; onClick receives the DialogInterface so it can close the dialog.
        return scheduleDialogInternal { dialogBuilder ->
            dialogBuilder.setTitle(title)
            dialogBuilder.setMessage(message)
            if (positiveButton != null) {
                dialogBuilder.setPositiveButton(positiveButton.label) { dialogInterface, _ ->
                    positiveButton.onClick(dialogInterface)
                }
            }
            if (negativeButton != null) {
                dialogBuilder.setNegativeButton(negativeButton.label) { dialogInterface, _ ->
                    negativeButton.onClick(dialogInterface)
                }
            }
            if (neutralButton != null) {
                dialogBuilder.setNeutralButton(neutralButton.label) { dialogInterface, _ ->
                    neutralButton.onClick(dialogInterface)
                }
            }
            // The dismiss listener runs however the dialog closes, including the dismiss issued by
            // the returned Disposable.
            if (onDismiss != null) {
                dialogBuilder.setOnDismissListener {
                    onDismiss.invoke()
                }
            }
        }
    }

    override fun scheduleOptionsDialog(
        title: String?,
        options: List<String>,
        onOptionSelected: ((DialogInterface, Int) -> Unit)?,
        onDismiss: (() -> Unit)?,
    ): Disposable {
        return scheduleDialogInternal { dialogBuilder ->
            dialogBuilder.setTitle(title)
            // which is the index into options, so tapping the second entry passes 1; the list
            // becomes a CharSequence array because setItems takes one.
            dialogBuilder.setItems(options.toTypedArray<CharSequence>()) { dialogInterface, which ->
                onOptionSelected?.invoke(dialogInterface, which)
            }
            if (onDismiss != null) {
                dialogBuilder.setOnDismissListener {
                    onDismiss.invoke()
                }
            }
        }
    }

    private fun scheduleDialogInternal(build: (AlertDialog.Builder) -> Unit): Disposable {
        // Weak reference so a pending disposable does not keep a closed dialog alive
        var dialogRef: WeakReference<AlertDialog>? = null
        // If no activity is active yet, this block runs later; until then dialogRef stays null and
        // disposing only cancels the wait.
        val disposable = Activity.awaitAnyActive { activity ->
            val builder = AlertDialog.Builder(activity)
            build(builder)
            dialogRef = WeakReference(builder.show())
        }
        return Disposable.fromRunnable {
            // A failure in either call is discarded; if dispose throws, dismiss is skipped.
            runCatching {
                disposable.dispose()
                dialogRef?.get()?.dismiss()
            }
        }
    }
}
