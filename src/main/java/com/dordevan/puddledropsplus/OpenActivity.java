package com.dordevan.puddledropsplus;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dordevan.puddledrops.R;

public class OpenActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Open the Wallpaper Preview screen
        Intent intent = new Intent();
        
		// Prefer the preview activity introduced in Jelly Bean
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	        intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        } else {
	        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
	        // The service class is looked up in this package under the name PuddleDropService.
	        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
	        		new ComponentName(getPackageName(), getPackageName() + ".PuddleDropService"));
        }

        // If this device is not able to handle the intent, then that means that
        // live wallpapers aren't even supported! Give the user a heads up.
		if (!AppState.canResolveIntent(this, intent)) {
			AppState.showToast(R.string.message_no_live_wallpapers, this);
			// The activity finishes in both branches, so it never stays on screen.
			finish();
		} else {
	        // Show a toast to remind users to select the wallpaper
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				AppState.showToast(R.string.message_select_wallpaper, this);
			}
	        startActivity(intent);
	        finish();
		}
	}
}
