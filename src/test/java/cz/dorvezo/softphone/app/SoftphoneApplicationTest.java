/*
 * Drives the whole softphone application in Robolectric through the SDK's listener hub, pushes,
 * settings and activities, and checks the visible results: notifications, toasts, dialogs,
 * component states, stored preferences, sync requests and ringtones. Most tests start from a
 * provisioned account titled Work with id 1. Results the app posts through the main looper are
 * read only after idling it.
 */
package cz.dorvezo.softphone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.evmevel.mobile.android.BuildConfig;
import com.jakewharton.processphoenix.PhoenixActivity;

import cz.dorvezo.AppTest;
import cz.dorvezo.ali.Json;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.app.Application;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.data.PushTestScheduleResult;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;
import cz.dorvezo.softphone.call.CallRedirectionServiceImp;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.util.ApplicationUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

public class SoftphoneApplicationTest extends AppTest {
    /**
     * Provisioning for account 1 titled Work with media messaging on; the %s is filled with a
     * ringtone path or left empty.
     */
    private static final String ACCOUNT = "<provisioning><account><id>1</id><title>Work</title>"
            + "<mediaMessaging>1</mediaMessaging><ringtone>%s</ringtone></account></provisioning>";

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    private static String toast() {
        // Idles the main looper first so a toast posted from a handler is already shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private List<String> handledPushes() {
        List<String> pushes = new ArrayList<>();
        // Each message logged under the Instance tag is taken as one push handed to the engine.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Instance")) pushes.add(item.msg);
        return pushes;
    }

    private boolean enabled(String component) {
        // Only an explicit enabled state counts; a component left in its default state reads as
        // not enabled.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    @Test
    public void pushesAreQueuedUntilStartedAndEachIsHandled() {
        // Before provisioning the app reports not running, and the later assertion shows "Dropped"
        // never became a notification.
        Application.handlePush(Map.of("alert", "Dropped"));
        assertFalse(Application.isRunning());

        provision(ONE_ACCOUNT);
        // An alert with a title is shown as a notification, and the map whose key is "1 bad" is
        // neither shown nor handed on.
        Application.handlePush(Map.of("alert", "Meeting moved", "title", "Calendar"));
        Application.handlePush(Map.of("1 bad", "x"));
        // The missed-call alert and the call id push go to the engine as XML, giving the two
        // logged pushes in arrival order.
        Application.handlePush(Map.of("alert", "incoming_call_missed"));
        Application.handlePush(Map.of("callId", "7"));

        assertEquals(List.of("Meeting moved"), notificationTexts());
        assertEquals(2, handledPushes().size());
        assertTrue(handledPushes().get(0).contains("<alert>incoming_call_missed</alert>"));
        assertTrue(handledPushes().get(1).contains("<callId>7</callId>"));
    }

    @Test
    public void pushTestsAreToldAndTheirArrivalNotified() {
        startProvisioned(ONE_ACCOUNT);
        // A successful schedule and a failed one are each reported as a toast, the failure naming
        // its result.
        Application.listeners.onPushTestScheduled("me", PushTestScheduleResult.Success);
        assertEquals("Test push requested", toast());
        Application.listeners.onPushTestScheduled("me", PushTestScheduleResult.NotRegistered);
        assertEquals("Test push failed: NotRegistered", toast());

        // A push of type pushTest posts a notification and a toast confirming that pushes work.
        Application.handlePush(Map.of("type", "pushTest", "sender", "me"));
        assertEquals(List.of("Test push arrived"), notificationTexts());
        assertEquals("Push notifications work", toast());
    }

    @Test
    public void voicemailIsNotifiedPerAccountWhenItsCountChanges() {
        startProvisioned(ONE_ACCOUNT);
        // Voicemail for account 9, which was not provisioned, posts nothing.
        Application.listeners.onVoicemail("9", new Voicemail.Record(3));
        assertTrue(notificationTexts().isEmpty());

        Application.listeners.onVoicemail("1", new Voicemail.Record(3));
        // The voicemail notification is tagged with the account id and titled with the account's
        // title.
        assertEquals("Work", shadowOf(notifications()).getNotification("1", NotificationHandler.ID_VOICEMAIL)
                .extras.getString("android.title"));
        assertEquals(List.of("3 new voicemail messages"), notificationTexts());

        // After clearing, the same count 3 is not posted again because it has not changed.
        notifications().cancelAll();
        Application.listeners.onVoicemail("1", new Voicemail.Record(3));
        assertTrue(notificationTexts().isEmpty());
        // A count of 5 followed by null leaves no notification, and the stored count for account 1
        // ends at 0; the default of -1 shows the key was written.
        Application.listeners.onVoicemail("1", new Voicemail.Record(5));
        Application.listeners.onVoicemail("1", null);
        assertTrue(notificationTexts().isEmpty());
        assertEquals(0, app.getSharedPreferences("SHARED_PREFERENCE_NEW_VOICEMAIL_COUNT", Context.MODE_PRIVATE).getInt("1", -1));
    }

    @Test
    public void statusFollowsAccountsRegistrationAndNetwork() {
        // Provisioning with no accounts shows "No account"; provisioning one and checking accounts
        // shows "Not registered".
        startProvisioned("<provisioning/>");
        assertEquals("No account", statusText());
        Instance.provision(Xml.parse(new ByteArrayInputStream(ONE_ACCOUNT.getBytes(StandardCharsets.UTF_8))));
        app.checkAccounts();
        assertEquals("Not registered", statusText());
        // A registration error is shown together with the account title.
        Instance.Registration.report("1", RegistrationState.Error);
        assertEquals("Work: Registration failed", statusText());

        // Once terminating is set, a network capability change brings the status to "Exiting…".
        Instance.State.setTerminating(true);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Iterating over a copy lets a callback register or unregister callbacks while the loop
        // runs.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(2), ShadowNetworkCapabilities.newInstance());
        }
        // Fifty milliseconds of looper time let the status update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("Exiting…", statusText());
    }

