package ph.talrolor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowUsageStatsManager;

/** Jobs 3/7-1 to 9 on the keyboard shown on a text field: its panels, tapped as a user taps them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KeyboardPanelsTest {

	Context app;
	KeyboardHost host;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppSettings.sdPath = app.getExternalFilesDir(null) + "/MyPhotoKeyboardFolder/"; // as HomeActivity sets it
	}

	View view(int id) {
		return host.input().findViewById(id);
	}

	void click(View v) {
		assertTrue(v.performClick());
		ShadowLooper.idleMainLooper();
	}

	void click(int id) {
		click(view(id));
	}

	/** Opens the keyboard's menu and taps one of its buttons. */
	void menu(int button) {
		click(R.id.btnTheme);
		click(view(R.id.customMenulay).findViewById(button));
	}

	/** The emoji, art or GIF grid shown in place of the keys. */
	GridView grid() {
		return (GridView) host.ime.rootView.findViewWithTag(null) instanceof GridView ? null : shown();
	}

	GridView shown() {
		for (GridView g : new GridView[] { host.ime.emojiGrid, host.ime.artGrid, host.ime.artGrid2 })
			if (g != null && g.isShown()) return g;
		return null;
	}

	/** A finger down and up on item i of the grid shown. */
	void tap(int i) {
		View item = shown().getChildAt(i);
		long t = SystemClock.uptimeMillis();
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void emojiTabsShowTheirGridsAndATapTypesTheEmoji() throws Exception {
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		assertSame(host.ime, SimpleKeypadIME.instance);
		click(R.id.btn_emoji);
		int[] tabs = { R.id.emojis_tab_1_people, R.id.emojis_tab_1_flower, R.id.emojis_tab_1_bell,
				R.id.emojis_tab_1_car, R.id.emojis_tab_1_symbol };
		String[][] texts = { EmojiData.setA, EmojiData.flowerCodes, EmojiData.bellCodes, EmojiData.carCodes,
				EmojiData.symbolCodes };
		for (int i = 0; i < tabs.length; i++) {
			click(tabs[i]);
			assertEquals(texts[i].length, shown().getAdapter().getCount());
			tap(2);
			assertEquals(texts[i][2], host.text());
			host.field.setText("");
		}
	}

	@Test
	public void artCategoriesListDownloadedArtAfterTheirOwnAndATapTypesTheArt() throws Exception {
		new File(AppSettings.sdPath + "/artFiles").mkdirs();
		new FileOutputStream(AppSettings.sdPath + "/artFiles/heart.png").close();
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		click(R.id.btn_art);
		int[] categories = { R.id.art_celebration, R.id.art_easter, R.id.art_food, R.id.art_fun, R.id.art_love,
				R.id.art_mood };
		String[][] art = { EmojiData.setE, EmojiData.setB, EmojiData.setC, EmojiData.setD, EmojiData.setF,
				EmojiData.symbols };
		for (int i = 0; i < categories.length; i++) {
			click(categories[i]);
			assertEquals("heart.png:online", shown().getAdapter().getItem(art[i].length));
			tap(1);
			assertEquals(art[i][1], host.text());
			host.field.setText("");
		}
		click(R.id.art_nature); // lists downloaded art only from four files on
		assertEquals(4, shown().getAdapter().getCount());
		tap(1);
		assertEquals(EmojiData.altTexts[1], host.text());
	}

	@Test
	public void aTappedGifGoesToTheAppTypedInThroughAGrantedContentUri() throws Exception {
		File gifs = new File(AppSettings.sdPath + "/gifData/default");
		gifs.mkdirs();
		new FileOutputStream(new File(gifs, "smile.gif")).close();
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(0,
				ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.whatsapp")
						.setFirstTimeStamp(1).setLastTimeStamp(2).setLastTimeUsed(2).build());
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		click(R.id.btn_gif);
		assertEquals(1, shown().getAdapter().getCount());
		click(shown().getChildAt(0).findViewById(R.id.lybg));
		Intent share = started();
		System.out.println("gif " + share + " " + (share == null ? null : share.getExtras()));
		assertEquals("com.whatsapp", share.getPackage());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void templatesAreAddedFilteredAndTyped() throws Exception {
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		menu(R.id.btnTemplate);
		host.type("see you");
		click(R.id.addTemplate);
		menu(R.id.btnTemplate);
		host.type("good");
		click(R.id.addTemplate);
		assertEquals(Arrays.asList("see you", "good"), AppSettings.templates);
		menu(R.id.btnTemplate);
		host.type("se");
		ListView list = (ListView) view(R.id.list_view);
		for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("tpl count " + list.getAdapter().getCount() + " text '" + host.text() + "' word '" + host.ime.currentWord + "'");
		assertEquals(1, list.getAdapter().getCount());
		click(list.getAdapter().getView(0, null, list));
		assertEquals("see you good see you", host.text());
	}

	@Test
	public void theEditPanelMovesSelectsCopiesPastesAndReturnsToLetters() throws Exception {
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		host.type("hello world");
		menu(R.id.btnEdit);
		System.out.println("edit width " + host.field.getWidth() + " layout " + host.field.getLayout() + " sel " + host.field.getSelectionStart());
		host.press(-2253); // left
		System.out.println("edit left " + host.field.getSelectionStart() + "," + host.field.getSelectionEnd() + " rtl " + host.field.getLayout().getParagraphDirection(0) + " x10 " + host.field.getLayout().getPrimaryHorizontal(10) + " x11 " + host.field.getLayout().getPrimaryHorizontal(11));
		host.press(-2253); // left
		System.out.println("edit left " + host.field.getSelectionStart() + "," + host.field.getSelectionEnd() + " rtl " + host.field.getLayout().getParagraphDirection(0) + " x10 " + host.field.getLayout().getPrimaryHorizontal(10) + " x11 " + host.field.getLayout().getPrimaryHorizontal(11));
		host.press(-2257); // home
		assertEquals(0, host.field.getSelectionStart());
		host.press(-2255); // right
		System.out.println("edit right " + host.field.getSelectionStart());
		host.press(-2259); // end
		assertEquals(11, host.field.getSelectionStart());
		host.press(-2250); // select all
		assertEquals(0, host.field.getSelectionStart());
		assertEquals(11, host.field.getSelectionEnd());
		host.press(-2261); // cut
		assertEquals("", host.text());
		host.press(-2262); // paste
		host.press(-2262);
		assertEquals("hello worldhello world", host.text());
		host.press(-2264); // delete
		assertEquals("hello worldhello worl", host.text());
		host.press(-2256); // close
		assertTrue(host.find('a') != null || host.find('A') != null);
	}

	@Test
	public void eachMenuButtonWorksAndCloseHidesTheKeyboard() throws Exception {
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		menu(R.id.btnLanguage);
		assertTrue(view(R.id.keyboardlang).isShown());
		click(R.id.btnTheme); // the menu button again returns to the keys
		Object[][] screens = { { R.id.btnTheme, ThemeActivity.class }, { R.id.btnFonts, FontsActivity.class },
				{ R.id.btnSetting, SettingActivity.class } };
		for (Object[] screen : screens) {
			menu((Integer) screen[0]);
			assertEquals(((Class<?>) screen[1]).getName(), started().getComponent().getClassName());
			click(R.id.btnTheme); // the menu button again closes the menu
		}
		menu(R.id.btnLayout);
		assertEquals(5, ((GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) view(R.id.customMenulay)).getChildAt(0)).getChildAt(0)).getAdapter().getCount());
		ArrayList<String> calls = new ArrayList<String>();
		Field ops = InputMethodService.class.getDeclaredField("mPrivOps");
		ops.setAccessible(true);
		Class<?> binder = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
		Object system = Proxy.newProxyInstance(binder.getClassLoader(), new Class<?>[] { binder }, (p, m, a) -> {
			calls.add(m.getName());
			if (a != null && a[a.length - 1] instanceof CompletableFuture) ((CompletableFuture<?>) a[a.length - 1]).complete(null);
			return null;
		});
		ops.getType().getMethod("set", binder).invoke(ops.get(host.ime), system);
		click(R.id.closeImeButton);
		assertTrue(calls.contains("hideMySoftInput"));
	}

	@Test
	public void speakIsHiddenWithoutARecogniserAndTypesWhatItHears() throws Exception {
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		click(R.id.btnTheme);
		assertEquals(View.GONE, view(R.id.customMenulay).findViewById(R.id.btnSpeak).getVisibility());
		ComponentName recogniser = new ComponentName("com.example.voice", "com.example.voice.Recogniser");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(recogniser);
		shadowOf(app.getPackageManager()).addIntentFilterForService(recogniser,
				new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		click(R.id.btnTheme);
		View speak = view(R.id.customMenulay).findViewById(R.id.btnSpeak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		click(speak);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("hello there")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		assertEquals("hello there", host.text());
	}

	@Test
	public void searchOpensTheSearchScreenWhichSearchesTheWeb() throws Exception {
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		click(R.id.btn_Search);
		SearchGoogleActivity search = Robolectric.buildActivity(SearchGoogleActivity.class, started()).setup().get();
		search.searchText.setText("red apples");
		click(search.findViewById(R.id.searchButton));
		Intent web = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("red apples", web.getData().getQueryParameter("q"));
	}

	@Test
	public void aShakeUndoesTheLastSuggestion() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		AppSettings.dictionaryWords.addAll(Arrays.asList("hello", "help"));
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		host.type("good hel");
		for (int i = 0; i < 300 && !"help".equals(hint(1)); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("hints " + hint(0) + " " + hint(1));
		int position = 0;
		while (!"help".equals(hint(position))) position++;
		host.ime.hintListView.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
		System.out.println("after pick '" + host.text() + "'");
		assertEquals("good help", host.text().trim());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 40, 0, 0 }).build());
		System.out.println("after shake '" + host.text() + "'");
		assertEquals("good hel", host.text());
	}

	String hint(int i) {
		android.widget.ListAdapter a = host.ime.hintListView.getAdapter();
		return a == null || i >= a.getCount() ? null : "" + a.getItem(i);
	}
}
