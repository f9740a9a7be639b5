/*
 * Drives the older edition's wallpaper in Robolectric through a WallpaperHost, which builds a
 * home-screen engine over a PuddleDropService and records each native call as one growing text
 * log. Each test may seed "PuddleDropsPreferences", then starts the host. It then acts through
 * frames, touches, scrolls or clicks on settings rows, and checks fragments of the log. news
 * returns only the part of the log added since its previous call. The order of news calls within a
 * test therefore decides which native calls each assertion can see.
 */
package com.dordevan.puddledrops;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.dordevan.puddledropsplus.WallpaperHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OlderEditionTest {
	/**
	 * The host under test; start replaces it, so each test works on one freshly built service and
	 * engine.
	 */
	private WallpaperHost host;
	/**
	 * Length of the native-call log already returned by news; it starts at zero, so the first news
	 * call returns everything logged since start.
	 */
	private int seen;

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The older wallpaper on the home screen, with the given background setting (null: default). */
	private void start(String background, int height) {
		// The setting is committed before the service is built so the engine's first surface
		// already loads this background; with null the stored value is left alone and the 64x64
		// default is drawn.
		if (background != null) {
			app().getSharedPreferences("PuddleDropsPreferences", 0).edit()
					.putString("change_custom", background).commit();
		}
		// false picks the home-screen engine rather than the preview; the screen is always 480
		// pixels wide and only its height varies.
		host = new WallpaperHost(Robolectric.buildService(PuddleDropService.class).create().get(), false, 480, height);
	}

	/** What reached the native stand-in since the last call. */
	private String news() {
		// Example: if the log holds 120 characters and seen is 80, the last 40 are returned and
		// seen becomes 120, so a later call returns only what came after.
		String calls = host.nativeCalls();
		String news = calls.substring(seen);
		seen = calls.length();
		return news;
	}

	/** The wallpaper shows again after the settings: GLSurfaceView calls onSurfaceChanged. */
	private String shownAgain() {
		// Repeats a portrait 480x800 surface change, which makes the renderer load the background
		// again with whatever settings are now stored; the calls this causes are returned through
		// news.
		host.renderer.onSurfaceChanged(host.gl, 480, 800);
		return news();
	}

	private static WallpaperSettings click(String key) {
		// setup takes the activity through create, start and resume, so its rows exist before the
		// click; the activity is returned so the caller can check whether it finished or answer
		// the picker it started.
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		return settings;
	}

	/**
	 * The parent folder is created first because the MediaStore DATA path may point into a folder
	 * that does not exist yet; the picture is blank ARGB_8888 saved as PNG.
	 */
	private static void savePng(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * runQueuedEvents runs the work still queued after onDestroy before the log is read, so the
	 * closing summary with 3 steps, 3 frames and 1 touch is in it; the landscape 800x480 surface
	 * must load the 64x64 background again.
	 */
	@Test
	public void olderWallpaperDrawsTheDefaultBackgroundAndTakesTouches() {
		start(null, 800);
		host.frames(3);
		host.touch(MotionEvent.ACTION_DOWN, 100, 200);
		// Turned sideways: the new water gets the background again
		host.renderer.onSurfaceChanged(host.gl, 800, 480);
		host.engine.onDestroy();
		host.runQueuedEvents();
		String calls = news();
		assertTrue(calls, calls.contains("screen 480x800, background 64x64, upload) = 0"));
		assertTrue(calls, calls.contains("grid 0): ready"));
		assertTrue(calls, calls.contains(", 100, 200)\n"));
		assertTrue(calls, calls.contains("after 3 steps, 3 frames, 1 touches"));
		assertTrue(calls, calls.contains("screen 800x480, background 64x64, upload) = 0"));
	}

	/**
	 * One running wallpaper is driven through the settings rows in turn; every check uses news so
	 * it sees only the calls caused by the latest step.
	 */
	@Test
	public void settingsRowsReachTheRunningWater() throws Exception {
		// A background that cannot be loaded: the water waits for a reload
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		start("/gone.png", 800);
		assertFalse(news().contains("InitGL"));

		// The gallery's picture: a MediaStore entry, its file at the entry's DATA path
		ContentResolver resolver = app().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// Inserting the entry gives it a DATA path; a 120x90 PNG is written there so the picked
		// URI decodes to that size.
		try (Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			savePng(new File(cursor.getString(0)), 120, 90);
		}
		// A picture that the media store no longer holds: the pick is ignored and the screen stays open
		WallpaperSettings stays = click("change_custom");
		// Id 999 was never inserted, so the returned URI resolves to nothing; the stored setting
		// keeps "/gone.png" and the activity does not finish.
		shadowOf(stays).receiveResult(shadowOf(stays).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999)));
		assertFalse(stays.isFinishing());
		assertEquals("/gone.png", app().getSharedPreferences("PuddleDropsPreferences", 0).getString("change_custom", null));

		WallpaperSettings settings = click("change_custom");
		ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		// The picker uses request code 1; the result is delivered against the same intent so the
		// screen matches it to that request.
		assertEquals(1, picker.requestCode);
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(settings.isFinishing());
		// One frame is enough for the new 120x90 background to be uploaded.
		host.frames(1);
		assertTrue(news().contains("background 120x90, upload) = 0"));

		assertTrue(click("system_wallpaper").isFinishing());
		// The expected size is taken from whatever picture WallpaperManager hands out, so the
		// check holds for any system wallpaper Robolectric provides.
		Bitmap system = ((BitmapDrawable) WallpaperManager.getInstance(app()).getDrawable()).getBitmap();
		assertTrue(shownAgain().contains("background " + system.getWidth() + "x" + system.getHeight() + ", upload) = 0"));
		assertTrue(click("default_wallpaper").isFinishing());
		// The settings screen stored its rows' defaults: random drops off
		String calls = shownAgain();
		assertTrue(calls, calls.contains("background 64x64, upload) = 0") && calls.contains(", off)"));

		// Clicking the checkbox row flips scroll_background from the default the screen stored, so
		// a scroll of 0.25 now reaches native code.
		click("scroll_background");
		host.scroll(0.25f);
		assertTrue(news().contains(", 0.250)"));
		// Likewise flips random drops from off to on, which shows after the next surface change.
		click("random_drops_enabled");
		assertTrue(shownAgain().contains(", on)"));
	}

	/**
	 * Once the service is started, AcquireBitmap looks the drawable up by its full "R.drawable."
	 * name; a name without the "R." prefix is refused with IllegalArgumentException.
	 */
	@Test
	public void acquireBitmapLoadsAResourceByName() {
		start(null, 800);
		Bitmap bitmap = (Bitmap) JniHelper.AcquireBitmap("R.drawable.background");
		assertEquals(64, bitmap.getWidth());
		assertEquals(0xff463278, bitmap.getPixel(10, 10));
		assertThrows(IllegalArgumentException.class, () -> JniHelper.AcquireBitmap("drawable.background"));
	}

	/**
	 * Trace: the screen is 2000 high, so the loader's limit is 2500 and the 2400x600 file is not
	 * shrunk. The upload at 2160x540, 0.9 of the file, returns 2. The next try at 1944x486, 0.9 of
	 * that, returns 0.
	 */
	@Test
	public void backgroundTooLargeForTheTextureLimitIsScaledDownUntilItFits() throws Exception {
		File file = new File(app().getCacheDir(), "large.png");
		savePng(file, 2400, 600);
		// A tall screen: the loader's limit (1.25 times the height) lets the whole picture through
		start(file.getPath(), 2000);
		String calls = news();
		assertTrue(calls, calls.contains("background 2160x540, upload) = 2"));
		assertTrue(calls, calls.contains("background 1944x486, upload) = 0"));
	}

	/**
	 * With external storage unmounted and the file under its directory unreadable, the toast names
	 * the storage; idling the main looper shows the toast posted there, and no InitGL call is
	 * made.
	 */
	@Test
	public void unreadableFileInUnmountedStorageTellsOfTheStorage() {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		start(new File(Environment.getExternalStorageDirectory(), "gone.png").getPath(), 800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app().getString(R.string.str_external_storage_error), ShadowToast.getTextOfLatestToast());
		assertFalse(news().contains("InitGL"));
	}
}
