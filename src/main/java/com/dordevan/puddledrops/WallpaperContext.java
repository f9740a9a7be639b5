/*
 * A ContextWrapper with nothing added: every call goes to the wrapped service context.
 */
package com.dordevan.puddledrops;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The wallpaper's context: the running PuddleDropService, through which GLWater reaches the
 * resources, the strings and the system wallpaper.
 */
public class WallpaperContext extends ContextWrapper {

	public WallpaperContext(Context service) {
		super(service);
	}
}
