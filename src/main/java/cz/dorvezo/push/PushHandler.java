package cz.dorvezo.push;

/** Receives pushes for the app: register() signs the device up for them. */
public interface PushHandler {
    /**
     * Implementations decide what signing up needs; the dummy one does nothing.
     */
    void register();
}
