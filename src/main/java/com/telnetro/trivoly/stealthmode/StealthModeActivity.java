package com.telnetro.trivoly.stealthmode;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.PermissionUtils;
import com.telnetro.trivoly.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Stealth mode setting: a switch turns it on or off, and the contacts picked here are the only
 * ones whose calls and messages still reach the wristband. Each contact is stored as
 * "lookup key;display name", the form StealthModeHelper reads.
 */
public class StealthModeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String PREF_KEY_ENABLED = "com.telnetro.trivoly.PREF_KEY_STEALTH_MODE_ENABLED";
	private static final String PREF_KEY_CONTACTS = "com.telnetro.trivoly.PREF_KEY_STEALTH_MODE_CONTACTS";
	private static final int REQUEST_PICK_CONTACT = 1;

	private SharedPreferences prefs;
	private LinearLayout contactsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_stealth_mode);
		setupDrawers(savedInstanceState, true);
		setTitle(R.string.stealth_mode);

		// StealthModeHelper reads the contacts provider by lookup key when a call or message comes in
		PermissionUtils.requestPermission(this, Manifest.permission.READ_CONTACTS, false, null, 707);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		SwitchCompat toggle = (SwitchCompat) findViewById(R.id.stealth_mode_switch);
		toggle.setChecked(new StealthModeHelper(this).isStealthModeEnabled());
		toggle.setOnCheckedChangeListener(this);

		findViewById(R.id.pick_contact).setOnClickListener(this);
		contactsList = (LinearLayout) findViewById(R.id.contacts);
		showContacts();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		prefs.edit().putBoolean(PREF_KEY_ENABLED, isChecked).apply();
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}

		Cursor cursor = getContentResolver().query(data.getData(),
				new String[]{ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				// The stored set must not be changed in place, so a copy is written back
				Set<String> contacts = new HashSet<>(prefs.getStringSet(PREF_KEY_CONTACTS, new HashSet<String>()));
				contacts.add(cursor.getString(0) + ";" + cursor.getString(1));
				prefs.edit().putStringSet(PREF_KEY_CONTACTS, contacts).apply();
			}
		} finally {
			cursor.close();
		}
		showContacts();
	}

	/**
	 * Lists the display name of every stored contact, one TextView per contact.
	 */
	private void showContacts() {
		contactsList.removeAllViews();
		for (String contact : prefs.getStringSet(PREF_KEY_CONTACTS, new HashSet<String>())) {
			TextView row = new TextView(this);
			int separator = contact.indexOf(';');
			row.setText(separator >= 0 ? contact.substring(separator + 1) : contact);
			contactsList.addView(row);
		}
	}
}
