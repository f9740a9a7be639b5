package com.dordevan.puddledropsplus;

import android.opengl.GLSurfaceView;

/**
 * An interface for classes that render a wallpaper with GLWallpaperService.
 */
public interface WallpaperRenderer extends GLSurfaceView.Renderer
{
}
