/*
 * Only passes its arguments on. All its click behaviour, reloading the settings into the running
 * water, comes from ToggleOptionClickListener.
 */
package com.dordevan.puddledrops;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The random drops check box: like the offset toggle, it reloads the settings after the box has
 * saved its new state, so the wallpaper takes them.
 */
public class ToggleDropsClickListener extends ToggleOptionClickListener {

	public ToggleDropsClickListener(Context context, String key, SharedPreferences prefs) {
		super(context, key, prefs);
	}
}
