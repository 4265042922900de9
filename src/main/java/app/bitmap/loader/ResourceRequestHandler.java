/*
 * Loads Android resource images through the handler's Context, decoding them to a bitmap reported
 * as loaded from disk.
 */
package app.bitmap.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

class ResourceRequestHandler extends RequestHandler {
	private final Context context;

	ResourceRequestHandler(Context context) {
		this.context = context;
	}

	@Override
	public boolean canHandle(Request data) {
		if (data.resourceId != 0) {
			return true;
		}

		// Reached only when resourceId is 0, so a request by id never reads the uri.
		return "android.resource".equals(data.uri.getScheme());
	}

	@Override
	public Result load(Request request, int networkPolicy)
		throws FileNotFoundException {
		Resources res = Utils.getResource(context, request);
		int id = Utils.getResourceId(res, request);
		return new Result(decodeResource(res, id, request), Picasso.LoadedFrom.DISK);
	}

	/**
	 * With a target size, the first decodeResource only fills the bounds into options; the sample
	 * size computed from them then shrinks the second, real decode.
	 */
	private static Bitmap decodeResource(Resources resources, int id, Request data) {
		BitmapFactory.Options options = createDecodeOptions(data);
		if (isJustDecodingBounds(options)) {
			BitmapFactory.decodeResource(resources, id, options);
			calculateSampleSizeFromOptions(data.targetWidth, data.targetHeight, options, data);
		}
		return BitmapFactory.decodeResource(resources, id, options);
	}
}
