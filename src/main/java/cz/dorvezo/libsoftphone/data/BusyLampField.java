package cz.dorvezo.libsoftphone.data;

/** The presence (busy lamp field) of a contact, as a presence server reports it. */
public final class BusyLampField {
}
