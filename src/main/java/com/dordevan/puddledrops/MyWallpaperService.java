package com.dordevan.puddledrops;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;

import com.dordevan.puddledropsplus.GLWallpaperService;

/**
 * Live wallpaper service that manages a wallpaper engine.
 */
public class MyWallpaperService extends GLWallpaperService {
	Handler handler = new Handler();
	private Runnable refreshTask = new RefreshTask(this);
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	// The renderer is stored in a static field, so it must exist before any engine is created.
    	MyApp.renderer = new WallpaperRenderer(this);
    	
    	// Initialize the app's preferences
    	Preferences.loadSettings();
    	
    	// The first refresh runs one minute after the service is created.
    	handler.postDelayed(refreshTask, 60000L); // Add the update task
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops the pending refresh so it cannot run after the service is gone.
		handler.removeCallbacks(refreshTask); // Remove the task
	}
    
    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new WallpaperEngine(this);
    }
}
