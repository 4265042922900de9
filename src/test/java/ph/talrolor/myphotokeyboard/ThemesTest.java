/*
 * Robolectric tests for the themes screen, for applying built-in and downloaded themes, and for
 * the theme-change broadcast receiver. They check SharedPreferences, the keyboard image files in
 * filesDir and the IME's input view. Online themes come from ContentServer, a local HTTP server
 * over a data folder, and the JVM's http.proxyHost and http.proxyPort system properties route
 * requests to it. tearDown stops the server and clears those properties. waitFor polls a condition
 * while idling the main looper, for work that finishes off the main thread. setUp points
 * AppSettings.sdPath at a folder under the external files dir, creates its theme subfolder, and
 * clears the static theme name list and the photo and colour flags.
 */
package ph.talrolor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.rentavan.MyThemeSelectReceiver;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.evdalix.ThemeUnzipper;
import core.graphics.NinePatchFactory;
import stub.server.ContentServer;

/** The themes screen, built-in and downloaded themes, and the theme receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ThemesTest {

	Application app;
	SharedPreferences prefs;
	/**
	 * Null in tests that never start a server; tearDown checks for that.
	 */
	HttpServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// sdPath ends with a slash, because the code appends names such as "theme" straight onto
		// it.
		AppSettings.sdPath = app.getExternalFilesDir(null) + "/MyPhotoKeyboardFolder/";
		new File(AppSettings.sdPath + "theme").mkdirs();
		prefs = app.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
		// themeNameList is static, so names left by an earlier test would change which online
		// themes count as installed.
		BackgroundThemes.themeNameList.clear();
		AppSettings.photoSet = AppSettings.landscapePhotoSet = false;
		AppSettings.portraitBgColorChanged = AppSettings.landscapeBgColorChanged = false;
		Robolectric.setupContentProvider(PicassoProvider.class); // the host installs it from the manifest
	}

	@After
	public void tearDown() {
		// Stopping the server and clearing the proxy keeps later tests from sending requests to a
		// port nobody serves.
		if (server != null)
			ContentServer.stop(server);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void startServer() throws Exception {
		startServer(new File("stubs/data"));
	}

	private void startServer(File data) throws Exception {
		// Port 0 lets the server take any free port; the port actually bound is read back for the
		// proxy setting.
		server = ContentServer.start(0, data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls at most 500 times with 10 ms sleeps, about five seconds plus idle time, and
		// returns without failing, so a timeout shows up as a failed assertion afterwards.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle runs any callbacks posted just as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int keyboardImagePixel(String name) {
		Bitmap bitmap = BitmapFactory.decodeFile(new File(app.getFilesDir(), name).getAbsolutePath());
		return bitmap.getPixel(0, 0);
	}

	/**
	 * The input view's contents background must be a BitmapDrawable here, or the cast throws.
	 */
	private static int backgroundPixel(View input) {
		return ((BitmapDrawable) input.findViewById(R.id.contents).getBackground()).getBitmap().getPixel(0, 0);
	}

	private String installOcean() {
		// Unzips Ocean.zip into the theme folder; the zip creates an ocean folder, whose path is
		// returned.
		new ThemeUnzipper("stubs/data/themes/Ocean.zip", AppSettings.sdPath + "theme/").unzip();
		return AppSettings.sdPath + "theme/ocean";
	}

	@Test
	public void themesScreenShowsBuiltInAndOnlineThemes() throws Exception {
		startServer();
		// the folders of two other themes, one named like Ocean at its start, one short, hide no online theme
		new File(AppSettings.sdPath + "theme/ocelot").mkdirs();
		new File(AppSettings.sdPath + "theme/3d").mkdirs();
		ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class,
				new Intent(app, ThemeActivity.class).putExtra("TabPosition", 1)).setup().get();
		GridView builtIn = activity.findViewById(R.id.gridThemes);
		// Three built-in themes are listed.
		assertEquals(3, builtIn.getAdapter().getCount());
		final GridView online = activity.findViewById(R.id.gridView1);
		// The online grid gets its adapter only after the theme list has been fetched, so the test
		// waits for it.
		waitFor(() -> online.getAdapter() != null);
		assertEquals(2, online.getAdapter().getCount()); // Ocean and Sunset, neither installed yet
	}

	@Test
	public void applyingABuiltInThemeStoresItForTheKeyboard() throws Exception {
		ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		GridView grid = themes.findViewById(R.id.gridThemes);
		// Position 1 is the glass theme, which the next screen receives as folderName "1glass".
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent open = shadowOf(themes).getNextStartedActivity();
		assertEquals("1glass", open.getStringExtra("folderName"));

		ApplySingleThemeActivity activity = Robolectric.buildActivity(ApplySingleThemeActivity.class, open).setup().get();
		activity.findViewById(R.id.ApplyTheme).performClick();
		assertEquals(1, prefs.getInt("tmpPos", -1));
		assertEquals("1glass", prefs.getString("folderName", ""));
		assertEquals("1glass/glass 1.png", prefs.getString("selectedTheme", ""));
		assertFalse(prefs.getBoolean("evdaLixSelected", true));
		Bitmap glass = BitmapFactory.decodeStream(app.getAssets().open("1glass/glass 1.png"));
		// The saved keyboard image starts with the same pixel as the theme's first asset image.
		assertEquals(glass.getPixel(0, 0), keyboardImagePixel("keyboard_image.png"));

		// the keyboard builds its view with that theme: its colours and the theme's image behind the keys
		View input = Robolectric.setupService(SimpleKeypadIME.class).onCreateInputView();
		assertEquals(1, AppSettings.themeIndex);
		assertFalse(AppSettings.evdaLixSelected);
		// For theme index 1, the key text colour is entry 1 of SimpleKeypadIME.themeColors.
		assertEquals(SimpleKeypadIME.themeColors[1], AppSettings.keyTextColor);
		assertEquals(glass.getPixel(0, 0), backgroundPixel(input));
	}

	@Test
	public void withAPhotoSetTheDialogDecidesTheReset() throws Exception {
		// With a photo set, Apply asks first; the positive button clears the photo flag in memory
		// and in preferences and applies the wood image.
		AppSettings.photoSet = true;
		Intent open = new Intent(app, ApplySingleThemeActivity.class).putExtra("folderName", "2wood")
				.putExtra("folderPosition", 2);
		ApplySingleThemeActivity activity = Robolectric.buildActivity(ApplySingleThemeActivity.class, open).setup().get();
		activity.findViewById(R.id.ApplyTheme).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs work the dialog's button posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppSettings.photoSet);
		assertFalse(prefs.getBoolean("isPhotoSet", true));
		Bitmap wood = BitmapFactory.decodeStream(app.getAssets().open("2wood/wood 1.png"));
		assertEquals(wood.getPixel(0, 0), keyboardImagePixel("keyboard_image.png"));
	}

	@Test
	public void downloadingAThemeUnzipsItAndOpensItsApplyScreen() throws Exception {
		startServer();
		ThemeActivity activity = downloadFirstOnlineTheme();

		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ApplyDownloadedSingleThemeActivity.class.getName(), open.getComponent().getClassName());
		// packName points at the image inside the unzipped ocean folder, and frmDownload marks the
		// screen as opened after a download.
		assertEquals(AppSettings.sdPath + "theme/ocean/ocean.png", open.getStringExtra("packName"));
		assertTrue(open.getBooleanExtra("frmDownload", false));
		assertTrue(new File(AppSettings.sdPath + "theme/ocean/theme0/xhdpi/key_unpresed.9.png").length() > 0);
		assertTrue(BackgroundThemes.themeNameList.contains("Ocean"));
		// After starting the apply screen, the themes screen finishes.
		assertTrue(activity.isFinishing());

		// a theme whose zip holds a folder named otherwise opens that folder
		File data = tmp.getRoot();
		new File(data, "themes").mkdir();
		// The copies are served as "Evening Sky", while the zip still holds a sunset folder;
		// packName must follow the folder found in the zip, not the listed name.
		Files.copy(new File("stubs/data/themes/Sunset.zip").toPath(), new File(data, "themes/Evening Sky.zip").toPath());
		Files.copy(new File("stubs/data/themes/Sunset.png").toPath(), new File(data, "themes/Evening Sky.png").toPath());
		ContentServer.stop(server);
		// The server is restarted over the temporary folder, so only the renamed theme is listed.
		startServer(data);
		assertEquals(AppSettings.sdPath + "theme/sunset/sunset.png",
				shadowOf(downloadFirstOnlineTheme()).getNextStartedActivity().getStringExtra("packName"));
	}

	/** Opens the online tab and taps its first theme; returns the screen once the download has opened the next one. */
	private ThemeActivity downloadFirstOnlineTheme() throws Exception {
		final ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class,
				new Intent(app, ThemeActivity.class).putExtra("TabPosition", 1)).setup().get();
		final GridView online = activity.findViewById(R.id.gridView1);
		waitFor(() -> online.getAdapter() != null);
		online.performItemClick(online.getAdapter().getView(0, null, online), 0, 0);
		// peekNextStartedActivity leaves the intent queued, so the caller can still take it with
		// getNextStartedActivity.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return activity;
	}

	@Test
	public void applyingADownloadedThemeReachesTheKeyboard() throws Exception {
		// The theme is unzipped locally, so no server is needed here.
		final String folder = installOcean();
		Intent open = new Intent(app, ApplyDownloadedSingleThemeActivity.class)
				.putExtra("packName", folder + "/ocean.png").putExtra("frmDownload", true);
		ApplyDownloadedSingleThemeActivity activity = Robolectric
				.buildActivity(ApplyDownloadedSingleThemeActivity.class, open).setup().get();
		activity.findViewById(R.id.ApplyTheme).performClick();
		// Applying finishes off the main thread; the test waits until the landscape keyboard image
		// exists before checking.
		waitFor(() -> new File(app.getFilesDir(), "keyboard_image_land.png").exists());

		// MyThemeSelectReceiver got the broadcast
		assertTrue(prefs.getBoolean("evdaLixSelected", false));
		assertEquals(folder, prefs.getString("onlineSelectedThemePackageName", ""));
		Bitmap color = BitmapFactory.decodeFile(folder + "/theme0/colorcode.png");
		// The theme's text colour is the pixel at (1, 1) of its colorcode.png.
		assertEquals(color.getPixel(1, 1), prefs.getInt("textColorCode", 0));
		Bitmap thumb = BitmapFactory.decodeFile(folder + "/themethumb/theme0.png");
		assertEquals(thumb.getPixel(0, 0), keyboardImagePixel("keyboard_image.png"));

		// the keyboard builds its view from the downloaded theme's files (no fall-back to a built-in theme)
		View input = Robolectric.setupService(SimpleKeypadIME.class).onCreateInputView();
		assertTrue(prefs.getBoolean("evdaLixSelected", false));
		assertTrue(AppSettings.evdaLixSelected);
		assertEquals(thumb.getPixel(0, 0), backgroundPixel(input));
		assertEquals(folder, AppSettings.themeRoot);
		// The count of 2 matches the theme0 and theme1 folders read in these tests.
		assertEquals(2, AppSettings.evdaLixCount);
		assertEquals(color.getPixel(1, 1), AppSettings.keyTextColor);

		// the keyboard's key images come from the theme's raw .9.png files
		NinePatchDrawable key = NinePatchFactory.create(app.getResources(),
				BitmapFactory.decodeFile(folder + "/theme0/xhdpi/key_unpresed.9.png"), null);
		assertNotNull(key);
		// getPadding returns true only when the nine-patch carries padding data, which shows the
		// .9.png chunk was read.
		assertTrue(key.getPadding(new Rect()));
	}

	@Test
	public void receiverMovesToTheNextImageAndTheNextDownloadedTheme() throws Exception {
		prefs.edit().putString("folderName", "0water").putInt("folderPosition", 0).putInt("theme_no", 0)
				.putBoolean("isAllRepeat", true).commit();
		// setPackage makes the broadcast explicit to this app, so its manifest receiver still gets
		// it on newer Android versions.
		app.sendBroadcast(new Intent("KEYBOARD_THEME_CHANGED").setPackage(app.getPackageName()));
		waitFor(() -> new File(app.getFilesDir(), "keyboard_image_land.png").exists());
		// The receiver moves theme_no from 0 to 1 and writes the image "0water/water 2.png" as the
		// keyboard image.
		assertEquals(1, prefs.getInt("theme_no", -1));
		assertEquals(0, prefs.getInt("tmpPos", -1));
		Bitmap water2 = BitmapFactory.decodeStream(app.getAssets().open("0water/water 2.png"));
		assertEquals(water2.getPixel(0, 0), keyboardImagePixel("keyboard_image.png"));

		// the alarm's broadcast moves to the next theme of the downloaded theme
		String folder = installOcean();
		AppSettings.themeRoot = folder;
		AppSettings.themeNumber = 0;
		// The receiver reads these statics, so they are set directly: theme 0 of a two-theme pack.
		AppSettings.evdaLixCount = 2;
		// Calling onReceive directly runs synchronously, so the results can be checked without
		// waiting.
		new MyThemeSelectReceiver().onReceive(app, new Intent("KEYBOARD_THEME_CHANGED")
				.putExtra("isOnline", true).putExtra("fromAlarm", true));
		assertEquals(1, prefs.getInt("theme_no", -1));
		Bitmap color = BitmapFactory.decodeFile(folder + "/theme1/colorcode.png");
		// With theme_no now 1, the text colour comes from theme1's colorcode.png.
		assertEquals(color.getPixel(1, 1), prefs.getInt("textColorCode", 0));
	}
}
