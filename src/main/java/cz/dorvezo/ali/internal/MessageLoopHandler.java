package cz.dorvezo.ali.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.commons.Disposable;
import cz.dorvezo.libsoftphone.internal.service.ElevationStateManager;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bridges the native main message loop to {@link Looper#getMainLooper() Looper.mainLooper}.
 * <p>
 * Delayed wakeups are paused while the process is degraded and resumed once it is elevated again,
 * as reported by {@link ElevationStateManager}.
 */
final class MessageLoopHandler extends Handler implements AutoCloseable {

    public MessageLoopHandler(@NonNull Runnable onWakeup) {
        super(Looper.getMainLooper());

        mOnWakeup = Objects.requireNonNull(onWakeup, "onWakeup");

        mESMStateHandle = ElevationStateManager.getInstance().observeStateChanged(
                this::handleElevationStateChange
        );
    }

    /**
     * Stops observing elevation state changes.
     */
    @Override
    public void close() {
        mESMStateHandle.dispose();
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        // Both kinds of message run on the main looper thread.
        if (msg.what == sImmediateWhat) {

            // An immediate message is one that should be handled right away; that is,
            // before potentially-queued delayed (timed) messages.
            //
            if (mIsImmediateMessageInQueue.compareAndSet(true, false)) {
                mOnWakeup.run();
            } else {
                LOG.bug("Immediate message received, but the flag is not set");
            }

        } else if (msg.what == sDelayedWhat) {
            // A delayed message is dropped while the loop is paused.
            //
            synchronized (mMutex) {
                switch (mState) {
                    case Looping:
                        // The recorded target has been reached, so clearing it lets any later
                        // offset schedule a new one.
                        mNextWakeupAbsoluteMillis = null;
                        break;

                    case WaitingForESM:
                        // Cancelled
                        return;
                }
            }

            mOnWakeup.run();
        }
    }

    public void scheduleWakeupAtOffsetMillis(long offsetMillis) {
        // After quitLooping nothing is posted again.
        if (mHasQuit.get()) {
            return;
        } else if (offsetMillis <= 0) {
            // At most one immediate message is queued at a time; repeated requests coalesce into
            // it.
            if (mIsImmediateMessageInQueue.compareAndSet(false, true)) {
                scheduleImmediateWakeupUnchecked();
            }

            return;
        }

        synchronized (mMutex) {
            // Uptime-based, matching what sendMessageAtTime expects; for example, uptime 1000 plus
            // offset 250 gives 1250.
            long wakeupAtMillis = SystemClock.uptimeMillis() + offsetMillis;

            Long nextWakeupMillis = mNextWakeupAbsoluteMillis;

            // A later target does not replace an earlier pending one; the earlier message still
            // fires and the native loop reschedules from there.
            if (nextWakeupMillis == null) {
                scheduleWakeupAtAbsoluteMillisUnchecked(wakeupAtMillis);
            } else if (nextWakeupMillis > wakeupAtMillis) {
                // The earlier wakeup replaces the recorded wakeup target.

                scheduleWakeupAtAbsoluteMillisUnchecked(wakeupAtMillis);
            }
        }
    }

    public void quitLooping() {
        // compareAndSet makes quitting idempotent, so queues are drained only once.
        if (mHasQuit.compareAndSet(false, true)) {
            LOG.info("Quitting loop now");

            // The flag stays set, and scheduleWakeupAtOffsetMillis and resuming check it after a
            // quit, so it is never re-armed.
            removeMessages(sImmediateWhat);
            removeMessages(sDelayedWhat);
        }
    }

    /**
     * Runs under the mutex so state and target stay consistent with scheduling.
     */
    private void handleElevationStateChange(@NonNull ElevationStateManager.State newState) {
        synchronized (mMutex) {
            switch (newState) {
                case Elevated:
                    LOG.info("Resuming loop now; reason: Process elevated");

                    resumeUnchecked();
                    break;

                case Degraded:
                    LOG.warning("Pausing loop now; reason: Process degraded");

                    pauseUnchecked();
                    break;
            }
        }
    }

    @NonNull
    private Message obtainImmediateMessage() {
        return obtainMessage(sImmediateWhat);
    }

    @NonNull
    private Message obtainDelayedMessage() {
        return obtainMessage(sDelayedWhat);
    }

    /**
     * The caller must hold mMutex.
     */
    private void resumeUnchecked() {
        setState(State.Looping);

        // A target recorded while paused, or left from before the pause, is posted now unless the
        // loop has quit; if that time is already past, the message goes out at once.
        if (mNextWakeupAbsoluteMillis != null && !mHasQuit.get()) {
            LOG.info("Re-scheduling deferred wakeup");

            scheduleWakeupAtAbsoluteMillisUnchecked(mNextWakeupAbsoluteMillis);
        }
    }

    /**
     * The caller must hold mMutex. The target is kept so resume can post it again.
     */
    private void pauseUnchecked() {
        LOG.info("Pausing loop now");

        removeMessages(sDelayedWhat);
        setState(State.WaitingForESM);

        /* Notes on pausing:
         *
         * Any state change to a State.WaitingForESM MUST involve a full drainage of the
         * sDelayedWhat message class.
         *
         * If a delayed message still gets handled while this Handler is in
         * State.WaitingForESM, the callback *will not get executed*.
         */
    }

    private void scheduleWakeupAtAbsoluteMillisUnchecked(long absoluteMillis) {
        // The target is recorded even when paused, so that resuming can replay it.
        mNextWakeupAbsoluteMillis = absoluteMillis;

        if (mState != State.Looping) {
            LOG.warning("Wakeup deferred; reason: Loop is paused");

            return;
        }

        sendMessageAtTime(obtainDelayedMessage(), absoluteMillis);
    }

    private void scheduleImmediateWakeupUnchecked() {
        // Putting the message at the front lets the immediate wakeup run before queued delayed
        // messages.
        sendMessageAtFrontOfQueue(obtainImmediateMessage());
    }

    private void setState(@NonNull State newState) {
        if (mState == newState) {
            return;
        }

        LOG.debug("State change: " + mState + " -> " + newState);

        mState = newState;
    }

    @NonNull
    private static String formatOffsetMillis(long millis) {
        return (millis > 0 ? "+" : "") + millis + "ms";
    }

    private final Object mMutex = new Object();

    private final AtomicBoolean mIsImmediateMessageInQueue = new AtomicBoolean(false);
    private final AtomicBoolean mHasQuit = new AtomicBoolean(false);

    @Nullable private Long mNextWakeupAbsoluteMillis = null;
    @NonNull private final Runnable mOnWakeup;
    @NonNull private final Disposable mESMStateHandle;

    /**
     * Starts paused; delayed wakeups are only deferred until the elevation observer reports
     * Elevated.
     */
    @NonNull private State mState = State.WaitingForESM;

    private static final ImmediateLog LOG = MessageLoopLog.createLog(MessageLoopController.class);

    /**
     * Arbitrary distinct what codes, so removeMessages affects only this handler's two kinds.
     */
    private static final int sImmediateWhat = 36784998;
    private static final int sDelayedWhat = 44104475;

    private static final boolean TRACE_LOG = false;

    public enum State {

        /**
         * We're no longer operating in an elevated state. Must:
         * <ul>
         *     <li>
         *         clear all outstanding delayed messages;
         *     </li>
         *     <li>
         *         discard all <em>further</em> delayed messages until the next ESM resumption.
         *     </li>
         * </ul>
         */
        WaitingForESM,

        /**
         * We're in an active state, running the message loop.
         */
        Looping
    }
}
