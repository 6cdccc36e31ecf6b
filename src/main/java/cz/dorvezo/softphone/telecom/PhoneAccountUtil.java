/*
 * Removes the app's self-managed phone accounts from the system's telecom service;
 * SoftphoneGuiContext calls it when call integration is off or not confirmed.
 */
package cz.dorvezo.softphone.telecom;

import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import cz.dorvezo.ali.AndroidUtil;

/** The app's phone accounts with the system's telecom service (call integration). */
public final class PhoneAccountUtil {
    private PhoneAccountUtil() {
    }

    public static void unregisterAllPhoneAccounts() {
        TelecomManager telecom = AndroidUtil.getSystemService(TelecomManager.class);
        // getSelfManagedPhoneAccounts lists only the calling app's self-managed accounts, so other
        // apps' accounts are left alone.
        for (PhoneAccountHandle handle : telecom.getSelfManagedPhoneAccounts()) {
            telecom.unregisterPhoneAccount(handle);
        }
    }
}
