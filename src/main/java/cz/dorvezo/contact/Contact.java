package cz.dorvezo.contact;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Json;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.contacts.CloudUsername;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.libsoftphone.internal.contacts.labels.ContactLabelFactory;
import cz.dorvezo.libsoftphone.internal.contacts.labels.ContactLabelLocalizationFactory;
import cz.dorvezo.util.LocaleUtil;
import cz.dorvezo.util.Types;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A contact is a container of all available details for a user. They can range from phone numbers,
 * emails, addresses, to birthday, avatar, nickname and more. To get the contact details you need
 * a contact id. There are many ways to get the contact id, the most common one is using the
 * {@link StreamParty } of an active call or stream.
 */
public class Contact {
    public static final String INTENT_EXTRA_CONTACT = "contact";
    public static final String INTENT_EXTRA_DISPLAY_NAME = "displayName";
    public static final String INTENT_EXTRA_URI = "uri";
    public static final String SECTION_NAME = "sectionName";
    public static final String SORT_KEY = "sortKey";
    private static final Log LOG = new Log(Contact.class);
    private String mDisplayName;
    private String mFirstName;
    private String mMiddleName;
    private String mLastName;
    private String mNickName;
    private String mCompany;
    private String mJobTitle;
    private String mDepartment;
    private String mFirstSortChar;
    private String mBirthday;
    private String mNotes;
    private File mPhotoPath;
    private File mLargePhotoPath;
    private String mRingtone;
    private String mAppRingtone;
    private Json.Dict mAuxiliary;
    private ContactId mContactId;
    private CloudUsername mCloudUsername;
    private final ArrayList<AddressEntry> mAddresses = new ArrayList<>();
    private final ArrayList<Entry> mPhones = new ArrayList<>();
    private final ArrayList<Entry> mSipAddresses = new ArrayList<>();
    private final ArrayList<Entry> mEmails = new ArrayList<>();
    private final ArrayList<Entry> mUrls = new ArrayList<>();

    public Contact(Json.Dict c) {

        // The name fields default to "" when missing; the other text fields may hold whatever the
        // wrap gives for null.
        mDisplayName = getLocaleText(Types.asString(c.get("displayName"), ""));
        mFirstName = getLocaleText(Types.asString(c.get("fname"), ""));
        mMiddleName = getLocaleText(Types.asString(c.get("mname"), ""));
        mLastName = getLocaleText(Types.asString(c.get("lname"), ""));
        mNickName = getLocaleText(Types.asString(c.get("nick")));
        mCompany = getLocaleText(Types.asString(c.get("company")));
        mJobTitle = getLocaleText(Types.asString(c.get("jobTitle")));
        mDepartment = getLocaleText(Types.asString(c.get("departmentName")));
        mFirstSortChar = Types.asString(c.get("sortKey"), "");
        mBirthday = getLocaleText(Types.asString(c.get("birthday")));
        mNotes = getLocaleText(Types.asString(c.get("notes")));
        mRingtone = Types.asString(c.get("X-Android-Ringtone"));
        Json aux = c.get("__aux");
        // The app ringtone is read only from the "__aux" dictionary; with no such dictionary it is
        // null.
        mAuxiliary = aux != null ? aux.asDict() : null;
        mAppRingtone = mAuxiliary != null ? Types.asString(mAuxiliary.get("X-Android-Ringtone")) : null;
        mContactId = ContactId.from(c);
        mCloudUsername = CloudUsername.from(c);

        // A missing id makes isFake() true and leaves both photo paths null.
        if (mContactId == null) {
            LOG.fail("Trying to create a Contact with invalid contact id?");
        } else {
            String photoName = Types.asString(c.get("avatar"));
            if (!TextUtils.isEmpty(photoName)) {
                mPhotoPath = Instance.Contacts.getAvatarPath(mContactId.source, photoName);
            }
            String largePhotoName = Types.asString(c.get("largeAvatar"));
            if (!TextUtils.isEmpty(largePhotoName)) {
                mLargePhotoPath = Instance.Contacts.getAvatarPath(mContactId.source, largePhotoName);
            } else {
                // With no large avatar, the small one is used for both, so getLargePhotoPath
                // matches getPhotoPath.
                mLargePhotoPath = mPhotoPath;
            }
        }

        parseEntries(c);
        parseAddresses(c);
    }

    // fake constructor used for fake contacts
    public Contact(String name, String uri) {
        mDisplayName = name;
        mFirstSortChar = "";

        if (uri == null) {
            uri = name;
        }

        uri = getLocaleText(uri);

        mPhones.add(new Entry(null, uri));
    }

    private Contact(String name) {
        this(name, null);
    }

