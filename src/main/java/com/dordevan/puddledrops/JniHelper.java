package com.dordevan.puddledrops;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

/**
 * Turns "R.type.name" strings into resource ids by reflection and loads them as bitmaps.
 */
public class JniHelper extends Application {

	private static final String TAG = "PuddleDrops/JniHelper";

	/**
	 * Requires exactly three dot-separated parts with "R" first. "R.drawable.background" passes;
	 * "R.drawable" and "a.R.drawable.x" fail.
	 */
	private static boolean IsPrecompiledResource(String resourceIdentifier) {
		String[] parts;
		Pattern pattern = Pattern.compile("[.]");

		parts = pattern.split(resourceIdentifier);
		return parts.length == 3 && parts[0].equals("R");
	}

	private static int GetResourceId(String resourceIdentifier) {
		String[] parts;
		String rClassName, className, fieldName;
		if (!IsPrecompiledResource(resourceIdentifier))
			throw new IllegalArgumentException("Resource format must be R.type.name");

		// Split the resource identifier string into the resource type and resource name
		Pattern pattern = Pattern.compile("[.]");
		parts = pattern.split(resourceIdentifier);

		// Form the R class name
		rClassName = R.class.getPackage().getName() + ".R";

		// Now we have the full class name
		className = rClassName + "$" + parts[1];
		// For "R.drawable.background" this reads field "background" of the nested class
		// "<package>.R$drawable".
		fieldName = parts[2];

		try {
			// Load the class by name
			Class<?> whichR = Class.forName(className);
			Field field = whichR.getField(fieldName);

			// R fields are static, hence the null receiver. Any reflection failure is reported as
			// Resources.NotFoundException.
			return field.getInt(null);
		} catch (Exception ex) {
			throw new Resources.NotFoundException();
		}
	}
	

	/**
	 * Loads the specified bitmap resource
	 * 
	 * @param resourceIdentifier
	 *            the resource to load in the format of "R.type.name"
	 * @return the bitmap object handle
	 */
	public static Object AcquireBitmap(String resourceIdentifier) {
		// Log the get resource request
		Log.i(TAG, String.format("AcquireBitmap: %s", resourceIdentifier));

		// Load the bitmap with specified resource identifier
		Bitmap bitmap = BitmapLoader.loadBitmap(GetResourceId(resourceIdentifier), 0);

		// The caller never receives null; a failed load throws instead.
		if (null == bitmap)
			throw new NullPointerException("GetBitmapResource: " + resourceIdentifier
					+ " could not be acquired!");

		return bitmap;
	}

}