    @Test
    public void certificateFailureAsksOnceAndTrustStoresTheException() {
        startProvisioned(ONE_ACCOUNT);
        // With no activity in front, no dialog is shown.
        Application.listeners.onCertificateVerificationFailed("sip.example.com", "QUJD");
        assertNull(ShadowDialog.getLatestDialog());

        Robolectric.buildActivity(HomeActivity.class).setup();
        Application.listeners.onCertificateVerificationFailed("sip.example.com", "QUJD");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A second failure for another host while the dialog is open does not replace it.
        Application.listeners.onCertificateVerificationFailed("other.example.com", "REVG");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Refusing stores no exception, and the next failure for the same host asks again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(Instance.Network.Certificates.getException("sip.example.com"));

        // Accepting stores the second argument passed with the failure as that host's exception.
        Application.listeners.onCertificateVerificationFailed("sip.example.com", "QUJD");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("QUJD", Instance.Network.Certificates.getException("sip.example.com"));

        Application.listeners.onCertificateVerificationFailed("other.example.com", "REVG");
        // Cancelling is not remembered either: the same failure shows a new dialog.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        Application.listeners.onCertificateVerificationFailed("other.example.com", "REVG");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsChangesUpdateWhatDependsOnThem() {
        // Empty ringtone; after start both activity aliases are enabled.
        startProvisioned(String.format(ACCOUNT, ""));
        SoftphoneGuiContext settings = SoftphoneGuiContext.instance();
        assertTrue(enabled("cz.dorvezo.softphone.message.MediaAlias") && enabled("cz.dorvezo.softphone.DialAlias"));

        // Turning the persistent notification off drops the ongoing flag from the status
        // notification.
        settings.usePersistentNotification.set(false);
        assertEquals(0, status().flags & Notification.FLAG_ONGOING_EVENT);
        // Setting the missed count to 2 posts "2 missed calls" once the looper runs.
        settings.missedCount.set(2);
        idle();
        assertEquals(List.of("2 missed calls"), notificationTexts());
        // Catching native outgoing calls enables the call redirection service component.
        settings.catchNewNativeOutgoingCall.set(true);
        assertTrue(enabled(CallRedirectionServiceImp.class.getName()));
        // The channel id is derived from the channel name and the tone, so the channel for this
        // tone carries that sound.
        settings.notificationTone.set("content://media/9");
        Uri tone = Uri.parse("content://media/9");
        assertEquals(tone, notifications().getNotificationChannel(NotificationHandler.channelId(NotificationHandler.CHANNEL_NOTIFICATIONS, tone)).getSound());
        // Both settings are mirrored into their own shared-preferences files under the same key
        // names.
        settings.rebootStart.set(true);
        settings.enableTaskerSupport.set(true);
        assertTrue(app.getSharedPreferences("BOOT_RECEIVER_PREFERENCES", Context.MODE_PRIVATE).getBoolean("rebootStart", false));
        assertTrue(app.getSharedPreferences("TASKER_SUPPORT_PREFERENCES", Context.MODE_PRIVATE).getBoolean("enableTaskerSupport", false));

        // Changing call integration starts nothing until an activity exists; then the
        // ProcessPhoenix restart activity is started.
        settings.callIntegrationMode.set("on");
        assertNull(shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(PhoenixActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addressBookChangesStartTheContactSync() {
        startProvisioned(ONE_ACCOUNT);
        // WRITE_CONTACTS is granted so a sync can be requested.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // The sync account is named after the app, with the application id as its type.
        Account account = new Account(ApplicationUtil.getApplicationName(), BuildConfig.APPLICATION_ID);
        // A change in the cloud source requests no sync; an address-book change requests exactly
        // one.
        Application.listeners.onContactsChanged(new ContactSource("cloud"));
        assertNull(ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY));
        Application.listeners.onContactsChanged(ContactSource.ADDRESS_BOOK);
        assertEquals(1, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests);
    }

    @Test
    public void ringtoneOfAnIncomingCall() throws Exception {
        // A one-byte file in app storage becomes account 1's ringtone path.
        File tone = new File(app.getFilesDir(), "tone.ogg");
        Files.write(tone.toPath(), new byte[] {1});
        startProvisioned(String.format(ACCOUNT, tone.getPath()));
        // Contact 4 carries one ringtone at top level and another under __aux.
        Instance.Contacts.put((Json.Dict) Json.parse("{\"id\": \"4\", \"source\": \"addressbook\","
                + " \"X-Android-Ringtone\": \"content://media/2\", \"__aux\": {\"X-Android-Ringtone\": \"content://media/1\"}}"));
        RemoteUser contact = new RemoteUser("sip:ann@example.com", new ContactId("4", ContactSource.ADDRESS_BOOK));
        RemoteUser stranger = new RemoteUser("sip:bob@example.com", null);

        // Extras with notification set to "1" yield no ringtone.
        assertNull(Application.listeners.getRingtone(new CallEvent("1", Map.of("notification", "1"), List.of(contact))));
        // Without extras, the contact's ringtone comes from __aux, media 1, not the top-level
        // media 2.
        assertEquals(Uri.parse("content://media/1"), Application.listeners.getRingtone(new CallEvent("1", Map.of(), List.of(contact))));
        // With no contact, account 1's file ringtone is returned as a ParcelFileDescriptor.
        assertTrue(Application.listeners.getRingtone(new CallEvent("1", Map.of("notification", "0"), List.of(stranger))) instanceof ParcelFileDescriptor);
        // A call on account 2, which is not provisioned and has no users, gets the system default
        // ringtone.
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI, Application.listeners.getRingtone(new CallEvent("2", Map.of(), List.of())));
    }

    /**
     * Home screen that declines permission requests coming from the SDK.
     */
    public static class AsksItself extends HomeActivity {
        @Override
        public boolean shouldAskPermissionFromSdk() {
            return false;
        }
    }

    @Test
    public void sdkAsksForPermissionsOnlyThroughAnActivityThatLetsIt() {
        List<Boolean> answers = new ArrayList<>();
        Robolectric.buildActivity(AsksItself.class).setup();
        // While this activity is in front, the request gets no answer.
        Application.listeners.onPermissionRequested(Manifest.permission.RECORD_AUDIO, answers::add);
        assertTrue(answers.isEmpty());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Through HomeActivity the request reaches the system permission request.
        Application.listeners.onPermissionRequested(Manifest.permission.RECORD_AUDIO, answers::add);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Granting first keeps the permission state in line with the result delivered next, and
        // the callback then receives true.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(true), answers);
    }

    @Test
    public void callOnHoldIsNotifiedUntilAllAreCancelled() {
        startProvisioned(ONE_ACCOUNT);
        // The on-hold notification appears after the looper runs, and cancelling all notifications
        // removes it.
        app.showCallOnHoldNotification();
        idle();
        assertEquals(List.of("Call on hold"), notificationTexts());
        app.cancelAllNotifications();
        assertTrue(notificationTexts().isEmpty());
    }
}
