/*
 * Decodes a resource or file image no larger than needed. A bounds-only pass reads the size,
 * setSampleSize picks a power-of-two subsample, and the real decode runs with the same options
 * object. fit then scales the result down so that its longer side is exactly maxSize when it is
 * still too large. Both loaders share one options object between the two passes, so the second
 * pass sees what setSampleSize wrote.
 */
package com.dordevan.puddledrops;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads the older wallpaper's backgrounds. maxSize limits the longer side (0: no limit); null
 * means the image could not be decoded.
 */
public final class BitmapLoader {

	public static Bitmap loadBitmap(int resId, int maxSize) {
		Resources res = PuddleConfig.getWallpaperContext().getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The picture's own pixels, not scaled to the screen density
		options.inScaled = false;
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this returns no bitmap; it only fills outWidth and
		// outHeight.
		BitmapFactory.decodeResource(res, resId, options);
		if (!setSampleSize(options, maxSize))
			return null;
		return fit(BitmapFactory.decodeResource(res, resId, options), maxSize);
	}

	public static Bitmap loadBitmap(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (!setSampleSize(options, maxSize))
			return null;
		return fit(BitmapFactory.decodeFile(path, options), maxSize);
	}

	/**
	 * Returns a copy scaled by factor (sides rounded, at least one pixel).
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float factor) {
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
				Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
	}

	/**
	 * After a bounds pass: subsamples by the largest power of 2 that keeps the longer side at
	 * least maxSize, and readies the options for decoding. False if the image has no size.
	 */
	private static boolean setSampleSize(BitmapFactory.Options options, int maxSize) {
		// Cleared before the size check, so the same options are ready for the full decode.
		options.inJustDecodeBounds = false;
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return false;
		int longer = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Example: a 3000-pixel side with maxSize 1000 stops at 2, because 3000/4 = 750 is below
		// 1000. It decodes to 1500, and fit then scales by 1000/1500.
		while (maxSize > 0 && longer / (options.inSampleSize * 2) >= maxSize)
			options.inSampleSize *= 2;
		return true;
	}

	private static Bitmap fit(Bitmap bitmap, int maxSize) {
		if (bitmap == null || maxSize <= 0)
			return bitmap;
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= maxSize)
			return bitmap;
		return scaleBitmap(bitmap, (float)maxSize / longer);
	}
}
