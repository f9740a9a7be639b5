/*
 * Static settings and hooks shared by the older wallpaper's settings screen and its GL thread.
 * Building an instance is what sets the UI context and a handler on that context's main looper.
 * showError needs that to have happened first, while reloadConfig does nothing until an engine has
 * stored its water.
 */
package com.dordevan.puddledrops;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * The older wallpaper's settings, loaded by WallpaperSettings.loadPreferences, and the way back
 * from the GL thread to the user.
 */
public class PuddleConfig {

	/** The default-wallpaper key, the system-wallpaper key or the path of a picked file */
	public static String backgroundSetting;
	public static boolean offsetEnabled;
	public static boolean randomDropsEnabled;
	public static WallpaperContext wallpaperContext;

	/** The running water, set by WaterEngine; null until an engine exists */
	static GLWater water;

	private static Context uiContext;
	private static Handler uiHandler;

	public PuddleConfig(Context context) {
		uiContext = context;
		// getMainLooper is used, not the calling thread's looper, so the handler posts to the main
		// thread wherever the instance is built.
		uiHandler = new Handler(context.getMainLooper());
	}

	public static WallpaperContext getWallpaperContext() {
		return wallpaperContext;
	}

	/**
	 * Shows the string as a toast. Called from the GL thread, so the toast is posted to the UI
	 * thread.
	 */
	public static void showError(final int resId) {
		uiHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(uiContext, resId, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Asks the running water to load the settings again (GLWater.requestReload).
	 */
	public static void reloadConfig() {
		// Only the water that the most recently built WaterEngine stored is asked to reload.
		if (water != null)
			water.requestReload();
	}
}
