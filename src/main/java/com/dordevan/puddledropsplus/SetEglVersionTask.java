package com.dordevan.puddledropsplus;

/**
 * Runnable to set the EGL context client version of the surface view.
 */
final class SetEglVersionTask implements Runnable
{	
	final GLWallpaperEngine engine;
	
    /**
     * Holds the EGL client version passed to the constructor.
     */
    final int version;
    
    SetEglVersionTask(final GLWallpaperEngine engine, final int version)
    {
    	this.engine = engine;
    	this.version = version;
    }
	
	@Override
    public final void run()
    {
        // Re-enters the engine so the version is applied to the GL view.
        engine.setEglVersion(version);
    }
}
