package cz.dorvezo.softphone.content;

import com.google.firebase.FirebaseApp;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.softphone.call.CallRedirectionServiceImp;
import cz.dorvezo.softphone.telecom.PhoneAccountUtil;
import cz.dorvezo.util.Util;

/** The settings of the softphone. */
public class SoftphoneGuiContext extends GuiContext {
    /**
     * Both constants are "off" but belong to different keys; keep them apart.
     */
    public static final String INCOMING_CALLS_OFF = "off";
    public static final String CALL_INTEGRATION_OFF = "off";

    public final Key<Boolean> usePersistentNotification = new Key<>("usePersistentNotification", true);
    /** "standard" (kept registered), "push" (woken by pushes) or "off" (no incoming calls). */
    public final Key<String> incomingCallsMode = new Key<>("incomingCallsMode", "standard");
    public final Key<Integer> missedCount = new Key<>("missedCount", 0);
    public final Key<Boolean> catchNewNativeOutgoingCall = new Key<>("catchNewNativeOutgoingCall", false);
    public final Key<String> catchNewNativeOutgoingCallAction = new Key<>("catchNewNativeOutgoingCallAction", "ask");
    public final Key<String> outgoingCallBehavior = new Key<>("outgoingCallBehavior", "default");
    /**
     * Off by default, so a new install keeps no phone accounts.
     */
    public final Key<String> callIntegrationMode = new Key<>("callIntegrationMode", CALL_INTEGRATION_OFF);
    public final Key<Boolean> callIntegrationUserConfirmed = new Key<>("callIntegrationUserConfirmed", false);
    /** The sound of notifications: a ringtone URI, empty for the system's. */
    public final Key<String> notificationTone = new Key<>("notificationTone", "");
    public final Key<Boolean> rebootStart = new Key<>("rebootStart", false);
    public final Key<Boolean> enableTaskerSupport = new Key<>("enableTaskerSupport", false);

    public static SoftphoneGuiContext instance() {
        return (SoftphoneGuiContext) GuiContext.instance();
    }

    /** The redirection service catches native outgoing calls only while the setting asks for it. */
    public void ensureOutgoingCallHandlingInValidState() {
        // The component is switched first: while disabled, the system never calls onPlaceCall, and
        // the flag read after only matters while enabled.
        Util.enableComponent(CallRedirectionServiceImp.class.getName(), catchNewNativeOutgoingCall.get());
        CallRedirectionServiceImp.updatePreferences();
    }

    /** Without call integration (off, or not confirmed by the user) the app keeps no phone accounts. */
    public void ensureTelephonyComponentsInValidState() {
        // Either condition is enough: integration must be both on and confirmed by the user, else
        // every self-managed phone account of the app goes.
        if (CALL_INTEGRATION_OFF.equals(callIntegrationMode.get()) || !callIntegrationUserConfirmed.get()) {
            PhoneAccountUtil.unregisterAllPhoneAccounts();
        }
    }

    /** Crash reports need Firebase, which only a build with a Firebase configuration initialises. */
    public boolean isCrashlyticsSupported() {
        // An empty list of Firebase apps means Firebase was never initialised in this process.
        return !FirebaseApp.getApps(AndroidUtil.getApplicationContext()).isEmpty();
    }
}
