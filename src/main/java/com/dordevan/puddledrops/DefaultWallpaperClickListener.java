package com.dordevan.puddledrops;

import android.app.Activity;

/**
 * Makes the default wallpaper (drawable/background) the background.
 */
public class DefaultWallpaperClickListener extends WallpaperChoiceClickListener {

	public DefaultWallpaperClickListener(Activity activity, String key) {
		super(activity, key);
	}
}
