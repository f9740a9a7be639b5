/*
 * Preference click handler shared by the default and system wallpaper rows. It stores its key as
 * the background, reloads the static settings, asks the water to reload and closes the settings
 * screen, in that order, so that each step reads what the one before it wrote.
 */
package com.dordevan.puddledrops;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

/**
 * Makes its key (a wallpaper choice) the background setting, saved as a picked file's path is,
 * then reloads as WallpaperSettings.onActivityResult does and closes the settings.
 */
class WallpaperChoiceClickListener implements OnPreferenceClickListener {

	private final WallpaperSettings settings;
	private final String key;

	WallpaperChoiceClickListener(WallpaperSettings settings, String key) {
		this.settings = settings;
		this.key = key;
	}

	public boolean onPreferenceClick(Preference preference) {
		settings.savePickedImagePath(key);

		WallpaperSettings.loadPreferences(settings);
		PuddleConfig.reloadConfig();
		settings.finish();
		return true;
	}
}
