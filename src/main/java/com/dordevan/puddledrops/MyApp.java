/*
 * Static holder through which the broadcast receiver, the refresh task and the engines reach one
 * renderer. Every method dereferences renderer, so none may run before the service has set it.
 */
package com.dordevan.puddledrops;

import android.content.Context;

import com.dordevan.puddledropsplus.AppState;

/**
 * Holds the free wallpaper's renderer, shared by every engine, and the context it was made with.
 */
public final class MyApp {
	/**
	 * Set by MyWallpaperService before any engine exists.
	 */
	public static WallpaperRenderer renderer;

	public static Context getContext() {
		return renderer.context;
	}

	/**
	 * Shows the string resource as a long toast.
	 */
	public static void showMessage(int resId) {
		AppState.showToast(resId, getContext());
	}

	/**
	 * The running renderer takes the saved settings; the next frame reloads the background and the
	 * water, and load errors are told again.
	 */
	public static void onPreferencesChanged() {
		// Settings are loaded before the give-up flag is cleared and the frame is invalidated.
		renderer.loadSettings();
		AppState.resetGiveUp();
		renderer.invalidate();
	}
}
