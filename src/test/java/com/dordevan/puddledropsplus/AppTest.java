/*
 * Checks the plus edition's parts outside the drawing: the application class that sets up ACRA
 * crash reports, the launcher activity that opens the live-wallpaper chooser, the settings screen
 * with its seek-bar dialog and image picker, and the uncaught-exception filter. The settings test
 * reads results both from the preferences file and from AppState's static fields, which the screen
 * updates as values change. The filter replaces the process-wide default handler, so tearDown
 * restores the default after every test so that later tests don't inherit it.
 */
package com.dordevan.puddledropsplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordevan.puddledrops.R;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportingInteractionMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Start, launcher, settings screen, crash filter. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * The Robolectric application, an ACRAService here, shared by all tests in the class.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs after every test, passed or failed.
	 */
	@After
	public void tearDown() {
		WallpaperHost.restoreDefaultHandler();
	}

	/**
	 * The ACRA settings come from the annotation on the application class; the test compares the
	 * mode, mail target, ticker text resource and preference file name.
	 */
	@Test
	public void applicationInitialisesAcraFromItsAnnotation() {
		assertTrue(app instanceof ACRAService);
		assertEquals(ReportingInteractionMode.NOTIFICATION, ACRA.getConfig().mode());
		assertEquals("crash-reports@developer.example", ACRA.getConfig().mailTo());
		assertEquals(R.string.crash_notif_ticker_text, ACRA.getConfig().resNotifTickerText());
		assertEquals("PuddleDropsPreferences", ACRA.getConfig().sharedPreferencesName());
	}

	/**
	 * addPreviewScreen makes an activity available for the change-live-wallpaper intent; with it,
	 * OpenActivity starts that intent naming PuddleDropService and finishes.
	 */
	@Test
	public void launcherOpensThePreviewOfPuddleDropService() {
		WallpaperHost.addPreviewScreen(app);
		final Activity activity = Robolectric.buildActivity(OpenActivity.class).setup().get();
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		final ComponentName component = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals(PuddleDropService.class.getName(), component.getClassName());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Without a handler for that intent nothing is started; the no-live-wallpapers toast is shown
	 * and the activity still finishes.
	 */
	@Test
	public void launcherTellsWhenLiveWallpapersAreNotSupported() {
		final Activity activity = Robolectric.buildActivity(OpenActivity.class).setup().get();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.message_no_live_wallpapers), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsScreenShowsValuesEditsThemAndPicksImages() {
		// Row summaries show the stored values: zoom starts at 0% and image_source shows "Sand".
		final UserPreferences screen = Robolectric.buildActivity(UserPreferences.class).setup().get();
		final ShadowActivity shadow = shadowOf(screen);
		final SeekbarPreference zoom = (SeekbarPreference) screen.findPreference("zoom");
		assertEquals("0%", zoom.getSummary());
		assertEquals("Sand", screen.findPreference("image_source").getSummary());

		// The seek-bar dialog: the labels, then a new value kept with OK
		zoom.performClick(screen.getPreferenceScreen());
		// The seek bar tops out at 100. Setting 40 and pressing OK stores it, and idling runs the
		// work posted to the main looper. The summary then reads "40%" and AppState.zoom is 1 +
		// 40/100 = 1.4.
		final AlertDialog dialog = (AlertDialog) zoom.getDialog();
		assertEquals("100", ((TextView) dialog.findViewById(R.id.max_value)).getText().toString());
		((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(40);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("40%", zoom.getSummary());
		assertEquals(1.4f, AppState.zoom, 0.001f);

		// "change_custom" opens the picker, and so does Custom Image without a picture
		screen.findPreference("change_custom").performClick(screen.getPreferenceScreen());
		assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivityForResult().intent.getAction());
		((ListPreference) screen.findPreference("image_source")).setValueAndSummary("2");
		final Intent picker = shadow.getNextStartedActivityForResult().intent;
		assertEquals("image/*", picker.getType());

		// The picked image becomes the background
		final Uri picked = Uri.parse("content://media/external/images/media/7");
		// Answering that picker stores the URI as background_uri and in AppState, sets imageSource
		// to 2, and starts no further picker.
		shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		final SharedPreferences prefs = app.getSharedPreferences("PuddleDropsPreferences", Context.MODE_PRIVATE);
		assertEquals(picked.toString(), prefs.getString("background_uri", ""));
		assertEquals(2, AppState.imageSource);
		assertEquals(picked.toString(), AppState.backgroundUri);
		assertNull(shadow.getNextStartedActivityForResult());
	}

	@Test
	public void crashFilterLetsKnownEglErrorsPassAndReportsTheRest() {
		// onCreateEngine installs CrashReportHandler as the default handler. A known EGL failure
		// is swallowed and the filter stays installed. Any other exception makes it hand the
		// default slot to ACRA's ErrorReporter.
		final PuddleDropService service = Robolectric.buildService(PuddleDropService.class).create().get();
		service.onCreateEngine();
		final Thread.UncaughtExceptionHandler filter = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(filter instanceof CrashReportHandler);
		filter.uncaughtException(Thread.currentThread(), new RuntimeException("eglSwapBuffers failed: EGL_BAD_ALLOC"));
		assertSame(filter, Thread.getDefaultUncaughtExceptionHandler());
		filter.uncaughtException(Thread.currentThread(), new IllegalStateException("InitGL failed"));
		assertSame(ErrorReporter.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
	}
}
