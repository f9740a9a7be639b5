/*
 * Engine for the older wallpaper. It owns its own GLWater and publishes it in PuddleConfig.water,
 * so the last engine built is the one the settings reload. Touch downs and offset changes are
 * queued to the GL thread, and on destroy the water's release is queued the same way.
 */
package com.dordevan.puddledrops;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dordevan.puddledropsplus.GLWallpaperEngine;

/**
 * The older wallpaper's engine: draws with the older GLWater, drops a ripple where a finger goes
 * down and moves the background with the home screen when the offset option is on.
 */
public class WaterEngine extends GLWallpaperEngine {

	private final GLWater water = new GLWater();

	public WaterEngine(PuddleDropService service) {
		super(service);

		// PuddleConfig.reloadConfig reaches this water
		PuddleConfig.water = water;
		setRenderer(water);
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		setTouchEventsEnabled(true);
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		// getAction is compared whole, so only the first finger's down matches; an
		// ACTION_POINTER_DOWN from another finger drops no ripple.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int)event.getX();
			final int y = (int)event.getY();
			// The water is only touched on the GL thread
			queueEvent(new Runnable() {
				public void run() {
					water.touchDown(x, y);
				}
			});
		}
	}

	@Override
	public void onOffsetsChanged(final float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		// The setting is read on the UI thread at the moment the offset arrives.
		if (PuddleConfig.offsetEnabled) {
			queueEvent(new Runnable() {
				public void run() {
					water.setOffset(xOffset);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		queueEvent(new Runnable() {
			public void run() {
				water.releaseWater();
			}
		});
	}
}
