package cz.dorvezo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import cz.dorvezo.ali.AndroidUtil;

import java.util.Locale;

/** The language the app shows: the one chosen for it, else the system's. */
public final class LocaleUtil {
    private static final String PREFERENCES = "LOCALE_PREFERENCES";
    private static final String KEY_LOCALE = "locale";

    private LocaleUtil() {
    }

    /** @return the locale chosen for the app, or null when it follows the system */
    public static Locale get() {
        String tag = preferences().getString(KEY_LOCALE, null);
        // Stored as a language tag, e.g. "en-US".
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    /** Chooses the locale for the app (null: the system's) and applies it to the app's resources. */
    public static void apply(Locale locale) {
        if (locale == null) {
            preferences().edit().remove(KEY_LOCALE).apply();
            // Resources.getSystem keeps the system's configuration, which the app's own locale
            // does not change; its first locale is the preferred one.
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            preferences().edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
        }
        // Sets the default of every category, so formatting in this process follows too.
        Locale.setDefault(locale);
        Resources resources = AndroidUtil.getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Locale getDefaultDisplayLocale() {
        // The display locale, which apply also sets through Locale.setDefault.
        return Locale.getDefault(Locale.Category.DISPLAY);
    }

    private static SharedPreferences preferences() {
        return AndroidUtil.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
