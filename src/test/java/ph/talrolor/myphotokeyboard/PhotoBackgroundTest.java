/*
 * Robolectric tests that drive the photo editor and its neighbouring screens through simulated
 * clicks, dialog picks and activity results. They then check the files written, SharedPreferences
 * and AppSettings static fields. setUp resets AppSettings' static photo flags and screen size
 * before each test, so every test starts from the same static state whatever an earlier test left.
 * openEditor builds ImageActivity and lets delayed main-thread work run. photo writes a
 * solid-colour PNG to stand in as a captured or picked image, and findList digs a dialog's list of
 * choices out of its view tree.
 */
package ph.talrolor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The photo editor, picking and cropping a photo, colours, opacity, font, and the photo notification. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PhotoBackgroundTest {

	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// The preferences are opened under AppSettings.PREFS_NAME, the file the screens write to,
		// so the tests can read back what was saved.
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
		AppSettings.photoSet = false;
		AppSettings.landscapePhotoSet = false;
		// A fixed 480x800 screen in the statics gives the editor known dimensions.
		AppSettings.screenWidth = 480;
		AppSettings.screenHeight = 800;
	}

	private ImageActivity openEditor() {
		ImageActivity activity = Robolectric.buildActivity(ImageActivity.class).setup().get();
		// Advancing the main looper by four seconds runs any messages posted with a delay up to
		// that long before the test inspects the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return activity;
	}

	/**
	 * Every call writes the same cache file, photo.png, so each call replaces the previous image.
	 */
	private File photo(int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect and each pixel keeps exactly the
		// given colour.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void editorOpensWithItsMockKeyboardAndTabs() {
		ImageActivity activity = openEditor();
		assertNotNull(activity.findViewById(R.id.keyboardPreview));
		assertNotNull(ImageActivity.qKeyButton.getBackground());
		activity.findViewById(R.id.landscapeButton).performClick();
		assertTrue(ImageActivity.isLandscape);
		activity.findViewById(R.id.opacityButton).performClick();
		// 0 is View.VISIBLE, so the opacity tab's layout was shown by the click.
		assertEquals(0, activity.findViewById(R.id.OpacityLayout).getVisibility());
	}

	@Test
	public void pickingAPhotoHandsItToTheCropScreen() throws Exception {
		ImageActivity activity = openEditor();
		activity.findViewById(R.id.btnChooseBg).performClick();
		// getLatestDialog returns the chooser the click just opened, and item 0 is the camera
		// choice.
		findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0); // Take Photo
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is handed a content-scheme Uri to write into, not a file Uri.
		assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());

		activity.findViewById(R.id.btnChooseBg).performClick();
		findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult feeds the picked 400x300 red photo back to the editor's result handler, as
		// the gallery would.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(400, 300, Color.RED))));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
		// The default is true, so this passes only when the extra is present and set to false.
		assertFalse(crop.getBooleanExtra("flg", true));
		int pixel = BitmapFactory.decodeFile(ImageActivity.tempPhotoFile.getAbsolutePath()).getPixel(5, 5);
		// The copy is a JPEG, which is lossy, so the red pixel is checked within a tolerance
		// rather than for exact equality.
		assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16); // a JPEG of the red photo
	}

	/**
	 * Searches depth first and returns the first ListView found, or null when the tree holds none.
	 */
	private static ListView findList(android.view.View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}

	@Test
	public void cropWritesTheKeyboardImageAndTheEditorStartsTheNotification() throws Exception {
		ImageActivity activity = openEditor();
		// The crop screen reads its source image from this static, so a 600x600 blue photo is
		// placed there before it opens.
		ImageActivity.tempPhotoFile = photo(600, 600, Color.BLUE);
		Intent open = new Intent(app, ImageCropActivity.class).putExtra("flg", false);
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, open).setup().get();
		crop.findViewById(R.id.btnCrop).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap image = BitmapFactory.decodeFile(new File(app.getFilesDir(), "keyboard_image.png").getAbsolutePath());
		android.util.DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// The crop output has the display's shorter side as its width and a third of its longer
		// side as its height; on an 800x480 display that is 480 by 800 / 3 = 266.
		assertEquals(Math.min(dm.widthPixels, dm.heightPixels), image.getWidth());
		assertEquals(Math.max(dm.widthPixels, dm.heightPixels) / 3, image.getHeight());
		// The source is solid blue, so any pixel of the crop must be exactly blue.
		assertEquals(Color.BLUE, image.getPixel(3, 3));
		assertTrue(AppSettings.photoSet);
		assertTrue(prefs.getBoolean("isPhotoSet", false));

		Intent cropIntent = new Intent(activity, ImageCropActivity.class);
		// The crop is started with request code 7 and answered with RESULT_OK, which the assertion
		// shows makes the editor start ShowPhotoNotification.
		activity.startActivityForResult(cropIntent, 7);
		shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ShowPhotoNotification.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void coloursOpacityAndFontReachTheKeyboardSettings() {
		ImageActivity activity = openEditor();
		AdapterView<?> bgColors = activity.findViewById(R.id.BgColorList);
		bgColors.performItemClick(null, 3, 3);
		assertEquals(-1294214, AppSettings.defaultBgColor);
		assertTrue(prefs.getBoolean("ispotraitbgcolorchange", false));
		assertEquals(-1294214, prefs.getInt("defaultBgColor", 0));

		AdapterView<?> fontColors = activity.findViewById(R.id.FontColorList);
		fontColors.performItemClick(null, 2, 2);
		assertEquals(-1092784, AppSettings.keyTextColor);
		assertEquals(-1092784, prefs.getInt("textColorCode", 0));

		SeekBar opacity = activity.findViewById(R.id.setTranparentKeySeekBar);
		opacity.setProgress(128);
		shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
		assertEquals(128, prefs.getInt("KeyTrans", 0));

		AdapterView<?> fonts = activity.findViewById(R.id.FontList);
		fonts.performItemClick(null, 5, 5);
		assertEquals(5, prefs.getInt("CurrFontStyle", 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		// Reloading AppSettings from preferences shows the values were saved, not only set in
		// memory.
		AppSettings.load(app);
		assertTrue(AppSettings.portraitBgColorChanged);
		assertEquals(128, AppSettings.keyTransparency);
		assertEquals(5, AppSettings.fontIndex);
	}

	@Test
	public void withoutAPhotoTheEditorCancelsTheNotificationAlarm() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm targets ShowPhotoNotification with request code 0; AlarmManager removes it
		// only for an equal PendingIntent.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, PendingIntent.getService(app, 0,
				new Intent(app, ShowPhotoNotification.class), PendingIntent.FLAG_IMMUTABLE));
		// photoSet is false from setUp, so opening the editor is what removes the alarm.
		openEditor();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void theNotificationWaitsForTheDefaultKeyboardThenPostsAndSetsItsDailyAlarm() {
		ShowPhotoNotification service = Robolectric.setupService(ShowPhotoNotification.class);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		service.showNotification();
		// Before the keyboard is enabled, showNotification posts nothing.
		assertEquals(0, shadowOf(notifications).size());
		KeyboardHost.enableKeyboard(app);
		service.showNotification();
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Once posted, the notification leaves behind a repeating alarm whose interval is one day.
		assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
	}
}
