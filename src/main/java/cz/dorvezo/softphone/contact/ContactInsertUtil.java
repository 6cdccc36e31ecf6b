package cz.dorvezo.softphone.contact;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.evmevel.mobile.android.BuildConfig;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.util.ApplicationUtil;

/** The app's contacts in the device's address book, kept by the contacts sync. */
public final class ContactInsertUtil {
    private ContactInsertUtil() {
    }

    /** Asks for a sync of the app's contacts with the address book, when the app may write to it. */
    public static void maybeStartContactSync() {
        // No write access to contacts, no sync request.
        if (!AndroidUtil.checkPermission(Manifest.permission.WRITE_CONTACTS)) return;
        Bundle extras = new Bundle();
        // A manual, expedited request runs now rather than on the sync schedule.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // The account is found by this name and type, the app's label and application id.
        ContentResolver.requestSync(new Account(ApplicationUtil.getApplicationName(), BuildConfig.APPLICATION_ID),
                ContactsContract.AUTHORITY, extras);
    }
}
