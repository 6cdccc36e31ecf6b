/*
 * Supplies the email label mappings: a fixed table pairing label strings with Android email type
 * codes and resource names, the platform's localized text for a type code, and the resource prefix
 * for email labels. The table has one entry for each email type code except TYPE_CUSTOM.
 */
package cz.dorvezo.libsoftphone.internal.contacts.labels.datasources;

import android.content.res.Resources;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;

import cz.dorvezo.libsoftphone.internal.contacts.labels.ContactLabelDataSource;

import java.util.Arrays;
import java.util.List;

public class ContactLabelEmailDataSource implements ContactLabelDataSource {

    /**
     * Shared by every instance. Arrays.asList makes the list fixed-size, so callers of
     * getTypeMappings cannot add or remove entries. Labels and type codes are each unique within
     * this list.
     */
    private static final List<TypeMapping> TYPE_MAPPINGS = Arrays.asList(
            TypeMapping.builder()
                    .persistableLabel("HOME")
                    .androidType(ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                    .androidResourceName("emailTypeHome")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("WORK")
                    .androidType(ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .androidResourceName("emailTypeWork")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("OTHER")
                    .androidType(ContactsContract.CommonDataKinds.Email.TYPE_OTHER)
                    .androidResourceName("emailTypeOther")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("MOBILE")
                    .androidType(ContactsContract.CommonDataKinds.Email.TYPE_MOBILE)
                    .androidResourceName("emailTypeMobile")
                    .build()
    );

    @NonNull
    @Override
    public List<TypeMapping> getTypeMappings() {
        return TYPE_MAPPINGS;
    }

    @NonNull
    @Override
    public String localizeInAndroid(@NonNull Resources resources, int androidType) {
        // Delegates to the platform helper, which looks up the type's localized text in the given
        // Resources; toString turns the returned CharSequence into a plain String.
        return ContactsContract.CommonDataKinds.Email.getTypeLabel(resources, androidType, "").toString();
    }

    @NonNull
    @Override
    public String getResourcePrefix() {
        // This prefix differs from the phone source, which uses the bare "dorvezo_contact_label_"
        // prefix.
        return "dorvezo_contact_email_label_";
    }
}
