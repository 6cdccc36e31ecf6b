package cz.dorvezo.libsoftphone.internal.oem;

/** How far the vendor changed Android: not at all, its look only, or the system's behaviour too. */
public enum DeviceModifications {
    /**
     * Undetermined means not worked out yet; it is not None.
     */
    Undetermined,
    None,
    UI,
    System
}
