/*
 * Hands out one ContactLabelLocalizationFactory per kind of contact data, each built around a new
 * data source of that kind. Every call makes new objects, so callers share nothing and nothing is
 * cached here.
 */
package cz.dorvezo.libsoftphone.internal.contacts.labels;

import cz.dorvezo.libsoftphone.internal.contacts.labels.datasources.ContactLabelEmailDataSource;
import cz.dorvezo.libsoftphone.internal.contacts.labels.datasources.ContactLabelPhoneDataSource;
import cz.dorvezo.libsoftphone.internal.contacts.labels.datasources.ContactLabelWebsiteDataSource;

/** The label factories of each kind of contact data. */
public final class ContactLabelFactory {
    /**
     * The private constructor leaves only the static methods to call.
     */
    private ContactLabelFactory() {
    }

    public static ContactLabelLocalizationFactory createPhoneLocalizationFactory() {
        return new ContactLabelLocalizationFactory(new ContactLabelPhoneDataSource());
    }

    public static ContactLabelLocalizationFactory createWebsiteLocalizationFactory() {
        return new ContactLabelLocalizationFactory(new ContactLabelWebsiteDataSource());
    }

    public static ContactLabelLocalizationFactory createEmailLocalizationFactory() {
        return new ContactLabelLocalizationFactory(new ContactLabelEmailDataSource());
    }
}
