package cz.dorvezo.libsoftphone.internal.oem;

/** Device vendors the app tells apart; the names match Build.MANUFACTURER ignoring case. */
public enum OEM {
    /**
     * Undetermined is no vendor; only the names after it are vendors.
     */
    Undetermined,
    XIAOMI,
    OPPO,
    VIVO,
    REALME,
    DOOGEE,
    CUBOT,
    GOOGLE,
    SAMSUNG
}
