/*
 * A GLWater subclass that, when built, sets up AppState with a toast-showing handler and loads the
 * saved settings. MyApp.onPreferencesChanged later repeats that load through loadSettings.
 */
package com.dordevan.puddledrops;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dordevan.puddledropsplus.AppState;
import com.dordevan.puddledropsplus.GLWater;
import com.dordevan.puddledropsplus.UserPreferences;

import java.io.File;

/**
 * The free wallpaper's renderer: the main version's water, drawn with the settings that Preferences
 * saved. The custom image (image source 2) is the file that ImageFileStore saved.
 */
public final class WallpaperRenderer extends GLWater {
	final Context context;

	public WallpaperRenderer(Context context) {
		this.context = context;
		
		// Load errors reach the user as toasts through the handler
		new AppState(context);
		// new Handler() binds to the looper of the thread that builds the renderer, so the toasts
		// run on that thread. message.arg1 carries the string resource.
		AppState.handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				AppState.showToast(message.arg1, WallpaperRenderer.this.context);
			}
		};
		
		loadSettings();
	}

	/**
	 * Loads the saved settings into AppState.
	 */
	final void loadSettings() {
		UserPreferences.loadPreferences(context);
		
		if (AppState.imageSource == 2) {
			// An empty URI tells the user to choose a picture
			File file = context.getFileStreamPath("user_image.dat");
			AppState.backgroundUri = file.exists() ? Uri.fromFile(file).toString() : "";
		}
	}
}
