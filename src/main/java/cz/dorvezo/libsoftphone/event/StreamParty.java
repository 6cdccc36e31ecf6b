package cz.dorvezo.libsoftphone.event;

import android.text.TextUtils;

import cz.dorvezo.ali.Json;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.util.Types;

/**
 * A party of a call or message: its URI, the name to show and, once matched, its contact.
 */
public class StreamParty {
    public ContactId contactId;
    public String displayName;
    /** The URI without display name, brackets and parameters. */
    public String genericUri;

    /** @param uri a URI, bare or in angle brackets after a (quoted) display name */
    public StreamParty(String uri) {
        String name = null;
        String address = uri;
        // A null uri leaves genericUri null and the display name "".
        int open = uri == null ? -1 : uri.indexOf('<');
        if (open >= 0 && uri.indexOf('>') > open) {
            name = uri.substring(0, open).replace("\"", "").trim();
            address = uri.substring(open + 1, uri.indexOf('>'));
        }
        genericUri = address == null ? null : address.trim().split(";", 2)[0];
        // No or empty display name falls back to the user part: "<sip:bob@host>" gives "bob".
        displayName = !TextUtils.isEmpty(name) ? name : user(genericUri);
    }

    /**
     * Looks the party up in the contacts: a contact with an entry whose URI, or its user part,
     * is this party's sets the contact id and the display name.
     *
     * @param accountId the account the party talks to; may be null
     */
    public void match(String accountId) {
        String user = user(genericUri);
        for (Json.Dict record : Instance.Contacts.getRecords()) {
            Json.Array entries = Types.asArray(record.get("contactEntries"));
            if (entries == null) continue;
            for (Json entry : entries) {
                String entryUri = entry.asDict() == null ? null : Types.asString(entry.asDict().get("uri"));
                // A match on the user part alone also accepts the same user at another host.
                if (entryUri != null && (entryUri.equals(genericUri) || user(entryUri).equals(user))) {
                    contactId = ContactId.from(record);
                    displayName = Types.asString(record.get("displayName"), displayName);
                    // The first matching record wins; later records are not consulted.
                    return;
                }
            }
        }
    }

    /** "sip:alice@example.com" -> "alice" */
    private static String user(String uri) {
        if (uri == null) return "";
        // Strips a leading scheme such as "sip:" or "tel:", so "tel:+123" gives "+123".
        String s = uri.replaceFirst("^[a-zA-Z]+:", "");
        int at = s.indexOf('@');
        return at >= 0 ? s.substring(0, at) : s;
    }
}
