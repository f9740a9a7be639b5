package com.dordevan.puddledropsplus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

/**
 * An interface for classes that provide access to a bitmap file's data.
 */
interface BitmapSource
{
    /**
     * Opens a Bitmap from a source.
     * 
     * @param options Options for the bitmap
     * @return The Bitmap
     * @throws FileNotFoundException 
     */
    public Bitmap decode(BitmapFactory.Options options) throws FileNotFoundException;
}
