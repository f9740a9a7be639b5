/*
 * Robolectric run that walks through the app's start-up as the system would. The launcher's intent
 * opens OpenActivity, and the next intent it starts names the live wallpaper service. That service
 * is created by class name and shown in a 480x800 preview through WallpaperHost, which draws
 * frames, delivers a touch and a move, and then destroys the engine. Each step is printed with a
 * "start:" prefix.
 */
package com.dordevan.puddledropsplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.dordevan.puddledrops.R;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start example (README): launches the app as the home screen would, then shows the wallpaper
 * that its launcher names as the system's live-wallpaper preview would, and prints each step. The
 * native stand-in prints its own lines ("puddle_drops: ...") as the calls reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static void say(final String line) {
		System.out.println("start: " + line);
		// Flushing keeps these lines in order with other output printed during the run.
		System.out.flush();
	}

	@Test
	public void start() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		say("application " + app.getClass().getName() + " started; ACRA reports by "
				+ ACRA.getConfig().mode() + " to " + ACRA.getConfig().mailTo());

		// The system has a live-wallpaper preview screen
		WallpaperHost.addPreviewScreen(app);

		final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		say("home screen launches " + launch.getComponent().getClassName());
		final Activity opened = Robolectric.buildActivity(OpenActivity.class, launch).setup().get();
		// The intent that OpenActivity started during setup; it holds the wallpaper component as
		// an extra.
		final Intent intent = shadowOf(opened).getNextStartedActivity();
		final ComponentName wallpaper = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		say("OpenActivity asked for " + intent.getAction() + " naming " + wallpaper.getClassName()
				+ (opened.isFinishing() ? ", and finished" : ""));

		// The service class is loaded from the name in the extra, so the run shows whichever
		// service the launcher names.
		final WallpaperService service = Robolectric.buildService(
				Class.forName(wallpaper.getClassName()).asSubclass(WallpaperService.class)).create().get();
		say("service " + service.getClass().getSimpleName() + " created; image source "
				+ AppState.imageSource + ", multi-touch " + AppState.enableMultitouch);

		say("preview: engine, 480x800 surface, visible");
		final WallpaperHost host = new WallpaperHost(service, true, 480, 800);
		say("engine " + host.engine.getClass().getSimpleName() + " draws with "
				+ host.renderer.getClass().getSimpleName());
		host.frames(5);
		say("5 frames drawn over the background " + backgroundName(host.renderer));

		say("touch down at (240, 400), then a move to (240, 480)");
		host.touch(MotionEvent.ACTION_DOWN, 240f, 400f);
		host.touch(MotionEvent.ACTION_MOVE, 240f, 480f);
		// touch has already run the queued ripple work, so these frames draw with the ripples in
		// place.
		host.frames(2);

		say("preview closed: engine destroyed");
		host.engine.onVisibilityChanged(false);
		host.engine.onDestroy();
		// Runs what onDestroy queued for the GL thread, because no GL thread runs here.
		host.runQueuedEvents();
	}

	/** Names the bundled picture whose pixels the renderer's background holds. */
	private static String backgroundName(final Object renderer) {
		// Reads the renderer's private background field by reflection; null means no picture has
		// been loaded yet.
		final Bitmap background = ReflectionHelpers.getField(renderer, "background");
		if (background == null) {
			return "(none loaded)";
		}
		// Only the top-left pixel is compared, so the first bundled picture with the same corner
		// colour wins. When nothing matches, only the size is printed.
		for (int id : new int[] { R.drawable.tiles, R.drawable.sand, R.drawable.lemon, R.drawable.water }) {
			final Bitmap picture = BitmapLoader.loadResourceBitmap(id);
			if (picture.getPixel(0, 0) == background.getPixel(0, 0)) {
				return "'" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + "' ("
						+ background.getWidth() + "x" + background.getHeight() + ")";
			}
		}
		return "(" + background.getWidth() + "x" + background.getHeight() + ")";
	}
}
