/*
 * Holds a renderer so GLWallpaperEngine can apply it once onSurfaceCreated has built the GL view.
 */
package com.dordevan.puddledropsplus;

import android.opengl.GLSurfaceView;

/**
 * Runnable to set the renderer of the surface view.
 */
final class SetRendererTask implements Runnable
{
	final GLWallpaperEngine engine;
    
    final GLSurfaceView.Renderer renderer;
    
	SetRendererTask(final GLWallpaperEngine engine, final GLSurfaceView.Renderer renderer)
	{	
		this.engine = engine;
		this.renderer = renderer;
	}
	
    public final void run()
    {
        // By replay time glView is set, so setRenderer applies directly and pauses a hidden view.
        engine.setRenderer(this.renderer);
    }  
}
