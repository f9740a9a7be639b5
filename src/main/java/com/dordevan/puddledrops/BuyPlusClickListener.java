/*
 * Button handler that sends the user to the plus edition's store listing by starting a view intent
 * from the activity it was built with.
 */
package com.dordevan.puddledrops;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the plus app's page in the app store.
 */
final class BuyPlusClickListener implements View.OnClickListener {
	final Activity activity;

	BuyPlusClickListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.dordevan.puddledropsplus")));
	}
}
