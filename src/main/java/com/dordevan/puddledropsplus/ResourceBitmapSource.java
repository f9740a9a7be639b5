package com.dordevan.puddledropsplus;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Provides access to a bitmap resource in the application resource package using a resource ID.
 */
final class ResourceBitmapSource implements BitmapSource
{
    /**
     * The integer ID of the bitmap resource.
     */
    private final int resourceId;
    
    /**
     * Class constructor. Saves the resource ID to be decoded.
     * 
     * @param resourceId The resource ID
     */
    public ResourceBitmapSource(final int resourceId)
    {
        this.resourceId = resourceId;
    }
    
    /**
     * Decodes the bitmap source to a Bitmap instance.
     * 
     * @param options The bitmap's decoded options
     * @return A Bitmap instance
     */
    @Override
    public final Bitmap decode(final BitmapFactory.Options options)
    {
        // AppState.getContext() must return a context before decode is called.
        final Resources resources = AppState.getContext().getResources();
        // BitmapFactory returns null when the resource cannot be decoded, or when options only
        // request bounds.
        return BitmapFactory.decodeResource(resources, resourceId, options);
    }
    
    /**
     * A toString() method. 
     * 
     * @return The name of the resource
     */
    public final String toString()
    {
        return "resource " + resourceId;
    }
}
