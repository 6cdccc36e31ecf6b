package cz.dorvezo.libsoftphone.permission;

/** Answers the SDK's request for a runtime permission. */
public interface PermissionCallback {
    /**
     * Listeners calls it once per request, at once when no dialog is shown.
     */
    void onPermissionResult(boolean granted);
}
