/*
 * Replays a visibility change that arrived before the GL view existed by resuming or pausing its
 * rendering.
 */
package com.dordevan.puddledropsplus;

/**
 * Runnable to set the surface visibility.
 */
final class VisibilityTask implements Runnable
{	
	final GLWallpaperEngine engine;
	
	final boolean visible;
	
	VisibilityTask(final GLWallpaperEngine engine, final boolean visible)
	{
		this.engine = engine;
		this.visible = visible;
	}
	
    @Override
    public final void run()
    {
        // glView is used unchecked, so this relies on onSurfaceCreated assigning it first.
        if (visible)
        {
        	engine.glView.onResume();
        }
        else
        {
        	engine.glView.onPause();
        }
    }
}
