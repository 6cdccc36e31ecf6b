package cz.dorvezo.ali;

/**
 * Logs to android.util.Log under the simple name of the class it was made for. Messages are
 * java.util.Formatter formats; fail() reports what should not happen.
 */
public class Log {
    public final String tag;

    public Log(Class<?> cls) {
        tag = cls.getSimpleName();
    }

    public void debug(String format, Object... args) {
        print(android.util.Log.DEBUG, format, args);
    }

    public void info(String format, Object... args) {
        print(android.util.Log.INFO, format, args);
    }

    public void warning(String format, Object... args) {
        print(android.util.Log.WARN, format, args);
    }

    public void error(String format, Object... args) {
        print(android.util.Log.ERROR, format, args);
    }

    public void fail(String format, Object... args) {
        print(android.util.Log.ASSERT, format, args);
    }

    public void fail(Location where, Throwable t) {
        // The location prints as its frame, followed by the full stack trace of t.
        android.util.Log.println(android.util.Log.ASSERT, tag, where + ": " + android.util.Log.getStackTraceString(t));
    }

    private void print(int priority, String format, Object... args) {
        // With no args the text is printed as is, so a literal '%' is harmless. With args it must
        // be a valid format, or String.format throws.
        android.util.Log.println(priority, tag, args.length == 0 ? format : String.format(format, args));
    }
}
