/*
 * Checks that two launches queued on a QueueingActivityResultLauncher start only the first
 * activity. The second starts only after the first activity's result comes back. Each result code
 * reaches the callback passed with its own launch.
 */
package cz.dorvezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;

import cz.dorvezo.AppTest;

import java.util.ArrayList;

import kotlin.Unit;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class QueueingActivityResultLauncherTest extends AppTest {
    @Test
    public void launchesOneAtATimeInOrderEachResultToItsCallback() {
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).create();
        // The launcher is registered while the activity is only created, before start and resume.
        QueueingActivityResultLauncher<Intent, ActivityResult> launcher = QueueingActivityResultLauncher.Companion
                .registerForActivityResultQueueing(controller.get(), new ActivityResultContracts.StartActivityForResult());
        controller.start().resume();
        ShadowActivity activity = shadowOf(controller.get());
        List<String> results = new ArrayList<>();

        for (String action : List.of("first", "second")) {
            // Each callback captures its own action, so the recorded string shows which callback
            // got which result.
            launcher.launch(new Intent(action), result -> {
                results.add(action + ":" + result.getResultCode());
                // The callback is a Kotlin function returning Unit, so a Java lambda must return
                // Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        }

        ShadowActivity.IntentForResult first = activity.getNextStartedActivityForResult();
        assertEquals("first", first.intent.getAction());
        // getNextStartedActivityForResult consumes what it returns. Null here means the second
        // launch is held back while the first is still waiting for its result.
        assertNull(activity.getNextStartedActivityForResult());

        // Delivering the first result is the step that lets the queue start the second intent.
        activity.receiveResult(first.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult second = activity.getNextStartedActivityForResult();
        assertEquals("second", second.intent.getAction());
        activity.receiveResult(second.intent, Activity.RESULT_CANCELED, null);

        // With RESULT_OK being -1 and RESULT_CANCELED 0, the expected list is "first:-1",
        // "second:0". The callbacks ran in launch order and each got its own code.
        assertEquals(List.of("first:" + Activity.RESULT_OK, "second:" + Activity.RESULT_CANCELED), results);
    }
}
