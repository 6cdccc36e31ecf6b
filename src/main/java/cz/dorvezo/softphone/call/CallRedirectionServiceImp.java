package cz.dorvezo.softphone.call;

import android.content.Intent;
import android.net.Uri;
import android.telecom.CallRedirectionService;
import android.telecom.PhoneAccountHandle;

import cz.dorvezo.softphone.call.dialog.CallRedirectionDialog;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

/**
 * Catches the native dialer's outgoing calls while the settings ask for it and lets the user
 * choose how to place them (CallRedirectionDialog).
 */
public class CallRedirectionServiceImp extends CallRedirectionService {
    /**
     * Volatile, as the static setters and onPlaceCall may run on different threads.
     */
    private static volatile boolean sCatchOutgoingCalls;
    private static volatile boolean sIgnoreNextCall;

    /** Takes up the outgoing call settings again. */
    public static void updatePreferences() {
        sCatchOutgoingCalls = SoftphoneGuiContext.instance().catchNewNativeOutgoingCall.get();
    }

    /** The next outgoing call goes through unchanged, e.g. one the app dials itself. */
    public static void ignoreNextCall() {
        sIgnoreNextCall = true;
    }

    @Override
    public void onPlaceCall(Uri handle, PhoneAccountHandle initialPhoneAccount, boolean allowInteractiveResponse) {
        // The ignore flag is cleared whichever condition lets the call through, so it passes
        // exactly one call. Without an interactive response no dialog may be shown, so the call
        // goes on as dialled.
        if (sIgnoreNextCall || !sCatchOutgoingCalls || !allowInteractiveResponse) {
            sIgnoreNextCall = false;
            placeCallUnmodified();
            return;
        }
        // The caught call is cancelled, and the dialog places it again only if the user asks.
        cancelCall();
        startActivity(new Intent(this, CallRedirectionDialog.class).setData(handle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
