/*
 * Decodes image requests through subclasses: a subclass accepts a request in canHandle and
 * produces a Result in load, holding either a decoded bitmap or an open stream. The static helpers
 * support a two-pass decode. createDecodeOptions asks for bounds only when the request has a
 * target size, and the caller decodes once to fill outWidth and outHeight.
 * calculateSampleSizeFromOptions then turns those into inSampleSize and clears the bounds flag, so
 * the second decode yields pixels. The retry and network defaults mean no retries and no network
 * use unless a subclass overrides them.
 */
package app.bitmap.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

public abstract class RequestHandler {
	public abstract boolean canHandle(Request data);

	public abstract Result load(Request request, int networkPolicy) throws IOException;

	int getRetryCount() {return 0;}

	boolean shouldRetry(boolean airplaneMode, NetworkInfo info) {return false;}

	boolean requiresNetwork() {return false;}

	/**
	 * Sample size is the floored ratio of source to requested size, left at 1 when the source
	 * already fits. For example, 1000×800 into 300×200 gives width ratio 3 and height ratio 4;
	 * centerInside takes 4, otherwise 3. A zero requested dimension means only the other one
	 * counts.
	 */
	static void calculateSampleSize(int requestWidth, int requestHeight, int width, int height, BitmapFactory.Options options, Request request) {
		int sampleSize = 1;
		if ((height > requestHeight) || (width > requestWidth)) {
			int heightRatio;
			int widthRatio;
			if (requestHeight == 0) {
				float ratio = (float) width / (float) requestWidth;
				sampleSize = (int) Math.floor(ratio);
			} else if (requestWidth == 0) {
				float ratio = (float) height / (float) requestHeight;
				sampleSize = (int) Math.floor(ratio);
			} else {
				heightRatio = (int) Math.floor((float) height / (float) requestHeight);
				widthRatio = (int) Math.floor((float) width / (float) requestWidth);
				sampleSize = request.centerInside ? Math.max(heightRatio, widthRatio) : Math.min(heightRatio, widthRatio);
			}
		}
		options.inSampleSize = sampleSize;
		// Clearing the flag makes the next decode with these options return pixels instead of just
		// bounds.
		options.inJustDecodeBounds = false;
	}

	static void calculateSampleSizeFromOptions(int requestWidth, int requestHeight,
											   BitmapFactory.Options options, Request request) {
		calculateSampleSize(requestWidth, requestHeight, options.outWidth,
				options.outHeight, options, request);
	}

	static boolean isJustDecodingBounds(BitmapFactory.Options options) {
		return options != null && options.inJustDecodeBounds;
	}

	static BitmapFactory.Options createDecodeOptions(Request request) {
		boolean justBounds = request.hasSize();
		boolean hasConfig = request.config != null;
		// Stays null when there is neither a target size nor a config, so callers decode with
		// library defaults.
		BitmapFactory.Options options = null;
		if (justBounds || hasConfig) {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = justBounds;
			if (hasConfig) {
				options.inPreferredConfig = request.config;
			}
		}
		return options;
	}

	public static final class Result {
		private final Bitmap bitmap;
		private final InputStream stream;
		private final Picasso.LoadedFrom loadedFrom;
		private final int exifRotation;

		public Result(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
			this(Utils.checkNotNull(bitmap, "bitmap == null"), null, loadedFrom, 0);
		}

		public Result(InputStream stream, Picasso.LoadedFrom loadedFrom) {
			this(null, Utils.checkNotNull(stream, "stream == null"), loadedFrom, 0);
		}

		/**
		 * The public constructors pass an exif rotation of 0 and null for the unused source.
		 */
		Result(Bitmap bitmap, InputStream stream, Picasso.LoadedFrom loadedFrom, int exifOrientation) {
			// exactly one of bitmap and stream must be set
			if (!((bitmap != null ^ (stream != null)))) {
				throw new AssertionError();
			}
			this.bitmap = bitmap;
			this.stream = stream;
			this.loadedFrom = Utils.checkNotNull(loadedFrom, "loadedFrom == null");
			this.exifRotation = exifOrientation;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public InputStream getStream() {
			return stream;
		}

		public Picasso.LoadedFrom getLoadedFrom() {
			return loadedFrom;
		}

		int getExifRotation() {
			return exifRotation;
		}
	}
}
