package cz.dorvezo.push;

/** The push handler while pushes are off: there is nothing to sign up for. */
public class DummyPushHandler implements PushHandler {
    /**
     * Does nothing, so callers can call register without checking whether pushes are on.
     */
    @Override
    public void register() {
    }
}
