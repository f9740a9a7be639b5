/*
 * Live wallpaper service that fills the shared PuddleConfig state when it starts and gives each
 * wallpaper a new WaterEngine.
 */
package com.dordevan.puddledrops;

import android.content.Context;
import android.service.wallpaper.WallpaperService;

import com.dordevan.puddledropsplus.GLWallpaperService;

public class PuddleDropService extends GLWallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
		PuddleConfig.wallpaperContext = new WallpaperContext(this);

		Context uiContext = getApplicationContext();
		new PuddleConfig(uiContext);
		// Fills PuddleConfig's background, offset and random-drops settings from the saved
		// preferences.
		WallpaperSettings.loadPreferences(getApplicationContext());
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new WaterEngine(this);
	}
}
