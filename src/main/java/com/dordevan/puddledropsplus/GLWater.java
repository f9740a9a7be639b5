package com.dordevan.puddledropsplus;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Handler;

import com.dordevan.puddledrops.R;

import java.io.FileNotFoundException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Owns one native water handle plus the GL textures for the background and reflection. All native
 * calls go through waterHandle, which is 0 when no water state exists.
 */
public class GLWater implements WallpaperRenderer {

	private static boolean libraryMissing;

	static {
		libraryMissing = false;
		try {
			// If this load fails, libraryMissing makes onSurfaceChanged return early, so glReady
			// stays false and no native method is ever called.
			System.loadLibrary("puddle_drops");
		}
		catch (UnsatisfiedLinkError e) {
			// Tell AppState that the native library failed to load
			AppState.giveUpOnLoad(R.string.message_app_not_properly_installed);
			libraryMissing = true;
		}
	}
	
	// Frame timing
	private long lastFrameTime;
	
	// Water rendering
	private int waterHandle;
	private boolean waterInitFailed;
	private boolean glReady;
	private int surfaceWidth, surfaceHeight;
	
	// Background management
    ContentObserver backgroundObserver = new PreferenceObserver(this, new Handler());
	boolean surfaceDirty = true;
	private boolean backgroundNeedsUpload = true;
	private Bitmap background = null;
	private float offset = 0.5f;
	private int backgroundTexture = -1;
	private int reflectionTexture = -1;

	// JNI-facing methods
	public static native int CreateWater(Context ctx);
    private static native String GetLastErrorMessage();
    private static native void DestroyWater(int handle);
	private static native void OnTouchDown(int handle, int x, int y);
	private static native boolean InitWater(int handle, int gridPoints);
	private static native void SetDropSize(int handle, float size);
	private static native void SetWaterDepth(int handle, float depth);
	private static native void SetOffset(int handle, float offset);
	private static native void SetFragmentShader(int handle, int shaderType);
	private static native void SetZoom(int handle, float zoom);
	private static native void SetSpeed(int handle, int speed);
	private static native void SetRandomDrops(int handle, boolean enabled, float interval);
    private static native int InitGL(int waterHandle,
    		int screenWidth, int screenHeight, int backgroundWidth, int backgroundHeight);
	private static native boolean StepWater(int handle);
	private static native boolean RenderGL(int handle);

