package ph.talrolor.myphotokeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part for the keyboard, for the start and the tests: a text field in an activity, the service
 * SimpleKeypadIME started on it as Android starts it, its window shown, and its keys pressed by touch.
 */
class KeyboardHost {
	final Activity activity;
	final EditText field;
	final EditorInfo info = new EditorInfo();
	final SimpleKeypadIME ime;

	KeyboardHost(int inputType, int imeOptions) throws Exception {
		// the field's window has focus, as on a device, so the key events the service sends reach the field
		activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		field = new EditText(activity);
		field.setInputType(inputType);
		field.setImeOptions(imeOptions);
		activity.setContentView(field);
		field.requestFocus();
		ime = Robolectric.setupService(SimpleKeypadIME.class);
		info.packageName = activity.getPackageName();
		InputConnection connection = field.onCreateInputConnection(info);
		Method startInput = InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class,
				EditorInfo.class, boolean.class);
		startInput.setAccessible(true);
		startInput.invoke(ime, connection, info, false);
		Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
		setToken.setAccessible(true);
		setToken.invoke(ime.getWindow(), new Binder()); // the system's window token for the keyboard
		ime.showWindow(true); // the input view is created and started as for a focused field
		ShadowLooper.idleMainLooper();
	}

	/** The input view the service shows now (it builds a new one each time a field starts). */
	View input() {
		return ime.getWindow().getWindow().getDecorView();
	}

	MyKeypadKeyboardView keys() {
		return (MyKeypadKeyboardView) input().findViewById(R.id.keyboard);
	}

	/** Presses the keys that make the text, with shift where the character is not on the keys shown. */
	void type(String text) {
		for (char c : text.toCharArray()) {
			if (find(c) == null) {
				press(find(-1) != null ? -1 : -978903);
			}
			press(c);
		}
	}

	/** The key that types code: its code, or its one-letter label (a caps page's B sends 'b' to be upper-cased). */
	Keyboard.Key find(int code) {
		for (Keyboard.Key key : keys().getKeyboard().getKeys()) {
			if (key.codes[0] == code || key.label != null && key.label.length() == 1 && key.label.charAt(0) == code) {
				return key;
			}
		}
		return null;
	}

	/** Touches the key with this code (or this one-letter label): down, then up 50 ms later. */
	void press(int code) {
		Keyboard.Key key = find(code);
		if (key == null) {
			throw new IllegalStateException("no key " + code + " on the keyboard shown");
		}
		float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
		View keys = keys();
		long t = SystemClock.uptimeMillis();
		keys.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		keys.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	String text() {
		return field.getText().toString();
	}

	/** What the user does in the system settings: enables the keyboard and makes it the default. */
	static void enableKeyboard(Context context) {
		ComponentName ime = new ComponentName(context, SimpleKeypadIME.class);
		InputMethodInfo info = new InputMethodInfo(context.getPackageName(), ime.getClassName(), "keyboard",
				SettingActivity.class.getName());
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(manager).setEnabledInputMethodInfoList(Collections.singletonList(info));
		shadowOf(manager).setInputMethodInfoList(Collections.singletonList(info));
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.flattenToShortString());
	}
}
