package com.dordevan.puddledropsplus;

/**
 * Runnable to set the horizontal scroll offset of the water.
 */
final class SetOffsetTask implements Runnable
{	
	final PuddleDropEngine engine;
	
	final float offset;
	
	SetOffsetTask(final PuddleDropEngine engine, final float xOffset)
	{
		this.engine = engine;
		this.offset = xOffset;
	}
	
    public final void run()
    {
        // Runs on the GL render thread through queueEvent.
        engine.water.setScrollOffset(offset);
    }  
}
