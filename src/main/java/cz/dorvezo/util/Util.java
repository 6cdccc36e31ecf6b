package cz.dorvezo.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

public final class Util {
    private Util() {
    }

    public static boolean isWebViewAvailable() {
        // False where the device has no WebView, e.g. some stripped-down builds.
        return AndroidUtil.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
    }

    /** Enables or disables a component (an activity alias, a service ...) of the app. */
    public static void enableComponent(String className, boolean enabled) {
        Context context = AndroidUtil.getApplicationContext();
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, className),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /** @return false when the incoming calls mode is off */
    public static boolean isIncomingCallsAllowed() {
        // Any mode but "off", an unknown one too, allows incoming calls.
        return !SoftphoneGuiContext.INCOMING_CALLS_OFF.equals(SoftphoneGuiContext.instance().incomingCallsMode.get());
    }
}