	// Renderer methods
	@Override
	public void onDrawFrame(GL10 gl) {
		// Clear the GL buffer
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		// Reinitialize GL if the surface changed
		if (surfaceDirty) {
			// surfaceDirty is set by invalidate(). The last known size is reused so the background
			// is reloaded and GL state rebuilt.
			onSurfaceChanged(gl, surfaceWidth, surfaceHeight);
		}
		
		// Only draw if all required OpenGL structures are ready
		if (glReady) {
			// Run the simulation!
			if (StepWater(waterHandle)) {
				// Native step and render return true on failure.
				throw new RuntimeException("StepWater() failed!");
			}
			// Render the water and background strip
			if (RenderGL(waterHandle)) {
				throw new RuntimeException("RenderGL() failed!");
			}
	
			// Cap the frame rate at 30
			long currentFrameTime = System.currentTimeMillis();
			// Measured from the end of the previous sleep, so this covers clear, step and render.
			// For example, 20 ms of work sleeps 13 ms, about 30 fps.
			final long totalFrameTime = currentFrameTime - lastFrameTime;
			long sleepTime = 0;
			if (totalFrameTime < 33) {
				sleepTime = 33 - totalFrameTime;
			}
			try {
				// Always sleeps at least 1 ms, even when a frame already took 33 ms or more.
				Thread.sleep(sleepTime < 1 ? 1 : sleepTime);
			}
			catch (InterruptedException e) {
				// Ignore interruption exceptions
			}
			lastFrameTime = System.currentTimeMillis();
		}
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Query the OpenGL max texture size
    	int[] sizeBuffer = new int[1];
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, sizeBuffer, 0);
		// This is the GL limit. onSurfaceChanged may lower it, and BitmapLoader uses the final
		// value to size decoded backgrounds.
		AppState.maxTextureSize = sizeBuffer[0];
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int newWidth, int newHeight) {
		if (libraryMissing) {
			return;
		}
		
		// Ignore invalid dimensions
		if (newWidth == 0 || newHeight == 0) {
			return;
		}
		
		// Set the OpenGL viewport
		GLES20.glViewport(0, 0, newWidth, newHeight);
		
		// Caps texture size at twice the longer screen side. For example, a 1280x720 screen with a
		// GL limit of 4096 gives 2560.
		int newScreenMax = Math.max(newWidth, newHeight);
		if (newScreenMax * 2 < AppState.maxTextureSize) {
			AppState.maxTextureSize = newScreenMax * 2;
		}
		
		// If the screen dimensions changed, we have to destroy the water
		// state and recreate it again
		if (newWidth != surfaceWidth ||
			newHeight != surfaceHeight ||
			surfaceDirty) {
			// The native state is tied to the old size, so it is destroyed. waterInitFailed is
			// cleared so InitWater is tried again on the new handle.
			if (waterHandle != 0) {
				DestroyWater(waterHandle);
				waterHandle = 0;
				waterInitFailed = false;
			}
		}
		surfaceDirty = false;
        // Cleared on every call so InitGL always runs again. Frames only clear the screen until it
        // succeeds.
        glReady = false;
        surfaceWidth = newWidth;
        surfaceHeight = newHeight;
        
    	// Load up the background
		if (background == null) {
			// A nonzero result means the failure was already reported through giveUpOnLoad.
			// Returning leaves glReady false.
			if (loadBackground() != 0) {
				return;
			}
		}

		// Create the water state, only on demand
		if (waterHandle == 0) {
    		waterHandle = CreateWater(AppState.getContext());
		}
		// The setters below need a valid handle, so a failed CreateWater is fatal.
		if (waterHandle == 0) {
			throw new RuntimeException("CreateWater() failed!");
		}
		
		// Re-initialize OpenGL only if necessary
		if (!glReady && background != null) {
			int texWidth = background.getWidth();
			int texHeight = background.getHeight();

			boolean allocateBackground = true;
			// The old texture is reused only when no new bitmap was loaded and the handle is still
			// valid in the current GL context.
			if (!backgroundNeedsUpload) {
				if (GLES20.glIsTexture(backgroundTexture)) {
					allocateBackground = false;
				}
			}
			
			// Load textures
			if (allocateBackground) {
				backgroundTexture = TextureLoader.loadTexture(background,
						GLES20.GL_TEXTURE0, backgroundTexture);
			}
			// The reflection texture is uploaded once per GL context. The bitmap is recycled once
			// TextureLoader returns.
			if (!GLES20.glIsTexture(reflectionTexture)) {
				Bitmap bitmap = BitmapLoader.loadResourceBitmap(R.drawable.reflection);
				reflectionTexture = TextureLoader.loadTexture(bitmap,
						GLES20.GL_TEXTURE1, reflectionTexture);
				bitmap.recycle();
			}

			// A result of 1 is a fatal native error. A result of 2 rejects the background and
			// leaves glReady false. Any other value means GL is ready.
			switch (InitGL(waterHandle, surfaceWidth, surfaceHeight, texWidth, texHeight)) {
			case 1:
				// Native initialization error
				throw new IllegalStateException(GetLastErrorMessage());
			case 2:
				// Tell AppState that the background is invalid and let it handle it
				AppState.giveUpOnLoad(R.string.message_bad_background);
				break;
			default:
				backgroundNeedsUpload = false;
				glReady = true;
				break;
			}
		}
		if (!AppState.scrollBackground) {
			// When scrolling is off, the background stays centred whatever offset the launcher
			// last sent.
			offset = 0.5f;
		}
		SetOffset(waterHandle, offset);
		SetZoom(waterHandle, AppState.zoom);
		SetRandomDrops(waterHandle, AppState.randomDrops, AppState.randomDropInterval);
		SetSpeed(waterHandle, AppState.animationSpeed);
		// Maps the setting onto the drop size. For example, dropSize 3 gives 0.7 + 1 = 1.7.
		SetDropSize(waterHandle, 0.7f + (AppState.dropSize / 3f));
		SetWaterDepth(waterHandle, AppState.waterDepth);
		SetFragmentShader(waterHandle, AppState.fragmentShader);

		// Initialize the water simulation if OpenGL initialization was
		// successful and the water hasn't already failed to initialize
		if (glReady && !waterInitFailed) {
			if (InitWater(waterHandle, AppState.gridPoints)) {
				waterInitFailed = false;
			}
			else {
				waterInitFailed = true;
			}
		}
	}

	// Public API for WallpaperService classes
	public final void release() {
		// Frees the native state and background. A later onSurfaceChanged reloads the background
		// and creates a new handle.
		if (waterHandle != 0) {
			DestroyWater(waterHandle);
			waterHandle = 0;
		}
		recycleBackground();
	}
	public final void touchDown(int x, int y) {
        // Touches that arrive before GL setup finishes are dropped.
        if (glReady) {
        	OnTouchDown(waterHandle, x, y);
		}
	}
	public final void setScrollOffset(float offset) {
		// The offset is stored even when not ready, so the next onSurfaceChanged applies it.
		this.offset = offset;
        if (glReady) {
        	SetOffset(waterHandle, offset);
		}
	}
	
	// Implement background management
    final void recycleBackground() {
    	if (background != null) {
    		background.recycle();
    		background = null;
    	}
    }
    /**
     * Returns 0 when a background was loaded and 1 after reporting a failure. Any previous bitmap
     * is recycled first.
     */
    private int loadBackground() {
    	recycleBackground();
		
		// Load the image
		switch(AppState.imageSource) {
		case 1:
			// Load the current wallpaper
			WallpaperManager wpm = WallpaperManager.getInstance(AppState.getContext());
			Bitmap wallpaper = ((BitmapDrawable)wpm.getDrawable()).getBitmap();
			try {
				background = Bitmap.createScaledBitmap(wallpaper,
						wallpaper.getWidth(), wallpaper.getHeight(), true);
			}
			// If we catch an OutOfMemoryError, then give up on the load and
			// let AppState handle it
			catch (OutOfMemoryError e) {
				background = null;
			}
			if (background == null) {
				AppState.giveUpOnLoad(R.string.message_bad_background);
				return 1;
			}
			break;
		case 2:
			// Load a custom image if one has been set
			if (AppState.backgroundUri.equals("")) {
				AppState.giveUpOnLoad(R.string.message_need_background);
				return 1;
			}
			// Load images from the Gallery or SD card
			else {
				try {
					background = BitmapLoader.loadBitmap(AppState.backgroundUri);
				}
			    // Watch the image URI for changes if it can't be opened
				catch (FileNotFoundException e) {
					AppState.giveUpOnLoad(R.string.message_storage_unavailable);
					
					ContentResolver resolver = AppState.getContext().getContentResolver();
					Uri uri = Uri.parse(AppState.backgroundUri);
					// The URI is observed so a later change to it can be noticed. loadBackground
					// still returns failure now.
					resolver.registerContentObserver(uri, false, backgroundObserver);
					return 1;
				}
				
				if (background == null) {
					AppState.giveUpOnLoad(R.string.message_bad_background);
					return 1;
				}
			}
			break;
		// Sources 0, 3, 4 and 5 map to bundled images. Any other value leaves background null and
		// is reported.
		default:
			// Load a predefined background resource
			if (AppState.imageSource == 3) {
				background = BitmapLoader.loadResourceBitmap(R.drawable.sand);
			}
			if (AppState.imageSource == 4) {
				background = BitmapLoader.loadResourceBitmap(R.drawable.lemon);
			}
			if (AppState.imageSource == 5) {
				background = BitmapLoader.loadResourceBitmap(R.drawable.water);
			}
			if (AppState.imageSource == 0) {
				background = BitmapLoader.loadResourceBitmap(R.drawable.tiles);
			}
			if (background == null) {
				AppState.giveUpOnLoad(R.string.message_need_background);
				return 1;
			}
			break;
		}
		// Forces the next GL setup to upload this bitmap instead of reusing the old texture.
		backgroundNeedsUpload = true;
		return 0;
    }
    /**
     * Called once the watched custom image changed and the old bitmap was recycled: the next frame
     * loads the background again.
     */
    final void initBackgroundChooser() {
    	surfaceDirty = true;
    }
    public final void invalidate() {
    	// Drops the bitmap and marks the surface dirty, so the next frame reloads the background
    	// and rebuilds the water.
    	recycleBackground();
    	surfaceDirty = true;
    }
}
