/*
 * Robolectric tests that follow the app from launch: the splash screen's timed hand-off to the
 * permission screen, the home screen's first-run file setup and its six buttons, the
 * enable-keyboard screen's round trip through the system settings, and the three-row "more" menu.
 * enableKeyboard fakes what the user sets in the system settings, and started reports which
 * activity a screen opened.
 */
package ph.talrolor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Launch, home screen with its first run, enabling the keyboard, the "more" menu. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeScreensTest {

	/** What the user does in the system's settings: enables the keyboard and, if asked, makes it the default. */
	static void enableKeyboard(boolean asDefault) {
		Context app = RuntimeEnvironment.getApplication();
		ServiceInfo service = new ServiceInfo();
		service.packageName = app.getPackageName();
		service.name = SimpleKeypadIME.class.getName();
		service.applicationInfo = app.getApplicationInfo();
		ResolveInfo resolved = new ResolveInfo();
		resolved.serviceInfo = service;
		// Built from a ResolveInfo naming SimpleKeypadIME in this package, as the system would
		// list the keyboard.
		InputMethodInfo ime = new InputMethodInfo(resolved, false, null, null, 0, false);
		// The shadow's enabled list then holds this keyboard alone.
		shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
				.setEnabledInputMethodInfoList(Collections.singletonList(ime));
		// With asDefault the default is this keyboard's flattened component name; otherwise
		// another keyboard's, leaving this one enabled but not selected.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, asDefault
				? new ComponentName(app, SimpleKeypadIME.class).flattenToString() : "com.example.other/.OtherKeyboard");
	}

	static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Gives the short class name, such as ".HomeActivity"; null when nothing was started or
		// the intent names no component. getNextStartedActivity consumes the intent, so each call
		// reads the next one.
		return next == null || next.getComponent() == null ? null : next.getComponent().getShortClassName();
	}

	@Test
	public void launchGoesFromSplashThroughPermissionsToHome() {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest is expected to run ExApplication as the application class.
		assertTrue(app instanceof ExApplication);
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Nothing starts until the main looper runs 2.5 s ahead, which lets the splash's delayed
		// hand-off fire.
		assertNull(started(splash));
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(PermissonActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		PermissonActivity permissions = Robolectric.buildActivity(PermissonActivity.class, next).setup().get();
		// No permission is granted in a fresh Robolectric run, so CAMERA is among those requested.
		assertTrue(java.util.Arrays.asList(shadowOf(permissions).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.CAMERA));
		// refused: home opens all the same
		permissions.onRequestPermissionsResult(536, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(".HomeActivity", started(permissions));
	}

	@Test
	public void homeRunsItsFirstRunAndItsButtonsOpenTheirScreens() throws Exception {
		enableKeyboard(true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNull(started(home)); // the keyboard is the default: home stays
		// Polls up to 100 times at 50 ms, about 5 s, for the first run's background work: the
		// dictionary loaded and the default GIF copied.
		for (int i = 0; i < 100 && !(AppSettings.dictionaryLoaded
				&& new File(AppSettings.sdPath + "/gifData/default/gif1.gif").exists()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(AppSettings.dictionaryWords.contains("keyboard"));
		assertTrue(new File(AppSettings.filesPath + "/dictionaries/English.txt").exists());
		assertTrue(new File(AppSettings.sdPath + "/gifData/default/gif1.gif").exists());
		assertTrue(new File(AppSettings.sdPath + "/artFiles").isDirectory());
		assertTrue(new File(AppSettings.sdPath + "/theme").isDirectory());
		assertTrue(new File(AppSettings.filesPath + "/keyboard_image.png").exists());
		// The first run stores "0water" under folderName in the app's preferences.
		assertEquals("0water", home.getSharedPreferences(AppSettings.PREFS_NAME, 0).getString("folderName", null));
		assertNotNull(home.findViewById(R.id.adView));

		int[] buttons = { R.id.btnChangeBackground, R.id.btnChangeFontStyle, R.id.btnChangeTheme,
				R.id.btnSelectDictionary, R.id.btnSelectLanguage, R.id.btnSetting };
		String[] screens = { ".ImageActivity", ".FontsActivity", ".ThemeActivity", ".DictionaryActivity",
				".LanguageActivity", ".SettingActivity" };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh home screen for each button, because started reads each intent once from the
			// screen that launched it.
			HomeActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
			screen.findViewById(buttons[i]).performClick();
			assertEquals(screens[i], started(screen));
		}

		// the English list can't be copied (a file holds its folder's name): home says so and goes on
		File dictionaries = new File(AppSettings.filesPath + "/dictionaries");
		// The folder is emptied, deleted and replaced by a plain file of the same name, so the
		// next first run cannot copy English.txt into it.
		for (File file : dictionaries.listFiles())
			file.delete();
		assertTrue(dictionaries.delete() && dictionaries.createNewFile());
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Waits up to about 5 s for the failure toast from the background copy.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Failed to copy english dictionary", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enableKeyboardScreenLeadsBackHomeOnceTheKeyboardIsTheDefault() {
		// The keyboard is not enabled in this test, so home sends the user to
		// EnableKeyboardActivity straight away.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(EnableKeyboardActivity.class.getName(), next.getComponent().getClassName());

		EnableKeyboardActivity enable = Robolectric.buildActivity(EnableKeyboardActivity.class, next).setup().get();
		enable.findViewById(R.id.enableKeyboardButton).performClick();
		// The enable button opens the system's input-method settings.
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(enable).getNextStartedActivity().getAction());
		// the watcher brings the app back once the keyboard is enabled in the settings; its timer is stopped
		// and the test runs it, so that no timer thread starts the screen a second time
		enable.pollTimer.cancel();
		// Enabled but not the default; the check task then brings back EnableKeyboardActivity,
		// whose intent is looked for on the application rather than on the screen.
		enableKeyboard(false);
		enable.keyboardCheckTask.run();
		Intent back = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EnableKeyboardActivity.class.getName(), back.getComponent().getClassName());

		enable = Robolectric.buildActivity(EnableKeyboardActivity.class, back).setup().get();
		enable.findViewById(R.id.setInputMethodButton).performClick(); // the input-method picker
		enableKeyboard(true); // the user picks it
		// A fresh screen, now that the keyboard is the default, moves on to home.
		enable = Robolectric.buildActivity(EnableKeyboardActivity.class).setup().get();
		assertEquals(".HomeActivity", started(enable));
	}

	@Test
	public void moreMenuSharesRatesAndShowsThePrivacyPolicy() {
		enableKeyboard(true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Expected action per menu row: share through a chooser, then rate and privacy policy both
		// as VIEW.
		String[] actions = { Intent.ACTION_CHOOSER, Intent.ACTION_VIEW, Intent.ACTION_VIEW };
		for (int i = 0; i < 3; i++) {
			// The menu is reopened each round; the latest popup window is the one just shown.
			home.findViewById(R.id.moreButton).performClick();
			ListView menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.listView1);
			assertEquals(3, menu.getAdapter().getCount());
			menu.performItemClick(null, i, i);
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(actions[i], intent.getAction());
			if (i == 0) {
				// The chooser wraps the share intent, whose text carries the store link with this
				// package's id.
				Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + home.getPackageName()));
			} else if (i == 1) {
				assertTrue(intent.getDataString().contains("details?id=" + home.getPackageName()));
			}
		}
	}
}
