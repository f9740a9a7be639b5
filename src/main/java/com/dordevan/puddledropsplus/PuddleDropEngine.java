package com.dordevan.puddledropsplus;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dordevan.puddledrops.R;

import java.util.HashMap;

/**
 * The wallpaper engine that renders the water and drops ripples on touch.
 */
final class PuddleDropEngine extends GLWallpaperEngine
{
	final PuddleDropService service;

	GLWater water;
	
	private HashMap<Integer, TouchPoint> touchPoints = new HashMap<>();

    /**
     * Allows the software to react to preferences changes dynamically.
     */
    private BroadcastReceiver preferencesReceiver = new PreferencesReceiver(this);
	
	public PuddleDropEngine(final PuddleDropService service)
	{
        super(service);
                       
        this.service = service;
        
        // Registered here and unregistered in onDestroy. Each engine owns one receiver.
        service.registerReceiver(this.preferencesReceiver, new IntentFilter(
                service.getString(R.string.intent_preferences_updated)));

        // Create the water renderer
        water = new GLWater();
        
        // The order matters: the EGL version must come before the renderer, and the render mode
        // after it.
        this.setEglVersion(2);
        
        setRenderer(water);
        
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);        
    }
	
	@Override
	public final void onCreate(final SurfaceHolder surfaceHolder) 
	{
		super.onCreate(surfaceHolder);
		
		// Without this, onTouchEvent is never called.
		setTouchEventsEnabled(true);
	}
	
    @Override
    public final void onOffsetsChanged(final float xOffset, final float yOffset,
        final float xOffsetStep, final float yOffsetStep, final int xPixelOffset,
        final int yPixelOffset) 
    {   
    	// Scroll the drops background if scrolling is enabled
    	if (AppState.scrollBackground && !this.isPreview())
    	{
    		this.queueEvent(new SetOffsetTask(this, xOffset));
    	}
    }

    /**
     * Handles user touch events.
     *
     * @param event A motion event object describing the pointer action.
     */
    @Override
    public final void onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);

        final int action = event.getAction();
        
        // Add a ripple to the map when a touch even occurs. Defer processing
        // to the renderer thread by enqueuing an asynchronous event
        switch (action & MotionEvent.ACTION_MASK)
        {
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
			{
				// For ACTION_DOWN the index bits are zero, so the first pointer is used.
				final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final float x = event.getX(index);
				final float y = event.getY(index);
				
				final TouchPoint touchPoint = new TouchPoint(this, x, y);
				
				// A pointer ID seen again replaces its previous TouchPoint.
				touchPoints.put(event.getPointerId(index), touchPoint);
				
				queueEvent(new TouchDownTask(this, x, y));
																
				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				// When multitouch is disabled, moves are ignored entirely, even for a single
				// pointer.
				if (AppState.enableMultitouch)
				{
					for (int c = 0; c < event.getPointerCount(); c++)
					{
						final TouchPoint point = touchPoints.get(event.getPointerId(c));
						
						final float x = event.getX(c);
						final float y = event.getY(c);
						
						if (point == null)
						{
							final TouchPoint touchPoint = new TouchPoint(this, x, y);
							
							touchPoints.put(event.getPointerId(c), touchPoint);
						}
						else
						{
							final float distance = point.distanceTo(x, y);
							
							// Drop a ripple if the pointer has moved more than 50 pixels
							if (distance > 50)
							{	
								// Save this pointer's current coordinate
								point.moveTo(x, y);
								
								queueEvent(new TouchMoveTask(this, x, y));
							}
						}
					}
				}
				
				break;
			}		
		}
    }
    
    @Override
    public final void onDestroy()
    {
    	super.onDestroy();
    	
    	// Release is queued to the GL thread before the receiver is unregistered.
    	queueEvent(new ReleaseWaterTask(this));
    	
    	this.service.unregisterReceiver(this.preferencesReceiver);
    }
}
