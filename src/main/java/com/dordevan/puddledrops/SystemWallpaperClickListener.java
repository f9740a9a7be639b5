package com.dordevan.puddledrops;

import android.app.Activity;

/**
 * Makes the system wallpaper the background.
 */
public class SystemWallpaperClickListener extends WallpaperChoiceClickListener {

	public SystemWallpaperClickListener(Activity activity, String key) {
		super(activity, key);
	}
}
