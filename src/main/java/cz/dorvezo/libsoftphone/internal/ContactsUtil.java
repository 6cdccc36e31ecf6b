/*
 * Static helpers that answer contact questions about the remote party of a call, such as whether
 * it is a saved or starred contact, by querying the Android contacts provider. Each provider query
 * first checks READ_CONTACTS and gives an empty, false or null result without it. Login state,
 * login and logout for a contact source, and busy lamp field lookups, are passed to native code.
 */
package cz.dorvezo.libsoftphone.internal;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.contacts.LoginState;
import cz.dorvezo.libsoftphone.data.BusyLampField;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtil
{
	private static final Log LOG = new Log(ContactsUtil.class);

	public static boolean isInContacts(CallEvent e){
		// A call counts as in contacts only when it has a remote user whose stream party carries a
		// contact id with a non-empty id string.
		if (e != null && e.getRemoteUserCount() != 0) {
			RemoteUser remoteUser = e.getRemoteUser();
			if (remoteUser != null && remoteUser.toStreamParty().contactId != null) {
				return !remoteUser.toStreamParty().contactId.id.isEmpty();
			}
		}

		return false;
	}

	public static boolean isFavouriteContact(CallEvent e){
		if(e==null) return false;
		if(!isInContacts(e)) return false;
		// The chain cannot hit null here because isInContacts has already confirmed the remote
		// user and its contact id are non-null.
		String droidId = e.getRemoteUser().toStreamParty().contactId.id;
		return isContactStarred(droidId);
	}

	public static List<String> getStarredContacts(){
		final List<String> starredContacts = new ArrayList<>();
		// Without the permission, and on any query error, the result is an empty list rather than
		// null; errors are only logged.
		if (!AndroidUtil.checkPermission(Manifest.permission.READ_CONTACTS))
			return starredContacts;
		try {
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.STARRED};
			String selection = ContactsContract.Contacts.STARRED + "='1'";

			// try-with-resources closes the cursor even when reading a row throws.
			try (Cursor cursor = AndroidUtil.getContext().getContentResolver().query(uri, projection, selection, null, null)) {
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						starredContacts.add(contactId);
					}
				}
			}
		}catch (Exception e){
			LOG.error("Error while getting starred contacts : " + e.getMessage());
		}
		return starredContacts;
	}

	public static boolean isContactStarred(String contactId){
		if (!AndroidUtil.checkPermission(Manifest.permission.READ_CONTACTS))
			return false;

		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED};

		// The filter matches the given id only if that contact is also starred, so any returned
		// row means starred.
		String selection = ContactsContract.Contacts.STARRED + "='1' AND " + ContactsContract.Contacts._ID + "=?";
		String[] selectionArgs = new String[]{String.valueOf(contactId)};
		final Cursor cursor = AndroidUtil.getContext().getContentResolver().query(uri, projection, selection, selectionArgs, null);
		if(cursor==null) return false;

		boolean isStarred = cursor.getCount() > 0;
		cursor.close();
		return isStarred;
	}

	public static String getLookupKey(String contactId){
		String key = null;
		if (!AndroidUtil.checkPermission(Manifest.permission.READ_CONTACTS))
			return null;

		final String[] projection = {ContactsContract.Contacts.LOOKUP_KEY};
		final String selection = ContactsContract.Contacts._ID + " = ?";
		final String[] selectionArgs = {String.valueOf(contactId)};
		final Cursor cursor = AndroidUtil.getApplicationContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);
		// Returns null for a missing permission, a null cursor or no contact with that id.
		if(cursor == null) return null;
		if(!cursor.moveToFirst())
		{
			cursor.close();
			return null;
		}

		key = cursor.getString(0);

		cursor.close();
		return key;
	}
	public static String getLookupUri(String contactId){
		// An empty or null id returns null before any provider query.
		if(TextUtils.isEmpty(contactId)) return null;

		String lookupKey = getLookupKey(contactId);
		if(lookupKey == null) return null;
		return ContactsContract.Contacts.getLookupUri(Long.parseLong(contactId), lookupKey).toString();
	}

	public static boolean isContactSourceConfigured(ContactSource source) {
		// Linear scan that calls equals on the given source, so the source must be non-null.
		for (ContactSource contactSource : Instance.Contacts.getSources()) {
			if (source.equals(contactSource))
				return true;
		}
		return false;
	}

	public static BusyLampField getBlf(ContactId contactId)
	{
		// Splits the contact id into its source value and id string for the native lookup.
		return getBlf(contactId.source.value, contactId.id);
	}

	public static native LoginState getLoginState(ContactSource contactSource);
	public static native void logIn(ContactSource contactSource);
	public static native void logOut(ContactSource contactSource);

	private static native BusyLampField getBlf(String sourceId, String contactId);
}
