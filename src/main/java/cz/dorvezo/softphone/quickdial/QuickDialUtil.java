package cz.dorvezo.softphone.quickdial;

import android.content.Context;

import cz.dorvezo.ali.AndroidUtil;

/** The quick dial entries: numbers kept under the dial pad's keys. */
public final class QuickDialUtil {
    public static final String PREFERENCES = "QUICK_DIAL_PREFERENCES";

    private QuickDialUtil() {
    }

    /** Removes all quick dial entries. */
    public static void reset() {
        // apply writes to disk later, but reads in this process see the entries gone at once.
        AndroidUtil.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
