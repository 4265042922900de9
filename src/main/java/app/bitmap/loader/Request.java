package app.bitmap.loader;

import android.graphics.Bitmap;
import android.net.Uri;

/** An image to load: a resource id or a Uri, the size to decode it to (0 = as is), whether it is to fit inside
 * that size (else to cover it), and the bitmap config. */
public final class Request {
	public final Uri uri;
	public final int resourceId;
	public final int targetWidth;
	public final int targetHeight;
	public final boolean onlyScaleDown;
	public final boolean centerInside;
	public final Bitmap.Config config;

	public Request(Uri uri, int resourceId, int targetWidth, int targetHeight, boolean onlyScaleDown, boolean centerInside,
			Bitmap.Config config) {
		this.uri = uri;
		this.resourceId = resourceId;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.onlyScaleDown = onlyScaleDown;
		this.centerInside = centerInside;
		this.config = config;
	}

	public boolean hasSize() {
		return targetWidth != 0 || targetHeight != 0;
	}
}
