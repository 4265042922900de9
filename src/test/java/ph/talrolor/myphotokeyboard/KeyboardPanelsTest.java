/*
 * Drives the keyboard's panels (emoji, art, GIF, templates, edit, menu, voice, search and shake
 * undo) by sending touches to the centres of views on screen, then checks the field's text, the
 * intent started, or what the system was asked to do. setUp saves the app's external files folder
 * as the keyboard's folder, and each test builds a new KeyboardHost, so files a test creates under
 * folder are the ones the keyboard lists. The helpers build on each other: click checks that a
 * view is shown and taps it, menu opens the menu and clicks one button in it, and tap touches an
 * item of whichever grid is showing. waitFor polls the main looper for work that finishes on
 * another thread. Some tests use reflection to put recording proxies where the framework would
 * call the system.
 */
package ph.talrolor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** The keyboard's panels on a text field, tapped as a user taps them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KeyboardPanelsTest {

	Context app;
	KeyboardHost host;
	/**
	 * Ends in a slash, so tests can add relative names such as "artFiles/heart.png" straight onto
	 * it.
	 */
	String folder;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		folder = app.getExternalFilesDir(null) + "/MyPhotoKeyboardFolder/";
		AppSettings.sdPath = null; // a new process: the keyboard reads the folder HomeActivity saved
		// commit writes synchronously, so the value is stored before any test builds its host.
		app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().putString("sdpath", folder).commit();
	}

	View view(int id) {
		// Searches only the keyboard's input view; an id outside it gives null, and click then
		// fails at isShown.
		return host.input().findViewById(id);
	}

	/** A finger down and up on the middle of the view, through its window: it must show there. */
	void click(View v) {
		// A hidden view fails here, rather than the touch landing on whatever happens to lie at
		// those coordinates.
		assertTrue(v.isShown());
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The centre in window coordinates: a view at (100, 40) sized 80 by 20 is touched at (140,
		// 50).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Sent through the root view so the framework's own hit testing chooses the target, as it
		// would for a finger; the up comes 50 ms after the down, so it is a tap and not a long
		// press.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs 300 ms of main looper time, so the click the view posts on the up, and anything
		// that click posts, has run before the test checks.
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	void click(int id) {
		click(view(id));
	}

	/** Opens the keyboard's menu and taps one of its buttons. */
	void menu(int button) {
		// btnTheme opens the menu; the menu's buttons are then looked up inside customMenulay.
		click(R.id.btnTheme);
		click(view(R.id.customMenulay).findViewById(button));
	}

	/** The emoji, art or GIF grid shown in place of the keys. */
	GridView shown() {
		// Returns the first of these grids that is shown, or null; tap then throws on a null grid.
		for (GridView g : new GridView[] { host.ime.emojiGrid, host.ime.artGrid, host.ime.artGrid2 })
			if (g != null && g.isShown()) return g;
		return null;
	}

	/** A finger down and up on item i of the grid shown. */
	void tap(int i) {
		// getChildAt counts only the item views the grid has created, so i must be among the items
		// laid out on screen.
		View item = shown().getChildAt(i);
		long t = SystemClock.uptimeMillis();
		// Touches the item directly at (1, 1) in its own coordinates, with no hit testing; nothing
		// idles the looper afterwards, and the tests read the text straight away.
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	Intent started() {
		// Takes the intent off the queue, so each call returns the next activity start, or null
		// when there is none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Up to 300 rounds of a 10 ms sleep and an idle, about 3 s in all; on timeout it returns
		// quietly and the assertion that follows reports the failure.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void emojiTabsShowTheirGridsAndATapTypesTheEmoji() throws Exception {
		// The first argument holds input type bits (1 is InputType.TYPE_CLASS_TEXT, as
		// KeyboardTest passes) and the second the IME action, here none.
		host = new KeyboardHost(1, 0);
		assertSame(host.ime, SimpleKeypadIME.instance);
		click(R.id.btn_emoji);
		int[] tabs = { R.id.emojis_tab_1_people, R.id.emojis_tab_1_flower, R.id.emojis_tab_1_bell,
				R.id.emojis_tab_1_car, R.id.emojis_tab_1_symbol };
		String[][] emoji = { EmojiData.peopleCodes, EmojiData.flowerCodes, EmojiData.bellCodes, EmojiData.carCodes,
				EmojiData.symbolCodes };
		for (int i = 0; i < tabs.length; i++) {
			click(tabs[i]);
			// The tab's grid holds exactly the codes of its EmojiData array.
			assertEquals(emoji[i].length, shown().getAdapter().getCount());
			tap(2);
			// tap(2) types the third code of the tab into the empty field.
			assertEquals(emoji[i][2], host.text());
			// Emptied so that each tab's check compares a single emoji.
			host.field.setText("");
		}
	}

	@Test
	public void artCategoriesListDownloadedArtAfterTheirOwnAndATapTypesTheArt() throws Exception {
		new File(folder + "artFiles").mkdirs();
		new File(folder + "artFiles/heart.png").createNewFile();
		host = new KeyboardHost(1, 0);
		click(R.id.btn_art);
		int[] categories = { R.id.art_celebration, R.id.art_easter, R.id.art_food, R.id.art_fun, R.id.art_love,
				R.id.art_mood, R.id.art_nature };
		String[][] art = { EmojiData.celebrationArt, EmojiData.easterArt, EmojiData.foodArt, EmojiData.funArt, EmojiData.loveArt,
				EmojiData.moodArt, EmojiData.natureArt };
		for (int i = 0; i < categories.length; i++) {
			click(categories[i]);
			if (i < 6) // nature lists downloaded art only from four files on
				assertEquals("heart.png:online", shown().getAdapter().getItem(art[i].length));
			tap(1);
			assertEquals(art[i][1], host.text());
			host.field.setText("");
		}
	}

	@Test
	public void aTappedGifGoesToTheAppTypedInThroughAGrantedContentUri() throws Exception {
		new File(folder + "gifData/default").mkdirs();
		new File(folder + "gifData/default/smile.gif").createNewFile();
		// The only usage record names this package, and the test expects the share to go to it.
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(0,
				UsageStatsBuilder.newBuilder().setPackageName("com.whatsapp").setLastTimeStamp(2).build());
		Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache"); // roots cached from other tests' folders
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		host = new KeyboardHost(1, 0);
		click(R.id.btn_gif);
		// The single file in gifData/default gives exactly one item.
		assertEquals(1, shown().getAdapter().getCount());
		click(shown().getChildAt(0).findViewById(R.id.lybg));
		Intent share = started();
		assertEquals("com.whatsapp", share.getPackage());
		// A content URI with a read grant lets the receiving app open a file in the keyboard's own
		// folder.
		assertEquals("content", share.getClipData().getItemAt(0).getUri().getScheme());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void templatesAreAddedFilteredAndTyped() throws Exception {
		host = new KeyboardHost(1, 0);
		for (String template : new String[] { "see you", "call me later" }) {
			menu(R.id.btnTemplate);
			host.type(template); // no template starts so: the row that adds it takes the list's place
			// The list filters after typing, so the test polls for the add row instead of checking
			// at once.
			waitFor(() -> view(R.id.addTemplate).isShown());
			click(R.id.addTemplate);
			assertTrue(view(R.id.mainMenuLay).isShown()); // the button bar is back
		}
		// Kept in the order they were added.
		assertEquals(Arrays.asList("see you", "call me later"), AppSettings.templates);
		menu(R.id.btnTemplate);
		ListView list = (ListView) view(R.id.list_view);
		// With templates saved and nothing typed yet, the list shows and the add row does not.
		assertTrue(list.isShown() && !view(R.id.addTemplate).isShown());
		// Only "call me later" starts with "ca", so the filter keeps just that one.
		host.type("ca");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("call me later", list.getAdapter().getItem(0));
		click(list.getChildAt(0));
		assertTrue(view(R.id.mainMenuLay).isShown());
		host.type(" ok"); // typed after the template
		// The expected text holds both added templates, the picked one once more, then " ok":
		// adding a template leaves it in the field, and a pick types it again.
		assertEquals("see you call me later call me later ok", host.text());
	}

	@Test
	public void theEditPanelMovesSelectsCopiesCutsPastesDeletesAndReturnsToLetters() throws Exception {
		host = new KeyboardHost(1, 0);
		host.type("hello world."); // the period ends the word: the button bar replaces the hints
		menu(R.id.btnEdit);
		host.press(-2253); // left
		// "hello world." is 12 characters, so the cursor starts at 12 and left moves it below
		// that.
		assertTrue(host.field.getSelectionStart() < 12);
		host.press(-2257); // home
		assertEquals(0, host.field.getSelectionStart());
		host.press(-2259); // end
		assertEquals(12, host.field.getSelectionStart());
		host.press(-2250); // all
		// Selects all 12 characters.
		assertEquals(12, host.field.getSelectionEnd() - host.field.getSelectionStart());
		host.press(-2260); // copy
		// Home collapses the selection to position 0, so the paste inserts the copied 12
		// characters in front: 24 in total.
		host.press(-2257);
		host.press(-2262); // paste
		assertEquals("hello world.hello world.", host.text());
		host.press(-2250);
		host.press(-2261); // cut
		assertEquals("", host.text());
		host.press(-2262);
		host.press(-2264); // delete
		// After the cut empties the field, the paste puts the doubled text back and delete removes
		// only its final period.
		assertEquals("hello world.hello world", host.text());
		host.press(-2256); // close
		// Either case is accepted, since the shift state the letters return in isn't fixed here.
		assertTrue(host.find('a') != null || host.find('A') != null);
		assertTrue(view(R.id.mainMenuLay).isShown() && !view(R.id.editMenuLay).isShown());
	}

	@Test
	public void eachMenuButtonWorksAndCloseHidesTheKeyboard() throws Exception {
		host = new KeyboardHost(1, 0);
		menu(R.id.btnLanguage);
		assertTrue(view(R.id.keyboardlang).isShown());
		int[] buttons = { R.id.btnLanguage, R.id.btnTheme, R.id.btnFonts, R.id.btnSetting };
		// Language has no screen, because it shows a list inside the keyboard; the loop starts at
		// 1 to skip it.
		Class<?>[] screens = { null, ThemeActivity.class, FontsActivity.class, SettingActivity.class };
		for (int i = 1; i < buttons.length; i++) {
			click(R.id.btnTheme); // the menu button again closes what is open
			menu(buttons[i]);
			// started() takes each intent off the queue, so this sees only the start from this
			// button.
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
		click(R.id.btnTheme);
		menu(R.id.btnLayout);
		// The layout choices take the place of the keys.
		assertTrue(view(R.id.customMenulay).isShown() && !host.keys().isShown());
		// the system's side of requestHideSelf: it records the keyboard's request to hide
		ArrayList<String> asked = new ArrayList<String>();
		Class<?> ops = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
		Object system = Proxy.newProxyInstance(ops.getClassLoader(), new Class<?>[] { ops }, (p, m, a) -> {
			asked.add(m.getName());
			// Completing a future passed as the last argument lets a caller that waits on it go
			// on.
			if (a != null && a[a.length - 1] instanceof CompletableFuture)
				((CompletableFuture<?>) a[a.length - 1]).complete(null);
			return null;
		});
		Field privOps = InputMethodService.class.getDeclaredField("mPrivOps");
		privOps.setAccessible(true);
		// The field's type has set(ops); calling it on this service's instance installs the proxy.
		privOps.getType().getMethod("set", ops).invoke(privOps.get(host.ime), system);
		click(R.id.closeImeButton);
		// Tapping the close button reaches the system as a hideMySoftInput call.
		assertTrue(asked.contains("hideMySoftInput"));
	}

	@Test
	public void speakIsHiddenWithoutARecogniserAndTypesWhatItHears() throws Exception {
		host = new KeyboardHost(1, 0);
		click(R.id.btnTheme);
		// No recognition service is installed yet, so the speak button is gone.
		assertEquals(View.GONE, view(R.id.btnSpeak).getVisibility());
		ComponentName recogniser = new ComponentName("com.example.voice", "com.example.voice.Recogniser");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(recogniser);
		// SpeechRecognizer looks for a service that answers this intent action; registering one
		// makes recognition available.
		shadowOf(app.getPackageManager()).addIntentFilterForService(recogniser,
				new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		// A new host is built after the registration, and it is this one that shows the button.
		host = new KeyboardHost(1, 0);
		menu(R.id.btnSpeak);
		assertEquals(View.VISIBLE, view(R.id.btnSpeak).getVisibility());
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("hi there")));
		// The first recognised string is typed into the field.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		assertEquals("hi there", host.text());
	}

	@Test
	public void searchOpensTheSearchScreenWhichSearchesTheWeb() throws Exception {
		host = new KeyboardHost(1, 0);
		click(R.id.btn_Search);
		// Built from the intent the search button started, so the activity gets that intent.
		SearchGoogleActivity search = Robolectric.buildActivity(SearchGoogleActivity.class, started()).setup().get();
		search.searchText.setText("red apples");
		click(search.findViewById(R.id.searchButton));
		Intent web = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web search is an ACTION_VIEW whose URI carries the typed words in its q parameter.
		assertEquals("red apples", web.getData().getQueryParameter("q"));
	}

	@Test
	public void aShakeUndoesTheLastSuggestion() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer on the device there is nothing to shake.
		shadowOf(sensors).addSensor(accelerometer);
		// Added before the host is built, so "hel" finds both words.
		AppSettings.dictionaryWords.addAll(Arrays.asList("hello", "help"));
		host = new KeyboardHost(1, 0);
		host.type("good hel");
		ArrayList<Object> hints = new ArrayList<Object>();
		waitFor(() -> {
			hints.clear();
			// The adapter can be null until the first suggestions arrive.
			for (int i = 0; host.ime.hintListView.getAdapter() != null && i < host.ime.hintListView.getAdapter().getCount(); i++)
				hints.add(host.ime.hintListView.getAdapter().getItem(i));
			return hints.contains("help");
		});
		click(host.ime.hintListView.getChildAt(hints.indexOf("help")));
		// The pick replaces the partial "hel" with "help" and a space.
		assertEquals("good help ", host.text());
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 40, 0, 0 }).build());
		// The shake puts back the text from before the pick.
		assertEquals("good hel", host.text());
		host.press('p'); // typed after the restored text
		assertEquals("good help", host.text());
	}
}
