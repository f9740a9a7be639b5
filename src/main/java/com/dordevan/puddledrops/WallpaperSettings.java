package com.dordevan.puddledrops;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Settings screen. It reads and writes the same named preferences file that loadPreferences reads.
 */
public class WallpaperSettings extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	private static final String TAG = "PuddleDrops/WallpaperSettings";

	public static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		PreferenceManager prefMan = this.getPreferenceManager();
		// The name is set before the XML is inflated, so the preferences bind to the file
		// loadPreferences reads.
		prefMan.setSharedPreferencesName( getString( R.string.str_prefs_name ) );
		addPreferencesFromResource(R.xml.settings);

		SharedPreferences sharedPrefs = prefMan.getSharedPreferences();
		// The callback is empty; it is unregistered in onDestroy.
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);

		// Add a listener to the custom background file picker preference
		// to open up a file picker pane and work with the user input
		Preference pickFile = prefMan.findPreference(this
				.getString(R.string.str_pick_file_pref));
		pickFile.setOnPreferenceClickListener(new PickImageClickListener(this,
				getString(R.string.str_pick_file_pref)));

		Preference systemWallpaper = prefMan.findPreference(this
				.getString(R.string.str_system_wallpaper_pref));
		systemWallpaper.setOnPreferenceClickListener(new SystemWallpaperClickListener(
				this, getString(R.string.str_system_wallpaper_pref)));

		Preference defaultWallpaper = prefMan.findPreference(this
				.getString(R.string.str_default_wallpaper_pref));
		defaultWallpaper
				.setOnPreferenceClickListener(new DefaultWallpaperClickListener(
						this, getString(R.string.str_default_wallpaper_pref)));

		// Add a listener to the offset toggle
		Preference offsetToggle = prefMan.findPreference(this
				.getString(R.string.str_option_five_pref));
		offsetToggle
				.setOnPreferenceClickListener(new ToggleOptionClickListener(
						this, getString(R.string.str_option_five_pref),
						sharedPrefs));
		
		// Add a listener to the random drops toggle
		Preference randomDrops = prefMan.findPreference(this
				.getString(R.string.str_random_drops_pref));
		randomDrops
				.setOnPreferenceClickListener(new ToggleDropsClickListener(
						this, getString(R.string.str_random_drops_pref),
						sharedPrefs));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the file chooser exits, either we're done
		// or we should apply the chosen file to the background
		switch (requestCode) {
		// Request code 1 is the only result handled; all other codes are ignored.
		case 1:
			if (resultCode == RESULT_OK && data != null) {
				Uri imageUri = data.getData();
				String imagePath = null;
				if (imageUri == null)
					imagePath = null;
				else {
					// Resolves the returned content URI to a file path through the MediaStore DATA
					// column, because the background is loaded by path.
					// A URI that the media store does not back, or an empty answer, leaves imagePath null.
					Cursor cursor = getContentResolver().query(
							imageUri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (cursor != null) {
						int columnIndex = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						if (columnIndex >= 0 && cursor.moveToFirst())
							imagePath = cursor.getString(columnIndex);
						cursor.close();
					}
				}
				// Without a path, the saved setting is left unchanged.
				if (imagePath == null) {
					Log.w(TAG,
							"onActivityResult: Could not get image path from URI - ignoring");
				} else {
					Log.i(TAG, "onActivityResult: Chose image '"
							+ imagePath + "'");

					// Record the newly picked image's location
					savePickedImagePath(imagePath);

					// Load the updated preferences
					loadPreferences(this);
					// Runs after loadPreferences, so reloadConfig acts on the newly saved
					// background.
					PuddleConfig.reloadConfig();

					// Then finish this activity
					this.finish();
				}
			} else {
				Log.i(TAG,
						"onActivityResult: No image chosen");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		SharedPreferences sharedPrefs = this.getPreferenceManager()
				.getSharedPreferences();
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	public static void loadPreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getString(R.string.str_prefs_name), Context.MODE_PRIVATE);
		String key;

		// Retrieve the background image for the view from the saved preferences
		key = context.getString(R.string.str_pick_file_pref);
		// The default is the default-wallpaper key string itself. backgroundSetting holds either
		// one of the two wallpaper keys or a file path, and GLWater branches on exactly that.
		PuddleConfig.backgroundSetting = prefs.getString(key, context.getString(R.string.str_default_wallpaper_pref));
		Log.v(TAG, "LoadPreferences: " + key + ": " + PuddleConfig.backgroundSetting);

		// Load the offset boolean from the prefs
		key = context.getString(R.string.str_option_five_pref);
		PuddleConfig.offsetEnabled = prefs.getBoolean(key, false);
		Log.v(TAG, "LoadPreferences: " + key + ": " + PuddleConfig.offsetEnabled);

		// Load the random drops boolean from the prefs
		key = context.getString(R.string.str_random_drops_pref);
		PuddleConfig.randomDropsEnabled = prefs.getBoolean(key, true);
		Log.v(TAG, "LoadPreferences: " + key + ": " + PuddleConfig.randomDropsEnabled);
	}

	// Records the picked image path in the shared preferences
	void savePickedImagePath(String path) {
		SharedPreferences prefs = this.getSharedPreferences(getString(R.string.str_prefs_name),
				Context.MODE_PRIVATE);
		String key = getString(R.string.str_pick_file_pref);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, path);
		// commit writes before returning, so the following loadPreferences reads the new path.
		editor.commit();
	}
}
