package cz.dorvezo.util;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

public final class AccountUtil {
    public static final String ICM_STANDARD = "standard";

    private AccountUtil() {
    }

    /** @return whether an enabled account keeps registered for incoming calls (standard mode) */
    public static boolean isAnyAccountIcmStandard() {
        // No enabled account means false, whatever the mode.
        return Instance.Registration.getEnabledAccountIndexes().length > 0
                && ICM_STANDARD.equals(SoftphoneGuiContext.instance().incomingCallsMode.get());
    }
}
