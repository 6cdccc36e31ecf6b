package cz.dorvezo.ali;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cz.dorvezo.app.Activity;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Process-wide access to the application context and the main thread.
 */
public final class AndroidUtil {
    /** Posts to the main looper. */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null until setContext runs; every getter below except getContext dereferences it without a
     * check.
     */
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
        // Falls back to the application object when no activity is alive. Before setContext this
        // is null too.
        return activity != null ? activity : sContext;
    }

    /** The application's resources. */
    public static Resources getResources() {
        return sContext.getResources();
    }

    public static <T> T getSystemService(Class<T> serviceClass) {
        return sContext.getSystemService(serviceClass);
    }

    public static String getString(int resId, Object... formatArgs) {
        return sContext.getString(resId, formatArgs);
    }

    /** Runs the task on the main thread and waits until it has run. */
    public static void rendezvous(Runnable task) {
        // On the main thread the task runs inline. Posting and then waiting here would deadlock,
        // because the looper cannot run the task while this thread blocks.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        handler.post(() -> {
            try {
                task.run();
            } finally {
                // In finally, so the waiting thread is released even when the task throws. The
                // exception itself is raised on the main thread.
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // On interrupt this returns without waiting, so the task may still run afterwards. The
            // flag is restored for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** Shows the text on the main thread, for long or short. */
    public static void toast(boolean longDuration, int resId, Object... formatArgs) {
        // Formatted on the calling thread. Only the showing is posted, with the application
        // context rather than an activity.
        String text = getString(resId, formatArgs);
        handler.post(() -> Toast.makeText(sContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public static boolean checkPermission(String permission) {
        return sContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** An element named rootName with a child element for each entry of values. */
    public static Xml toXml(String rootName, Map<String, String> values) {
        Xml xml = Xml.create(rootName);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            xml.add(entry.getKey(), entry.getValue());
        }
        return xml;
    }
}
