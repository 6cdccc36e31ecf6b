package cz.dorvezo.ringtone;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;

import cz.dorvezo.ali.Log;
import cz.dorvezo.data.RingtoneItem;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * The ringtones of calls: an account's call tone (its {@code ringtone} element, else the system's
 * ringtone) and a contact's own ringtone. A tone given as a URI is a Uri, any other is a file path.
 */
public final class RingtoneHandler {
    private static final Log LOG = new Log(RingtoneHandler.class);
    private static final RingtoneHandler INSTANCE = new RingtoneHandler();

    /**
     * Cache by account id, guarded by this object's lock; reset() empties it.
     */
    private final Map<String, RingtoneItem> mCallTones = new HashMap<>();

    public static RingtoneHandler getInstance() {
        return INSTANCE;
    }

    public synchronized RingtoneItem getCurrentCallTone(String accountId) {
        // A cached tone stays until reset(), even if the account's ringtone setting changes.
        RingtoneItem tone = mCallTones.get(accountId);
        if (tone == null) {
            AccountXml account = Instance.Registration.getAccount(accountId);
            // An unknown account, or one with no ringtone, gets the system's default ringtone, and
            // that is cached too.
            String ringtone = account != null ? account.getString("ringtone") : null;
            tone = TextUtils.isEmpty(ringtone) ? new RingtoneItem(Settings.System.DEFAULT_RINGTONE_URI) : toItem(ringtone);
            mCallTones.put(accountId, tone);
        }
        return tone;
    }

    /** @return the contact's ringtone, or null when the contact has none */
    public RingtoneItem getContactRingtone(String ringtone) {
        // Not synchronized because it touches no shared state.
        return TextUtils.isEmpty(ringtone) ? null : toItem(ringtone);
    }

    /** @return the sound file opened for reading, or null when it cannot be opened */
    public ParcelFileDescriptor getRingtoneFd(String path) {
        try {
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            LOG.warning("No ringtone file %s", path);
            return null;
        }
    }

    /** Forgets the call tones worked out so far. */
    public synchronized void reset() {
        mCallTones.clear();
    }

    private static RingtoneItem toItem(String ringtone) {
        return new RingtoneItem(ringtone.contains("://") ? Uri.parse(ringtone) : ringtone);
    }
}
