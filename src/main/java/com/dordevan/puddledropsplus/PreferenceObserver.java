package com.dordevan.puddledropsplus;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * PreferenceObserver - An event handler for changes to the background image.
 */
final class PreferenceObserver extends ContentObserver
{
	final GLWater water;
	
	PreferenceObserver(final GLWater water, final Handler handler)
	{
		super(handler);
		
		this.water = water;
	}
	
	 @Override
	 public void onChange(boolean selfChange)
     {
		 // Unregister the current observer
         AppState.getContext().getContentResolver().unregisterContentObserver(
        		this.water.backgroundObserver);
 
         this.water.recycleBackground();
        
         this.water.initBackgroundChooser();
     }
}
