package cz.dorvezo.libsoftphone.internal.contacts.labels;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

/** Makes labels of one kind of contact data, shown in the user's language. */
public class ContactLabelLocalizationFactory {
    private final ContactLabelDataSource mDataSource;

    public ContactLabelLocalizationFactory(ContactLabelDataSource dataSource) {
        mDataSource = dataSource;
    }

    /** @param persistedLabel a label as stored: a persistable label name, or a custom text */
    public Label fromPersistableLabel(String persistedLabel) {
        // Case-sensitive and first match wins. A null label matches nothing and comes back as a
        // custom Label whose text is null.
        for (ContactLabelDataSource.TypeMapping mapping : mDataSource.getTypeMappings()) {
            if (mapping.persistableLabel.equals(persistedLabel)) return new Label(persistedLabel, mapping);
        }
        return new Label(persistedLabel, null);
    }

    /**
     * An inner class, so each Label uses its own factory's data source.
     */
    public class Label {
        private final String mPersistedLabel;
        private final ContactLabelDataSource.TypeMapping mMapping;

        private Label(String persistedLabel, ContactLabelDataSource.TypeMapping mapping) {
            mPersistedLabel = persistedLabel;
            mMapping = mapping;
        }

        /**
         * @return for a known label the app's text (a string named by the prefix and the lower-cased
         * label), else the platform's; a custom label as it was typed
         */
        public String localize(Context context) {
            if (mMapping == null) return mPersistedLabel;

            Resources resources = context.getResources();
            // Locale.ROOT keeps the name stable in any user locale, e.g. prefix "p_" and label
            // "Mobile" look up "p_mobile".
            int appText = resources.getIdentifier(mDataSource.getResourcePrefix() + mPersistedLabel.toLowerCase(Locale.ROOT),
                    "string", context.getPackageName());
            // getIdentifier gives 0 when no such resource exists, so 0 falls through to the
            // platform's text.
            if (appText != 0) return resources.getString(appText);

            int platformText = mMapping.androidResourceName == null ? 0
                    : resources.getIdentifier(mMapping.androidResourceName, "string", "android");
            if (platformText != 0) return resources.getString(platformText);

            // Last resort, reached when the mapping names no platform string or the platform has
            // none by that name.
            return mDataSource.localizeInAndroid(resources, mMapping.androidType);
        }
    }
}
