package core.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.TreeSet;

/** Makes nine-patch drawables from raw .9.png images (decoded with their 1-pixel marker border). */
public class NinePatchBitmapFactory {

	/**
	 * The black pixels of the top and left border mark the stretchable columns and rows, those of the
	 * bottom and right border the content area (padding). The border itself is cut off.
	 */
	public static NinePatchDrawable createNinePatchDrawable(Resources res, Bitmap bitmap, String srcName) {
		int width = bitmap.getWidth() - 2;
		int height = bitmap.getHeight() - 2;
		int[] xDivs = blackRuns(bitmap, true, 0, width);
		int[] yDivs = blackRuns(bitmap, false, 0, height);
		int[] xPadding = blackRuns(bitmap, true, bitmap.getHeight() - 1, width);
		int[] yPadding = blackRuns(bitmap, false, bitmap.getWidth() - 1, height);
		Rect padding = new Rect(xPadding.length > 0 ? xPadding[0] : 0, yPadding.length > 0 ? yPadding[0] : 0,
				xPadding.length > 0 ? width - xPadding[xPadding.length - 1] : 0,
				yPadding.length > 0 ? height - yPadding[yPadding.length - 1] : 0);
		int colors = regions(xDivs, width) * regions(yDivs, height);

		ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors)).order(ByteOrder.nativeOrder());
		chunk.put((byte) 1);
		chunk.put((byte) xDivs.length);
		chunk.put((byte) yDivs.length);
		chunk.put((byte) colors);
		chunk.putInt(0);
		chunk.putInt(0);
		chunk.putInt(padding.left);
		chunk.putInt(padding.right);
		chunk.putInt(padding.top);
		chunk.putInt(padding.bottom);
		chunk.putInt(0);
		for (int div : xDivs) {
			chunk.putInt(div);
		}
		for (int div : yDivs) {
			chunk.putInt(div);
		}
		for (int i = 0; i < colors; i++) {
			chunk.putInt(1); // no colour hint
		}
		Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width, height);
		return new NinePatchDrawable(res, content, chunk.array(), padding, srcName);
	}

	/** Start and end (inner coordinates) of each black run along a border line; the whole length when there is none. */
	static int[] blackRuns(Bitmap bitmap, boolean horizontal, int line, int length) {
		ArrayList<Integer> runs = new ArrayList<Integer>();
		boolean inRun = false;
		for (int i = 0; i < length; i++) {
			int pixel = horizontal ? bitmap.getPixel(i + 1, line) : bitmap.getPixel(line, i + 1);
			boolean black = Color.alpha(pixel) == 255 && (pixel & 0xFFFFFF) == 0;
			if (black != inRun) {
				runs.add(i);
				inRun = black;
			}
		}
		if (inRun) {
			runs.add(length);
		}
		if (runs.isEmpty() && line == 0) {
			runs.add(0);
			runs.add(length);
		}
		int[] result = new int[runs.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = runs.get(i);
		}
		return result;
	}

	/** Number of regions the divs cut a length into. */
	static int regions(int[] divs, int length) {
		TreeSet<Integer> edges = new TreeSet<Integer>();
		edges.add(0);
		edges.add(length);
		for (int div : divs) {
			edges.add(div);
		}
		return edges.size() - 1;
	}
}
