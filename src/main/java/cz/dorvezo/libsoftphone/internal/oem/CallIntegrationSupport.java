package cz.dorvezo.libsoftphone.internal.oem;

import java.util.EnumSet;

/** The parts of the system's call integration the app can rely on. */
public enum CallIntegrationSupport {
    IncomingCalls,
    OutgoingCalls,
    AudioRoutes;

    /**
     * These sets are shared and mutable: a caller that changes one changes it for every other
     * user, so copy first.
     */
    public static final EnumSet<CallIntegrationSupport> all = EnumSet.allOf(CallIntegrationSupport.class);

    /** The calls go through the system; the app routes the audio itself. */
    public static final EnumSet<CallIntegrationSupport> bestEffort = EnumSet.of(IncomingCalls, OutgoingCalls);

    public static final EnumSet<CallIntegrationSupport> off = EnumSet.noneOf(CallIntegrationSupport.class);
}
