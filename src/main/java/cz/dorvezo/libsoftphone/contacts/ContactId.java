package cz.dorvezo.libsoftphone.contacts;

import android.text.TextUtils;

import cz.dorvezo.ali.Json;
import cz.dorvezo.util.Types;

import java.util.Objects;

/** Identifies a contact: its id within its source. */
public final class ContactId {
    public final String id;
    public final ContactSource source;

    public ContactId(String id, ContactSource source) {
        this.id = id;
        this.source = source;
    }

    /** @return the id of a contact record ("id" and "source"), or null when either is missing */
    public static ContactId from(Json.Dict record) {
        String id = Types.asString(record.get("id"));
        String source = Types.asString(record.get("source"));
        // Both fields must be non-empty, or the record has no id.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(source)) return null;
        return new ContactId(id, new ContactSource(source));
    }

    @Override
    public boolean equals(Object o) {
        // Requires non-null id and source; from() always provides them.
        return o instanceof ContactId && ((ContactId) o).id.equals(id) && ((ContactId) o).source.equals(source);
    }

    @Override
    public int hashCode() {
        // Built on the same two fields as equals.
        return Objects.hash(id, source);
    }
}
