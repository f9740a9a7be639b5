/*
 * Holds process-wide static state: the GL texture size limit, the bitmap pixel format, the water
 * settings filled from preferences, and a Handler that tells the UI about load errors. The
 * constructor must be called with a context before getContext is used, or getContext throws.
 * giveUpOnLoad posts one message to the handler and then stays silent until resetGiveUp clears the
 * flag. Helpers show a long Toast and check whether any activity can handle an intent.
 */
package com.dordevan.puddledropsplus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

/**
* Container for public application states
*/
public final class AppState {
	private static Context appContext;
	
	// Texture size limits
	public static int maxTextureSize = 0;
	
	// Bitmap factory settings
	public static final Bitmap.Config pixelFormat = Bitmap.Config.RGB_565;
	
	// Water parameters
	public static boolean scrollBackground;
	public static float zoom = 1;
	public static boolean randomDrops;
	public static float randomDropInterval;
	public static int imageSource;
	public static String backgroundUri;
	public static int gridPoints = 360;
	public static int animationSpeed;
	public static int dropSize;
	public static float waterDepth;
	public static int fragmentShader;
	public static boolean enableMultitouch;
	
	public static int buildToken = 114122087;
	
	// Handler for notifying the UI when an error occurs
	public static Handler handler;
	/**
	 * Latches after the first reported error, so repeated failures post only one message.
	 */
	private static boolean loadGaveUp;
	
	public AppState(Context context) {
		appContext = context;
	}
    public static Context getContext() {
        if (appContext == null) {
            throw new NullPointerException(
            		"App() must be initialized with a valid context first!");
        }
    	return appContext;
    }
	public static void showToast(int resId, Context ctx) {
        // Show a long Toast with the given string resource
		if (ctx == null) {
			throw new NullPointerException("MakeServiceToast: Context passed in is null!");
		}
		
		Resources res = ctx.getResources();
        String message = res.getString(resId);
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(ctx, message, duration);
        toast.show();
	}
	
    /**
     * handler must be assigned before the first call, because it is used here without a null
     * check.
     */
    public static void giveUpOnLoad(int msgResource) {
    	if (!loadGaveUp) {
	    	// Post the message resource to the handler, only once until reset
	    	Message msg = handler.obtainMessage();
	    	msg.arg1 = msgResource;
	    	handler.sendMessage(msg);
	        loadGaveUp = true;
    	}
    }
    public static void resetGiveUp() {
    	loadGaveUp = false;
    }
    /**
     * Only activities that accept the default category count, because the query uses
     * MATCH_DEFAULT_ONLY.
     */
    public static boolean canResolveIntent(Context ctx, Intent intent) {
		PackageManager packageManager = ctx.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
    }
}
