/*
 * Runnable that reloads the shared renderer's settings and then posts itself on the service's
 * handler, to run again 60000 ms later.
 */
package com.dordevan.puddledrops;

/**
 * Refreshes the renderer's settings once a minute while the service runs.
 */
final class RefreshTask implements Runnable {
	final MyWallpaperService service;

	RefreshTask(final MyWallpaperService service) {
		this.service = service;
	}

	public final void run() {
		MyApp.onPreferencesChanged();
		
		// The service's onDestroy removes the next run
		service.handler.postDelayed(this, 60000L);
	}
}
