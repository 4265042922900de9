package app.bitmap.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.util.List;

import com.squareup.picasso.Request;

final class Utils {

	static <T> T checkNotNull(T value, String message) {
		if (value == null) {
			throw new NullPointerException(message);
		}
		return value;
	}

	/** The resources of the request's package: this app's for a resource id, else the Uri's authority's. */
	static Resources getResource(Context context, Request data) throws FileNotFoundException {
		if (data.resourceId != 0 || data.uri == null) {
			return context.getResources();
		}
		try {
			return context.getPackageManager().getResourcesForApplication(data.uri.getAuthority());
		} catch (PackageManager.NameNotFoundException e) {
			throw new FileNotFoundException("No package for " + data.uri);
		}
	}

	/** The resource id of an android.resource Uri: android.resource://package/id or …/type/name. */
	static int getResourceId(Resources resources, Request data) throws FileNotFoundException {
		if (data.resourceId != 0 || data.uri == null) {
			return data.resourceId;
		}
		List<String> segments = data.uri.getPathSegments();
		try {
			if (segments.size() == 1) {
				return Integer.parseInt(segments.get(0));
			} else if (segments.size() == 2) {
				return resources.getIdentifier(segments.get(1), segments.get(0), data.uri.getAuthority());
			}
		} catch (NumberFormatException e) {
			// falls through to the error below
		}
		throw new FileNotFoundException("No resource in " + data.uri);
	}
}
