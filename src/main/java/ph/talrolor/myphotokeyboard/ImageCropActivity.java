/*
 * Shows the photo saved at ImageActivity.tempPhotoFile. On the crop button, it cuts the photo's
 * centre to the keyboard's aspect ratio and scales it to the keyboard's pixel size. It writes the
 * result as a PNG in the app's files directory, then records the photo flags in both AppSettings
 * and the shared prefs. The "flg" extra picks landscape or portrait for the size, the file name
 * and the flags. On a write failure it finishes without setting a result.
 */
package ph.talrolor.myphotokeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picked photo (ImageActivity.tempPhotoFile) to the keyboard's shape and makes it the
 * keyboard's portrait image (files/keyboard_image.png) or, with "flg", its landscape image.
 */
public class ImageCropActivity extends AppCompatActivity {

	boolean landscape;
	Bitmap photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_crop);
		landscape = getIntent().getBooleanExtra("flg", false);
		// Decoded once here, and crop() reuses it.
		photo = BitmapFactory.decodeFile(ImageActivity.tempPhotoFile.getAbsolutePath());
		((ImageView) findViewById(R.id.cropImage)).setImageBitmap(photo);
		findViewById(R.id.btnCrop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				crop();
			}
		});
	}

	/** Cuts the middle of the photo at the keyboard's width and height ratio, scales it to that size and saves it. */
	void crop() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		// Using the long and short display sides gives the same size whatever the current
		// orientation.
		int width = landscape ? longSide : shortSide;
		// A stored height is used when positive. Otherwise it falls back to half the short side
		// for landscape or a third of the long side for portrait, e.g. 1080x2340 portrait gives
		// 1080x780.
		int height = landscape ? (AppSettings.landscapeHeight > 0 ? AppSettings.landscapeHeight : shortSide / 2)
				: (AppSettings.portraitHeight > 0 ? AppSettings.portraitHeight : longSide / 3);

		int cropWidth = photo.getWidth();
		// Takes the full photo width and derives the height; if that is too tall, it takes the
		// full height instead. Example: a 3000x4000 photo for 1080x780 gives 3000x2166, offset 917
		// from the top.
		int cropHeight = cropWidth * height / width;
		if (cropHeight > photo.getHeight()) {
			cropHeight = photo.getHeight();
			cropWidth = cropHeight * width / height;
		}
		Bitmap cropped = Bitmap.createBitmap(photo, (photo.getWidth() - cropWidth) / 2,
				(photo.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
		cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
		try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(),
				landscape ? "keyboard_image_land.png" : "keyboard_image.png"))) {
			cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}

		// The flags are saved only after the file was written. commit() writes synchronously
		// before the activity finishes.
		SharedPreferences.Editor editor = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit();
		if (landscape) {
			AppSettings.landscapePhotoSet = true;
			AppSettings.landscapeBgColorChanged = false;
			editor.putBoolean("isLandScapePhotoSet", true);
			editor.putBoolean("islandscapebgcolorchange", false);
		} else {
			AppSettings.photoSet = true;
			AppSettings.portraitBgColorChanged = false;
			editor.putBoolean("isPhotoSet", true);
			editor.putBoolean("ispotraitbgcolorchange", false);
		}
		editor.commit();
		setResult(RESULT_OK);
		finish();
	}
}
