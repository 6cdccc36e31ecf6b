/*
 * Covers the application object's lifecycle under Robolectric. It checks what creation sets up,
 * that starting needs a provisioning, and the launcher's route through the welcome wizard. It also
 * covers memory trimming, task removal, full, partial and cancelled termination, and reapplying
 * the chosen locale after configuration changes. Helpers from the AppTest base provision accounts,
 * start the engine, read notification and status texts and idle the looper. Listeners added to the
 * static onFlushCache, onTaskRemoved and onTerminated lists record into mHeard, so the order in
 * which callbacks fire can be checked. Activities and services the app starts are read back
 * through the shadow application.
 */
package cz.dorvezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.processphoenix.PhoenixActivity;

import cz.dorvezo.AppTest;
import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.cloudsoftphone.content.CloudphoneContext;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.push.DummyPushHandler;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.app.LauncherActivity;
import cz.dorvezo.softphone.call.GuiCallHandler;
import cz.dorvezo.softphone.service.ExitService;
import cz.dorvezo.util.LocaleUtil;
import cz.dorvezo.wizard.WelcomeWizardActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

public class ApplicationTest extends AppTest {
    /**
     * Collects the word each registered listener adds, in the order the listeners fire.
     */
    private final List<String> mHeard = new ArrayList<>();

    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Class name of the next activity the app started, or null when the shadow's queue is
        // empty.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void creationSetsTheContextAndDefersExitServiceToAResumedActivity() {
        assertSame(app, AndroidUtil.getApplicationContext());
        assertFalse(app.isTablet());
        assertNotNull(GuiCallHandler.getInstance());
        assertFalse(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
        // Creation starts no service. The exit service appears only after an activity is set up
        // and the looper has idled 100 ms.
        assertNull(shadowOf(app).getNextStartedService());

        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ExitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startNeedsAProvisioning() {
        // Without a provisioning, start leaves the app stopped and the library handle null.
        Application.start();
        assertFalse(Application.isRunning());
        assertNull(Instance.library);
    }

    @Test
    public void provisionedStartCreatesTheContextFromTheProvisioning() {
        provision(ONE_ACCOUNT);
        // Handling a push starts the provisioned app, and the payload's alert text becomes a
        // notification.
        Application.handlePush(Map.of("alert", "Meeting moved"));
        assertTrue(Application.isRunning());
        assertEquals(List.of("Meeting moved"), notificationTexts());

        assertNotNull(Instance.library);
        assertSame(CloudphoneContext.instance(), Instance.preferences);
        // Account "1" takes its title "Work" from ONE_ACCOUNT.
        assertEquals("Work", Instance.Registration.getAccount("1").getString("title"));
        assertTrue(app.getPushHandler() instanceof DummyPushHandler);
        // Calling onStart on an app that is already running throws IllegalStateException.
        assertThrows(IllegalStateException.class, app::onStart);

        Instance.Registration.report("1", RegistrationState.Registered);
        // The status text joins the account title and its registration state, as in "Work:
        // Registered".
        assertEquals("Work: Registered", statusText());
    }

    @Test
    public void launcherOpensTheWizardUntilItIsDoneThenHome() {
        // While the wizard hasn't run, the launcher finishes at once and forwards to the wizard.
        assertTrue(Robolectric.buildActivity(LauncherActivity.class).setup().get().isFinishing());
        assertEquals(WelcomeWizardActivity.class.getName(), nextStarted());

        Robolectric.buildActivity(WelcomeWizardActivity.class).setup();
        // Clears the earlier wizard intent, so nextStarted reads only what the second launcher
        // started.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), nextStarted());
    }

    @Test
    public void trimMemoryFlushesCachesAtFourLevelsOnly() {
        Application.OnFlushCache flush = () -> mHeard.add("flush");
        Application.onFlushCache.add(flush);
        // Seven trim levels are passed in, and exactly four of them are expected to flush caches;
        // only the total count is asserted.
        for (int level : new int[] {ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE, ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
                ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN,
                ComponentCallbacks2.TRIM_MEMORY_BACKGROUND, ComponentCallbacks2.TRIM_MEMORY_MODERATE, ComponentCallbacks2.TRIM_MEMORY_COMPLETE}) {
            app.onTrimMemory(level);
        }
        assertEquals(4, mHeard.size());
    }

    @Test
    public void removedTaskFinishesActivitiesAndFlushesCaches() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Application.OnTaskRemoved removed = () -> mHeard.add("removed");
        Application.OnFlushCache flush = () -> mHeard.add("flush");
        Application.onTaskRemoved.add(removed);
        Application.onFlushCache.add(flush);

        // Task removal on the exit service fires onTaskRemoved listeners before onFlushCache ones
        // and finishes open activities; a null intent is accepted.
        Robolectric.buildService(ExitService.class).create().get().onTaskRemoved(null);
        assertEquals(List.of("removed", "flush"), mHeard);
        assertTrue(home.isFinishing());
    }

