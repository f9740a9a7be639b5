/*
 * Empty abstract base that adds nothing to WallpaperService.
 */
package com.dordevan.puddledrops;

import android.service.wallpaper.WallpaperService;

public abstract class GLWallpaperService extends WallpaperService {
}
