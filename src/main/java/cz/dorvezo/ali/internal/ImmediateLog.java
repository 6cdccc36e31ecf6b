/*
 * Formats each message with String.format and hands it to a single native logging call. The call
 * also gets a numeric level, the instance tag and a string for the caller's location. Every public
 * method follows that same path and differs only in the level it passes.
 */
package cz.dorvezo.ali.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Location;

import java.util.Objects;

public final class ImmediateLog {

    /**
     * Creates an {@link ImmediateLog} instance tagged with the supplied custom tag.
     *
     * @param tag the custom tag
     */
    public ImmediateLog(@NonNull String tag) {
        // A null tag fails here with the message "tag", not later in native code.
        mTag = Objects.requireNonNull(tag, "tag");
    }

    /**
     * Creates an {@link ImmediateLog} instance tagged with the provided class' simple name.
     *
     * @param classInstance a class instance to extract the tag from
     */
    public ImmediateLog(@NonNull Class<?> classInstance) {
        // Unlike the String constructor, there is no requireNonNull, so a null class fails with
        // NullPointerException at getSimpleName.
        mTag = classInstance.getSimpleName();
    }

    public void debug(@NonNull String format, @Nullable Object ... args) {
        logNative(
                LEVEL_DEBUG,
                mTag,
                String.format(format, args),
                new Location().up().toString()
        );
    }

    public void info(@NonNull String format, @Nullable Object ... args) {
        logNative(
                LEVEL_INFO,
                mTag,
                String.format(format, args),
                new Location().up().toString()
        );
    }

    public void warning(@NonNull String format, @Nullable Object ... args) {
        logNative(
                LEVEL_WARNING,
                mTag,
                String.format(format, args),
                new Location().up().toString()
        );
    }

    public void error(@NonNull String format, @Nullable Object ... args) {
        logNative(
                LEVEL_ERROR,
                mTag,
                String.format(format, args),
                new Location().up().toString()
        );
    }

    public void bug(@NonNull String format, @Nullable Object ... args) {
        logNative(
                LEVEL_BUG,
                mTag,
                String.format(format, args),
                new Location().up().toString()
        );
    }

    /**
     * The level is passed through unchecked, so values outside 1 to 5 reach native code as they
     * are.
     */
    public void log(int level, @NonNull String format, @Nullable Object ... args) {
        logNative(
                level,
                mTag,
                String.format(format, args),
                new Location().up().toString()
        );
    }

    @JNI
    private static native void logNative(
            int level,
            @NonNull String tag,
            @NonNull String message,
            @NonNull String location
    );

    /**
     * Levels rise from 1 for debug to 5 for bug, in the order of the methods above.
     */
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARNING = 3;
    private static final int LEVEL_ERROR = 4;
    private static final int LEVEL_BUG = 5;

    @NonNull
    private final String mTag;
}
