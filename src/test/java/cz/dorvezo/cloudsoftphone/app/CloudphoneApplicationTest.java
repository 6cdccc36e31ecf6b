/*
 * Tests the cloud application on top of the common one. Applying a provisioning stores its global
 * part, unpacks a downloaded theme zip, switches manifest aliases, unregisters phone accounts and
 * starts the app. It also covers requested resets and when they run, the reprovisioning message, a
 * delayed integrity check, fonts, and when the app counts as provisioned, in test provisioning or
 * a test build. The last test checks redirection of native outgoing calls. The aliases helper
 * reads the enabled states of three activity aliases: provisioned gives ON, ON, OFF and reset
 * gives OFF, OFF, ON. Hidden methods are reached by reflection, and Build.VERSION.SDK_INT is
 * patched and restored around one test.
 */
package cz.dorvezo.cloudsoftphone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cz.dorvezo.AppTest;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.LoginActivityBase;
import cz.dorvezo.cloudsoftphone.R;
import cz.dorvezo.cloudsoftphone.content.CloudphoneContext;
import cz.dorvezo.ringtone.RingtoneHandler;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.call.CallRedirectionServiceImp;
import cz.dorvezo.softphone.quickdial.QuickDialUtil;
import cz.dorvezo.theme.Theme;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCallRedirectionService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class CloudphoneApplicationTest extends AppTest {
    /**
     * Shorthands for the package manager's enabled and disabled states, compared against
     * aliases().
     */
    private static final int ON = PackageManager.COMPONENT_ENABLED_STATE_ENABLED, OFF = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    /**
     * Resolved once per test instance from the app the base class provides; registerPhoneAccount
     * and the account asserts use it.
     */
    private final TelecomManager mTelecom = app.getSystemService(TelecomManager.class);

    /** URL-command, provisioning, login. */
    private List<Integer> aliases() {
        // Reads the setting the package manager stores for each alias, which is what provisioning
        // and reset switch.
        return Stream.of("UrlCommandAlias", "ProvisioningAlias", "LoginAlias").map(alias -> app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, "cz.dorvezo.cloudsoftphone." + alias))).toList();
    }

    private void registerPhoneAccount() {
        // Registers a self-managed account with id "1" and label "Work", so the tests can see
        // provisioning and reset remove it.
        mTelecom.registerPhoneAccount(PhoneAccount.builder(new PhoneAccountHandle(new ComponentName(app, "Calls"), "1"), "Work")
                .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED).build());
    }

    private static Xml xml(String text) {
        // getBytes uses the platform default charset; the documents passed here are plain ASCII.
        return Xml.parse(new ByteArrayInputStream(text.getBytes()));
    }

    @Test
    public void provisionedStoresUnpacksTheThemeSwitchesAliasesAndStarts() throws IOException {
        Application.loadLibrary();
        // Writes a one-entry theme zip where the app expects a downloaded theme, holding
        // images/logo.png with a single byte.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(CloudphoneContext.getDownloadedThemeZip()))) {
            zip.putNextEntry(new ZipEntry("images/logo.png"));
            zip.write(1);
        }
        registerPhoneAccount();
        // Before provisioning the theme can't open the logo; afterwards the zip has been unpacked.
        assertNull(Theme.instance().open("images", "logo", "png"));
        // The second document becomes global_provisioning.xml beside the provisioning file.
        app.onProvisioned(xml(ONE_ACCOUNT), xml("<provisioning><url>https://cloud</url></provisioning>"));
        assertTrue(app.isProvisioned() && Application.isRunning());
        assertTrue(new File(app.getProvisioningFile().getParent(), "global_provisioning.xml").exists());
        assertNotNull(Theme.instance().open("images", "logo", "png"));
        // Provisioned state enables the URL-command and provisioning aliases and disables login.
        assertEquals(List.of(ON, ON, OFF), aliases());
        assertTrue(mTelecom.getSelfManagedPhoneAccounts().isEmpty());
    }

    @Test
    public void requestedResetUndoesTheProvisioning() {
        startProvisioned(ONE_ACCOUNT);
        // Without a prior requestReset, this call changes nothing.
        app.resetIfRequested();
        assertTrue(app.isProvisioned());

        // State is seeded so the reset can be seen clearing it: the call tone object, a quick-dial
        // entry, the native call flag and a phone account.
        Object tone = RingtoneHandler.getInstance().getCurrentCallTone("1");
        SharedPreferences quickDial = app.getSharedPreferences(QuickDialUtil.PREFERENCES, 0);
        quickDial.edit().putString("2", "123").commit();
        CloudphoneContext.instance().catchNewNativeOutgoingCall.set(true);
        registerPhoneAccount();
        app.requestReset();
        app.resetIfRequested();
        assertReset();
        // A different tone object for account 1 after the reset shows the ringtone state was
        // rebuilt.
        assertNotSame(tone, RingtoneHandler.getInstance().getCurrentCallTone("1"));
        assertTrue(quickDial.getAll().isEmpty());
        assertFalse(CloudphoneContext.instance().catchNewNativeOutgoingCall.get());
        assertTrue(mTelecom.getSelfManagedPhoneAccounts().isEmpty());
    }

    @Test
    public void requestedResetHappensAtLibraryLoadAndTermination() {
        // A pending reset is carried out when the library loads, and again when termination
        // completes after idling.
        provision(ONE_ACCOUNT);
        app.requestReset();
        Application.loadLibrary();
        assertReset();

        startProvisioned(ONE_ACCOUNT);
        app.requestReset();
        Application.terminator.execute();
        idle();
        assertReset();
    }

    /**
     * Reset means unprovisioned, with the aliases flipped to OFF, OFF, ON.
     */
    private void assertReset() {
        assertFalse(app.isProvisioned());
        assertEquals(List.of(OFF, OFF, ON), aliases());
    }

    @Test
    public void reprovisioningResultShowsInASnackbarElseAToast() {
        loadLibrary();
        provision(ONE_ACCOUNT);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A CoordinatorLayout gives the snackbar somewhere to attach; with the plain FrameLayout
        // below, the result falls back to a toast.
        CoordinatorLayout coordinator = new CoordinatorLayout(home);
        home.setContentView(coordinator);
        app.reprovision();
        idle();
        TextView snackbar = coordinator.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.reprovisioning_success), snackbar.getText().toString());

        home.setContentView(new FrameLayout(home));
        // Deleting the provisioning file makes the next reprovisioning fail.
        app.getProvisioningFile().delete();
        app.reprovision();
        idle();
        assertEquals(app.getString(R.string.reprovisioning_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void integrityCheckRunsASecondAfterLibraryLoadIfAsked() {
        // getInitialScreen returns the same object each time, and by default it doesn't request
        // the check.
        assertSame(app.getInitialScreen(), app.getInitialScreen());
        assertFalse(app.getInitialScreen().detectJailbreak);
        Application.loadLibrary();
        // After a library load without the flag, a full second passes with nothing logged under
        // the handler's tag.
        assertFalse(integrityCheckedAfter(1000));

        Application.terminator.execute();
        startProvisioned(ONE_ACCOUNT);
        CloudphoneContext.instance().detectJailbreak.set(true);
        // With the flag set, nothing is logged at 999 ms, and the check logs at the 1000th
        // millisecond.
        assertFalse(integrityCheckedAfter(999));
        assertTrue(integrityCheckedAfter(1));
    }

    private static boolean integrityCheckedAfter(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The check counts as having run when any line is logged under that handler's tag.
        return !ShadowLog.getLogsForTag("SafetyNetVerificationHandler").isEmpty();
    }

    @Test
    public void fontsAreSystemFamiliesWithoutFontResources() {
        // Expected in order: getLightFont is sans-serif-light, getDefaultFont is sans-serif,
        // getFont(MEDIUM) is sans-serif-medium, and getMediumFont is plain sans-serif.
        assertEquals(Stream.of("-light", "", "-medium", "").map(f -> Typeface.create("sans-serif" + f, Typeface.NORMAL)).toList(),
                List.of(app.getLightFont(), app.getDefaultFont(), app.getFont(Application.FontFace.MEDIUM), app.getMediumFont()));
    }

    @Test
    public void notProvisionedWhileTheLoginDownloads() {
        provision(ONE_ACCOUNT);
        LoginActivityBase login = Robolectric.buildActivity(LoginActivityBase.class).setup().get();
        // setDownloadingProvisioning is invoked by reflection. While the login activity reports a
        // download, the app isn't provisioned even though a provisioning exists.
        ReflectionHelpers.callInstanceMethod(login, "setDownloadingProvisioning", ClassParameter.from(boolean.class, true));
        assertFalse(app.isProvisioned());
    }

    @Test
    public void testProvisioningNeedsPreferencesAndAStarredCode() {
        assertFalse(app.isTestProvisioning());
        startProvisioned(ONE_ACCOUNT);
        // Test provisioning needs preferences and a code with a trailing asterisk: "4711" fails
        // and "4711*" passes.
        CloudphoneContext.instance().provCode.set("4711");
        assertFalse(app.isTestProvisioning());
        CloudphoneContext.instance().provCode.set("4711*");
        assertTrue(app.isTestProvisioning());
    }

    @Test
    public void noMetaDataIsATestBuild() {
        assertTrue(app.isTestBuild());
        assertTrue(app.getMetaData().isEmpty());
    }

    @Test
    public void manifestMetaDataWithAWrongSecretKeepsATestBuild() {
        Bundle metaData = new Bundle();
        metaData.putString("releaseSecret", "guess");
        // Injects meta-data into the package info held by the shadow package manager, which
        // getMetaData then reads back.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("guess", app.getMetaData().getString("releaseSecret"));
        // The value "guess" isn't accepted as the release secret, so the app stays a test build.
        assertTrue(app.isTestBuild());
    }

    @Test
    public void gsmCallIsNotRedirectedFromQOn() {
        startProvisioned(ONE_ACCOUNT);
        CloudphoneContext.instance().catchNewNativeOutgoingCall.set(true);
        // SDK_INT is saved here so the finally block can restore it after the test forces Android
        // P.
        int sdk = Build.VERSION.SDK_INT;
        try {
            dialGsm();
            // Dialing first starts an activity with the tel: URI. The next redirection then passes
            // unmodified, and the one after it is cancelled.
            assertEquals("tel:123", shadowOf(app).getNextStartedActivity().getDataString());
            assertEquals(List.of("PLACE_CALL_UNMODIFIED", "CANCEL_CALL"), List.of(placeCall(), placeCall()));
            // With SDK_INT forced to Android P, dialing again leaves the next redirection
            // cancelled.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
            dialGsm();
            assertEquals("CANCEL_CALL", placeCall());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            CloudphoneContext.instance().catchNewNativeOutgoingCall.set(false);
        }
    }

    private void dialGsm() {
        // Calls the application's dialGsm by reflection with the number "123".
        ReflectionHelpers.callInstanceMethod(Application.class, app, "dialGsm", ClassParameter.from(String.class, "123"));
    }

    private static String placeCall() {
        // Sets up a fresh redirection service for each call and reads the result type's name after
        // the looper idles.
        ShadowCallRedirectionService service = Shadow.extract(Robolectric.setupService(CallRedirectionServiceImp.class));
        service.placeCall(Uri.parse("tel:123"), null, true);
        idle();
        return service.getRedirectionResult().get().getRedirectionResultType().name();
    }
}
