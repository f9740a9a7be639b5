package com.dordevan.puddledrops;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Java side of the native water renderer. Every native call takes the handle returned by
 * CreateWater; 0 means no native instance exists.
 */
public class GLWater implements com.dordevan.puddledropsplus.WallpaperRenderer {

	private static final String TAG = "PuddleDrops/GlWater";

	static {
		// Runs on first use of the class, so the library is loaded before any native method below
		// is called.
		System.loadLibrary("puddle_drops");
	}

	private static native void SetRandomDrops(int water_handle, boolean enable_drops);

	private static native void SetOffset(int water_handle, float x);

	/**
	 * InitWater, RenderGL and StepWater return true on failure, which is how the callers below
	 * treat them.
	 */
	private static native boolean InitWater(int water_handle);

	private static native boolean RenderGL(int water_handle);

	private static native boolean StepWater(int water_handle);

	private static native int CreateWater();

	private static native void DestroyWater(int water_handle);

	/**
	 * Returns 0 on success, 1 on general failure, 2 if the texture is too large and 3 if the
	 * texture is bad; initRenderer handles each code.
	 */
	private static native int InitGL(int water_handle, Object bitmap_handle,
			int surface_width, int surface_height, boolean upload_bitmap_data);

	private static native void OnTouchDown(int water_handle, int x, int y);

	private int waterHandle;
	private Bitmap background;
	private String backgroundPath;
	
	/**
	 * True if texture upload is pending
	 */
	private boolean textureUploadPending = true;
	
	/**
	 * Offset passed to the native renderer
	 */
	private float offset = 0.5f;

	/**
	 * True if initialization successful
	 */
	private boolean initialized;
	private boolean waterInitialized;
	private boolean reloadPending;
	private int surfaceWidth;
	private int surfaceHeight;

	private long lastFrameTime;

