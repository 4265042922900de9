package ph.talrolor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import core.tasks.DictionaryLoadTask;

/** Jobs 4/7-1, 2 and 5 on the keyboard shown on a text field: suggestions, swipe typing, language. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KeyboardWordsTest {

	Context app;
	EditText field;
	SimpleKeypadIME ime;
	View input;
	MyKeypadKeyboardView keys;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppSettings.filesPath = app.getFilesDir().getAbsolutePath();
		File folder = new File(AppSettings.filesPath, "dictionaries");
		folder.mkdirs();
		write(new File(folder, "English.txt"), "hello\nhelp\nhelmet\ngood\nworld\n");
		write(new File(folder, "Russian.txt"), "привет\nмир\n");
		DictionaryLoadTask task = new DictionaryLoadTask(app);
		task.execute(new File(folder, "English.txt"));
		task.get();
		ShadowLooper.idleMainLooper();
	}

	static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/** Shows the keyboard on a text field, as the host does. */
	void showKeyboard() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout column = new LinearLayout(host);
		column.setOrientation(LinearLayout.VERTICAL);
		field = new EditText(host);
		column.addView(field);
		host.setContentView(column);
		field.requestFocus();
		ime = Robolectric.setupService(SimpleKeypadIME.class);
		EditorInfo info = new EditorInfo();
		info.inputType = InputType.TYPE_CLASS_TEXT;
		info.packageName = app.getPackageName();
		InputConnection connection = field.onCreateInputConnection(info);
		Method startInput = InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class,
				EditorInfo.class, boolean.class);
		startInput.setAccessible(true);
		startInput.invoke(ime, connection, info, false);
		ime.onStartInputView(info, false); // builds its input view
		ShadowLooper.idleMainLooper();
		input = ime.rootView;
		if (input.getParent() != null)
			((android.view.ViewGroup) input.getParent()).removeView(input);
		column.addView(input);
		ShadowLooper.idleMainLooper();
		keys = (MyKeypadKeyboardView) input.findViewById(R.id.keyboard);
	}

	Keyboard.Key key(int code) {
		for (Keyboard.Key key : keys.getKeyboard().getKeys())
			if (key.codes[0] == code || key.codes[0] == Character.toUpperCase(code))
				return key;
		throw new IllegalStateException("no key " + code);
	}

	void touch(int action, long down, float x, float y) {
		keys.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	void type(String text) throws Exception {
		for (char c : text.toCharArray()) {
			Keyboard.Key k = key(c);
			long t = SystemClock.uptimeMillis();
			touch(MotionEvent.ACTION_DOWN, t, k.x + k.width / 2f, k.y + k.height / 2f);
			touch(MotionEvent.ACTION_UP, t, k.x + k.width / 2f, k.y + k.height / 2f);
			ShadowLooper.idleMainLooper();
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	ArrayList<String> hints() {
		ArrayList<String> words = new ArrayList<String>();
		ListAdapter adapter = ime.hintListView.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			words.add("" + adapter.getItem(i));
		return words;
	}

	void tapHint(String word) {
		int position = hints().indexOf(word);
		ime.hintListView.getOnItemClickListener().onItemClick(ime.hintListView, null, position, position);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void suggestsWordsAndNextWordsAndLearnsNewOnes() throws Exception {
		showKeyboard();
		type("hel");
		waitFor(() -> hints().contains("helmet"));
		assertTrue(hints().containsAll(java.util.Arrays.asList("hello", "help", "helmet")));
		tapHint("help");
		assertEquals("Help ", field.getText().toString());

		type("good ");
		waitFor(() -> hints().contains("morning"));
		assertTrue(hints().containsAll(java.util.Arrays.asList("morning", "night", "luck")));

		type("zzq");
		waitFor(() -> hints().contains("Touch to add"));
		tapHint("Touch to add");
		assertTrue(AppSettings.dictionaryWords.contains("zzq"));
		type(" zz");
		waitFor(() -> hints().contains("zzq"));
		assertTrue(hints().contains("zzq"));
	}

	@Test
	public void withSuggestionsOffTheBarStaysEmpty() throws Exception {
		app.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("suggestionEnable", false).commit();
		showKeyboard();
		type("hel");
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertTrue(hints().isEmpty() || hints().equals(java.util.Arrays.asList("")));
		assertEquals(View.GONE, ime.addWordLayout.getVisibility());
	}

	@Test
	public void swipingAcrossTheLettersTypesTheWord() throws Exception {
		app.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("swipeEnable", true).commit();
		showKeyboard();
		// the screen draws the keys (the view notes their places for swiping then)
		keys.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(keys.getWidth(), keys.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		Keyboard.Key first = key('h');
		touch(MotionEvent.ACTION_DOWN, t, first.x + first.width / 2f, first.y + first.height / 2f);
		float x = first.x + first.width / 2f, y = first.y + first.height / 2f;
		for (char c : "ello".toCharArray()) {
			Keyboard.Key k = key(c);
			float tx = k.x + k.width / 2f, ty = k.y + k.height / 2f;
			for (int i = 1; i <= 10; i++)
				touch(MotionEvent.ACTION_MOVE, t, x + (tx - x) * i / 10, y + (ty - y) * i / 10);
			x = tx;
			y = ty;
		}
		touch(MotionEvent.ACTION_UP, t, x, y);
		waitFor(() -> field.getText().toString().contains("hello"));
		assertEquals("hello", field.getText().toString().trim());
	}

	@Test
	public void theKeyboardsLanguageListSwitchesLanguage() throws Exception {
		app.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("SelectedLanguages", "[\"English(US).0\",\"Russian.31\"]").commit();
		showKeyboard();
		input.findViewById(R.id.btnTheme).performClick(); // the menu
		input.findViewById(R.id.btnLanguage).performClick();
		ListView languages = (ListView) input.findViewById(R.id.keyboardlang);
		assertEquals(2, languages.getAdapter().getCount());
		languages.getAdapter().getView(1, null, languages).performClick();
		waitFor(() -> AppSettings.dictionaryWords.contains("мир"));
		assertEquals(31, AppSettings.keyboardMode);
		assertTrue(AppSettings.dictionaryWords.contains("мир"));
		key('й'); // the keys are Russian now
	}
}
