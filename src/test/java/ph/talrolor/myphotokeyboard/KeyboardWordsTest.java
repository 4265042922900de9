package ph.talrolor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The keyboard shown on a text field, which loads its own word list: suggestions, swipe typing, language. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KeyboardWordsTest {

	Context app;
	KeyboardHost host;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppSettings.filesPath = app.getFilesDir().getAbsolutePath();
		File folder = new File(AppSettings.filesPath, "dictionaries");
		folder.mkdirs();
		// the word lists on the device, as the home screen and the dictionaries screen left them; the keyboard loads them
		write(new File(folder, "English.txt"), "hello\nhelp\nhelmet\ngood\nworld\nplant\nwater\nword\n");
		write(new File(folder, "Russian.txt"), "привет\nмир\n");
	}

	@After
	public void tearDown() {
		// the word list is static: leave it unloaded for the tests that follow
		AppSettings.dictionaryWords.clear();
		AppSettings.dictionaryLoaded = false;
	}

	static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	void setting(String key, boolean on) {
		app.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, on).commit();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	ArrayList<String> hints() {
		ArrayList<String> words = new ArrayList<String>();
		ListAdapter adapter = host.ime.hintListView.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			words.add("" + adapter.getItem(i));
		return words;
	}

	void tapHint(String word) {
		int position = hints().indexOf(word);
		host.ime.hintListView.getOnItemClickListener().onItemClick(host.ime.hintListView, null, position, position);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void suggestsWordsAndNextWordsAndLearnsNewOnes() throws Exception {
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		host.type("hel");
		waitFor(() -> hints().contains("helmet"));
		assertTrue(hints().containsAll(Arrays.asList("hello", "help", "helmet")));
		tapHint("help");
		assertEquals("Help ", host.text());
		host.type("wat");
		waitFor(() -> hints().contains("water"));
		tapHint("water"); // the next pick replaces its word too
		assertEquals("Help water ", host.text());
		host.press(-5); // delete right after a pick removes the picked word
		assertEquals("Help ", host.text());

		host.type("good ");
		waitFor(() -> hints().contains("morning"));
		assertTrue(hints().containsAll(Arrays.asList("morning", "night", "luck")));
		tapHint("morning"); // a next word follows the finished one
		assertEquals("Help good morning", host.text());

		host.type(" zzq");
		waitFor(() -> hints().contains("Touch to add"));
		tapHint("Touch to add");
		assertTrue(AppSettings.dictionaryWords.contains("zzq"));
		host.type(" zz");
		waitFor(() -> hints().contains("zzq"));
		assertTrue(hints().contains("zzq"));
	}

	@Test
	public void withSuggestionsOffTheBarStaysEmpty() throws Exception {
		setting("suggestionEnable", false);
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		host.type("hel");
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertTrue(hints().isEmpty() || hints().equals(Arrays.asList("")));
		assertEquals(View.GONE, host.ime.addWordLayout.getVisibility());
	}

	@Test
	public void swipingAcrossTheLettersTypesTheWord() throws Exception {
		setting("swipeEnable", true);
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		MyKeypadKeyboardView keys = host.keys();
		// the screen draws the keys (the view notes their places for swiping then)
		keys.draw(new Canvas(Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		Keyboard.Key key = letter('h');
		float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
		keys.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (char c : "ello".toCharArray()) {
			key = letter(c);
			float tx = key.x + key.width / 2f, ty = key.y + key.height / 2f;
			for (int i = 1; i <= 10; i++)
				keys.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE,
						x + (tx - x) * i / 10, y + (ty - y) * i / 10, 0));
			x = tx;
			y = ty;
		}
		keys.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> host.text().contains("hello"));
		assertEquals("hello", host.text().trim());
	}

	/** The key of a letter, in either case (an empty field starts shifted). */
	Keyboard.Key letter(char c) {
		Keyboard.Key key = host.find(c);
		return key != null ? key : host.find(Character.toUpperCase(c));
	}

	@Test
	public void theKeyboardsLanguageListSwitchesLanguage() throws Exception {
		// Russian chosen on the languages screen: the keyboard shown next suggests from its word list
		LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listView1);
		list.getAdapter().getView(31, null, list).findViewById(R.id.llm).performClick();
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		host.type("ми");
		waitFor(() -> hints().contains("мир"));
		assertTrue(hints().contains("мир"));
		host.press(-5); // a delete puts the button bar back in place of the hints
		assertTrue(host.input().findViewById(R.id.btnTheme).isShown());

		host.input().findViewById(R.id.btnTheme).performClick(); // the menu
		host.input().findViewById(R.id.btnLanguage).performClick();
		ListView languages = (ListView) host.input().findViewById(R.id.keyboardlang);
		assertEquals(2, languages.getAdapter().getCount());
		languages.getAdapter().getView(0, null, languages).performClick();
		waitFor(() -> AppSettings.dictionaryWords.contains("plant"));
		assertEquals(0, AppSettings.keyboardMode);
		assertTrue(AppSettings.dictionaryWords.contains("plant"));
		assertNotNull(letter('q')); // the keys are English again
	}

	@Test
	public void inAnEditorWithoutExtractedTextAPickAndAGoSearchWork() throws Exception {
		ActivityController<SearchGoogleActivity> search = Robolectric.buildActivity(SearchGoogleActivity.class).setup();
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_GO);
		// the field's editor gives no extracted text, as some apps' editors do
		InputConnection connection = new InputConnectionWrapper(host.field.onCreateInputConnection(host.info), false) {
			@Override
			public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
				return null;
			}
		};
		Method startInput = InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class,
				EditorInfo.class, boolean.class);
		startInput.setAccessible(true);
		startInput.invoke(host.ime, connection, host.info, false);
		host.type("hel");
		waitFor(() -> hints().contains("help"));
		tapHint("help");
		assertEquals("Help ", host.text());
		host.press(-4); // Go, while the search screen is open: a web search for the field's text
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("Help ", web.getData().getQueryParameter("q"));
		search.destroy();
	}
}
