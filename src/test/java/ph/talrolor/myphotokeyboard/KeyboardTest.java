/*
 * Presses keys on the keyboard view through KeyboardHost and checks what reaches the text field:
 * the input view's height and buttons, typing and held delete, editor actions, shift and caps
 * lock, symbol and number pages, the key preview, layout switching, other languages, and key
 * sounds. Where a test changes a setting, it writes it to shared preferences before building a
 * host. hold sends a down and an up at a key's centre, with time on the looper between them.
 */
package ph.talrolor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The keyboard service on a text field, its keys pressed by touch. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	/**
	 * LanguageScreenTest uses this too.
	 */
	static final int TEXT = InputType.TYPE_CLASS_TEXT;

	static void setting(String key, int value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().putInt(key, value).commit();
	}

	/** Touches the key and holds it down for ms milliseconds. */
	static void hold(KeyboardHost host, int code, long ms) {
		// find returns null when the code isn't on the current page, and the next line then
		// throws.
		Keyboard.Key key = host.find(code);
		float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
		long t = SystemClock.uptimeMillis();
		host.keys().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The looper's time runs while the key is down, so repeat timers can fire; with ms 0 no up
		// is sent and the key stays down, which the preview test relies on.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		if (ms > 0)
			host.keys().dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
		// Runs whatever the up posted.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void inputViewShowsTheDefaultThemeAtTheSettingsHeight() throws Exception {
		setting("keyboardHeight", 300);
		KeyboardHost host = new KeyboardHost(TEXT, 0);
		assertEquals(300, host.keys().getHeight());
		// The first key is q: the English QWERTY page is the default.
		assertEquals('q', host.keys().getKeyboard().getKeys().get(0).codes[0]);
		for (int id : new int[] { R.id.btnTheme, R.id.btn_emoji, R.id.btn_Sound, R.id.btn_art, R.id.btn_gif,
				R.id.btn_Search, R.id.closeImeButton })
			assertTrue(host.input().findViewById(id).isShown());
	}

	@Test
	public void typingLettersSpaceDeleteAndEnterReachesTheField() throws Exception {
		KeyboardHost host = new KeyboardHost(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
		host.type("Hi yoi");
		host.press(-5);
		host.type("u");
		host.press(-4);
		assertEquals("Hi you\n", host.text());
		// One second held deletes all 7 characters of "Hi you\n".
		hold(host, -5, 1000); // a held delete repeats
		assertEquals("", host.text());

		KeyboardHost search = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_SEARCH);
		int[] action = { 0 };
		// The listener stores the action id and reports the event as handled when the id is
		// positive.
		search.field.setOnEditorActionListener((view, id, event) -> (action[0] = id) > 0);
		search.type("cats");
		search.press(-4);
		// In a search field, -4 sends the search action instead of typing a newline.
		assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
	}

	@Test
	public void shiftTypesOneCapitalCapsLocksAndANewSentenceStartsCapital() throws Exception {
		KeyboardHost host = new KeyboardHost(TEXT, 0);
		// -1 is KEYCODE_SHIFT: 'A' comes out capital and 'b' lower case, so shift lasts one
		// letter.
		host.press(-1);
		host.press('A');
		host.press('b');
		host.press(-1);
		host.press(-978903); // shift pressed again: caps lock
		host.press('C');
		host.press('D');
		// Shift while caps lock is on turns it off, so 'e' is lower case.
		host.press(-1);
		host.press('e');
		host.press('.');
		host.press(' ');
		// After ". " the page is capitals, so no lower-case 't' key exists.
		assertNull(host.find('t'));
		host.press('T');
		host.press('o');
		host.press(' ');
		// "To " ends no sentence, so the page is lower case again and shift is needed for the
		// capital B.
		host.press(-1);
		host.press('B'); // the caps page's B
		assertEquals("AbCDe. To B", host.text());
	}

	@Test
	public void symbolAndNumberPagesTypeAndTheLettersKeyReturns() throws Exception {
		KeyboardHost host = new KeyboardHost(TEXT, 0);
		host.press(-6003); // ?123
		host.press('1');
		host.press(-1763); // =\<
		host.press('π');
		host.press(-6002); // 123: the number pad
		host.press('7');
		host.press(-2830); // ABC
		host.press('q');
		assertEquals("1π7q", host.text());

		KeyboardHost email = new KeyboardHost(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0);
		email.type("me@x");
		// On the email layout, the key with this code adds ".com" in one press, as the assertion
		// shows.
		email.press(-5242);
		assertEquals("me@x.com", email.text());
	}

	@Test
	public void pressingAKeyShowsItsPreview() throws Exception {
		KeyboardHost host = new KeyboardHost(TEXT, 0);
		MyKeypadKeyboardView keys = host.keys();
		// The keys are drawn onto a bitmap once, before the touch, as the screen would draw them.
		keys.draw(new Canvas(Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888)));
		// Held with ms 0, so the key is still down and its preview still showing when checked.
		hold(host, 'g', 0);
		assertTrue(AppSettings.previewPopup.isShowing());
		assertEquals("g", AppSettings.previewText.getText().toString());
	}

	@Test
	public void theLayoutPopupSwitchesTheLayoutFamily() throws Exception {
		KeyboardHost host = new KeyboardHost(TEXT, 0);
		// Typed first, to show at the end that switching layouts leaves the field's text alone.
		host.press('x');
		int[] forms = { R.xml.eng_default_querty3key0, R.xml.eng_gap_default_querty, R.xml.eng_right_default_querty,
				R.xml.eng_left_default_querty, R.xml.eng_default_querty0 };
		// Choices 1 to 4 map to forms[i - 1] and choice 0 to forms[4]; ending on 0 leaves the
		// keyboard on the default form.
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			host.input().findViewById(R.id.btnTheme).performClick(); // the menu
			host.input().findViewById(R.id.btnLayout).performClick();
			ViewGroup popup = (ViewGroup) ((ViewGroup) host.input().findViewById(R.id.customMenulay)).getChildAt(0);
			GridView grid = (GridView) popup.getChildAt(0); // the numbered layout choices
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.GridItemButton).performClick();
			ShadowLooper.idleMainLooper();
			// Keyboard has no equals, so the two are compared by key codes, positions and widths.
			assertEquals(shape(new Keyboard(host.ime, forms[i == 0 ? 4 : i - 1])), shape(host.keys().getKeyboard()));
		}
		assertEquals("x", host.text());
	}

	static String shape(Keyboard keyboard) {
		// For example "113@0/100 119@100/100 " for q and w, 100 pixels wide, side by side.
		StringBuilder shape = new StringBuilder();
		for (Keyboard.Key key : keyboard.getKeys())
			shape.append(key.codes[0]).append('@').append(key.x).append('/').append(key.width).append(' ');
		return shape.toString();
	}

	@Test
	public void otherLanguagesShowAndTypeTheirLetters() throws Exception {
		int[] languages = { 31, 15, 3 }; // Russian, Greek, Arabic
		String[] letters = { "й", "ς", "ض" };
		for (int i = 0; i < languages.length; i++) {
			setting("CurrLang", languages[i]);
			KeyboardHost host = new KeyboardHost(TEXT, 0);
			// No 'q' key means the Latin letters are replaced.
			assertNull(host.find('q'));
			host.press(letters[i].charAt(0));
			assertEquals(letters[i], host.text());
		}
		// every language has its own letters on keys, since the view's long press types none of them
		languages = new int[] { 14, 33, 38, 28, 41 }; // German, Spanish, Turkish, Polish, Urdu
		letters = new String[] { "Größe über Mädchen", "Iba el niño", "şöyle güzel", "Zażółć gęślą jaźń", "گڑ ماں" };
		for (int i = 0; i < languages.length; i++) {
			setting("CurrLang", languages[i]);
			KeyboardHost host = new KeyboardHost(TEXT, 0);
			// type needs each character on a key, so this fails if a letter is only reachable by
			// long press.
			host.type(letters[i]);
			assertEquals(letters[i], host.text());
		}
	}

	@Test
	public void withKeySoundsOnAKeyClicksOnce() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, 0).edit()
				.putBoolean("soundEnable", true).commit();
		KeyboardHost host = new KeyboardHost(TEXT, 0);
		// the system's side of the click: it records the sound effects asked of it
		ArrayList<String> played = new ArrayList<String>();
		// AudioManager keeps the hidden audio service in a static field; a proxy put there records
		// the calls the keyboard makes.
		Class<?> audio = Class.forName("android.media.IAudioService");
		Object system = Proxy.newProxyInstance(audio.getClassLoader(), new Class<?>[] { audio }, (p, m, a) -> {
			if (m.getName().startsWith("playSoundEffect"))
				played.add(m.getName() + " " + a[0]);
			// Any other call returns its type's default value, so the rest of AudioManager keeps
			// working.
			return ReflectionHelpers.defaultValueForType(m.getReturnType().getName());
		});
		Field service = AudioManager.class.getDeclaredField("sService");
		service.setAccessible(true);
		Object before = service.get(null);
		service.set(null, system);
		try {
			host.press('a');
		} finally {
			// Restored in finally because the field is static and would otherwise carry over into
			// later tests.
			service.set(null, before);
		}
		// Exactly one click, at the standard key-press effect.
		assertEquals(Arrays.asList("playSoundEffectVolume " + AudioManager.FX_KEYPRESS_STANDARD), played);
	}
}
