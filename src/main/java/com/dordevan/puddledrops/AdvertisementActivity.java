/*
 * Stores when this ad screen is created under a preferences key, then binds the buy and dismiss
 * buttons to listeners given this activity. The static check reads the same file and key.
 */
package com.dordevan.puddledrops;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

public class AdvertisementActivity extends Activity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Save time of ad to file
    	final SharedPreferences prefs = this.getSharedPreferences("PuddleDropsPreferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	// Stored in whole seconds, not milliseconds.
    	editor.putLong("last_ad_time", System.currentTimeMillis()/1000L);
    	editor.commit();

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.advertisement);  
        Button buyPlusButton = (Button) findViewById(R.id.buy_plus_button);
        buyPlusButton.setOnClickListener(new BuyPlusClickListener(this));
        
        Button goAwayButton = (Button) findViewById(R.id.go_away_button);
        goAwayButton.setOnClickListener(new GoAwayClickListener(this));
    }
    
    public static boolean isAdShown(Context context) {
    	final SharedPreferences prefs = context.getSharedPreferences("PuddleDropsPreferences", Context.MODE_PRIVATE);
    	final long lastAdTime = prefs.getLong("last_ad_time", 0);
    	// A missing key yields the default 0, so this stays false until onCreate has committed
    	// once.
    	return lastAdTime > 0;
    }
}
