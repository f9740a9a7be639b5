package com.dordevan.puddledropsplus;

/**
 * TouchPoint - Class for tracking the previous location of a multi-touch 
 * pointer for the wallpaper engine.
 */
final class TouchPoint
{		
	final PuddleDropEngine engine;
	
	private float lastX;
	
	private float lastY;
	
	/**
	 * Constructs a pointer object. The previous location is set to the
	 * initial pointer location.
	 * 
	 * @param engine The wallpaper engine
	 * @param x The initial X-coordinate of the pointer
	 * @param y The initial Y-coordinate of the pointer
	 */
	public TouchPoint(final PuddleDropEngine engine, final float x, final float y)
	{
		this.engine = engine;
		
		lastX = x;
		lastY = y;
	}
	
	/**
	 * Calculates the distance in pixels of a new pointer location from the previous
	 * coordinates. The distance is calculated using the Pythagorean theorem.
	 * 
	 * @param x The new X-coordinate of the pointer
	 * @param y The new Y-coordinate of the pointer
	 * @return The distance in pixels from the pointer's old location and the given coordinates
	 */
	public final float distanceTo(final float x, final float y)
	{
		// Euclidean distance. Example: from (0, 0) to (3, 4) the distance is 5.
		return (float)Math.sqrt(Math.pow(lastX - x, 2) + Math.pow(lastY - y, 2));
	}
	
	/**
	 * Overwrites the previous pointer location with a newer one.
	 * 
	 * @param x The new X-coordinate of the pointer
	 * @param y The new Y-coordinate of the pointer
	 */
	public final void moveTo(final float x, final float y)
	{
		// Called only when a ripple is dropped, so distances are measured from the last ripple
		// point.
		lastX = x;
		lastY = y;
	}
}
