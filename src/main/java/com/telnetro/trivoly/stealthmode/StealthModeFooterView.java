/*
 * Dashboard footer text that shows whether stealth mode is on. The three constructors only pass
 * through to AppCompatTextView, so the text stays as inflated until refresh() is called.
 */
package com.telnetro.trivoly.stealthmode;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.telnetro.trivoly.R;

/**
 * Dashboard footer that says whether stealth mode is on; refresh() rereads the stored setting.
 */
public class StealthModeFooterView extends AppCompatTextView {

	public StealthModeFooterView(Context context) {
		super(context);
	}

	public StealthModeFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StealthModeFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void refresh() {
		// Each call makes a new StealthModeHelper, and the view keeps no copy of the setting.
		boolean enabled = new StealthModeHelper(getContext()).isStealthModeEnabled();
		setText(enabled ? R.string.stealth_mode_on : R.string.stealth_mode_off);
	}
}
