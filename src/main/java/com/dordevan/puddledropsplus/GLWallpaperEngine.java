package com.dordevan.puddledropsplus;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Calls made before the GL view exists are queued and replayed in order once the surface is
 * created. After that they go straight to the view.
 */
public class GLWallpaperEngine extends WallpaperService.Engine
{
	final GLWallpaperService wallpaperService;
	
	/**
	 * Guards glView and pendingCalls. Java monitors are reentrant, so replayed tasks can call back
	 * into locked methods on the same thread.
	 */
	private Object lock = new Object();
	
	GLSurfaceView glView = null;
	
	private List<Runnable> pendingCalls = new ArrayList<>();	
	
	private int renderMode;
	
	/**
	 * Checks whether an exception message is one of the known EGL errors
	 * that are ignored instead of being reported.
	 * 
	 * @param errorMessage The string representation of the exception
	 * @return True if the error is a known one
	 */
	static boolean isKnownException(final String errorMessage)
	{
		boolean knownException = false;
		
		final String[] messages = 
			{ 	"java.lang.RuntimeException: eglMakeCurrent failed: EGL_BAD_ALLOC",
				"java.lang.RuntimeException: eglMakeCurrent failed: EGL_BAD_ACCESS",
				"java.lang.RuntimeException: createContext failed: EGL_BAD_ALLOC",
				"java.lang.RuntimeException: eglSwapBuffers failed: EGL_BAD_ALLOC",
				"java.lang.RuntimeException: eglSwapBuffers failed: EGL_BAD_SURFACE",
				"java.lang.RuntimeException: eglSwapBuffers failed: EGL_BAD_CURRENT_SURFACE",
				"java.lang.RuntimeException: eglSwapBuffers failed: EGL_SUCCESS",
				"java.lang.RuntimeException: eglInitialize failed"
			};
		
		for (int i = 0; i < messages.length; i++)
		{
			// Matching is exact against Throwable.toString(), which is "class: message". A message
			// with any extra text is not matched.
			if (errorMessage.equals(messages[i]))
			{
				knownException = true;
				
				break;
			}
		}
		
		return knownException;
	}
	
    public GLWallpaperEngine(final GLWallpaperService service)
    {
    	// WallpaperService.Engine is an inner class, so its constructor needs the enclosing
    	// service instance.
    	service.super();
    	
    	wallpaperService = service;
    	
    	// This replaces the process-wide default handler, so each new engine installs its own.
    	Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, service));    
    }
    
    /**
     * Sets the renderer to use for the GL surface view.
     * 
     * @param renderer An instance of a renderer.
     */
    public final void setRenderer(final GLSurfaceView.Renderer renderer)
    {    	    	
    	synchronized(lock)
    	{
	    	if (glView != null)
	    	{
	    		// GLSurfaceView.setRenderer starts the render thread, so an invisible wallpaper is
	    		// paused right away.
	    		glView.setRenderer(renderer); 
	    		
                if (!isVisible())
                {
                    glView.onPause();
                }
	    	}
	    	// Otherwise queue the method to be called when the GLSurfaceView is up
	    	else
	    	{
	    		pendingCalls.add(new SetRendererTask(this, renderer));
	    	}
    	}
    }
    
    public final void queueEvent(final Runnable runnable)
    {    	
    	synchronized(lock)
    	{	    	
	    	if (glView != null)
	    	{	    		
	    		// The runnable runs later on the GL render thread, not on the caller's thread.
	    		glView.queueEvent(runnable);
	    	}
	    	else
	    	{
	    		pendingCalls.add(new QueueEventTask(this, runnable));
	    	}
    	}
    }
    
	public final void setEglVersion(final int version)
	{
		synchronized(lock)
    	{	    
			Method method;
			
			// Looked up by reflection so that missing support is simply skipped
			try
			{
				// GLSurfaceView requires the client version to be set before setRenderer. Queued
				// calls keep that order.
				method = GLSurfaceView.class.getMethod("setEGLContextClientVersion", 
						new Class[] { Integer.TYPE });
			}
			catch (NoSuchMethodException exception)
			{
				// When the method is absent, nothing is applied or queued.
				return;
			}
			
	    	if (glView != null)
	    	{
	    		try
	    		{	    	
	    			method.invoke(glView, version);
	    		}
				catch (IllegalAccessException e)
				{
					return;
				}
				catch (InvocationTargetException e)
				{					
					return;
				}
	    	}
	    	else
	    	{	    			    
	    		// Replaying this task calls setEglVersion again, which applies the version once
	    		// glView is set.
	    		pendingCalls.add(new SetEglVersionTask(this, version));
	    	}
    	}
	}	
	
    public final void setRenderMode(final int mode)
    {    	    	
    	synchronized(lock)
    	{
	    	if (glView != null)
	    	{ 		
	    		glView.setRenderMode(mode);
	    	}
	    	// Otherwise queue the method to be called when the GLSurfaceView is up
	    	else
	    	{    		
	    		// Save the render mode for later
	    		renderMode = mode;
	    		
	    		// GLSurfaceView accepts a render mode only after setRenderer, which is satisfied
	    		// when calls are queued in that order.
	    		pendingCalls.add(new SetRenderModeTask(this, mode));	    		
	    	}
    	}
    }	
    
    @Override
    public void onVisibilityChanged(final boolean visible)
    {
        super.onVisibilityChanged(visible);
                
        synchronized(lock)
    	{
	        if (glView != null)
	        {
	        	// Pause and resume rendering based on the visibility of the wallpaper
	        	if (visible)
	        	{
	        		glView.onResume();
	        	}
	        	else
	        	{
	                glView.onPause();
	        	}
	        }
	        else
	        {
	        	pendingCalls.add(new VisibilityTask(this, visible));
	        }
    	}
    }
    
    @Override
    public void onSurfaceChanged(final SurfaceHolder holder, final int format, 
    		final int width, final int height)
    {
    	synchronized(lock)
    	{    
	        if (glView != null)
	        {        	
	            glView.surfaceChanged(holder, format, width, height);
	        }
	        else
	        {
	        	pendingCalls.add(new SurfaceChangedTask(this, holder, format, width, height));
	        }
    	}
    }
    
    @Override
    public void onSurfaceCreated(final SurfaceHolder holder)
    {
    	synchronized(lock)
    	{    
	        // The view is created only once. Later surface creations reuse it and skip the replay.
	        if (glView == null)
	        {
	        	// Create the Open GL view
	        	glView = new WallpaperGLView(this, this.wallpaperService);
	         		        	
	        	// Execute any pending calls
	            for (Iterator<Runnable> iterator = pendingCalls.iterator(); iterator.hasNext(); ) 
	            {	        	  
	            	Runnable runnable = iterator.next();
	        	      
	            	// Each task re-enters an engine method. Because glView is now non-null, the
	            	// call is applied directly instead of being queued again.
	            	runnable.run();
	        	}
	        	
	        	// Cleared only after the loop, since removing during iteration would throw.
	        	pendingCalls.clear();
	        }
	        	            	        
	        glView.surfaceCreated(holder);
    	}
    }
    
    @Override
    public void onSurfaceDestroyed(final SurfaceHolder holder)
    {
    	synchronized(lock)
    	{   
	        if (glView != null)
	        {
	        	glView.surfaceDestroyed(holder);
	        }
    	}
    }
    
}
