package cz.dorvezo.util;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import cz.dorvezo.ali.AndroidUtil;

/** Calls through the phone's mobile network instead of the app. */
public final class GsmCallUtil {
    private GsmCallUtil() {
    }

    /** Calls the number, or opens the phone's dialer with it when the app may not call. */
    public static void dialGsm(String number) {
        // ACTION_CALL needs CALL_PHONE; without it ACTION_DIAL only fills in the dialer, and the
        // user presses call.
        String action = AndroidUtil.checkPermission(Manifest.permission.CALL_PHONE) ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
        // NEW_TASK, as the activity starts from the application context.
        AndroidUtil.getApplicationContext().startActivity(new Intent(action, Uri.fromParts("tel", number, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
