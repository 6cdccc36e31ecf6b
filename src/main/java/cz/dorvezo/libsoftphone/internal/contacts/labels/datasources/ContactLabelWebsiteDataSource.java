/*
 * Supplies the website label mappings: a fixed table linking label strings to Android Website type
 * codes, the resource prefix for website labels, and a text for each type code. Unlike the other
 * label sources, it builds that text without the platform helper or the Resources argument. It
 * answers with fixed lowercase words from its own switch.
 */
package cz.dorvezo.libsoftphone.internal.contacts.labels.datasources;

import android.content.res.Resources;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;

import cz.dorvezo.libsoftphone.internal.contacts.labels.ContactLabelDataSource;

import java.util.Arrays;
import java.util.List;

public class ContactLabelWebsiteDataSource implements ContactLabelDataSource {

    /**
     * Seven entries, TYPE_HOMEPAGE through TYPE_OTHER in code order, with no entry for
     * TYPE_CUSTOM. None of them sets a resource name, unlike the mappings of the other sources.
     * The list is fixed-size and shared by all callers.
     */
    private static final List<TypeMapping> TYPE_MAPPINGS = Arrays.asList(
            TypeMapping.builder()
                    .persistableLabel("HOMEPAGE")
                    .androidType(ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE)
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("BLOG")
                    .androidType(ContactsContract.CommonDataKinds.Website.TYPE_BLOG)
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("PROFILE")
                    .androidType(ContactsContract.CommonDataKinds.Website.TYPE_PROFILE)
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("HOME")
                    .androidType(ContactsContract.CommonDataKinds.Website.TYPE_HOME)
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("WORK")
                    .androidType(ContactsContract.CommonDataKinds.Website.TYPE_WORK)
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("FTP")
                    .androidType(ContactsContract.CommonDataKinds.Website.TYPE_FTP)
                    .build(),
            TypeMapping.builder()
                    .persistableLabel("OTHER")
                    .androidType(ContactsContract.CommonDataKinds.Website.TYPE_OTHER)
                    .build()
    );

    @Override
    public @NonNull List<TypeMapping> getTypeMappings() {
        // Returns the shared static list itself, not a copy.
        return TYPE_MAPPINGS;
    }

    @Override
    public @NonNull String getResourcePrefix() {
        return "dorvezo_contact_website_label_";
    }

    @Override
    public String localizeInAndroid(@NonNull Resources resources, int type) {
        //noinspection SwitchIntDef
        switch (type) {
            case ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM:
                return "custom";
            case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
                return "homepage";
            case ContactsContract.CommonDataKinds.Website.TYPE_BLOG:
                return "blog";
            case ContactsContract.CommonDataKinds.Website.TYPE_PROFILE:
                return "profile";
            case ContactsContract.CommonDataKinds.Website.TYPE_HOME:
                return "home";
            case ContactsContract.CommonDataKinds.Website.TYPE_WORK:
                return "work";
            case ContactsContract.CommonDataKinds.Website.TYPE_FTP:
                return "ftp";
            case ContactsContract.CommonDataKinds.Website.TYPE_OTHER:
                return "other";
            default:
                return null;
        }
    }
}
