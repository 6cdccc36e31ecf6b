/*
 * Exercises small foundation pieces against Robolectric's shadow log. It covers formatted logging
 * with tag, level and caller, closing a list of closeables, a variable that refuses writes while
 * locked, and a belt handle that closes only once. Each test stands on its own after setUp has
 * loaded the library.
 */
package cz.dorvezo.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import cz.dorvezo.AppTest;
import cz.dorvezo.ali.belts.BeltJNI;
import cz.dorvezo.ali.internal.ImmediateLog;
import cz.dorvezo.ali.support.AutoCloseableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AliFoundationTest extends AppTest {
    @Before
    public void setUp() {
        // Runs before every test through the AppTest base, ahead of any object the tests build.
        loadLibrary();
    }
    @Test
    public void immediateLogReachesTheLogWithTagLevelAndCaller() {
        // The warning is formatted printf-style, so "%d wakeups" with 3 gives "3 wakeups",
        // followed by " @ " and the calling method's name. That is why the message is checked with
        // startsWith and contains rather than equals.
        new ImmediateLog("Belt").warning("%d wakeups", 3);
        // Built from a class, the tag becomes the simple class name, and bug() logs at the ASSERT
        // level.
        new ImmediateLog(AliFoundationTest.class).bug("broken");

        ShadowLog.LogItem warning = ShadowLog.getLogsForTag("Belt").get(0);
        assertEquals(Log.WARN, warning.type);
        assertTrue(warning.msg, warning.msg.startsWith("3 wakeups @ "));
        assertTrue(warning.msg, warning.msg.contains("immediateLogReachesTheLogWithTagLevelAndCaller"));
        assertEquals(Log.ASSERT, ShadowLog.getLogsForTag("AliFoundationTest").get(0).type);
    }

    @Test
    public void autoCloseableListClosesInReverseOrderPastAFailure() {
        List<String> closed = new ArrayList<>();
        AutoCloseableList list = new AutoCloseableList();
        list.add(() -> closed.add("first"));
        // The middle closeable throws, and the list is expected to log that at ERROR under its own
        // tag and carry on with the rest.
        list.add(() -> {
            throw new IllegalStateException("stuck");
        });
        list.add(() -> closed.add("third"));

        // The second close must not run anything again, so closed holds each name once, in reverse
        // order of adding: third before first.
        list.close();
        list.close();

        assertEquals(Arrays.asList("third", "first"), closed);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("AutoCloseableList").get(0).type);
    }

    @Test
    public void lockableVariableRefusesSetWhileLocked() {
        // Starts with value false and locked; while locked, set returns false and leaves the value
        // unchanged.
        LockableVariable<Boolean> pending = new LockableVariable<>(false, true);
        assertFalse(pending.set(true));
        assertFalse(pending.get());

        pending.unlock();
        assertTrue(pending.set(true));
        assertTrue(pending.get());
    }

    @Test
    public void beltIsClosedOnce() throws Exception {
        // Wraps the pointer value 42; after close the pointer reads 0, and a second close leaves
        // it that way.
        BeltJNI<String> belt = new BeltJNI<>(String.class, 42);
        belt.close();
        assertTrue(belt.isClosed());
        belt.close();
        assertEquals(0, belt.getBeltPtr());
    }
}
