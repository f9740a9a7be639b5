/*
 * Starts the system picker for images in external media, as an activity for result. The choice
 * comes back to the activity's onActivityResult under request code 1. Returning true marks the
 * click as handled.
 */
package com.dordevan.puddledrops;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.provider.MediaStore;

/**
 * Opens the gallery's image picker; WallpaperSettings.onActivityResult takes the picked image
 * (request code 1) by its MediaStore path.
 */
public class PickImageClickListener implements OnPreferenceClickListener {

	private final Activity activity;

	public PickImageClickListener(Activity activity, String key) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 1);
		return true;
	}
}
