package com.dordevan.puddledropsplus;

/**
 * Runnable to set the render mode of the surface view.
 */
final class SetRenderModeTask implements Runnable
{	
	final GLWallpaperEngine engine;
	
    final int renderMode;
    
    SetRenderModeTask(final GLWallpaperEngine engine, final int renderMode)
    {
    	this.engine = engine;
    	this.renderMode = renderMode;
    }
	
	@Override
    public final void run()
    {
        // Re-enters the engine so the mode is applied to the GL view.
        engine.setRenderMode(renderMode);
    }
}
