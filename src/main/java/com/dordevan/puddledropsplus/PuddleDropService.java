/*
 * Wallpaper service whose onCreate prepares AppState and its toast handler before loading the
 * preferences, so errors met while loading can already be shown. Every onCreateEngine call returns
 * a new engine.
 */
package com.dordevan.puddledropsplus;

import android.service.wallpaper.WallpaperService;

/**
 * The live wallpaper service. It sets up the application state and loads the user settings
 * before the system asks it for an engine.
 */
public class PuddleDropService extends GLWallpaperService {
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Load errors reach the user as toasts through the handler
		new AppState(this);
		AppState.handler = new ToastHandler(this);
		
		UserPreferences.loadPreferences(this);
	}
	
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new PuddleDropEngine(this);
	}
}
