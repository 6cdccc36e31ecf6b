/*
 * Drives a MessageLoopHandler on the paused main looper and counts each wakeup callback in an
 * atomic counter. Each test schedules wakeups at millisecond offsets, then advances virtual time
 * with idle and checks the count. Immediate wakeups merge, and delayed ones wait for a started
 * activity. An earlier target replaces a later one. quitLooping stops everything, including a
 * wakeup that was deferred before any activity started.
 */
package cz.dorvezo.ali.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cz.dorvezo.AppTest;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageLoopHandlerTest extends AppTest {
    private final AtomicInteger mWakeups = new AtomicInteger();
    private MessageLoopHandler mHandler;

    @Before
    public void setUp() {
        loadLibrary();
        // The callback is the counter's incrementAndGet, so mWakeups counts handler wakeups.
        mHandler = new MessageLoopHandler(mWakeups::incrementAndGet);
    }

    private void idle(long millis) {
        // Advances the main looper's virtual clock, running every message that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void immediateWakeupsCoalesce() {
        mHandler.scheduleWakeupAtOffsetMillis(0);
        // A negative offset counts as immediate, and the two requests together give a single
        // wakeup.
        mHandler.scheduleWakeupAtOffsetMillis(-5);
        idle(0);
        assertEquals(1, mWakeups.get());
    }

    @Test
    public void delayedWakeupWaitsUntilAnActivityStarts() {
        mHandler.scheduleWakeupAtOffsetMillis(100);
        // With no started activity, a 100 ms wakeup is held back even after 500 ms.
        idle(500);
        assertEquals(0, mWakeups.get());

        Robolectric.buildActivity(Activity.class).create().start();
        idle(0);
        assertEquals(1, mWakeups.get());
    }

    @Test
    public void earlierTargetReplacesLaterOne() {
        Robolectric.buildActivity(Activity.class).create().start();
        mHandler.scheduleWakeupAtOffsetMillis(1000);
        mHandler.scheduleWakeupAtOffsetMillis(100);
        mHandler.scheduleWakeupAtOffsetMillis(500);
        // Within 100 ms only one wakeup runs, although three targets were requested.
        idle(100);
        assertEquals(1, mWakeups.get());
    }

    @Test
    public void nothingRunsAfterQuitting() {
        Robolectric.buildActivity(Activity.class).create().start();
        mHandler.scheduleWakeupAtOffsetMillis(100);
        mHandler.quitLooping();
        // Scheduling after quitLooping is ignored as well, even for an immediate wakeup.
        mHandler.scheduleWakeupAtOffsetMillis(0);
        idle(1000);
        assertEquals(0, mWakeups.get());
    }

    @Test
    public void aDeferredWakeupStaysQuitWhenElevatedAgain() {
        mHandler.scheduleWakeupAtOffsetMillis(100);
        mHandler.quitLooping();
        Robolectric.buildActivity(Activity.class).create().start();
        idle(1000);
        assertEquals(0, mWakeups.get());
    }
}
