/*
 * Wraps a native belt pointer together with its element type, so Java code can pass the pointer
 * back and release it once. close frees the pointer through the native side and zeroes it,
 * isClosed reports the zero, and finalize calls close as a fallback.
 */
package cz.dorvezo.ali.belts;

import androidx.lifecycle.LiveData;

import cz.dorvezo.ali.JNI;

public class BeltJNI<T> implements AutoCloseable {

    @JNI
    public BeltJNI(Class<T> actualType, long beltPtr) {
        mActualType = actualType;
        mPtr = beltPtr;
    }

    public LiveData<T> asLiveData() {
        throw new UnsupportedOperationException("Not implemented yet! CORE-12074");
    }

    public long getBeltPtr() {
        return mPtr;
    }

    public boolean isClosed() {
        return mPtr == 0;
    }

    public Class<T> getActualType() {
        return mActualType;
    }

    @Override
    public void close() throws Exception {
        if (!isClosed()) {
            closeNative(mPtr);
        }

        // Zeroing after the native call turns a second close into a no-op.
        mPtr = 0;
    }

    @Override
    protected void finalize() throws Throwable {
        close();

        super.finalize();
    }

    private final Class<T> mActualType;

    private long mPtr;

    @JNI
    private native void closeNative(long ptr);
}
