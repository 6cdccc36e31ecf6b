/*
 * Answer of OEMWrapper.needsDelayedAudioRouteRegistration: Undetermined, Probably or No.
 */
package cz.dorvezo.libsoftphone.internal.oem;

public enum NeedsDelayedAudioRouteRegistration {
    Undetermined,
    Probably,
    No
}
