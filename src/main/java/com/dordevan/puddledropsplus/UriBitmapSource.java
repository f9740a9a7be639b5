package com.dordevan.puddledropsplus;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The UriBitmapSource class provides access to a bitmap file using
 * a URI.
 */
final class UriBitmapSource implements BitmapSource
{
    /**
     * The URI whose data is represented by the bitmap source.
     */
    private final Uri uri;
    
    /**
     * Class constructor. Saves the URI to be decoded.
     * 
     * @param uri The URI
     */
    public UriBitmapSource(final String uri)
    {
        this.uri = Uri.parse(uri);
    }
    
    /**
     * Decodes the bitmap source to a Bitmap instance.
     * 
     * @param options The bitmap's decoded options
     * @return A Bitmap instance
     */
    public final Bitmap decode(final BitmapFactory.Options options) throws FileNotFoundException
    {
        InputStream inputStream = null;
        Bitmap bitmap;

        // We use streams here so we can use the decode options
        final ContentResolver contentResolver = AppState.getContext().getContentResolver();
        // ContentResolver.openInputStream throws FileNotFoundException when the URI cannot be
        // opened, and that exception is passed to the caller.
        inputStream = contentResolver.openInputStream(uri);
        
        // Passing options through a stream allows bounds-only or subsampled decoding.
        // BitmapFactory returns null if the data cannot be decoded.
        try
        {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        }
        finally
        {
            // ContentResolver.openInputStream returns null if the provider recently crashed.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch(IOException exception)
                {
                }
            }
        }

        return bitmap;
    }
    
    /**
     * A toString() method.
     * 
     * @return The string representation of the URI
     */
    public final String toString()
    {
        return "URI " + uri;
    }
}
