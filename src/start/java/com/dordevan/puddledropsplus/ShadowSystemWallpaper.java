/*
 * Robolectric shadow that answers WallpaperManager.getDrawable with a bitmap kept in a static
 * field. On first use that bitmap is made as a 48x80 bitmap of one colour.
 */
package com.dordevan.puddledropsplus;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's system wallpaper. Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36
 * class and cannot load on SDK 35, so this one takes its place (robolectric.properties): the
 * system wallpaper is a plain bitmap that the host holds.
 */
@Implements(WallpaperManager.class)
public class ShadowSystemWallpaper {
	/** What the system shows as its wallpaper: a plain placeholder unless a caller sets another. */
	public static Bitmap wallpaper;

	@Implementation
	protected Drawable getDrawable() {
		if (wallpaper == null) {
			wallpaper = Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888);
			wallpaper.eraseColor(Color.rgb(60, 60, 120));
		}
		// The same bitmap is wrapped in a new drawable on each call. A test that sets wallpaper
		// before a call therefore changes what that call and every later one returns.
		return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
	}
}
