package core.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;

/** The keyboard's name for NinePatchBitmapFactory: a nine-patch drawable from a raw .9.png bitmap. */
public class NinePatchFactory {

	public static NinePatchDrawable create(Resources res, Bitmap bitmap, String srcName) {
		return NinePatchBitmapFactory.createNinePatchDrawable(res, bitmap, srcName);
	}
}
