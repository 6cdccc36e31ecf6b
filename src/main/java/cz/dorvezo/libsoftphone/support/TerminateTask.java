package cz.dorvezo.libsoftphone.support;

import android.os.Process;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.Instance;

/**
 * Terminates the SDK: execute() puts it into the terminating state and, once it has wound down on
 * the main thread, ends in onTerminated(), which shuts the SDK down and ends the process; cancel()
 * stops a termination that has not ended yet.
 */
public class TerminateTask {
    private final Runnable mFinish = this::finish;

    public void execute() {
        Instance.State.setTerminating(true);
        // Posted, not run, so the main thread first handles what is already queued while the SDK
        // is in the terminating state.
        AndroidUtil.handler.post(mFinish);
    }

    public void cancel() {
        // This removes the queued finish only because mFinish is one fixed Runnable. A fresh
        // this::finish would not match.
        AndroidUtil.handler.removeCallbacks(mFinish);
        Instance.State.setTerminating(false);
    }

    private void finish() {
        Instance.State.setTerminating(false);
        onTerminated();
    }

    /** The SDK has terminated: its instance is shut down, then the app's process ends. */
    protected void onTerminated() {
        Instance.deinit();
        Process.killProcess(Process.myPid());
    }
}
