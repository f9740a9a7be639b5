/*
 * Adds no behaviour: a click saves its key as the background through WallpaperChoiceClickListener.
 */
package com.dordevan.puddledrops;

/**
 * Makes the default wallpaper (drawable/background) the background.
 */
public class DefaultWallpaperClickListener extends WallpaperChoiceClickListener {

	public DefaultWallpaperClickListener(WallpaperSettings settings, String key) {
		super(settings, key);
	}
}
