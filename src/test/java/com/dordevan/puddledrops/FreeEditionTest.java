/*
 * Robolectric tests of the free edition. A WallpaperHost drives an engine from MyWallpaperService,
 * and the assertions read the lines returned by nativeCalls, the shared preferences, AppState,
 * started intents and toasts. Settings are written to the preferences file before the code that
 * reads them runs, and the main looper is idled whenever work has been posted there.
 */
package com.dordevan.puddledrops;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordevan.puddledropsplus.AppState;
import com.dordevan.puddledropsplus.ListPreference;
import com.dordevan.puddledropsplus.WallpaperHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FreeEditionTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("PuddleDropsPreferences", Context.MODE_PRIVATE);

	private MyWallpaperService service() {
		// A fresh service on each call; creating it is what sets the MyApp.renderer that the
		// engine then draws with.
		return Robolectric.buildService(MyWallpaperService.class).create().get();
	}

	/** The free wallpaper draws a bundled background and hands a touch to native code. */
	@Test
	public void wallpaperDrawsAndTakesTouches() {
		WallpaperHost host = new WallpaperHost(service(), false, 480, 800);
		// The engine draws with the renderer the service published, not one of its own.
		assertSame(MyApp.renderer, host.renderer);
		host.frames(2);
		host.touch(MotionEvent.ACTION_DOWN, 100, 200);
		String calls = host.nativeCalls();
		// The background line is logged during the frames, and the touch line only after touch has
		// run the queued ripple.
		assertTrue(calls, calls.contains("screen 480x800, background 64x64) = 0"));
		assertTrue(calls, calls.contains(", 100, 200)"));
	}

	/** Moves drop a ripple past 50 px only with multi-touch on; offsets scroll only off preview. */
	@Test
	public void movesAndOffsetsFollowTheSettings() {
		// Committed before the service is created, so the settings it loads already include
		// scrolling.
		prefs.edit().putBoolean("scroll_background", true).commit();
		MyWallpaperService service = service();
		WallpaperHost host = new WallpaperHost(service, false, 480, 800);
		host.touch(MotionEvent.ACTION_DOWN, 0, 0);
		// (30,40) is exactly 50 px from the down at (0,0), not more, so no ripple drops. (60,80)
		// is 100 px away, so one drops and its call is logged. This expects multi-touch to be on
		// with no saved value.
		host.touch(MotionEvent.ACTION_MOVE, 30, 40);
		host.touch(MotionEvent.ACTION_MOVE, 60, 80);
		host.scroll(0.25f);
		String calls = host.nativeCalls();
		assertFalse(calls, calls.contains(", 30, 40)"));
		assertTrue(calls, calls.contains(", 60, 80)"));
		assertTrue(calls, calls.contains(", 0.250)"));

		prefs.edit().putBoolean("enable_multitouch", false).commit();
		// Loads the new value into the static settings at once instead of waiting for the refresh.
		Preferences.loadSettings();
		// With multi-touch off, the 500 px move drops no ripple. The preview flag stops the scroll
		// even though scrolling is still on.
		WallpaperHost preview = new WallpaperHost(service, true, 480, 800);
		preview.touch(MotionEvent.ACTION_DOWN, 0, 0);
		preview.touch(MotionEvent.ACTION_MOVE, 300, 400);
		preview.scroll(0.75f);
		calls = preview.nativeCalls();
		assertFalse(calls, calls.contains(", 300, 400)"));
		assertFalse(calls, calls.contains(", 0.750)"));
	}

	/** The refresh runs a minute after start and every minute after, until the service ends. */
	@Test
	public void refreshTaskReloadsEveryMinuteUntilDestroyed() {
		ServiceController<MyWallpaperService> controller = Robolectric.buildService(MyWallpaperService.class).create();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		prefs.edit().putInt("zoom", 50).commit();
		// At 59 s the first refresh has not run, so zoom still holds the value loaded when the
		// service was created.
		looper.idleFor(Duration.ofSeconds(59));
		assertEquals(1f, AppState.zoom, 0.001f);
		looper.idleFor(Duration.ofSeconds(1));
		// The refresh at 60 s reads the stored 50 as a zoom of 1.5; the next one, at 120 s, reads
		// 20 as 1.2.
		assertEquals(1.5f, AppState.zoom, 0.001f);
		prefs.edit().putInt("zoom", 20).commit();
		looper.idleFor(Duration.ofSeconds(60));
		assertEquals(1.2f, AppState.zoom, 0.001f);
		controller.destroy();
		prefs.edit().putInt("zoom", 0).commit();
		looper.idleFor(Duration.ofSeconds(120));
		// After destroy no refresh runs again, so the stored 0 is never read.
		assertEquals(1.2f, AppState.zoom, 0.001f);
	}

	private Intent pick(Preferences preferences, Uri picked) {
		Preference change = preferences.getPreferenceManager().findPreference("change_custom");
		// Clicks the row directly, then answers the picker it started with RESULT_OK and the given
		// URI. The return value is the activity that the result handling started, or null.
		change.getOnPreferenceClickListener().onPreferenceClick(change);
		Intent picker = shadowOf(preferences).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(preferences).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		return shadowOf(preferences).getNextStartedActivity();
	}

	/**
	 * The free settings open the ad screen; Custom image opens the picker, and the picked image
	 * is saved and drawn on the running wallpaper's next frame, through the settings broadcast.
	 */
	@Test
	public void pickedImageIsSavedAndDrawn() throws Exception {
		WallpaperHost host = new WallpaperHost(service(), false, 480, 800);
		Preferences preferences = Robolectric.buildActivity(Preferences.class).create().get();
		// Creating the settings opens the ad screen first. It is taken off the started list so
		// that the next one read is the picker.
		Intent ad = shadowOf(preferences).getNextStartedActivity();
		assertEquals(AdvertisementActivity.class.getName(), ad.getComponent().getClassName());

		File picture = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 30x20 PNG, whose size must appear unchanged in the logged background.
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		((ListPreference) preferences.findPreference("image_source")).setValueAndSummary("2");
		Intent picker = shadowOf(preferences).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(preferences).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// A successful save starts no further activity.
		assertNull(shadowOf(preferences).getNextStartedActivity());
		assertTrue(ImageFileStore.exists("user_image.dat"));
		assertEquals("2", prefs.getString("image_source", null));
		// Idling the main looper delivers the posted settings change, so the next frame loads the
		// saved picture.
		shadowOf(Looper.getMainLooper()).idle();
		host.frames(1);
		assertTrue(host.nativeCalls(), host.nativeCalls().contains("background 30x20) = 0"));
	}

	/** A picture that can't be read: told, the picker opens again, the wallpaper asks for one. */
	@Test
	public void failedSaveIsToldAndReopensThePicker() {
		WallpaperHost host = new WallpaperHost(service(), false, 480, 800);
		Preferences preferences = Robolectric.buildActivity(Preferences.class).create().get();
		shadowOf(preferences).getNextStartedActivity();
		// missing.png is never written, so opening it fails.
		Intent again = pick(preferences, Uri.fromFile(new File(app.getCacheDir(), "missing.png")));
		assertEquals(app.getString(R.string.message_bad_background), ShadowToast.getTextOfLatestToast());
		assertFalse(ImageFileStore.exists("user_image.dat"));
		assertEquals(Intent.ACTION_PICK, again.getAction());
		host.frames(1);
		// The frame posts the request for a background, and idling the looper shows it as a toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.message_need_background), ShadowToast.getTextOfLatestToast());
	}

	/** The ad screen is recorded; Buy Plus opens the store page; Go Away closes it. */
	@Test
	public void adScreenButtons() {
		assertFalse(AdvertisementActivity.isAdShown(app));
		AdvertisementActivity activity = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
		// Showing the screen once is what isAdShown reports afterwards.
		assertTrue(AdvertisementActivity.isAdShown(app));
		activity.findViewById(R.id.buy_plus_button).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.dordevan.puddledropsplus", store.getDataString());
		// Buying leaves the ad screen open; only Go Away finishes it.
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.go_away_button).performClick();
		assertTrue(activity.isFinishing());
		TextView ads = (TextView) new AdmobPreference(activity, null).getView(null, new FrameLayout(activity));
		assertEquals(activity.getString(R.string.ads_placeholder), ads.getText().toString());
	}
}
