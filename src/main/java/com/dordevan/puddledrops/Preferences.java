package com.dordevan.puddledrops;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dordevan.puddledropsplus.ListPreference;

import java.io.IOException;

/**
 * Activity that implements user preferences.
 */
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Initialize the preferences object
        PreferenceManager preferenceManager = getPreferenceManager();
        // Must match the file name used by loadSettings and AdvertisementActivity. Otherwise this
        // screen would edit a different file.
        preferenceManager.setSharedPreferencesName("PuddleDropsPreferences");
        addPreferencesFromResource(R.xml.settings);
        
        // Register a callback with the SharedPreferences to listen for changes
        SharedPreferences settings = preferenceManager.getSharedPreferences();
        settings.registerOnSharedPreferenceChangeListener(this);
        
        // Register a callback for when "Change" button is clicked
        Preference changeCustomPreference = preferenceManager.findPreference("change_custom");
        changeCustomPreference.setOnPreferenceClickListener(new ChangeCustomClickListener(this));
        
    	// The ad screen opens every time the settings screen is created.
    	startActivity(new Intent(this, AdvertisementActivity.class));
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
		switch(requestCode) {
		// 1 is the request code passed in pickCustomImage.
		case 1: // Result of the image picker
			if(resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				
				Log.i("PuddleDrops/Preferences", "onActivityResult: Chose image URI '" + uri.toString() + "'");
				
				try {
					ImageFileStore.saveImage(uri, "user_image.dat"); // Save this image to a file
					Log.i("PuddleDrops/Preferences", "Saved image to file");
				}
				catch (IOException e) {
					Log.e("PuddleDrops/Preferences", "Caught IOException while writing image to file!");
					// Execution still continues below, so the image source is set to custom even
					// when saving failed.
					MyApp.showMessage(R.string.message_bad_background);
				}
				
				// Change image source to custom image and update preference summary
				ListPreference imageSourcePreference = (ListPreference) getPreferenceManager().findPreference("image_source");
				// 2 is the custom-image source. It is stored as a string because loadSettings
				// parses a string. Persisting it fires onSharedPreferenceChanged, which reopens
				// the picker only if the image file is missing.
				imageSourcePreference.setValueAndSummary(Integer.toString(2));
				
				// Send the preferences updated intent to indicate changed settings
				sendBroadcast(new Intent(getString(R.string.intent_preferences_updated)));
			}
			else {
				Log.i("PuddleDrops/Preferences", "onActivityResult: No image chosen");
			}
			break;
		}
	}
    
	@Override
	protected void onDestroy() {
		// Unregistered before super so no change callback reaches an activity that is being
		// destroyed.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		Log.i("PuddleDrops/Preferences", "onSharedPreferenceChanged: Preference changed for key '" + key + "'");
		
		// Reloaded first so imageSource already holds the new value for the check below.
		loadSettings();
		MyApp.onPreferencesChanged();
		
		// Check whether custom background option was selected
		if(key.equals("image_source") && imageSource == 2) {
			// If the custom image file doesn't exist, pick a file
			if(!ImageFileStore.exists("user_image.dat")) { 
				Log.i("PuddleDrops/Preferences", "Custom image file does not exist");
				pickCustomImage();
			}
		}

		// Send the preferences updated intent to indicate changed settings
		sendBroadcast(new Intent(getString(R.string.intent_preferences_updated)));
	}
	
	final void pickCustomImage() {
		Log.i("PuddleDrops/Preferences", "Starting image picker");
		
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// The result arrives in onActivityResult under request code 1.
		startActivityForResult(intent, 1);
	}
	
    /**
     * Static cache filled by loadSettings. These values are stale until it runs again after a
     * change.
     */
    public static boolean multitouchEnabled;
    public static boolean highFramerateEnabled;
    public static boolean randomDropsEnabled;

    public static float randomDropInterval;
    public static float waterDepth;

    public static int imageSource;
    public static int gridPoints;
    public static int animationSpeed;
    public static int dropSize;

    public static String backgroundUri;
    public static int fragmentShader;

    public static boolean scrollBackground;
    public static float zoom;

    /**
     * Caches all values from the user preferences into static variables.
     */
    public static void loadSettings() {
        final Context context = MyApp.getContext();
    	final SharedPreferences prefs = context.getSharedPreferences("PuddleDropsPreferences", Context.MODE_PRIVATE);

        scrollBackground = prefs.getBoolean("scroll_background", false);
        
        // Zoom is stored as a percentage added to 1. For example, 0 gives 1.0 and 50 gives 1.5.
        zoom = 1.0f + prefs.getInt("zoom", 0) / 100.0f;
        
        randomDropsEnabled = prefs.getBoolean("random_drops_enabled", false);
        
        // Stored as an int and widened to float. The default is 4.
        randomDropInterval = prefs.getInt("random_drop_interval", 4);
        
        try {
        	// ListPreference stores strings. A value stored as an int makes getString throw
        	// ClassCastException.
        	imageSource = Integer.parseInt(prefs.getString("image_source", "3"));
        } catch (ClassCastException ex) {
        	// There was an error reading image source as a string, try reading as an int for compatibility
        	Log.i("PuddleDrops/Preferences", "Reading 'image_source' key as int (legacy)");
        	imageSource = prefs.getInt("image_source", 3);
        	// Rewritten as a string so later reads take the normal path and the list preference
        	// can read it.
        	savePreference("image_source", Integer.toString(imageSource), prefs);
        }
        
        backgroundUri = prefs.getString("background_uri", "");
        
        gridPoints = prefs.getInt("grid_points", 3);
        
        animationSpeed = prefs.getInt("animation_speed", 3);
        
        dropSize = prefs.getInt("drop_size", 3);
        
        // Maps the depth level linearly. For example, 0 gives -0.2, 1 gives about 1.47 and 3 gives
        // about 4.8.
        waterDepth = prefs.getInt("water_depth", 3) * 1.6666666f - 0.2f;
        
        multitouchEnabled = prefs.getBoolean("enable_multitouch", true);
        
        highFramerateEnabled = prefs.getBoolean("enable_high_framerate", false);
        
        try {
        	fragmentShader = Integer.parseInt(prefs.getString("fragment_shader", "1"));
        } catch (ClassCastException ex) {
        	// There was an error reading fragment shader as a string, try reading as an int for compatibility
        	Log.i("PuddleDrops/Preferences", "Reading 'fragment_shader' key as int (legacy)");
        	fragmentShader = prefs.getInt("fragment_shader", 1);
        	savePreference("fragment_shader", Integer.toString(fragmentShader), prefs);
        }
    }
    
    /* Saves a preference value to shared preferences, and writes it to disk. */
    private static void savePreference(String key, String value, SharedPreferences prefs) {
    	Log.i("PuddleDrops/Preferences", "Saving preference: " + key + "=" + value);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(key, value);
    	// commit writes synchronously and finishes before loadSettings continues.
    	editor.commit();
    }
}
