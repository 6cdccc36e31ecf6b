package cz.dorvezo.libsoftphone.data;

/** The registration state of an account with its SIP server. */
public enum RegistrationState {
    None,
    Registering,
    Registered,
    Error
}
