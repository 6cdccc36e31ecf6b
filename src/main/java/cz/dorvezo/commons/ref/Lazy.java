package cz.dorvezo.commons.ref;

import java.util.function.Supplier;

/** A value computed on the first get() and cached from then on. */
public final class Lazy<T> {
    private Supplier<T> mSupplier;
    private T mValue;

    private Lazy(Supplier<T> supplier) {
        mSupplier = supplier;
    }

    public static <T> Lazy<T> of(Supplier<T> supplier) {
        return new Lazy<>(supplier);
    }

    /**
     * Synchronized, so concurrent first calls run the supplier only once.
     */
    public synchronized T get() {
        if (mSupplier != null) {
            // If the supplier throws, it stays set and the next get() tries again.
            mValue = mSupplier.get();
            // Dropping the supplier marks the value as computed. A null result is cached too and
            // never recomputed.
            mSupplier = null;
        }
        return mValue;
    }
}
