/*
 * Preference click handler that hands the click to Preferences.pickCustomImage. Returning true
 * marks the click as handled.
 */
package com.dordevan.puddledrops;

import android.preference.Preference;

/**
 * Opens the image picker when the "change_custom" row is clicked.
 */
final class ChangeCustomClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	ChangeCustomClickListener(final Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		preferences.pickCustomImage();
		return true;
	}
}
