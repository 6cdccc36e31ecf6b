package cz.dorvezo.commons;

/** A subscription or resource that is given up with {@link #dispose()}. */
public interface Disposable {
    void dispose();
}
