package com.dordevan.puddledropsplus;

import android.preference.Preference;

/**
 * PreferenceClickListener - On click event listener for the background picture
 */
final class PreferenceClickListener implements Preference.OnPreferenceClickListener
{		
	/**
	 * Reference to the preferences object.
	 */
	final UserPreferences preferences;
	
	/**
	 * Class constructor. Saves a reference to the preferences object.
	 * 
	 * @param preferences
	 */
	PreferenceClickListener(final UserPreferences preferences)
	{
		this.preferences = preferences;
	}
	
	/**
	 * Opens the image picker after the user clicks the preference.
	 */
	@Override
	public final boolean onPreferenceClick(final Preference preference)
	{
		preferences.openImagePicker();
		
		// Returning true marks the click as handled, so the preference takes no default action.
		return true;
	}
}
