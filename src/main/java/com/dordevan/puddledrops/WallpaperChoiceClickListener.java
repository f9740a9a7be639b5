package com.dordevan.puddledrops;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

/**
 * Makes its key (a wallpaper choice) the background setting, saved where a picked file's path is,
 * then reloads as WallpaperSettings.onActivityResult does and closes the settings.
 */
class WallpaperChoiceClickListener implements OnPreferenceClickListener {

	private final Activity activity;
	private final String key;

	WallpaperChoiceClickListener(Activity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	public boolean onPreferenceClick(Preference preference) {
		SharedPreferences prefs = activity.getSharedPreferences(
				activity.getString(R.string.str_prefs_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(activity.getString(R.string.str_pick_file_pref), key);
		editor.commit();

		WallpaperSettings.loadPreferences(activity);
		PuddleConfig.reloadConfig();
		activity.finish();
		return true;
	}
}