	@Override
	public void onDrawFrame(GL10 gl) {
		
		// A reload request is carried out here on the GL thread by rerunning setup with the last
		// stored dimensions.
		if (!initialized && reloadPending) {
			onSurfaceChanged(gl, surfaceWidth, surfaceHeight);
		}
		
		// Until setup succeeds, each frame is only cleared to black.
		if (!initialized) {
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			return;
		}

		if (StepWater(waterHandle))
			throw new RuntimeException("StepWater() failed!");

		if (RenderGL(waterHandle))
			throw new RuntimeException("RenderGL() failed!");

		// Pads each frame to about 33 ms with a 5 ms minimum sleep. For example, 20 ms since the
		// last frame gives a 13 ms sleep, and 40 ms gives 5 ms.
		long diffTime = System.currentTimeMillis() - lastFrameTime;

		// enforce ~30 fps
		long sleeptime = (33 <= diffTime) ? 0 : (33 - diffTime);

		try {
			// Sleep for at least 5 milliseconds
			Thread.sleep(5 > sleeptime ? 5 : sleeptime);
		} catch (InterruptedException e) {}

		lastFrameTime = System.currentTimeMillis();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		// Forces initRenderer to call InitGL again with the new surface.
		initialized = false;
		
		// Returns with initialized still false and any pending reload kept, so frames keep
		// clearing until a valid size arrives.
		if (0 == width || 0 == height) {
			
			Log.w(TAG, String.format("onSurfaceChanged: Received invalid dimensions [%d, %d]"
					+ " - ignoring", width, height));
			return;
		}
		
		// The native water is sized to the surface, so a size change destroys it and a new one is
		// created below.
		if (width != surfaceWidth || height != surfaceHeight) {
			Log.i(TAG, "onSurfaceChanged: Initializing due to new surface dimensions");
			
			if (0 != waterHandle) {
				DestroyWater(waterHandle);
				
				waterHandle = 0;
				waterInitialized = false;
				// The new water has no texture yet, so the background is uploaded again.
				textureUploadPending = true;
			}
			
			initialized = false;
		}

		surfaceWidth = width;
		surfaceHeight = height;
		
		/* If there is a pending reload we can stop it now
		 * since are going to check for a reload below
		 */
		reloadPending = false;
		
		// Load the background from the system wallpaper,
		// the default drawable or a custom file
		if (null == background || !backgroundPath.equals(PuddleConfig.backgroundSetting)) {
			// Reached on the first load or after the setting changes. backgroundPath is only read
			// once background is non-null, and by then it has been set.
			initialized = false;
			
			// Load some specified background
			boolean loadError = false;

			// Size limit passed to BitmapLoader; for example, a height of 800 gives 1000.
			final int maximumSize = (int)(height * 1.25f);
			
			final String wallpaperStrSys = PuddleConfig.getWallpaperContext().
					getString(R.string.str_system_wallpaper_pref);
			final String wallpaperStrDef = PuddleConfig.getWallpaperContext().
					getString(R.string.str_default_wallpaper_pref);
			
			if (PuddleConfig.backgroundSetting.equals(wallpaperStrSys)) {
				Log.i(TAG, "LoadBackground: Loading system wallpaper");
					
				background = ((BitmapDrawable)WallpaperManager.
						getInstance(PuddleConfig.getWallpaperContext()).getDrawable()).
						getBitmap();

				if (background == null) {
					Log.e(TAG, "LoadBackground: Failed to load system wallpaper");
					PuddleConfig.showError(R.string.str_wallpaper_error);
					loadError = true;
				}
				else {
					textureUploadPending = true;
				}

			} else if (PuddleConfig.backgroundSetting.equals(wallpaperStrDef)) {
				Log.i(TAG, "LoadBackground: Loading default wallpaper");

				// Load the default background
				background = BitmapLoader.loadBitmap(R.drawable.background, maximumSize);

				if (background == null) {
					Log.e(TAG, "LoadBackground: Failed to load default wallpaper");
					PuddleConfig.showError(R.string.str_wallpaper_error);
					loadError = true;
				}
				else {
					textureUploadPending = true;
				}

			} else {
				// Load a wallpaper that was specified in settings
				Log.i(TAG, "LoadBackground: Using custom background '"
						+ PuddleConfig.backgroundSetting + "'");

				background = BitmapLoader.loadBitmap(PuddleConfig.backgroundSetting, maximumSize);

				// Report why the configured background could not be loaded
				if (background == null) {

					// Unmounted storage gets its own error message so it is not reported as a bad
					// file.
					if (isUnderExternalStorage(PuddleConfig.backgroundSetting)) {
						String state = Environment.getExternalStorageState();
						if (!Environment.MEDIA_MOUNTED.equals(state)
								&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
							Log.w(TAG, "LoadBackground: Background not"
									+ " loaded because external storage is unavailable");
							PuddleConfig.showError(R.string.str_external_storage_error);
						} else {
							Log.e(TAG, "LoadBackground: Background load failed");
							PuddleConfig.showError(R.string.str_bgload_error);
						}
					} else {
						Log.e(TAG, "LoadBackground: Background load failed");
						PuddleConfig.showError(R.string.str_bgload_error);
					}

					loadError = true;
				}
				else {
					textureUploadPending = true;
				}
			}
			
			// Leaves the renderer uninitialized; frames stay black until the next surface change
			// or reload request.
			if (loadError) return;
		}
		
		// BACKGROUND LOADED
		// Record the loaded background path
		backgroundPath = PuddleConfig.backgroundSetting;
		
		// An existing handle is reused when the dimensions did not change.
		if (0 == waterHandle) {
			Log.i(TAG, "onSurfaceChanged: Initializing water with dimensions ["
					+ width + ", " + height + "]");
			
			waterHandle = CreateWater();
		}
		
		if (0 == waterHandle)
			throw new RuntimeException("CreateWater() failed!");

		initRenderer();
		
		// initRenderer can return without success on a bad or tiny texture; settings and InitWater
		// are then skipped.
		if (initialized) {
			applySettings();

			// InitWater runs once per handle; the flag is reset when the handle is destroyed for a
			// resize.
			if (!waterInitialized) {

				if (InitWater(waterHandle)) {
					Log.e(TAG, "InitWater: Failed!");
					waterInitialized = false;
				} else
					waterInitialized = true;
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}

	public final void releaseWater() {
		if (0 != waterHandle) {
			DestroyWater(waterHandle);
			waterHandle = 0;
		}
	}
	
	/**
	 * Notifies the engine that it needs to reload its background 
	 * on the next render frame. Does nothing if the engine is
	 * already initialized.
	 */
	public final void requestReload() {
		if (!initialized)
			reloadPending = true;
	}

	public final void touchDown(int x, int y) {
		if (initialized)
			OnTouchDown(waterHandle, x, y);
	}
	
	/**
	 * Sets the offset passed to the native renderer
	 */
	public final void setOffset(float x) {
		// Stored even when not initialized, so applySettings sends it once the renderer is ready.
		offset = x;
		
		if (initialized)
			SetOffset(waterHandle, offset);
	}
	
	/**
	 * Compares whole path components, so "/mnt/sdcard/a.png" is under "/mnt/sdcard" but
	 * "/mnt/sdcard2/a.png" is not.
	 */
	private static boolean isUnderExternalStorage(String filepath) {
		File externalStorage = Environment.getExternalStorageDirectory();
		String externalPath = externalStorage.getAbsolutePath();
		String absolutePath = new File(filepath).getAbsolutePath();
		Pattern pattern = Pattern.compile("[/]");

		String[] storageParts = pattern.split(externalPath);
		String[] pathParts = pattern.split(absolutePath);

		if (storageParts.length <= pathParts.length) {
			
			for (int i = 0; i < storageParts.length; ++i) {
				if (!storageParts[i].equals(pathParts[i])) return false;
			}
			
			return true;
		}

		return false;
	}
	
	private void initRenderer() {
		
		// Only initialize if we have not
		// already initialized successfully
		if (initialized)
			return;
		
		Bitmap bg = background;
		// Each too-large retry scales the original by 0.9, 0.81, 0.729 and so on, logged as 10%,
		// 19%, 27%.
		float attempt = 0.9f;

		for (;;) {
			if (null != bg)
				Log.i(TAG, String.format("InitGL: Background is [%d, %d]",
						bg.getWidth(), bg.getHeight()));
			
			// Initializes the OpenGL renderer
			switch (InitGL(waterHandle, bg, surfaceWidth, surfaceHeight, textureUploadPending)) {
				// Success - exit initialization loop
				case 0:
					// After a successful upload, later InitGL calls are told not to upload the
					// same bitmap again.
					textureUploadPending = false;
					initialized = true;
					return;
				
				// Initialization failed - throw an exception
				case 1:
					throw new IllegalStateException("InitGL: General failure during initialization!");
				
				// Texture was too large for OpenGL to load,
				// so we'll scale it down and retry
				case 2:
					// Abort on very small images
					if (bg.getWidth() < 10 || bg.getHeight() < 10) {
						Log.e(TAG, "InitGL: Giving up on load due to bad texture dimensions");
						PuddleConfig.showError(R.string.str_bgload_error);
						return;
					}
					
					Log.e(TAG, "InitGL: Texture too large for OpenGL,"
							+ " scaling down " + String.format("%02.0f%%", 100.0f * (1.0f - attempt)));
					// Scales from the original background, not from the last attempt.
					bg = BitmapLoader.scaleBitmap(background, attempt);
					attempt *= 0.9f;
					break;
				
				// Bad texture - abort this initialization attempt
				case 3:
					Log.e(TAG, "InitGL: Giving up on load due to bad texture");
					PuddleConfig.showError(R.string.str_bgload_error);
					return;
			}
		}
	}

	public final void applySettings() {
		
		// With offset disabled, the view stays centred at 0.5.
		if (!PuddleConfig.offsetEnabled)
			offset = 0.5f;
		
		// Without a handle, values are only stored and are applied after the next setup.
		if (0 != waterHandle) {
			SetOffset(waterHandle, offset);
			SetRandomDrops(waterHandle, PuddleConfig.randomDropsEnabled);
		}
	}

}
