/*
 * Supplies the phone-number label mappings: a fixed table linking label strings to Android phone
 * type codes and resource names, the platform's localized text for a type code, and the resource
 * prefix for phone labels. The three methods are independent, and each returns data that does not
 * change between calls. The table lists every built-in phone type from TYPE_HOME through TYPE_MMS
 * and leaves out only TYPE_CUSTOM.
 */
package cz.dorvezo.libsoftphone.internal.contacts.labels.datasources;

import android.content.res.Resources;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;

import cz.dorvezo.libsoftphone.internal.contacts.labels.ContactLabelDataSource;

import java.util.Arrays;
import java.util.List;

/**
 * Carries no state of its own, and every instance returns the same shared table, so creating
 * several instances changes nothing.
 */
public class ContactLabelPhoneDataSource implements ContactLabelDataSource {

    /**
     * Entries follow the platform's type code order, from TYPE_HOME (1) up to TYPE_MMS (20),
     * twenty in all. Each label is the type constant's suffix: for example, TYPE_FAX_WORK becomes
     * "FAX_WORK" with resource name "phoneTypeFaxWork". No label or code repeats, so keep both
     * unique when editing. The list comes from Arrays.asList and is fixed-size: add or remove
     * throws UnsupportedOperationException, while set would change the shared table for every
     * caller.
     */
    private static final List<TypeMapping> TYPE_MAPPINGS = Arrays.asList(
            TypeMapping.builder()
                    .persistableLabel("HOME")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                    .androidResourceName("phoneTypeHome")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("MOBILE")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .androidResourceName("phoneTypeMobile")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("WORK")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                    .androidResourceName("phoneTypeWork")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("FAX_WORK")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                    .androidResourceName("phoneTypeFaxWork")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("FAX_HOME")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME)
                    .androidResourceName("phoneTypeFaxHome")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("PAGER")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_PAGER)
                    .androidResourceName("phoneTypePager")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("OTHER")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
                    .androidResourceName("phoneTypeOther")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("CALLBACK")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK)
                    .androidResourceName("phoneTypeCallback")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("CAR")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_CAR)
                    .androidResourceName("phoneTypeCar")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("COMPANY_MAIN")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN)
                    .androidResourceName("phoneTypeCompanyMain")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("ISDN")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_ISDN)
                    .androidResourceName("phoneTypeIsdn")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("MAIN")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                    .androidResourceName("phoneTypeMain")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("OTHER_FAX")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX)
                    .androidResourceName("phoneTypeOtherFax")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("RADIO")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_RADIO)
                    .androidResourceName("phoneTypeRadio")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("TELEX")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_TELEX)
                    .androidResourceName("phoneTypeTelex")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("TTY_TDD")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD)
                    .androidResourceName("phoneTypeTtyTdd")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("WORK_MOBILE")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)
                    .androidResourceName("phoneTypeWorkMobile")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("WORK_PAGER")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER)
                    .androidResourceName("phoneTypeWorkPager")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("ASSISTANT")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT)
                    .androidResourceName("phoneTypeAssistant")
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("MMS")
                    .androidType(ContactsContract.CommonDataKinds.Phone.TYPE_MMS)
                    .androidResourceName("phoneTypeMms")
                    .build()
    );

    @NonNull
    @Override
    public List<TypeMapping> getTypeMappings() {
        // Returns the same static list on every call, not a copy, so all callers share it.
        return TYPE_MAPPINGS;
    }

    @NonNull
    @Override
    public String localizeInAndroid(@NonNull Resources resources, int androidType) {
        // Delegates to the platform's Phone.getTypeLabel, which resolves the type's text from the
        // Resources passed in, so the result follows that Resources' locale; for example,
        // TYPE_WORK_MOBILE gives the device's own wording for a work mobile. toString converts the
        // CharSequence result.
        return ContactsContract.CommonDataKinds.Phone.getTypeLabel(resources, androidType, "").toString();
    }

    @NonNull
    @Override
    public String getResourcePrefix() {
        // The label sources here each return a different prefix, and none begins with another;
        // this one and "dorvezo_contact_email_label_" already part after "dorvezo_contact_". A
        // string that starts with one source's prefix therefore cannot also start with another's.
        return "dorvezo_contact_label_";
    }
}
