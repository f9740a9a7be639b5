package com.dordevan.puddledropsplus;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

/**
 * The class WallpaperGLView implements a GLSurfaceView for use with
 * wallpapers. It overrides the getHolder method so that the wallpaper
 * engine's surface holder is used.
 */
final class WallpaperGLView extends GLSurfaceView
{
    final GLWallpaperEngine engine;

	/**
	 * Class constructor.
	 * 
	 * @param engine The wallpaper engine.
	 * @param context The live wallpaper's service context.
	 */
	WallpaperGLView(final GLWallpaperEngine engine, final Context context)
	{
		super(context);
		
		this.engine = engine;		                 
	}
	
	/**
	 * Retrieves the surface holder of the wallpaper engine.
	 * 
	 * @return The wallpaper engine's surface holder.
	 */
	@Override
	public SurfaceHolder getHolder()
	{
		// GLSurfaceView gets its surface from getHolder(), so the GL view draws on the wallpaper's
		// surface instead of one of its own. GLSurfaceView's constructor calls this before engine
		// is set; it then gets the view's own holder.
		return this.engine == null ? super.getHolder() : this.engine.getSurfaceHolder();
	}
}
