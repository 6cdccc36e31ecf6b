/*
 * Provides one shared controller that native code drives through static entry points. schedule
 * forwards a wakeup offset to a handler on the main looper, and stopUnconditionally quits that
 * handler. Each wakeup calls back into native handleMessages.
 */
package cz.dorvezo.ali.internal;

import androidx.annotation.NonNull;

import cz.dorvezo.ali.JNI;

public final class MessageLoopController {

    @NonNull
    public static MessageLoopController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @JNI
    private static void schedule(long offsetMillis) {
        getInstance().mMsgLoopHandler.scheduleWakeupAtOffsetMillis(offsetMillis);
    }

    @JNI
    public static void stopUnconditionally() {
        getInstance().mMsgLoopHandler.quitLooping();
    }

    @JNI
    private static native void handleMessages();

    /**
     * Created with the singleton, so the first getInstance also sets up the handler.
     */
    @NonNull private final MessageLoopHandler mMsgLoopHandler = new MessageLoopHandler(
            MessageLoopController::handleMessages);

    private static final ImmediateLog LOG = MessageLoopLog.createLog(MessageLoopController.class);

    /**
     * Class initialization of the holder creates INSTANCE lazily and exactly once, with no
     * explicit locking.
     */
    private static final class InstanceHolder {

        private static final MessageLoopController INSTANCE = new MessageLoopController();
    }
}
