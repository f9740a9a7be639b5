package com.dordevan.puddledropsplus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

public final class BitmapLoader {
	public static Bitmap loadBitmap(String imageUri)
	throws FileNotFoundException {
		return decodeBitmap(new UriBitmapSource(imageUri));
	}
	/**
	 * Returns null instead of throwing when the resource cannot be opened.
	 */
	public static Bitmap loadResourceBitmap(int resId) {
		Bitmap resourceBitmap = null;
		try {
			resourceBitmap = decodeBitmap(new ResourceBitmapSource(resId));
		}
		// A missing resource yields a null bitmap
		catch (FileNotFoundException e) {}
		return resourceBitmap;
	}

	private static Bitmap decodeBitmap(BitmapSource bitmapSource) throws FileNotFoundException {
		BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
		factoryOptions.inPurgeable = true;
		factoryOptions.inInputShareable = true;
		factoryOptions.inPreferredConfig = AppState.pixelFormat;

		// Initialize options variables for subsampling factor and density
		int inSampleSize = 1;
		int targetDeviceDensity = 1000;
		
		// Perform an initial sizing pass
		factoryOptions.inScaled = true;
		factoryOptions.inDensity = targetDeviceDensity;
		factoryOptions.inJustDecodeBounds = true;
		// Bounds-only pass that reads the size without allocating pixels. An image with no size
		// returns null.
		Bitmap sizingBitmap = bitmapSource.decode(factoryOptions);
		factoryOptions.inJustDecodeBounds = false;
		if (factoryOptions.outWidth <= 0 || factoryOptions.outHeight <= 0) {
			return null;
		}

		// Figure out how large the image is
		int maxBitmapDimension = Math.max(factoryOptions.outWidth, factoryOptions.outHeight);
		
		// Try loading the bitmap, scaling by powers of 2 until it works
		boolean decodeGood = false;
		Bitmap bitmap = null;
		
		// If the image must be scaled to fit the texture size limit, perform the
		// largest power-of-2 subsampling that still fits up front
		if (maxBitmapDimension > AppState.maxTextureSize) {
			// The ratio uses integer division, so it is floored before log2. For example, a 5000px
			// image with a 2048 limit gives 5000/2048 = 2, one pass, and inSampleSize 2.
			int scaleDownPasses = (int)Math.floor(Math.log(
					(maxBitmapDimension / AppState.maxTextureSize)) / Math.log(2));
			inSampleSize = (int)Math.pow(2, scaleDownPasses);
		}
		while(!decodeGood) {
			try {
				// Configure the requested subsampling factor
				int dsSize = maxBitmapDimension / inSampleSize;
				float fractionalLargestDimension = (float)dsSize / AppState.maxTextureSize;
				if (fractionalLargestDimension < 1) {
					factoryOptions.inTargetDensity = targetDeviceDensity;
				}
				else {
					// Density scaling shrinks what subsampling left over. For example, 2500px
					// against 2048 gives a fraction of 1.22 and a target density of 819, about
					// 2048px.
					factoryOptions.inTargetDensity = (int)(targetDeviceDensity / fractionalLargestDimension);
				}
				// Decode the bitmap
				factoryOptions.inSampleSize = inSampleSize;
				bitmap = bitmapSource.decode(factoryOptions);
				
				if (bitmap == null) {
					return null;
				}

				// If the decoder couldn't decode the bitmap to the desired pixel format,
				// convert it to the requested pixel format
				if (bitmap.getConfig() != AppState.pixelFormat) { 
					// A decoder that ignored the requested config still yields the app-wide pixel
					// format.
					Bitmap converted = bitmap.copy(AppState.pixelFormat, false);
					bitmap.recycle();
					bitmap = converted;
				} 
				
				decodeGood = true;
			}
			catch (OutOfMemoryError e) {
				// Each out-of-memory error halves the decoded size and retries.
				inSampleSize *= 2;
			}
			if (decodeGood && bitmap == null) {
				return null;
			}
		}
		
		return bitmap;
	}
}
