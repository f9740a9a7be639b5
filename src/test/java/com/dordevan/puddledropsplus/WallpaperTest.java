/*
 * Runs the plus edition's wallpaper from PuddleDropService down to native code, whose calls
 * WallpaperHost records as a text log that the tests search. Tests write "PuddleDropsPreferences"
 * before building the service, since the service loads the settings into AppState when created.
 * Later changes reach AppState only through UserPreferences.loadPreferences. setUp calls
 * AppState.resetGiveUp because a load error is toasted only once until that reset.
 */
package com.dordevan.puddledropsplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;

import com.dordevan.puddledrops.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The main wallpaper, from its service to the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private Context app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("PuddleDropsPreferences", Context.MODE_PRIVATE);
		AppState.resetGiveUp();
	}

	/**
	 * Builds a new service and host on a 480x800 screen; preview picks the preview engine, where
	 * scrolling is ignored.
	 */
	private WallpaperHost show(final boolean preview) {
		final PuddleDropService service = Robolectric.buildService(PuddleDropService.class).create().get();
		return new WallpaperHost(service, preview, 480, 800);
	}

	/**
	 * Writes a blank PNG of the given size into an existing folder and returns the file, so a URI
	 * can be made in one expression; RulesTest uses it too.
	 */
	static File png(final File file, final int width, final int height) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Idles the main looper first so toasts posted there are shown; returns null when none has
	 * been shown.
	 */
	private static String lastToast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/**
	 * Stored "4" becomes imageSource 4 and the int zoom 50 becomes 1 + 50/100 = 1.5.
	 */
	@Test
	public void serviceSetsUpAppStateAndSettingsAndMakesEngines() {
		prefs.edit().putString("image_source", "4").putInt("zoom", 50).commit();
		final PuddleDropService service = Robolectric.buildService(PuddleDropService.class).create().get();
		assertSame(service, AppState.getContext());
		assertTrue(AppState.handler instanceof ToastHandler);
		assertEquals(4, AppState.imageSource);
		assertEquals(1.5f, AppState.zoom, 0.001f);
		assertTrue(service.onCreateEngine() instanceof PuddleDropEngine);
	}

	@Test
	public void framesAreDrawnOverEachImageSource() throws Exception {
		final String uri = Uri.fromFile(png(new File(app.getFilesDir(), "custom.png"), 40, 30)).toString();
		prefs.edit().putString("background_uri", uri).commit();
		// Indexed by image_source 0 to 5; source 2 is the 40x30 custom picture written above.
		final String[] expected = { "64x64", "48x80", "40x30", "64x64", "64x64", "64x64" };
		for (int source = 0; source <= 5; source++) {
			prefs.edit().putString("image_source", Integer.toString(source)).commit();
			final WallpaperHost host = show(false);
			host.frames(3);
			final String calls = host.nativeCalls();
			assertTrue(source + ": " + calls, calls.contains("background " + expected[source] + ") = 0"));
			assertTrue(calls.contains("SetZoom(") && calls.contains("SetWaterDepth(") && calls.contains("ready"));
			// After destroy, runQueuedEvents lets the closing summary with 3 steps and 3 frames
			// reach the log.
			host.engine.onDestroy();
			host.runQueuedEvents();
			assertTrue(host.nativeCalls().contains("after 3 steps, 3 frames"));
		}
	}

	/**
	 * Trace: the down at 100.7, 200 drops at 100, 200. The move to 130, 230 is about 42 pixels
	 * from that drop, under 50, so nothing drops. 151, 200 is 51 away, so it drops. With
	 * multitouch off, moves make no drops.
	 */
	@Test
	public void touchDropsRippleAndMovesOverFiftyPixelsDropAnother() {
		final WallpaperHost host = show(false);
		host.touch(MotionEvent.ACTION_DOWN, 100.7f, 200f);
		host.touch(MotionEvent.ACTION_MOVE, 130f, 230f);
		host.touch(MotionEvent.ACTION_MOVE, 151f, 200f);
		final String calls = host.nativeCalls();
		assertTrue(calls, calls.contains(", 100, 200)"));
		assertFalse(calls.contains(", 130, 230)"));
		assertTrue(calls.contains(", 151, 200)"));

		prefs.edit().putBoolean("enable_multitouch", false).commit();
		UserPreferences.loadPreferences(app);
		host.touch(MotionEvent.ACTION_MOVE, 300f, 500f);
		assertFalse(host.nativeCalls().contains(", 300, 500)"));
	}

	/**
	 * A scroll reaches native code only with scroll_background on and outside preview; the preview
	 * host and the host with scrolling off log no 0.250.
	 */
	@Test
	public void scrollingMovesBackgroundOnlyWhenOnAndNotInPreview() {
		prefs.edit().putBoolean("scroll_background", true).commit();
		WallpaperHost host = show(false);
		host.scroll(0.75f);
		assertTrue(host.nativeCalls().contains(", 0.750)"));
		host = show(true);
		host.scroll(0.25f);
		assertFalse(host.nativeCalls().contains("0.250"));
		prefs.edit().putBoolean("scroll_background", false).commit();
		host = show(false);
		host.scroll(0.25f);
		assertFalse(host.nativeCalls().contains("0.250"));
	}

	/**
	 * onVisibilityChanged(false) calls the view's onPause and true calls its onResume, in that
	 * order.
	 */
	@Test
	public void visibilityPausesAndResumesTheGLView() {
		final WallpaperHost host = show(false);
		// Robolectric's GLSurfaceView makes onPause and onResume no-ops: a view that records them
		final StringBuilder calls = new StringBuilder();
		host.engine.glView = new GLSurfaceView(app) {
			@Override public void onPause() { calls.append("pause "); }
			@Override public void onResume() { calls.append("resume "); }
		};
		host.engine.onVisibilityChanged(false);
		host.engine.onVisibilityChanged(true);
		assertEquals("pause resume ", calls.toString());
	}

	/**
	 * A new zoom of 30 is loaded and the preferences-updated broadcast is sent. Idling delivers
	 * it, and the next frame logs DestroyWater and a call with 1 + 30/100 = 1.300.
	 */
	@Test
	public void changedSettingsReachTheRunningWallpaper() {
		final WallpaperHost host = show(false);
		host.frames(1);
		prefs.edit().putInt("zoom", 30).commit();
		UserPreferences.loadPreferences(app);
		app.sendBroadcast(new android.content.Intent(app.getString(R.string.intent_preferences_updated)));
		shadowOf(Looper.getMainLooper()).idle();
		host.frames(1);
		final String calls = host.nativeCalls();
		assertTrue(calls, calls.contains("DestroyWater(") && calls.contains(", 1.300)"));
	}

	/**
	 * Custom Image with an empty URI shows the need-background toast once. A further surface
	 * change shows nothing new until resetGiveUp, after which the toast comes again. InitGL is
	 * never called.
	 */
	@Test
	public void loadErrorIsToldOnceUntilReset() {
		prefs.edit().putString("image_source", "2").putString("background_uri", "").commit();
		final WallpaperHost host = show(false);
		assertEquals(app.getString(R.string.message_need_background), lastToast());
		host.renderer.onSurfaceChanged(host.gl, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		AppState.resetGiveUp();
		host.renderer.onSurfaceChanged(host.gl, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(host.nativeCalls().contains("InitGL"));
	}

	/**
	 * The custom file doesn't exist yet, so the storage-unavailable toast is shown. Once the file
	 * is written and a change is notified for its URI, the next frame loads it at 20x10.
	 */
	@Test
	public void unreadableCustomImageIsWatchedAndRetriedWhenItChanges() throws Exception {
		final File file = new File(app.getFilesDir(), "later.png");
		final Uri uri = Uri.fromFile(file);
		prefs.edit().putString("image_source", "2").putString("background_uri", uri.toString()).commit();
		final WallpaperHost host = show(false);
		assertEquals(app.getString(R.string.message_storage_unavailable), lastToast());
		png(file, 20, 10);
		app.getContentResolver().notifyChange(uri, null);
		shadowOf(Looper.getMainLooper()).idle();
		host.frames(1);
		assertTrue(host.nativeCalls(), host.nativeCalls().contains("background 20x10) = 0"));
	}
}
