/*
 * An empty Application subclass that adds nothing to the platform's Application.
 */
package com.dordevan.puddledrops;

import android.app.Application;

public class Bitmap extends Application {
}
