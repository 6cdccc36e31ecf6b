package cz.dorvezo.softphone.call.dialog;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.app.Activity;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.call.CallRedirectionServiceImp;
import cz.dorvezo.util.GsmCallUtil;

/**
 * Asks what to do with an outgoing call the redirection service caught: place it as a normal phone
 * call, or drop it. Runs in a process of its own.
 */
public class CallRedirectionDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without data the number is empty. getSchemeSpecificPart drops the scheme, so tel:123
        // gives 123.
        String number = getIntent().getData() == null ? "" : getIntent().getData().getSchemeSpecificPart();
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.call_redirection_message, number))
                .setPositiveButton(R.string.call_redirection_gsm, (dialog, which) -> {
                    // Set before dialling, so the redirection service lets this call through
                    // instead of catching it again.
                    CallRedirectionServiceImp.ignoreNextCall();
                    GsmCallUtil.dialGsm(number);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
