package com.dordevan.puddledropsplus;

/**
 * Runnable to release the resources held by the water renderer. 
 */
final class ReleaseWaterTask implements Runnable
{
	final PuddleDropEngine engine;
	
	ReleaseWaterTask(final PuddleDropEngine engine)
	{
		this.engine = engine;
	}
	
    public final void run()
    {
        // Runs on the GL render thread through queueEvent.
        engine.water.release();
    }
}
