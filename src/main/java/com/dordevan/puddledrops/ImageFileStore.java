/*
 * Copies a content URI's bytes into a named file in the app's private files directory, and tells
 * whether such a file exists. Both methods reach the files through MyApp's context, so
 * MyApp.renderer must already be set.
 */
package com.dordevan.puddledrops;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps pictures in the app's private files.
 */
public final class ImageFileStore {
	/**
	 * Copies what the URI gives into the private file of that name.
	 */
	public static void saveImage(Uri uri, String name) throws IOException {
		final Context context = MyApp.getContext();
		// If the source cannot be opened, this throws before the output file is opened. An
		// existing file of that name is then left untouched.
		final InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("Cannot open " + uri);
		}
		try {
			final OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			try {
				// The copy runs in 8192-byte chunks until read returns -1.
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			}
			finally {
				out.close();
			}
		}
		finally {
			in.close();
		}
	}

	public static boolean exists(String name) {
		return MyApp.getContext().getFileStreamPath(name).exists();
	}
}
