package cz.dorvezo.ali.internal;

import androidx.annotation.NonNull;

/**
 * Factory so all message loop classes log alike.
 */
public final class MessageLoopLog {
    private MessageLoopLog() {
    }

    // All message loop classes share a single tag.
    @NonNull
    public static ImmediateLog createLog(@NonNull Class<?> classInstance) {
        // The class argument is ignored.
        return new ImmediateLog("MessageLoop");
    }
}
