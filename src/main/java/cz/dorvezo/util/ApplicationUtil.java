package cz.dorvezo.util;

import android.content.Context;

import cz.dorvezo.ali.AndroidUtil;

public final class ApplicationUtil {

    private ApplicationUtil() {
    }

    /**
     * @return the application's label, as the launcher shows it.
     */
    public static String getApplicationName() {
        Context context = AndroidUtil.getApplicationContext();
        // loadLabel falls back to the package name when the app has no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
