/*
 * Supplies the postal-address label mappings: a fixed table pairing label strings with Android
 * StructuredPostal type codes and resource names, the platform's localized text for a type code,
 * and the resource prefix for postal labels.
 */
package cz.dorvezo.libsoftphone.internal.contacts.labels.datasources;

import android.content.res.Resources;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;

import cz.dorvezo.libsoftphone.internal.contacts.labels.ContactLabelDataSource;

import java.util.Arrays;
import java.util.List;

public class ContactLabelPostalDataSource implements ContactLabelDataSource {

    /**
     * Three entries, HOME, WORK and OTHER, in type code order; TYPE_CUSTOM has none. Arrays.asList
     * makes the list fixed-size, and it is returned without copying.
     */
    private static final List<TypeMapping> TYPE_MAPPINGS = Arrays.asList(
            TypeMapping.builder()
                    .persistableLabel("HOME")
                    .androidType(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)
                    .androidResourceName("postalTypeHome")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("WORK")
                    .androidType(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
                    .androidResourceName("postalTypeWork")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("OTHER")
                    .androidType(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER)
                    .androidResourceName("postalTypeOther")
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
        // The platform helper finds the localized text in the given Resources; toString turns its
        // CharSequence into a String.
        return ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(resources, androidType, "").toString();
    }

    @NonNull
    @Override
    public String getResourcePrefix() {
        return "dorvezo_contact_postal_label_";
    }
}
