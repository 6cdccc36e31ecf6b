package cz.dorvezo.libsoftphone;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Settings kept in SharedPreferences, each behind a {@link Key} that holds its default. Setting a
 * key to another value tells the subscribers of that key.
 */
public class Preferences {
    private final SharedPreferences mStore;
    /**
     * Copy-on-write, so a subscriber may subscribe during a notification. It misses that change
     * and hears the next one.
     */
    private final List<Subscription> mSubscriptions = new CopyOnWriteArrayList<>();

    protected Preferences(SharedPreferences store) {
        mStore = store;
    }

    /**
     * Tells the subscriber of every change of one of the keys; with no keys, of every change.
     */
    public void subscribe(Consumer<Key<?>> subscriber, Key<?>... keys) {
        mSubscriptions.add(new Subscription(subscriber, Arrays.asList(keys)));
    }

    private void changed(Key<?> key) {
        for (Subscription subscription : mSubscriptions) {
            // An empty key list means every key. contains uses equals, and Key does not override
            // it, so keys are matched by identity.
            if (subscription.keys.isEmpty() || subscription.keys.contains(key)) {
                subscription.subscriber.accept(key);
            }
        }
    }

    private static final class Subscription {
        final Consumer<Key<?>> subscriber;
        final List<Key<?>> keys;

        Subscription(Consumer<Key<?>> subscriber, List<Key<?>> keys) {
            this.subscriber = subscriber;
            this.keys = keys;
        }
    }

    /** A setting of type Boolean, Integer, Long, Float or String. */
    public class Key<T> {
        private final String mName;
        private final T mDefault;

        public Key(String name, T defaultValue) {
            mName = name;
            mDefault = defaultValue;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            // The cast is unchecked. A stored value of another type fails only where the caller
            // uses it.
            Object value = mStore.getAll().get(mName);
            return value != null ? (T) value : mDefault;
        }

        /** Stores the value (null: back to the default) and tells the subscribers if it changed. */
        public void set(T value) {
            // Equal value: no write and no notification. Setting the default when nothing is
            // stored writes nothing.
            if (Objects.equals(get(), value)) return;

            SharedPreferences.Editor editor = mStore.edit();
            if (value instanceof Boolean) editor.putBoolean(mName, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(mName, (Integer) value);
            else if (value instanceof Long) editor.putLong(mName, (Long) value);
            else if (value instanceof Float) editor.putFloat(mName, (Float) value);
            else if (value == null) editor.remove(mName);
            else editor.putString(mName, value.toString());
            // apply() updates the in-memory store at once and persists later, so get() right after
            // sees the new value.
            editor.apply();
            // Subscribers run synchronously on the thread that called set.
            changed(this);
        }

        @Override
        public String toString() {
            return mName;
        }
    }
}
