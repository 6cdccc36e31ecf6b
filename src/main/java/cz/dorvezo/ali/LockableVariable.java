/*
 * Holds a value whose plain writes through set are refused while a lock flag is on; lock and
 * unlock change the flag and the value together under the object monitor, so a locked value stays
 * in place until unlock is called.
 */
package cz.dorvezo.ali;

import java.util.concurrent.atomic.AtomicBoolean;

public class LockableVariable<T> {

    private final AtomicBoolean mLock;
    private T mValue;

    public LockableVariable(T value, boolean isLocked) {
        mLock = new AtomicBoolean(isLocked);
        mValue = value;
    }

    synchronized public void lock(T lockedValue) {
        mLock.set(true);
        mValue = lockedValue;
    }

    synchronized public void lock() {
        lock(get());
    }

    synchronized public void unlock(T unlockedValue) {
        mValue = unlockedValue;
        mLock.set(false);
    }

    synchronized public void unlock() {
        unlock(get());
    }

    /**
     * Returns false and leaves the value unchanged while locked, so the caller can tell that its
     * write was refused.
     */
    synchronized public boolean set(T unlockedValue) {
        if (mLock.get()) return false;
        mValue = unlockedValue;
        return true;
    }

    synchronized public T get() {
        return mValue;
    }

    synchronized public boolean isLocked() {
        return mLock.get();
    }

    @Override
    public String toString() {
        return "[Val: " + mValue.toString() + ", Locked: " + mLock.get() + "]";
    }
}
