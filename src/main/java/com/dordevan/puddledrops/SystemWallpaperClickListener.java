/*
 * Adds no behaviour of its own; WallpaperChoiceClickListener saves its key as the background.
 */
package com.dordevan.puddledrops;

/**
 * Makes the system wallpaper the background.
 */
public class SystemWallpaperClickListener extends WallpaperChoiceClickListener {

	public SystemWallpaperClickListener(WallpaperSettings settings, String key) {
		super(settings, key);
	}
}
