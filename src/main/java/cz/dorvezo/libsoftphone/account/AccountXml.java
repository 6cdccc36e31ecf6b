package cz.dorvezo.libsoftphone.account;

import cz.dorvezo.ali.Xml;

/** An account of the provisioning: an {@code account} element whose values sit in child elements. */
public class AccountXml {
    private final Xml mXml;

    public AccountXml(Xml xml) {
        mXml = xml;
    }

    /** @return the value of the child element, or null when the account has none */
    public String getString(String key) {
        // Only the first child of that name counts. An empty element gives "".
        return mXml.getString(key);
    }
}
