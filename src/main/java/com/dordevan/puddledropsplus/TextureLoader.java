/*
 * Texture upload helper. It reuses the caller's handle when GL still knows it, binds the texture
 * on the requested unit, sets linear, edge-clamped sampling and copies the bitmap into level 0.
 * The texture and the unit stay bound and active afterwards.
 */
package com.dordevan.puddledropsplus;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Uploads bitmaps to OpenGL textures. Runs on the GL thread.
 */
final class TextureLoader {
	/**
	 * Uploads the bitmap to a texture on the given texture unit.
	 * 
	 * @param bitmap The bitmap to upload; the caller still owns it
	 * @param textureUnit The texture unit, for example GLES20.GL_TEXTURE0
	 * @param oldHandle A previous texture handle, reused while it is valid in this GL context
	 * @return The texture handle that holds the bitmap
	 */
	static int loadTexture(final Bitmap bitmap, final int textureUnit, final int oldHandle) {
		int handle = oldHandle;
		
		// A handle from a lost GL context is replaced by a new one
		if (!GLES20.glIsTexture(handle)) {
			int[] handles = new int[1];
			GLES20.glGenTextures(1, handles, 0);
			handle = handles[0];
		}
		
		GLES20.glActiveTexture(textureUnit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
		// GL_LINEAR for minification replaces the mipmap default, which would leave a texture with
		// a single level incomplete.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// OpenGL ES 2.0 requires edge clamping for textures whose sides are not powers of two.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		
		return handle;
	}
}
