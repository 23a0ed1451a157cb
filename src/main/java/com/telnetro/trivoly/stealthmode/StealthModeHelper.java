/*
 * Decides whether a title string may pass while stealth mode is on, by matching it against a set
 * of contact lookup keys saved in default shared preferences. isAllowed reads the flag and the key
 * set. matchContact sends titles that fit the platform phone pattern to matchByPhoneNumber and all
 * others to matchByName. Both run one contacts-provider query per saved key and stop at the first
 * hit. The two argument arrays are reused by every query on an instance, so concurrent calls on
 * one instance would overwrite each other's key.
 */
package com.telnetro.trivoly.stealthmode;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Patterns;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

public class StealthModeHelper {

	private static final String[] DISPLAY_NAME_PROJECTION = new String[]{ContactsContract.Data.DISPLAY_NAME};

	private static final String[] DATA_PROJECTION = new String[]{ContactsContract.Data.DATA1};

	private static StealthModeHelper instance;

	private final SharedPreferences preferences;

	private final Context context;

	/**
	 * One-element selection argument array, reused by every name query; the element is overwritten
	 * just before each query.
	 */
	private String[] lookupArgs = new String[]{""};

	private String[] lookupArgsPhone = new String[]{""};

	public StealthModeHelper(Context context) {
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The first caller's context is kept in the static field, and contexts passed to later calls
	 * are ignored.
	 */
	public static StealthModeHelper getInstance(Context context) {
		if (instance == null) {
			instance = new StealthModeHelper(context);
		}
		return instance;
	}

	/**
	 * A null title never matches. A title is only treated as a number when the whole string fits
	 * the phone pattern.
	 */
	private boolean matchContact(Set<String> mergedContactIds, String title) {
		if (title == null) {
			return false;
		}

		Matcher matcher = Patterns.PHONE.matcher(title);
		if (matcher.matches()) {
			return matchByPhoneNumber(mergedContactIds, title);
		} else {
			return matchByName(mergedContactIds, title);
		}
	}

	private boolean matchByName(Set<String> mergedContactIds, String title) {
		ContentResolver resolver = context.getContentResolver();
		for (String key : mergedContactIds) {
			// Only the text before the first ';' is used as the lookup key, so "abc;def" queries
			// "abc". A key without ';' is used whole.
			String mergedId = key.split(";")[0];
			Log.v("StealthModeHelper", "lookup key: " + mergedId);

			lookupArgs[0] = mergedId;
			Cursor cursor = resolver
					.query(ContactsContract.Contacts.CONTENT_URI, DISPLAY_NAME_PROJECTION,
							ContactsContract.Data.LOOKUP_KEY + " = ?", lookupArgs, null);
			Log.d("StealthModeHelper", "cursor: " + cursor);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						String name = cursor.getString(0);
						Log.w("StealthModeHelper",
								"displayName: " + name + ", title: " + title
										+ ", equals title: " + name.equals(title));
						// The comparison is exact and case-sensitive. Returning from inside the
						// loop still closes the cursor through the finally block.
						if (name.equals(title)) {
							return true;
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return false;
	}

	private boolean matchByPhoneNumber(Set<String> mergedContactIds, String title) {
		// Spaces are stripped first so formatted numbers compare digit for digit. The substring
		// takes the last nine characters; a shorter title is compared whole.
		final String phoneNumber = title.replace(" ", "");
		// For example, "+31 6 1234 5678" becomes "+31612345678", which is 12 characters, so
		// lastNine is "612345678".
		final String lastNine = phoneNumber.substring(Math.max(0, phoneNumber.length() - 9),
				phoneNumber.length());
		Log.d("StealthModeHelper", "Last nine: " + lastNine);

		ContentResolver resolver = context.getContentResolver();
		for (String mergedIds : mergedContactIds) {
			Log.i("StealthModeHelper", "mergedIds: " + mergedIds);
			String mergedId = mergedIds.split(";")[0]; // TODO: is 0 correct, can't it be random?
			lookupArgsPhone[0] = mergedId;
			// Only the lookup key is bound as an argument. The selection also restricts rows to
			// phone entries by putting the MIME type into the SQL as a literal.
			Cursor cursor = resolver
					.query(ContactsContract.Data.CONTENT_URI, DATA_PROJECTION,
							ContactsContract.Data.LOOKUP_KEY + " = ? AND " +
									ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = '" +
									ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
							lookupArgsPhone, null);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						// Each stored number is stripped of spaces the same way, and a match only
						// needs the last nine characters to appear anywhere in it.
						String data = cursor.getString(0).replace(" ", "");
						Log.i("StealthModeHelper",
								"Number: " + data + ", last nine: " + lastNine + ", contains: "
										+ data.contains(lastNine));
						if (data.contains(lastNine)) {
							return true;
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return false;
	}

	public boolean isStealthModeEnabled() {
		return preferences.getBoolean("com.telnetro.trivoly.PREF_KEY_STEALTH_MODE_ENABLED", false);
	}

	public boolean isAllowed(boolean stealthModeEnabled, String title) {
		// With stealth mode off, every title is allowed and no preference or contact lookup is
		// made.
		if (!stealthModeEnabled) {
			return true;
		}
		Set<String> contacts = preferences
				.getStringSet("com.telnetro.trivoly.PREF_KEY_STEALTH_MODE_CONTACTS", new HashSet<String>());
		// With stealth mode on and no saved contacts, nothing is allowed.
		return !contacts.isEmpty() && matchContact(contacts, title);
	}
}
