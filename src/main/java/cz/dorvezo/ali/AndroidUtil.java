package cz.dorvezo.ali;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

    public static <T> T getSystemService(Class<T> serviceClass) {
        return sContext.getSystemService(serviceClass);
    }
}
