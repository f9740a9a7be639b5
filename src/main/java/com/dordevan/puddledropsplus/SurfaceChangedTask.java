/*
 * Stores the arguments of an onSurfaceChanged call made before the GL view existed, so the engine
 * can replay them later.
 */
package com.dordevan.puddledropsplus;

import android.view.SurfaceHolder;

/**
 * Runnable to inform the surface of changes to the wallpaper's surface holder. 
 */
final class SurfaceChangedTask implements Runnable
{	
	final GLWallpaperEngine engine;
	
	final SurfaceHolder holder;
	
	final int format;
	
	final int width;
	
	final int height;
	
    SurfaceChangedTask(final GLWallpaperEngine engine, final SurfaceHolder holder, 
    		final int format, final int width, final int height)
    {
    	this.engine = engine;
    	
    	this.holder = holder;
    	this.format = format;
    	this.width = width;
    	this.height = height;
    }
	
    @Override
    public final void run()
    {
        // Replayed from onSurfaceCreated after glView is assigned, this reaches
        // glView.surfaceChanged instead of queueing again, and it runs before
        // glView.surfaceCreated.
        engine.onSurfaceChanged(this.holder, this.format, this.width, this.height);    
    }
}
