/*
 * Shows a wizard page only when the detected OEM is Xiaomi and the device has system-level
 * modifications. Agreeing on the page opens a dialog rather than advancing. The dialog's positive
 * button opens this app's system details screen. When that screen returns while the page is still
 * selected, the dialog reappears with its negative label changed from skip to continue. The
 * negative button ends the page's flow through the listener, and the dialog is dismissed when the
 * page is deselected or destroyed.
 */
package cz.dorvezo.wizard.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.internal.oem.DeviceModifications;
import cz.dorvezo.libsoftphone.internal.oem.OEM;
import cz.dorvezo.libsoftphone.internal.oem.OEMProvider;
import cz.dorvezo.util.ApplicationUtil;
import cz.dorvezo.util.ViewUtil;

import java.util.stream.Stream;

/**
 * Wizard page for devices with OEM-specific system modifications. It guides the user
 * towards the app's page in the device's system settings.
 */
public class OEMFragment extends WizardFragment {

    private static final Log LOG = new Log(OEMFragment.class);

    private final OEM mOem;
    private ActivityResultLauncher<Intent> mSettingsLauncher;
    private AlertDialog mDialog;
    private boolean mGotActivityResult = false;

    public OEMFragment() {
        // Resolves to null unless the provider's OEM matches one listed in the stream, which makes
        // shouldBeShown false and every dialog getter return null.
        mOem = Stream.of(OEM.XIAOMI)
                .filter(oem -> oem.equals(OEMProvider.get().getOem()))
                .findFirst()
                .orElse(null);

        Bundle arg = new Bundle();
        arg.putInt(KEY_TITLE, R.string.wizard_oem_title);
        arg.putString(KEY_TEXT, AndroidUtil.getResources().getString(R.string.wizard_oem_desc));
        arg.putInt(KEY_IMAGE, R.drawable.ic_android_black_24dp);
        setArguments(arg);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered during creation because the androidx result API requires launchers to be
        // registered before the fragment is started.
        mSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The result contents are ignored, and a result arriving after the user has
                // scrolled away does not reopen the dialog.
                if (isSelected()) {
                    // Never reset, so every later dialog from this fragment instance labels its
                    // negative button continue.
                    mGotActivityResult = true;
                    showDialog();
                }
            });
    }

    @Override
    public boolean shouldBeShown() {
        return mOem != null && OEMProvider.get().getDeviceModifications() == DeviceModifications.System;
    }

    @Override
    public boolean onAgree() {
        showDialog();
        // Returning false keeps the wizard on this page, and the flow ends only when the dialog's
        // negative button calls onFragmentFlowFinished.
        return false;
    }

    private void showDialog() {
        // Prevents two dialogs from stacking when a settings result arrives while one is already
        // open.
        dismissDialog();
        // Before any return from settings, the negative button reads skip; after one return, it
        // reads continue.
        int negativeTextRes = (mGotActivityResult) ? R.string.continue_lbl : R.string.wizard_skip;

        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setTitle(getOEMDialogTitle());
        dlg.setMessage(getOEMDialogMessage());
        dlg.setNegativeButton(negativeTextRes,
                (dialog, which) -> {
                    getListener().onFragmentFlowFinished(OEMFragment.this);
                    dialog.dismiss();
                });
        dlg.setPositiveButton(getOEMDialogPositiveButtonText(),
                (dialog, which) -> onOEMDialogPositiveButtonClicked());

        mDialog = dlg.create();
        ViewUtil.setDialogShowListener(mDialog);
        // The message TextView exists only once the dialog is shown. Setting LinkMovementMethod
        // after this makes links in the HTML message clickable.
        mDialog.show();

        // noinspection ConstantConditions
        ((TextView) mDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onDeselected() {
        super.onDeselected();

        dismissDialog();
    }

    private void dismissDialog() {
        if (mDialog != null) {
            // The dialog is dismissed, so its window goes; the reference is dropped either way so
            // a new one is built next time.
            mDialog.dismiss();
        }
        mDialog = null;
    }

    private String getOEMDialogTitle() {
        // A null title, message or button text leaves that part out of the dialog.
        if (mOem == null) return null;
        switch (mOem) {
            case XIAOMI:
                return AndroidUtil.getResources().getString(R.string.oem_dialog_title_xiaomi);
        }

        return null;
    }

    private CharSequence getOEMDialogMessage() {
        if (mOem == null) return null;
        switch (mOem) {
            case XIAOMI:
                return Html.fromHtml(AndroidUtil.getResources().getString(R.string.oem_dialog_message_xiaomi,
                        ApplicationUtil.getApplicationName()));
        }

        return null;
    }

    private String getOEMDialogPositiveButtonText() {
        if (mOem == null) return null;
        switch (mOem) {
            case XIAOMI:
                return AndroidUtil.getResources().getString(R.string.settings);
        }

        return null;
    }

    private void onOEMDialogPositiveButtonClicked() {
        if (mOem == null) return;
        switch (mOem) {
            case XIAOMI:
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI targets this app's own details page, which is where the user
                // changes OEM-specific permissions.
                intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                mSettingsLauncher.launch(intent);
                break;
        }
    }

    @Override
    public String getHiveID() {
        // The ID is a fixed string, so it stays the same across instances of this page.
        return "oem_fragment";
    }
}
