package com.dordevan.puddledropsplus;

/**
 * Runnable to report a touch event to the drops renderer.
 */
final class TouchDownTask implements Runnable
{	
	final PuddleDropEngine engine;
	
	final float x;
	
	final float y;
	
    TouchDownTask(final PuddleDropEngine engine, final float x, final float y)
    {
    	this.engine = engine;
    	this.x = x;
    	this.y = y;
    }
	
    public final void run()
    {
        // The cast truncates toward zero, so 12.9 becomes 12.
        engine.water.touchDown((int)this.x, (int)this.y);
    }  
}
