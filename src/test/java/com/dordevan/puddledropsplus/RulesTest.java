/*
 * Pins down rules shared by the wallpaper's parts. BitmapLoader fits a picture under
 * AppState.maxTextureSize. GLWallpaperEngine ignores only certain EGL messages. Settings stored as
 * ints are converted to strings, and engine calls made before the surface exists are kept and
 * replayed. The tests write AppState's static fields directly, so each sets the values it relies
 * on.
 */
package com.dordevan.puddledropsplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;

/** The rules that the wallpaper, its settings and its editions rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Worked numbers with a limit of 100: 400x300 comes out 100x75 and 250x100 comes out 100x40,
	 * the long side brought to the limit with the ratio kept and the config set to
	 * AppState.pixelFormat. At 4096 the 250-wide picture stays 250 wide, and a missing file raises
	 * FileNotFoundException.
	 */
	@Test
	public void bitmapsAreSubsampledAndScaledToTheTextureLimit() throws Exception {
		// Constructing AppState with the context sets up the static state the loader reads; the
		// limit is then overridden.
		new AppState(app);
		AppState.maxTextureSize = 100;
		final String quarter = Uri.fromFile(WallpaperTest.png(new File(app.getFilesDir(), "a.png"), 400, 300)).toString();
		Bitmap bitmap = BitmapLoader.loadBitmap(quarter);
		assertEquals(100, bitmap.getWidth());
		assertEquals(75, bitmap.getHeight());
		assertEquals(AppState.pixelFormat, bitmap.getConfig());
		final String between = Uri.fromFile(WallpaperTest.png(new File(app.getFilesDir(), "b.png"), 250, 100)).toString();
		bitmap = BitmapLoader.loadBitmap(between);
		assertEquals(100, bitmap.getWidth());
		assertEquals(40, bitmap.getHeight());
		AppState.maxTextureSize = 4096;
		assertEquals(250, BitmapLoader.loadBitmap(between).getWidth());
		try {
			BitmapLoader.loadBitmap(Uri.fromFile(new File(app.getFilesDir(), "none.png")).toString());
			fail();
		} catch (FileNotFoundException expected) {
		}
		// A picture from a content provider: each stream that the loader opens is closed
		final Uri content = Uri.parse("content://media/external/images/media/3");
		final byte[] png = java.nio.file.Files.readAllBytes(new File(app.getFilesDir(), "b.png").toPath());
		// One-element arrays, so the supplier lambda can change counts that the test reads
		// afterwards.
		final int[] opened = {0}, closed = {0};
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(content, () -> {
			opened[0]++;
			return new ByteArrayInputStream(png) {
				@Override
				public void close() {
					closed[0]++;
				}
			};
		});
		assertEquals(250, BitmapLoader.loadBitmap(content.toString()).getWidth());
		// One load opens the content stream twice, and both streams are closed.
		assertEquals(2, opened[0]);
		assertEquals(2, closed[0]);
	}

	@Test
	public void onlyTheExactKnownEglErrorsAreIgnored() {
		assertTrue(GLWallpaperEngine.isKnownException("java.lang.RuntimeException: eglInitialize failed"));
		assertFalse(GLWallpaperEngine.isKnownException("java.lang.RuntimeException: eglInitialize failed: 12"));
		assertFalse(GLWallpaperEngine.isKnownException("java.lang.IllegalStateException: eglInitialize failed"));
	}

	@Test
	public void settingsStoredAsIntsAreReadAndRewrittenAsStrings() {
		final SharedPreferences prefs = app.getSharedPreferences("PuddleDropsPreferences", Context.MODE_PRIVATE);
		prefs.edit().putInt("image_source", 5).putInt("fragment_shader", 0).commit();
		UserPreferences.loadPreferences(app);
		assertEquals(5, AppState.imageSource);
		assertEquals(0, AppState.fragmentShader);
		assertEquals("5", prefs.getString("image_source", null));
		assertEquals("0", prefs.getString("fragment_shader", null));
	}

	@Test
	public void callsMadeBeforeTheSurfaceAreReplayedInOrder() {
		final PuddleDropService service = Robolectric.buildService(PuddleDropService.class).create().get();
		final GLWallpaperEngine engine = new GLWallpaperEngine(service);
		// Out of order, GLSurfaceView would throw: the version after the renderer, or the mode before it
		engine.setEglVersion(2);
		engine.setRenderer(new GLWater());
		engine.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 480, 800);
		engine.onVisibilityChanged(true);
		WallpaperHost.awaitGLThreadEnd(engine.glView);
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, engine.glView.getRenderMode());
	}
}
