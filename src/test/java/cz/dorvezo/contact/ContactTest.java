/*
 * Checks how Contact reads a JSON contact record, including names, entries split by type, labels,
 * addresses, avatar paths and ringtones. It then covers how Contact.create matches a URI to a
 * record held in Instance.Contacts, or else builds a fake contact to call. Finally it checks how
 * the label factories show known labels in the user's language and keep other labels as typed.
 * Records are written as JSON with single quotes and parsed into a Json.Dict.
 */
package cz.dorvezo.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cz.dorvezo.AppTest;
import cz.dorvezo.ali.Json;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.internal.contacts.labels.ContactLabelFactory;
import cz.dorvezo.libsoftphone.internal.contacts.labels.ContactLabelLocalizationFactory;
import cz.dorvezo.libsoftphone.internal.contacts.labels.datasources.ContactLabelPostalDataSource;
import cz.dorvezo.libsoftphone.internal.contacts.labels.datasources.ContactLabelSipDataSource;

import java.io.File;

import org.junit.Test;

public class ContactTest extends AppTest {
    private static Json.Dict record(String json) {
        // Parses the text and returns it as a dictionary record.
        return Json.parse(json).asDict();
    }

    @Test
    public void recordGivesNamesEntriesByTypeAddressesAvatarAndRingtones() {
        // Of the five entries, tel and SIP become phones, email and url go to their own lists, and
        // the fax entry isn't in any list checked here.
        Contact c = new Contact(record("{'id':'7','source':'addressbook','displayName':'Ann Lee','fname':'Ann',"
                + "'lname':'Lee','sortKey':'L','avatar':'a.png','X-Android-Ringtone':'sys.ogg',"
                + "'__aux':{'X-Android-Ringtone':'app.ogg'},'contactEntries':["
                + "{'entryId':'1','uri':'+420123','curi':'+420 123','type':'tel','label':'HOME'},"
                + "{'entryId':'2','uri':'sip:ann@example.com','type':'SIP','label':'Desk'},"
                + "{'uri':'ann@example.com','type':'email','label':'MOBILE'},"
                + "{'uri':'ann.blog','type':'url','label':'BLOG'},{'uri':'x','type':'fax'}],"
                + "'contactAddresses':[{'street':'Main 1','country':'CZ','label':'Home'},{'addressId':'3'}]}"));

        assertEquals("Ann Lee|Ann||Lee|L", c.getDisplayName() + "|" + c.getFirstName() + "|"
                + c.getMiddleName() + "|" + c.getLastName() + "|" + c.getFirstSortChar());
        // The display URI comes from curi when it is given, and the known label HOME is shown as
        // "Home".
        assertEquals("+420 123 Home", c.getPhones().get(0).cUri + " " + c.getPhones().get(0).label);
        assertSame(c.getPhones().get(1), c.getPhoneEntryForId("2"));
        // With no curi, cUri falls back to the uri, and the custom label "Desk" stays as typed.
        assertEquals("sip:ann@example.com Desk", c.getPhones().get(1).cUri + " " + c.getPhones().get(1).label);
        // Only the tel and SIP entries are phones, so the count is 2; the upper-case "SIP" type
        // still counts as a phone.
        assertEquals(2, c.getPhones().size());
        // A null id matches no entry.
        assertNull(c.getPhoneEntryForId(null));
        // For emails the known label MOBILE shows as "Mobile", while BLOG is shown as "blog".
        assertEquals("Mobile", c.getEmails().get(0).label);
        assertEquals("blog", c.getUrls().get(0).label);
        // The address fields that are present are joined with newlines; the entry holding only an
        // addressId has a null address.
        assertEquals("Main 1\nCZ", c.getAddress().get(0).address);
        assertNull(c.getAddress().get(1).address);
        // Avatars sit under the cache dir in avatars/<source>/; with no largeAvatar, the large
        // path is the same as the small one.
        assertEquals(new File(app.getCacheDir(), "avatars/addressbook/a.png"), c.getPhotoPath());
        assertEquals(c.getPhotoPath(), c.getLargePhotoPath());
        // The ringtone under __aux is the app ringtone, and the top-level one is the system
        // ringtone.
        assertEquals("app.ogg sys.ogg", c.getAppRingtone() + " " + c.getRingtone());
    }

    @Test
    public void createMatchesAHeldRecordElseMakesAFakeContactToCall() {
        Instance.Contacts.put(record("{'id':'8','source':'cloud','displayName':'Bo','largeAvatar':'b.png',"
                + "'contactEntries':[{'uri':'sip:bo@example.com','type':'sip'}]}"));
        // The held record's name "Bo" wins over "Bob" from the URI; with only largeAvatar set, the
        // small photo path is null.
        Contact bo = Contact.create("\"Bob\" <sip:bo@example.com>");
        assertFalse(bo.isFake());
        assertEquals("Bo", bo.getDisplayName());
        assertNull(bo.getPhotoPath());
        assertEquals(new File(app.getCacheDir(), "avatars/cloud/b.png"), bo.getLargePhotoPath());

        // The fake contact keeps the quoted name and drops the transport parameter from its first
        // phone's URI.
        Contact cy = Contact.create("\"Cy\" <sip:cy@example.com;transport=tls>");
        assertTrue(cy.isFake());
        assertEquals("Cy sip:cy@example.com", cy.getDisplayName() + " " + cy.getFirstPhone().uri);
        // With no URI, the name alone serves as the first phone's URI.
        assertEquals("Di", Contact.create(null, "Di", null).getFirstPhone().uri);
        // An id that isn't among the held records still gives a fake contact; a given URI becomes
        // its first phone.
        assertTrue(Contact.create(new ContactId("9", ContactSource.ADDRESS_BOOK), "Eve", null).isFake());
        assertEquals("sip:eve@example.com", Contact.create(new ContactId("9", ContactSource.ADDRESS_BOOK), "Eve",
                "sip:eve@example.com").getFirstPhone().uri);
    }

    @Test
    public void labelFactoriesShowKnownLabelsInTheUsersLanguageAndOthersAsTyped() {
        assertEquals("Other", label(new ContactLabelLocalizationFactory(new ContactLabelSipDataSource()), "OTHER"));
        assertEquals("Work", label(new ContactLabelLocalizationFactory(new ContactLabelPostalDataSource()), "WORK"));
        assertEquals("home", label(ContactLabelFactory.createEmailLocalizationFactory(), "home"));
        // Labels unknown to the factory come back unchanged, including the empty label.
        assertEquals("", label(ContactLabelFactory.createWebsiteLocalizationFactory(), ""));
    }

    private String label(ContactLabelLocalizationFactory factory, String persisted) {
        // Rebuilds the label from its stored form and localizes it with the app's resources.
        return factory.fromPersistableLabel(persisted).localize(app);
    }
}
