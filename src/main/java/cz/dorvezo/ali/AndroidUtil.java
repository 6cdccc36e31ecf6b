package cz.dorvezo.ali;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import cz.dorvezo.app.Activity;

/**
 * Process-wide access to the application context and the main thread.
 */
public final class AndroidUtil {
    /** Posts to the main looper. */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private static Context sContext;

    private AndroidUtil() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static boolean hasContext() {
        return sContext != null;
    }

    /** The application object given to {@link #setContext(Context)}. */
    public static Context getApplicationContext() {
        return sContext;
    }

    /** The activity resumed last while one is alive, else the application object. */
    public static Context getContext() {
        Activity activity = Activity.getLast();
        return activity != null ? activity : sContext;
    }

    /** The application's resources. */
    public static Resources getResources() {
        return sContext.getResources();
    }

    public static <T> T getSystemService(Class<T> serviceClass) {
        return sContext.getSystemService(serviceClass);
    }
}
