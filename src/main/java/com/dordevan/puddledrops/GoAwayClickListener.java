/*
 * Button handler that finishes the activity it was given; the click does nothing else.
 */
package com.dordevan.puddledrops;

import android.app.Activity;
import android.view.View;

/**
 * Closes the ad screen.
 */
final class GoAwayClickListener implements View.OnClickListener {
	final Activity activity;

	GoAwayClickListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.finish();
	}
}
