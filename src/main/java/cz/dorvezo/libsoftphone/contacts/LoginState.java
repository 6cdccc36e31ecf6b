package cz.dorvezo.libsoftphone.contacts;

/** Whether the user is logged in to a contact source that needs a login. */
public enum LoginState {
    LoggedOut,
    LoggedIn
}
