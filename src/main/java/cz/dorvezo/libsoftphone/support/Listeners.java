/*
 * Keeps a list of arbitrary objects without duplicates. Each on* event method walks that list and
 * calls the matching interface method on every object that implements it, so one object can
 * implement several interfaces and hear all of their events. The list is copy-on-write, so a
 * listener may register or unregister from inside a callback without breaking the walk.
 * getRingtone and onPermissionRequested are not passed on to listeners: the first returns null,
 * and the second asks the user through the current activity.
 */
package cz.dorvezo.libsoftphone.support;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.data.PushTestScheduleResult;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.network.Network;
import cz.dorvezo.libsoftphone.permission.PermissionCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's events. An object registered here hears each event of every {@code On*} interface it
 * implements; the hub itself is what the SDK reports to (Instance.setObserver).
 */
public class Listeners {

    private final List<Object> mListeners = new CopyOnWriteArrayList<>();

    public void register(Object listener) {
        // The same object is stored at most once, so it hears each event once.
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void unregister(Object listener) {
        // Removing an object that was never registered does nothing.
        mListeners.remove(listener);
    }

    /**
     * @return the ringtone to play for an incoming call: a Uri, a file descriptor, or null for none
     */
    public Object getRingtone(CallEvent call) {
        return null;
    }

    /**
     * Asks the user for a permission the SDK needs, through the current activity, and answers the
     * callback; without an activity to ask through, answers whether it is granted already.
     */
    public void onPermissionRequested(String permission, PermissionCallback callback) {
        Context context = AndroidUtil.getContext();
        // The check comes first, so a permission that is already granted is answered at once and
        // the user sees nothing.
        boolean granted = AndroidUtil.checkPermission(permission);
        // Without a ComponentActivity there is no result registry to launch through, so an
        // ungranted permission is answered false.
        if (granted || !(context instanceof ComponentActivity)) {
            callback.onPermissionResult(granted);
            return;
        }
        ComponentActivity activity = (ComponentActivity) context;
        // A one-slot array lets the result lambda reach the launcher, which exists only after
        // register returns; the result arrives after launch, when the slot is already filled.
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String> request = activity.getActivityResultRegistry().register(
                "sdk_permission_" + permission, new ActivityResultContracts.RequestPermission(), result -> {
                    // The entry is unregistered before the callback is answered, so it lasts for
                    // this one request and the key is free for the next one.
                    launcher[0].unregister();
                    callback.onPermissionResult(result);
                });
        launcher[0] = request;
        // This method returns before the user answers; the result reaches the callback through the
        // lambda.
        request.launch(permission);
    }

    public void onNetworkChangeDetected(Network network) {
        // Only listeners that implement this event's interface are called; all others are skipped.
        for (Object l : mListeners) {
            if (l instanceof OnNetworkChangeDetected) ((OnNetworkChangeDetected) l).onNetworkChangeDetected(network);
        }
    }

    public void onCertificateVerificationFailed(String host, String base64blob) {
        for (Object l : mListeners) {
            if (l instanceof OnCertificateVerification) ((OnCertificateVerification) l).onCertificateVerificationFailed(host, base64blob);
        }
    }

    public void onPushTestArrived(String sender) {
        for (Object l : mListeners) {
            if (l instanceof OnPushTestArrived) ((OnPushTestArrived) l).onPushTestArrived(sender);
        }
    }

    public void onPushTestScheduled(String sender, PushTestScheduleResult result) {
        for (Object l : mListeners) {
            if (l instanceof OnPushTestScheduled) ((OnPushTestScheduled) l).onPushTestScheduled(sender, result);
        }
    }

    public void onRegistrationStateChanged(String account, RegistrationState state) {
        for (Object l : mListeners) {
            if (l instanceof OnRegistrationStateChanged) ((OnRegistrationStateChanged) l).onRegistrationStateChanged(account, state);
        }
    }

    public void onVoicemail(String account, Voicemail.Record record) {
        for (Object l : mListeners) {
            if (l instanceof OnVoicemail) ((OnVoicemail) l).onVoicemail(account, record);
        }
    }

    public void onContactsChanged(ContactSource source) {
        for (Object l : mListeners) {
            if (l instanceof OnContactsChanged) ((OnContactsChanged) l).onContactsChanged(source);
        }
    }

    /**
     * There is one interface per event, and an object chooses what it hears by which of them it
     * implements.
     */
    public interface OnNetworkChangeDetected {
        void onNetworkChangeDetected(Network network);
    }

    public interface OnCertificateVerification {
        void onCertificateVerificationFailed(String host, String base64blob);
    }

    public interface OnPushTestArrived {
        void onPushTestArrived(String sender);
    }

    public interface OnPushTestScheduled {
        void onPushTestScheduled(String sender, PushTestScheduleResult result);
    }

    public interface OnRegistrationStateChanged {
        void onRegistrationStateChanged(String account, RegistrationState state);
    }

    public interface OnVoicemail {
        void onVoicemail(String account, Voicemail.Record record);
    }

    public interface OnContactsChanged {
        void onContactsChanged(ContactSource source);
    }
}
