package ph.talrolor.myphotokeyboard;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/** Loads the image files of a downloaded theme folder into image views (the apply-theme preview). */
public class ThemeImageLoader {

	final Activity activity;
	final String folder;

	public ThemeImageLoader(Activity activity, String folder) {
		this.activity = activity;
		this.folder = folder;
	}

	/** Shows the image file at path (a name relative to the theme folder, or a full path) in the view. */
	public void showImage(String path, ImageView imageView) {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(folder, path);
		}
		imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
	}
}
