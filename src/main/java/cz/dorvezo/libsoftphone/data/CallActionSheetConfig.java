package cz.dorvezo.libsoftphone.data;

/** Which actions the call screen offers for the current call. */
public final class CallActionSheetConfig {
}
