package cz.dorvezo.libsoftphone.contacts;

/** Where contacts come from: the device's address book or a source that the provisioning adds. */
public final class ContactSource {
    /**
     * Compared by value, so new ContactSource("addressbook") equals this.
     */
    public static final ContactSource ADDRESS_BOOK = new ContactSource("addressbook");

    public final String value;

    public ContactSource(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContactSource && ((ContactSource) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        // Consistent with equals; value must not be null.
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
