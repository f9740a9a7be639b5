/*
 * Connects the shared renderer to a GL wallpaper and feeds it input. Touches and offsets arrive on
 * the UI thread and are wrapped in runnables queued to the GL thread, so the renderer is only
 * called there. A receiver registered in the constructor and removed in onDestroy reloads the
 * settings when the settings screen announces a change. touchPoints carries per-pointer state from
 * one move event to the next.
 */
package com.dordevan.puddledrops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dordevan.puddledropsplus.GLWallpaperEngine;

import java.util.HashMap;

/**
 * The free wallpaper's engine: draws MyApp.renderer and drops ripples on touch. Touches and
 * offsets are handed to the GL thread; the settings screen's broadcast reloads the settings.
 */
final class WallpaperEngine extends GLWallpaperEngine {
	final MyWallpaperService service;

	/**
	 * Each engine has its own receiver instance, so each one unregisters exactly the receiver it
	 * registered.
	 */
	private BroadcastReceiver preferencesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyApp.onPreferencesChanged();
		}
	};

	/**
	 * Where each pointer last dropped a ripple, by pointer ID.
	 */
	private HashMap<Integer, PointF> touchPoints = new HashMap<>();

	WallpaperEngine(final MyWallpaperService service) {
		super(service);
		this.service = service;
		
		// Registered here and unregistered in onDestroy
		service.registerReceiver(preferencesReceiver,
				new IntentFilter(service.getString(R.string.intent_preferences_updated)));
		
		// The EGL version must come before the renderer, and the render mode after it.
		setEglVersion(2);
		setRenderer(MyApp.renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public final void onCreate(final SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		
		// Without this, onTouchEvent is never called.
		setTouchEventsEnabled(true);
	}

	@Override
	public final void onOffsetsChanged(final float xOffset, final float yOffset,
			final float xOffsetStep, final float yOffsetStep, final int xPixelOffset,
			final int yPixelOffset) {
		// Scroll the background if scrolling is enabled
		if (Preferences.scrollBackground && !isPreview()) {
			queueEvent(new Runnable() {
				public void run() {
					MyApp.renderer.setScrollOffset(xOffset);
				}
			});
		}
	}

	@Override
	public final void onTouchEvent(final MotionEvent event) {
		super.onTouchEvent(event);
		
		final int action = event.getAction();
		
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN: {
			// For ACTION_DOWN the index bits are zero, so this is pointer 0. For
			// ACTION_POINTER_DOWN it picks the finger that went down. Every down drops a ripple,
			// whatever the multi-touch setting.
			final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			touchPoints.put(event.getPointerId(index), new PointF(event.getX(index), event.getY(index)));
			dropRipple(event.getX(index), event.getY(index));
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if (Preferences.multitouchEnabled) {
				for (int c = 0; c < event.getPointerCount(); c++) {
					final PointF point = touchPoints.get(event.getPointerId(c));
					final float x = event.getX(c);
					final float y = event.getY(c);
					
					// A pointer first seen in a move is only recorded, and drops no ripple.
					if (point == null) {
						touchPoints.put(event.getPointerId(c), new PointF(x, y));
					}
					// Drop a ripple if the pointer has moved more than 50 pixels
					else if (PointF.length(point.x - x, point.y - y) > 50) {
						// The anchor moves only when a ripple drops, so the distance is measured
						// from the last ripple. After a down at (0,0), a move to (30,40) is
						// exactly 50 away and drops nothing; a move to (60,80) is 100 away and
						// drops one.
						point.set(x, y);
						dropRipple(x, y);
					}
				}
			}
			break;
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		service.unregisterReceiver(preferencesReceiver);
	}

	private void dropRipple(final float x, final float y) {
		queueEvent(new Runnable() {
			public void run() {
				// The casts cut fractions toward zero, so 99.7 becomes 99.
				MyApp.renderer.touchDown((int) x, (int) y);
			}
		});
	}
}
