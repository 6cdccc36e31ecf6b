package cz.dorvezo.content;

import android.content.Context;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.Preferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The context of the app's user interface: its settings. There is one, made when the application
 * creates its context.
 */
public class GuiContext extends Preferences {
    private static GuiContext sInstance;

    public final Key<Boolean> remoteDebugWebview = new Key<>("remoteDebugWebview", false);
    public final Key<Boolean> pushNotificationsEnabled = new Key<>("pushNotificationsEnabled", true);
    public final Key<Boolean> detectJailbreak = new Key<>("detectJailbreak", false);

    /**
     * Copy-on-write, so a listener can register during a notification. It is first told of the
     * next change.
     */
    private final List<OnSettingsChanged> mSettingsListeners = new CopyOnWriteArrayList<>();

    protected GuiContext() {
        // Requires AndroidUtil.setContext to have run, or this throws NullPointerException.
        super(AndroidUtil.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE));
        // Subscribed with no keys, so every key change notifies the settings listeners.
        subscribe(key -> settingsChanged());
        // Set last; constructing a second context replaces the first.
        sInstance = this;
    }

    public static GuiContext instance() {
        return sInstance;
    }

    /**
     * The application has set itself up on this context: what follows from the whole settings is
     * worked out once now, as after a change.
     */
    public void onInitialized() {
        // Runs the listeners even though nothing changed, so they derive state from the initial
        // settings.
        settingsChanged();
    }

    /** Tells the listener when one of the keys changes. */
    public void register(OnKeyChanged listener, Key<?>... keys) {
        // With no keys, the listener hears of every change.
        subscribe(listener::onKeyChanged, keys);
    }

    /** Tells the listener of every change of the settings. */
    public void register(OnSettingsChanged listener) {
        mSettingsListeners.add(listener);
    }

    private void settingsChanged() {
        for (OnSettingsChanged listener : mSettingsListeners) {
            listener.onSettingsChanged();
        }
    }

    public interface OnKeyChanged {
        void onKeyChanged(Key<?> key);
    }

    public interface OnSettingsChanged {
        void onSettingsChanged();
    }
}
