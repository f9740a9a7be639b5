/*
 * Check-box click handler: it loads the stored settings into PuddleConfig, then asks the running
 * water to reload.
 */
package com.dordevan.puddledrops;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

/**
 * The offset (option five) check box. It has saved its new state before this runs; the settings
 * are reloaded, so the wallpaper takes them.
 */
public class ToggleOptionClickListener implements OnPreferenceClickListener {

	private final Context context;

	public ToggleOptionClickListener(Context context, String key, SharedPreferences prefs) {
		this.context = context;
	}

	public boolean onPreferenceClick(Preference preference) {
		// The static settings are loaded before the reload is requested, so the water picks up the
		// box's new state.
		WallpaperSettings.loadPreferences(context);
		PuddleConfig.reloadConfig();
		return true;
	}
}
