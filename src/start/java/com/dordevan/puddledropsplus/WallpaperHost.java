/*
 * Drives a wallpaper engine and its renderer on the test thread. The constructor replays the
 * system's attach and surface sequence, lets the engine's own GL thread end, then calls the
 * renderer's surface callbacks with a proxy GL10. After that, frames, touch and scroll push input
 * into the engine and run the events it queued, so all GL work happens synchronously on the
 * caller's thread. nativeCalls reads the PUDDLE_DROPS_LOG file from where it stood at
 * construction.
 */
package com.dordevan.puddledropsplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Does, under Robolectric, the part of Android that Robolectric lacks: the system's live-wallpaper
 * preview (an engine from the service, attached, with a surface, made visible, touched and
 * scrolled) and GLSurfaceView's GL thread (the renderer's callbacks and the queued events). Under
 * Robolectric the real GL thread dies at EGL set-up, so this drives the renderer itself.
 */
public final class WallpaperHost {
	/** The GL texture limit that the host's GL reports. */
	public static final int MAX_TEXTURE_SIZE = 4096;

	public final GLWallpaperEngine engine;
	public final GLSurfaceView.Renderer renderer;
	public final int width, height;

	/** GL10 calls are answered as a GL context with nothing drawn would answer them. */
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				// Only glGetIntegerv for GL_MAX_TEXTURE_SIZE writes a value, at the given offset
				// of the array. Every call returns null, so only methods that return void or an
				// object can go through this proxy; a primitive result fails unboxing with a
				// NullPointerException.
				if (method.getName().equals("glGetIntegerv") && (Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE) {
					((int[]) args[1])[(Integer) args[2]] = MAX_TEXTURE_SIZE;
				}
				return null;
			});

	/**
	 * The log's size at construction, so nativeCalls skips lines written before this host existed;
	 * 0 when there is no log file.
	 */
	private final long logStart = nativeLogFile() == null ? 0 : nativeLogFile().toFile().length();

	/**
	 * Shows the service's wallpaper as the preview screen (or the home screen) would: a new engine,
	 * attached, created, given a surface of the given size and made visible; then the renderer's
	 * surface callbacks run.
	 */
	public WallpaperHost(final WallpaperService service, final boolean preview, final int width, final int height) {
		this.engine = (GLWallpaperEngine) service.onCreateEngine();
		this.width = width;
		this.height = height;
		// attach comes before onCreate, so the engine already has its preview flag when its
		// callbacks run.
		attach(engine, preview);
		final SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
		// The view's own GL thread cannot set up EGL here. Waiting for it to end keeps it from
		// running alongside the direct renderer calls below.
		awaitGLThreadEnd(engine.glView);
		// Taken from the GLSurfaceView's private field, so this is whatever renderer the engine
		// passed to setRenderer.
		renderer = ReflectionHelpers.getField(engine.glView, "mRenderer");
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, width, height);
	}

	/** The system gets a live-wallpaper preview screen, which OpenActivity looks for. */
	public static void addPreviewScreen(final Context context) {
		final ResolveInfo preview = new ResolveInfo();
		preview.activityInfo = new ActivityInfo();
		preview.activityInfo.packageName = "android";
		preview.activityInfo.name = "LiveWallpaperPreview";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER), preview);
	}

	/** Does what WallpaperService does when it attaches an engine: only the preview flag is kept. */
	static void attach(final WallpaperService.Engine engine, final boolean preview) {
		try {
			// allocateInstance builds the wrapper without running any constructor, so every field
			// is null, zero or false except mIsPreview, which is set below.
			final Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			unsafeField.setAccessible(true);
			final Object unsafe = unsafeField.get(null);
			final Class<?> wrapperClass = Class.forName(
					"android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
			final Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class)
					.invoke(unsafe, wrapperClass);
			ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
			ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot attach the wallpaper engine", e);
		}
	}

	/**
	 * Waits until the view's GL thread has ended (no EGL here), then puts back a default handler
	 * that only prints: ACRA's, which the app's crash filter installs, would end the JVM at the
	 * next uncaught exception.
	 */
	public static void awaitGLThreadEnd(final GLSurfaceView view) {
		final Thread glThread = ReflectionHelpers.getField(view, "mGLThread");
		try {
			// Waits at most 10000 ms; if the thread is still alive after that, the host carries on
			// regardless.
			glThread.join(10000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		restoreDefaultHandler();
	}

	public static void restoreDefaultHandler() {
		// Replaces the process-wide handler, so an uncaught exception on any thread is only
		// printed to standard error.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) ->
				System.err.println("host: uncaught on " + thread.getName() + ": " + throwable));
	}

	/** Runs the events queued for the GL thread, in order, as the GL thread would. */
	public void runQueuedEvents() {
		final Object glThread = ReflectionHelpers.getField(engine.glView, "mGLThread");
		final List<Runnable> queue = ReflectionHelpers.getField(glThread, "mEventQueue");
		final List<Runnable> events;
		// The queue is copied and cleared under its lock and run outside it. Events queued by
		// these events therefore wait for the next call instead of running in this pass.
		synchronized (queue) {
			events = new ArrayList<>(queue);
			queue.clear();
		}
		for (Runnable event : events) {
			event.run();
		}
	}

	/** Runs the queued events, then draws the given number of frames. */
	public void frames(final int count) {
		// Queued events run before any frame, as on a GL thread, so the first frame sees a touch
		// or offset sent earlier.
		runQueuedEvents();
		for (int i = 0; i < count; i++) {
			renderer.onDrawFrame(gl);
		}
	}

	/** Sends one pointer's event (MotionEvent.ACTION_DOWN, ACTION_MOVE, ...) to the engine. */
	public void touch(final int action, final float x, final float y) {
		final long now = SystemClock.uptimeMillis();
		final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		engine.onTouchEvent(event);
		// Recycled right after delivery, so the engine must not keep the event.
		event.recycle();
		runQueuedEvents();
	}

	/** The launcher scrolled its home screens to xOffset (0 to 1). */
	public void scroll(final float xOffset) {
		// An xOffsetStep of 0.25 describes five home screens, at offsets 0, 0.25, 0.5, 0.75 and 1.
		// The pixel offsets stay 0.
		engine.onOffsetsChanged(xOffset, 0f, 0.25f, 0f, 0, 0);
		runQueuedEvents();
	}

	/** The file that the native stand-in copies its lines to (PUDDLE_DROPS_LOG), or null. */
	static Path nativeLogFile() {
		final String path = System.getenv("PUDDLE_DROPS_LOG");
		return path == null || path.isEmpty() ? null : Paths.get(path);
	}

	/** What reached the native stand-in since this host was made, one call a line. */
	public String nativeCalls() {
		final Path log = nativeLogFile();
		try {
			if (log == null || !Files.exists(log)) {
				return "";
			}
			final byte[] bytes = Files.readAllBytes(log);
			// Returns the bytes from logStart on. With logStart 120 and a 300-byte log, that is
			// bytes 120 to 299. A log now shorter than logStart gives an offset at its end and a
			// length of 0, so an empty string.
			return new String(bytes, (int) Math.min(logStart, bytes.length),
					(int) Math.max(0, bytes.length - logStart));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
