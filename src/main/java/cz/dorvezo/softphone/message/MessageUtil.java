package cz.dorvezo.softphone.message;

import cz.dorvezo.libsoftphone.Instance;

/** Messaging as the accounts offer it. */
public final class MessageUtil {
    private MessageUtil() {
    }

    /** @return whether messages of the default account can carry media (its mediaMessaging is 1) */
    public static boolean isMediaMessagingSupported() {
        String accountId = Instance.Registration.getDefaultAccountId();
        // Only the exact string "1" counts; without a default account there is no media.
        return accountId != null && "1".equals(Instance.Registration.getAccount(accountId).getString("mediaMessaging"));
    }
}
