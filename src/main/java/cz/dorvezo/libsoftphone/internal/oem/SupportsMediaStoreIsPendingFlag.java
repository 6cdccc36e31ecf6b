/*
 * Answer of OEMWrapper.supportsMediaStoreIsPending: Undetermined, No or Yes.
 */
package cz.dorvezo.libsoftphone.internal.oem;

public enum SupportsMediaStoreIsPendingFlag {
    Undetermined,
    No,
    Yes
}
