package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.libsoftphone.contacts.ContactId;

/** The other party of a call, as the engine matched it. */
public class RemoteUser {
    private final String mUri;
    private final ContactId mContactId;

    public RemoteUser(String uri, ContactId contactId) {
        mUri = uri;
        mContactId = contactId;
    }

    /** @return the matched contact, or null when the party is no contact */
    public ContactId getContactId() {
        return mContactId;
    }

    public StreamParty toStreamParty() {
        // Parsed afresh from the URI, so the display name comes from the URI, not the contact,
        // until match() runs.
        StreamParty party = new StreamParty(mUri);
        party.contactId = mContactId;
        return party;
    }
}
