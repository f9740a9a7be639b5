package com.dordevan.puddledropsplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * PreferencesReceiver - Reports to the water renderer that preferences have been 
 * changed.
 */
final class PreferencesReceiver extends BroadcastReceiver
{
	final PuddleDropEngine engine;
	
	PreferencesReceiver(final PuddleDropEngine engine)
	{
		this.engine = engine;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
    {
		// Inform the water renderer that preferences have changed
		if (this.engine.water != null)
		{
			this.engine.water.invalidate();
		}
    }
}
