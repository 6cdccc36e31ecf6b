/*
 * Supplies the SIP-address label mappings: a fixed table linking label strings to Android
 * SipAddress type codes and resource names, the platform's localized text for a type code, and the
 * resource prefix for SIP labels.
 */
package cz.dorvezo.libsoftphone.internal.contacts.labels.datasources;

import android.content.res.Resources;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;

import cz.dorvezo.libsoftphone.internal.contacts.labels.ContactLabelDataSource;

import java.util.Arrays;
import java.util.List;

public class ContactLabelSipDataSource implements ContactLabelDataSource {

    /**
     * Holds HOME, WORK and OTHER only, with one entry per type code and none for TYPE_CUSTOM. The
     * fixed-size list is shared by every instance and every caller.
     */
    private static final List<TypeMapping> TYPE_MAPPINGS = Arrays.asList(
            TypeMapping.builder()
                    .persistableLabel("HOME")
                    .androidType(ContactsContract.CommonDataKinds.SipAddress.TYPE_HOME)
                    .androidResourceName("sipAddressTypeHome")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("WORK")
                    .androidType(ContactsContract.CommonDataKinds.SipAddress.TYPE_WORK)
                    .androidResourceName("sipAddressTypeWork")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("OTHER")
                    .androidType(ContactsContract.CommonDataKinds.SipAddress.TYPE_OTHER)
                    .androidResourceName("sipAddressTypeOther")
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
        // Looks the type up through SipAddress.getTypeLabel against the passed Resources, then
        // converts the CharSequence to a String.
        return ContactsContract.CommonDataKinds.SipAddress.getTypeLabel(resources, androidType, "").toString();
    }

    @NonNull
    @Override
    public String getResourcePrefix() {
        return "dorvezo_contact_sip_label_";
    }
}
