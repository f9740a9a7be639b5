/*
 * Abstract WallpaperService base that adds no members of its own.
 */
package com.dordevan.puddledropsplus;

import android.service.wallpaper.WallpaperService;

public abstract class GLWallpaperService extends WallpaperService {
}
