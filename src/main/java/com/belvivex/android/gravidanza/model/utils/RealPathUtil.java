package com.belvivex.android.gravidanza.model.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picture from a file path or a content/file URI into an ImageView.
 */
public class RealPathUtil {

	private static InputStream open(Context context, String source) throws IOException {
		// A source containing "://" is read as a URI through the content resolver; anything else
		// is opened as a plain file path.
		if (source.contains("://")) {
			InputStream in = context.getContentResolver().openInputStream(Uri.parse(source));
			// A null stream from the resolver becomes an IOException, so the single catch below
			// covers it.
			if (in == null) {
				throw new IOException("no content at " + source);
			}
			return in;
		}
		return new FileInputStream(source);
	}

	/**
	 * The picture is decoded at no more than maxSize pixels on its longer side, so a camera photo
	 * does not fill the memory. A picture that cannot be read leaves the view as it was.
	 */
	public static void setImageSourceFromUri(Context context, ImageView imageView, String source, int maxSize) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the width and height and allocates no pixels.
			options.inJustDecodeBounds = true;
			in = open(context, source);
			BitmapFactory.decodeStream(in, null, options);
			// The bounds pass has used up this stream, so the real decode opens a second one.
			in.close();
			int longer = Math.max(options.outWidth, options.outHeight);
			// A stream that is not a picture leaves the sizes unset (not above zero).
			if (longer <= 0) {
				throw new IOException("not a picture: " + source);
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles the sample size while half the result still reaches maxSize, e.g. 4000 px
			// with maxSize 1000 gives 4 (1000 px). maxSize must be above zero.
			while (longer / (options.inSampleSize * 2) >= maxSize) {
				options.inSampleSize *= 2;
			}
			in = open(context, source);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				throw new IOException("not a picture: " + source);
			}
			// Sampling can leave up to almost twice maxSize, e.g. 1900 px with maxSize 1000 scales
			// by about 0.53.
			float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (scale < 1f) {
				// Math.max keeps a very thin picture at least one pixel wide.
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			}
			imageView.setImageBitmap(bitmap);
		} catch (IOException e) {
			Log.d("RealPathUtil", "cannot load " + source + ": " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}
	}
}