    @Test
    public void fullTerminationFinishesActivitiesEndsTheEngineAndTheProcess() {
        startProvisioned(ONE_ACCOUNT);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Application.OnTerminated terminated = () -> mHeard.add("terminated");
        Application.onTerminated.add(terminated);

        // execute finishes activities at once. The onTerminated listeners, library teardown and
        // process kill follow only after the looper idles.
        Application.terminator.execute();
        assertTrue(home.isFinishing());
        // While termination is under way, checkAccounts shows the exiting status.
        assertEquals("Exiting…", statusTextAfter(() -> app.checkAccounts()));
        idle();
        assertEquals(List.of("terminated"), mHeard);
        assertNull(Instance.library);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void partialTerminationResetsTheStateAndRestarts() {
        startProvisioned(ONE_ACCOUNT);
        // Partial mode is switched back off in finally, so a failure here can't leave the shared
        // static terminator in partial mode for later tests.
        Application.terminator.setIsTerminatePartially(true);
        try {
            Application.terminator.execute();
            idle();
        } finally {
            Application.terminator.setIsTerminatePartially(false);
        }
        assertFalse(Application.isRunning());
        assertTrue(Application.onTerminated.isEmpty());
        assertNull(Instance.library);
        // Instead of killing the process, partial termination restarts through PhoenixActivity,
        // empties onTerminated and releases the library.
        assertEquals(PhoenixActivity.class.getName(), nextStarted());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void cancelledTerminationEndsNothing() {
        startProvisioned(ONE_ACCOUNT);
        Application.OnTerminated terminated = () -> mHeard.add("terminated");
        Application.onTerminated.add(terminated);
        Application.terminator.execute();
        // Cancelling before the looper idles stops the pending steps: no listener fires, the app
        // keeps running and the process survives.
        Application.terminator.cancel();
        idle();
        assertTrue(mHeard.isEmpty());
        assertTrue(Application.isRunning());
        assertFalse(Instance.State.isTerminating());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void configurationChangeReappliesTheLocaleAndReloadsValidatorsOnceThereArePreferences() {
        Locale system = Locale.getDefault();
        try {
            LocaleUtil.apply(Locale.GERMAN);
            // Setting the default to US first shows that onConfigurationChanged restores the
            // applied German locale, rather than merely keeping it.
            Locale.setDefault(Locale.US);
            app.onConfigurationChanged(new Configuration());
            assertEquals(Locale.GERMAN, Locale.getDefault());
            assertEquals(Locale.GERMAN, app.getResources().getConfiguration().getLocales().get(0));
            // Validators are reloaded only once preferences exist, so before provisioning the
            // validator locale stays null.
            assertNull(Instance.Registration.getValidatorLocale());

            startProvisioned(ONE_ACCOUNT);
            app.onConfigurationChanged(new Configuration());
            assertEquals(Locale.GERMAN, Instance.Registration.getValidatorLocale());
        } finally {
            // Restores the JVM default locale so later tests start from the system one.
            Locale.setDefault(system);
        }
    }

    /**
     * Runs the action first and then reads the status text, so the text reflects the action's
     * effect.
     */
    private static String statusTextAfter(Runnable action) {
        action.run();
        return statusText();
    }
}