    private String getAddress(Json.Dict dict) {
        // The order street, city, state, country decides the line order.
        String[] components = new String[4];
        components[0] = Types.asString(dict.get("street"));
        components[1] = Types.asString(dict.get("city"));
        components[2] = Types.asString(dict.get("state"));
        components[3] = Types.asString(dict.get("country"));

        int countValidComponents = 0;
        for (int i = 0; i < 4; i++) {
            countValidComponents += components[i] == null ? 0 : 1;
        }
        // When none of the four parts are present, the result is null rather than "".
        if (countValidComponents == 0) {
            return null;
        }

        StringBuilder addr = new StringBuilder();

        for (String component : components) {
            if (component != null) {
                addr.append(component);
                countValidComponents--;
                // Newlines go only between present parts, so for street and country alone the
                // result is "street\ncountry".
                if (countValidComponents > 0)
                    addr.append("\n");
            }
        }
        return addr.toString();
    }

    /**
     * Wraps the text for the display locale, so right-to-left text does not break the surrounding
     * layout.
     */
    private String getLocaleText(String text) {
        Locale locale = LocaleUtil.getDefaultDisplayLocale();
        return BidiFormatter.getInstance(locale)
                .unicodeWrap(text, TextDirectionHeuristicsCompat.ANYRTL_LTR);
    }

    /**
     * Returns the phone entry associated with the ID in the contact.
     *
     * @param contactEntryId the entry id
     * @return phone entry, or <tt>null</tt> if no match was found
     */
    public Entry getPhoneEntryForId(String contactEntryId) {
        for (Entry phoneEntry : mPhones) {
            // Entries without an id never match, so a null argument returns null.
            if (phoneEntry.entryId != null && phoneEntry.entryId.equals(contactEntryId)) {
                return phoneEntry;
            }
        }

        return null;
    }

    private void parseAddresses(Json.Dict c) {
        Json.Array contactAddresses = Types.asArray(c.get("contactAddresses"));
        if (contactAddresses == null) {
            return;
        }
        for (Json n : contactAddresses) {
            Json.Dict json = n.asDict();
            if (json == null) {
                continue;
            }
            String addressId = Types.asString(json.get("addressId"));
            String address = getAddress(json);
            address = getLocaleText(address);
            String label = Types.asString(json.get("label"));
            label = getLocaleText(label);
            AddressEntry addr = new AddressEntry(addressId, address, label);
            mAddresses.add(addr);
        }
    }

    /**
     * Context and label factories are made once for the whole loop.
     */
    private void parseEntries(Json.Dict c) {
        Json.Array ent = Types.asArray(c.get("contactEntries"));
        if (ent == null) {
            return;
        }

        Context context = AndroidUtil.getContext();
        ContactLabelLocalizationFactory phoneLabelFactory = ContactLabelFactory.createPhoneLocalizationFactory();
        ContactLabelLocalizationFactory urlLabelFactory = ContactLabelFactory.createWebsiteLocalizationFactory();
        ContactLabelLocalizationFactory emailLabelFactory = ContactLabelFactory.createEmailLocalizationFactory();

        for (Json n : ent) {
            Json.Dict json = n.asDict();
            if (json == null) {
                continue;
            }
            String entryId = Types.asString(json.get("entryId"));
            String uri = getLocaleText(Types.asString(json.get("uri")));
            String type = Types.asString(json.get("type"));
            // Entries that lack a uri or a type are skipped.
            if (uri == null || type == null) {
                continue;
            }

            EntryType entryType = getEntryType(type);
            String label = json.getString("label").orElse("");
            ContactLabelLocalizationFactory labelLocalizationFactory;
            // EMAIL and URL labels get their own factories, and every other type uses the phone
            // factory.
            switch (entryType) {
                case EMAIL:
                    labelLocalizationFactory = emailLabelFactory;
                    break;
                case URL:
                    labelLocalizationFactory = urlLabelFactory;
                    break;
                default:
                    labelLocalizationFactory = phoneLabelFactory;
                    break;
            }
            label = getLocaleText(labelLocalizationFactory.fromPersistableLabel(label).localize(context));
            // curi falls back to the raw uri.
            String cUri = Types.asString(json.get("curi"), uri);
            cUri = getLocaleText(cUri);
            Entry entry = new Entry(entryId, uri, cUri, label);

            // SIP entries go to mPhones, so getSipAddresses stays empty; UNKNOWN entries are
            // dropped.
            if (entryType == EntryType.PHONE || entryType == EntryType.SIP) {
                mPhones.add(entry);
            } else if (entryType == EntryType.EMAIL) {
                mEmails.add(entry);
            } else if (entryType == EntryType.URL) {
                mUrls.add(entry);
            }
        }
    }

    private EntryType getEntryType(String type) {
        // The match ignores case, so "TEL" counts as a phone.
        if (type.equalsIgnoreCase("tel")) {
            return EntryType.PHONE;
        } else if (type.equalsIgnoreCase("sip")) {
            return EntryType.SIP;
        } else if (type.equalsIgnoreCase("email")) {
            return EntryType.EMAIL;
        } else if (type.equalsIgnoreCase("url")) {
            return EntryType.URL;
        } else {
            return EntryType.UNKNOWN;
        }
    }

    /**
     * Creates a {@link Contact} via a uri.
     *
     * @param uri the lookup uri
     * @return a new contact object
     * @see #create(ContactId, String, String)
     */
    public static Contact create(String uri) {
        StreamParty contact = new StreamParty(uri);
        contact.match(Instance.Registration.getDefaultAccountId());
        return create(contact.contactId, contact.displayName, contact.genericUri);
    }

