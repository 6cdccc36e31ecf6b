/*
 * Checks the contact helpers against a fake address book and against the contact engine. A content
 * provider registered under the contacts authority serves two fixed people, and granting or
 * denying READ_CONTACTS decides what the helpers report. A second test gives the engine a held
 * record and drives a contact source through log-in and log-out.
 */
package cz.dorvezo.libsoftphone.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import cz.dorvezo.AppTest;
import cz.dorvezo.ali.Json;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.contacts.LoginState;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactsUtilTest extends AppTest {
    /** The address book: contact 7 (starred, lookup key k7) and 8 (k8). */
    public static class People extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns, so the helpers see only what they ask
            // for.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] p : new String[][] {{"7", "1", "k7"}, {"8", "0", "k8"}}) {
                // A person passes when there are no selection arguments or the first argument
                // equals its id, and when the selection does not mention starred or the person is
                // starred; a starred query with no arguments returns only 7.
                if ((args == null || args[0].equals(p[0])) && (!selection.contains("starred") || p[1].equals("1"))) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < row.length; i++) {
                        // _id gets the id, lookup gets the lookup key, and any other column gets
                        // the starred flag; for example columns {_id, lookup} with argument "8"
                        // give the row {"8", "k8"}.
                        row[i] = columns[i].equals("_id") ? p[0] : columns[i].equals("lookup") ? p[2] : p[1];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * The provider only answers queries; the remaining operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Builds a call with at most one remote user, carrying the first id passed; with no ids the
     * user list is empty.
     */
    private static CallEvent call(ContactId... ids) {
        return new CallEvent("1", Map.of(), ids.length == 0 ? List.of() : List.of(new RemoteUser("sip:a@b.c", ids[0])));
    }

    private static ContactId id(String id) {
        return new ContactId(id, ContactSource.ADDRESS_BOOK);
    }

    @Test
    public void callsAndLookupsReadTheAddressBookOnlyWithPermission() {
        Robolectric.setupContentProvider(People.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // With READ_CONTACTS granted, 7 is starred, while 8 is present but not starred.
        assertTrue(ContactsUtil.isFavouriteContact(call(id("7"))));
        assertTrue(ContactsUtil.isInContacts(call(id("8"))));
        assertFalse(ContactsUtil.isFavouriteContact(call(id("8"))));
        // An empty id, a user whose id is null and a call with no users all count as not in
        // contacts.
        assertFalse(ContactsUtil.isInContacts(call(id(""))));
        // The cast makes Java pass a one-element array holding null rather than a null array, so a
        // remote user exists with no contact id.
        assertFalse(ContactsUtil.isInContacts(call((ContactId) null)));
        assertFalse(ContactsUtil.isInContacts(call()));
        assertEquals(List.of("7"), ContactsUtil.getStarredContacts());
        // The lookup URI joins the lookup key k8 and the id 8; an unknown or empty id gives null.
        assertEquals("content://com.android.contacts/contacts/lookup/k8/8", ContactsUtil.getLookupUri("8"));
        assertNull(ContactsUtil.getLookupUri("9"));
        assertNull(ContactsUtil.getLookupUri(""));

        // Once the permission is denied, the same queries answer false, an empty list and null.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertFalse(ContactsUtil.isFavouriteContact(call(id("7"))));
        assertEquals(List.of(), ContactsUtil.getStarredContacts());
        assertNull(ContactsUtil.getLookupUri("8"));
    }

    @Test
    public void sourcesAreConfiguredByHeldRecordsAndLoggedInThroughTheEngine() {
        loadLibrary();
        ContactSource cloud = new ContactSource("cloud");
        // Putting one record whose source is cloud is enough for that source to count as
        // configured; the address book has no record and is not.
        Instance.Contacts.put(Json.parse("{'id':'1','source':'cloud'}").asDict());
        assertTrue(ContactsUtil.isContactSourceConfigured(cloud));
        assertFalse(ContactsUtil.isContactSourceConfigured(ContactSource.ADDRESS_BOOK));

        // Log-in and log-out change only the named source's state; the address book stays logged
        // out.
        ContactsUtil.logIn(cloud);
        assertEquals(LoginState.LoggedIn, ContactsUtil.getLoginState(cloud));
        assertEquals(LoginState.LoggedOut, ContactsUtil.getLoginState(ContactSource.ADDRESS_BOOK));
        ContactsUtil.logOut(cloud);
        assertEquals(LoginState.LoggedOut, ContactsUtil.getLoginState(cloud));
        // getBlf returns null for a contact of the logged-out source.
        assertNull(ContactsUtil.getBlf(new ContactId("1", cloud)));
    }
}
