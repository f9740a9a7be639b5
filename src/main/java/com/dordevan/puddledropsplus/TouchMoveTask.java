package com.dordevan.puddledropsplus;

/**
 * Runnable to report a touch event to the drops renderer.
 */
final class TouchMoveTask implements Runnable
{	
	final PuddleDropEngine engine;
	
	final float x;
	
	final float y;
	
    TouchMoveTask(final PuddleDropEngine engine, final float x, final float y)
    {
    	this.engine = engine;
    	this.x = x;
    	this.y = y;
    }
	
    public final void run()
    {
    	// Moves are handled like touch downs
        engine.water.touchDown((int)x, (int)y);
    }  
}
