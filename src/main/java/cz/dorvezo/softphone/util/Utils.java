package cz.dorvezo.softphone.util;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.data.RegistrationState;

/** How the registration of an account is shown. */
public final class Utils {
    private Utils() {
    }

    /** @return the text of the account's state */
    public static String getRegistrationStateLabel(AccountXml account, RegistrationState state) {
        // Registering, Registered and Error have own labels; any other state gets the none label.
        // A new state goes into both switches.
        switch (state) {
            case Registering:
                return AndroidUtil.getString(R.string.registration_state_registering);
            case Registered:
                return AndroidUtil.getString(R.string.registration_state_registered);
            case Error:
                return AndroidUtil.getString(R.string.registration_state_error);
            default:
                return AndroidUtil.getString(R.string.registration_state_none);
        }
    }

    /** @return the drawable of the state, used as the status notification's icon */
    public static int getRegistrationStateIcon(RegistrationState state) {
        // As with the labels, any state not listed gets the none icon.
        switch (state) {
            case Registering:
                return R.drawable.account_status_registering;
            case Registered:
                return R.drawable.account_status_registered;
            case Error:
                return R.drawable.account_status_error;
            default:
                return R.drawable.account_status_none;
        }
    }
}