    /**
     * Creates a {@link Contact} via a {@link ContactId}, displayName, uri.
     *
     * If no contact was found in the device phone book, then a fake contact with the displayName or uri will be created
     *
     * @param id the {@link ContactId} of a contact
     * @param displayName the {@link ContactId} contact display name
     * @param uri the {@link ContactId} contact uri or null
     * @return a new contact object
     */
    public static Contact create(ContactId id, String displayName, String uri) {
        Contact result;

        // With no id the contact is fake, and its phone uri falls back to the display name.
        if (id == null) {
            if (uri == null) {
                result = new Contact(displayName);
            } else {
                result = new Contact(displayName, uri);
            }
        } else {
            Json.Dict dict = Instance.Contacts.get(id);
            // An id with no phone book record also gives a fake contact, with the uri if given.
            if (dict == null) {
                result = uri == null ? new Contact(displayName) : new Contact(displayName, uri);
            } else {
                result = new Contact(dict);
            }
        }

        return result;
    }

    /**
     * @return if the contact is fake, because it was not found in the device phone book
     */
    public boolean isFake() {
        return mContactId == null;
    }

    /**
     * @return the first phone entry or null
     */
    public Entry getFirstPhone() {
        return mPhones.isEmpty() ? null : mPhones.get(0);
    }

    @Override
    public int hashCode() {
        Entry phone = getFirstPhone();
        String uri = phone == null ? getDisplayName() : phone.uri;
        return uri.hashCode();
    }

    /**
     * @return the app specific ringtone, if set
     */
    public String getAppRingtone() {
        return mAppRingtone;
    }

    /**
     * @return the android ringtone, if set
     */
    public String getRingtone() {
        return mRingtone;
    }

    /**
     * @return the {@link ContactId} for this contact, or null if fake
     */
    public ContactId getContactId() {
        return mContactId;
    }

    /**
     * @return the {@link CloudUsername} for this contact, or null if invalid
     */
    public CloudUsername getCloudUsername() {
        return mCloudUsername;
    }

    /**
     * @return first char for - the section name - sort key
     */
    public String getFirstSortChar() {
        return mFirstSortChar;
    }

    /**
     * @return the contact display name
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * @return the contact first name
     */
    public String getFirstName() {
        return mFirstName;
    }

    /**
     * @return the contact middle name
     */
    public String getMiddleName() {
        return mMiddleName;
    }

    /**
     * @return the contact last name
     */
    public String getLastName() {
        return mLastName;
    }

    /**
     * @return the contact nick name
     */
    public String getNickName() {
        return mNickName;
    }

    /**
     * @return the contact company name
     */
    public String getCompany() {
        return mCompany;
    }

    public String getJobTitle() {
        return mJobTitle;
    }

    public String getDepartment() {
        return mDepartment;
    }

    /**
     * @return the contact avatar path
     */
    public File getPhotoPath() {
        return mPhotoPath;
    }

    /**
     * @return the contact large (hi-res) avatar path, or the same as {@link #getPhotoPath()} if
     * there is no dedicated hi-res version
     */
    public File getLargePhotoPath() {
        return mLargePhotoPath;
    }

    /**
     * @return contact birthday date
     */
    public String getBirthday() {
        return mBirthday;
    }

    /**
     * @return contact list of addresses
     */
    public ArrayList<AddressEntry> getAddress() {
        // These getters return the live lists, so changes made by callers affect this contact.
        return mAddresses;
    }

    /**
     * @return the contact notes
     */
    public String getNotes() {
        return mNotes;
    }

    public ArrayList<Entry> getPhones() {
        return mPhones;
    }

    public ArrayList<Entry> getSipAddresses() {
        return mSipAddresses;
    }

    public ArrayList<Entry> getEmails() {
        return mEmails;
    }

    public ArrayList<Entry> getUrls() {
        return mUrls;
    }

    /**
     * Contact entry. Examples are: phone, sip and email address.
     */
    public static class Entry {
        public String entryId;
        public String uri;
        public String cUri;
        public String label;

        public Entry(Entry e) {
            this(e.entryId, e.uri, e.cUri, e.label);
        }

        public Entry(String entryId, String uri) {
            this(entryId, uri, uri, null);
        }

        public Entry(String entryId, String uri, String label) {
            this(entryId, uri, uri, label);
        }

        public Entry(String entryId, String uri, String cUri, String label) {
            this.entryId = entryId;
            this.uri = uri;
            this.cUri = cUri;
            this.label = label;
        }
    }

    public static class AddressEntry {
        public String addressId;
        public String address;
        public String label;

        public AddressEntry(AddressEntry a) {
            this(a.addressId, a.address, a.label);
        }

        public AddressEntry(String addressId, String address, String label) {
            this.addressId = addressId;
            this.address = address;
            this.label = label;
        }
    }

    public enum EntryType {
        PHONE, SIP, EMAIL, URL, UNKNOWN
    }
}
