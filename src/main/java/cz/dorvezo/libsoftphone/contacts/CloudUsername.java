package cz.dorvezo.libsoftphone.contacts;

import android.text.TextUtils;

import cz.dorvezo.ali.Json;
import cz.dorvezo.util.Types;

/** The cloud user name a contact can be reached at. */
public final class CloudUsername {
    public final String value;

    private CloudUsername(String value) {
        this.value = value;
    }

    /** @return the record's "cloudUsername", or null when it has none */
    public static CloudUsername from(Json.Dict record) {
        String value = Types.asString(record.get("cloudUsername"));
        // Missing and empty both give null, so value is never empty.
        return TextUtils.isEmpty(value) ? null : new CloudUsername(value);
    }
}
