/*
 * Answer of OEMWrapper.needsSpecialPermissionForOverlays: Undetermined, Yes or No.
 */
package cz.dorvezo.libsoftphone.internal.oem;

public enum NeedsSpecialPermissionForOverlays {
    Undetermined,
    Yes,
    No
}
