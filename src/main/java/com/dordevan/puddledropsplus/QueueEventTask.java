/*
 * Defers a queueEvent call: GLWallpaperEngine stores this task while no GL view exists and replays
 * it once onSurfaceCreated builds the view.
 */
package com.dordevan.puddledropsplus;

/**
 * Runnable to queue an event.
 */
final class QueueEventTask implements Runnable
{	
	final GLWallpaperEngine engine;
	
    final Runnable runnable;
    
    QueueEventTask(final GLWallpaperEngine engine, final Runnable runnable)
    {
    	this.engine = engine;
    	this.runnable = runnable;
    }
	
    public final void run()
    {
        engine.queueEvent(this.runnable);
    }  
}
