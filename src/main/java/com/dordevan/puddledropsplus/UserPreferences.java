package com.dordevan.puddledropsplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.dordevan.puddledrops.R;

public class UserPreferences extends PreferenceActivity
            implements OnSharedPreferenceChangeListener {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Load the preference resource
        PreferenceManager prefManager = getPreferenceManager();
        // Must match the name read by loadPreferences and the crash reporter's preferences name.
        prefManager.setSharedPreferencesName("PuddleDropsPreferences");
        addPreferencesFromResource(R.xml.settings);
        
        // Register listeners so we can react to preference changes
        SharedPreferences sharedPrefs = prefManager.getSharedPreferences();
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        
        // Ensure the image picker goes to the gallery
        Preference chooseFileButton = prefManager.findPreference("change_custom");
        // The settings XML must contain "change_custom", or this dereference throws.
        chooseFileButton.setOnPreferenceClickListener(new PreferenceClickListener(this));
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // If the request code is the image picker request (1) and the result code is
        // OK, then we have a valid URI to store in the wallpaper preferences!
        // Save the string representation of the selected image and set the
        // image source dropdown to "Custom Image"
    	super.onActivityResult(requestCode, resultCode, intent);
    	// Request code 1 matches openImagePicker.
    	if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
        	String uriString = intent.getData().toString();
        	
        	// Set the selected image as the preference value and update the detailed preference pane
        	PreferenceManager prefManager = getPreferenceManager();
        	
        	// The URI is saved before image_source changes. When the listener then sees source 2,
        	// the URI is already non-empty, so the picker is not reopened.
        	savePreference("background_uri", uriString, prefManager.getSharedPreferences());
        	ListPreference imageSourcePref  = (ListPreference)prefManager.findPreference("image_source");
        	imageSourcePref.setValueAndSummary(Integer.toString(2));
    	}
    }
	
    @Override
    protected void onDestroy() { 
    	// Unregister the preference listener
    	PreferenceManager prefManager = getPreferenceManager();
    	SharedPreferences sharedPrefs = prefManager.getSharedPreferences();
    	// Paired with the registration in onCreate, so no listener outlives the activity.
    	sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    	super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Save the current preference settings to the AppState instance
        loadPreferences(this);
		
        // Reset the give up flag so load errors are reported again
    	AppState.resetGiveUp();

    	// If the image source was changed to Custom Image (2) and there is no background URI
    	// set, then immediately open up the image picker
    	if (key.equals("image_source")
    			&& AppState.imageSource == 2
    			&& AppState.backgroundUri.equals("")) {
    		openImagePicker();
    	}
        
        // Broadcast that the preferences have been updated
        sendBroadcast(new Intent(getString(R.string.intent_preferences_updated)));
    }
    final void openImagePicker() {
    	Intent imageIntent = new Intent(Intent.ACTION_PICK);
        imageIntent.setType("image/*");
        // Request code 1 is what onActivityResult checks for.
        this.startActivityForResult(imageIntent, 1);
    }
    
    /**
     * Load user settings into AppState
     */
    public static void loadPreferences(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences(
    			"PuddleDropsPreferences", Context.MODE_PRIVATE);
		// Scroll background
		AppState.scrollBackground = prefs.getBoolean("scroll_background", false);
		
		// Zoom
		AppState.zoom = 1.0f + prefs.getInt("zoom", 0) / 100f;
		
		// Random drops
		AppState.randomDrops = prefs.getBoolean("random_drops_enabled", false);
		
		// Random drop interval
		AppState.randomDropInterval = prefs.getInt("random_drop_interval", 4);
		
		// Image source
		try {
			// ListPreference stores strings. A value stored as an int throws ClassCastException,
			// so it is read as an int and rewritten as a string, and later loads parse it
			// directly.
			AppState.imageSource = Integer.parseInt(prefs.getString("image_source", "3"));
		}
		catch (ClassCastException e) {
			AppState.imageSource = prefs.getInt("image_source", 3);
			savePreference("image_source", Integer.toString(AppState.imageSource), prefs);
		}
		
		// Background URI
		AppState.backgroundUri = prefs.getString("background_uri", "");
		
		// Grid points
		AppState.gridPoints = prefs.getInt("grid_points", 3);
		
		// Animation speed
		AppState.animationSpeed = prefs.getInt("animation_speed", 3);
		
		// Drop size
		AppState.dropSize = prefs.getInt("drop_size", 3);
		
		// Water depth
		AppState.waterDepth = prefs.getInt("water_depth", 3) * 1.6666666f - 0.2f;
		
		// Enable multitouch
		AppState.enableMultitouch = prefs.getBoolean("enable_multitouch", true);
		
		// Water shader
		try {
			// Same int-to-string migration as image_source.
			AppState.fragmentShader = Integer.parseInt(prefs.getString("fragment_shader", "1"));
		}
		catch (ClassCastException e) {
			AppState.fragmentShader = prefs.getInt("fragment_shader", 1);
			savePreference("fragment_shader", Integer.toString(AppState.fragmentShader), prefs);
		}
	}
    
    // Helper for saving preference
    private static void savePreference(String key, String value, SharedPreferences prefs) {
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(key, value);
		// commit writes synchronously, so the value is stored before this returns and registered
		// listeners are notified.
		prefEditor.commit();
    }
}
