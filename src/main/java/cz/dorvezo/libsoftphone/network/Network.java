package cz.dorvezo.libsoftphone.network;

/** The kind of network the device is on. */
public enum Network {
    /**
     * None means no network; Other means one that is neither Wifi nor Cellular.
     */
    None,
    Wifi,
    Cellular,
    Other
}
