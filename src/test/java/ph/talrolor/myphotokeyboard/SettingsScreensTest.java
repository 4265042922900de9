/*
 * Robolectric tests that change controls on the settings, fonts and sounds screens and then show
 * the keyboard through KeyboardHost. They check that AppSettings statics and the IME's behaviour
 * follow what those screens saved. setUp reloads AppSettings from SharedPreferences before each
 * test. showKeyboard builds a host on a plain text field and keeps its ime and key view in fields.
 * Several tests overwrite statics with other values just before showKeyboard, so their assertions
 * pass only if showing the keyboard reads the settings back from preferences. Reflection reaches
 * the IME's private soundPool and lastEventTime fields.
 */
package ph.talrolor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings, fonts and sounds screens, and vibration; each choice reaches the keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsScreensTest {

	@org.junit.Before
	public void setUp() {
		AppSettings.load(RuntimeEnvironment.getApplication()); // the saved settings (none yet), as at a process start
	}

	/**
	 * These three are null until showKeyboard has run in the test.
	 */
	KeyboardHost host;
	SimpleKeypadIME ime;
	MyKeypadKeyboardView keys;

	/** Shows the keyboard on a text field, as the host does. */
	void showKeyboard() throws Exception {
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
		ime = host.ime;
		keys = host.keys();
	}

	/**
	 * setProgress alone reports onProgressChanged as not from the user and never fires the stop
	 * callback, so the helper calls onStopTrackingTouch itself.
	 */
	static void stopTracking(SeekBar bar, int progress) {
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void settingsScreenControlsAreSavedAndReachTheKeyboard() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((CheckBox) settings.findViewById(R.id.checkBox1)).setChecked(false); // auto-caps
		((CheckBox) settings.findViewById(R.id.checkBox2)).setChecked(false); // key preview
		((CheckBox) settings.findViewById(R.id.checkBox3)).setChecked(true); // vibration
		((CheckBox) settings.findViewById(R.id.checkBox4)).setChecked(true); // key sound
		((CheckBox) settings.findViewById(R.id.checkBox5)).setChecked(false); // suggestions
		((CheckBox) settings.findViewById(R.id.chkSwipe)).setChecked(true);
		// Progress 80 on the volume bar is expected back as a soundLevel of 0.8.
		stopTracking((SeekBar) settings.findViewById(R.id.seekBar1), 80);
		stopTracking((SeekBar) settings.findViewById(R.id.seekBarHeight), 4);
		// Landscape height progress 0 must still give a positive landscape height that is below
		// the portrait height.
		stopTracking((SeekBar) settings.findViewById(R.id.seekBarLandHeight), 0);
		// Text size progress 8 is expected back as a hintTextSize of 18.
		stopTracking((SeekBar) settings.findViewById(R.id.seekBarTextSize), 8);
		int portrait = AppSettings.portraitHeight, landscape = AppSettings.landscapeHeight;
		assertTrue(portrait > landscape && landscape > 0);

		// the swipe trail colour from the grid, the key text and hint colours from the picker
		settings.findViewById(R.id.swipeColorBtn).performClick();
		Dialog grid = ShadowDialog.getLatestDialog();
		((GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 4, 4);
		settings.findViewById(R.id.textColorBtn).performClick();
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the picker with its current colour posts work to the main looper, which is run
		// before the saved key is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(settings.getSharedPreferences(AppSettings.PREFS_NAME, 0).contains("textColorCode"));
		// The chosen text colour is kept so it can be compared after the reload below.
		int textColor = AppSettings.keyTextColor;

		// a new process: nothing in memory, the keyboard reads what the screen saved
		AppSettings.capsEnabled = AppSettings.previewEnabled = AppSettings.suggestionsEnabled = true;
		// Each static is set to the opposite of what the screen chose, so every assertion below
		// detects a reload from preferences.
		AppSettings.vibrationEnabled = AppSettings.soundEnabled = AppSettings.gestureTypingEnabled = false;
		AppSettings.soundLevel = 0;
		AppSettings.portraitHeight = AppSettings.landscapeHeight = AppSettings.gestureColor = -1;
		AppSettings.hintTextSize = 0;
		AppSettings.keyTextColor = 0;
		showKeyboard();
		assertFalse(AppSettings.capsEnabled);
		assertFalse(AppSettings.previewEnabled);
		assertTrue(AppSettings.vibrationEnabled);
		assertTrue(AppSettings.soundEnabled);
		assertFalse(AppSettings.suggestionsEnabled);
		assertTrue(AppSettings.gestureTypingEnabled);
		assertEquals(0.8f, AppSettings.soundLevel, 0.001);
		assertEquals(portrait, AppSettings.portraitHeight);
		assertEquals(landscape, AppSettings.landscapeHeight);
		assertEquals(18, AppSettings.hintTextSize);
		assertEquals(-12627531, AppSettings.gestureColor);
		assertEquals(textColor, AppSettings.keyTextColor);
		assertEquals(portrait, ime.keyboardMode); // the keyboard's height
		host.press('q');
		assertEquals("q", host.text()); // no auto-capital with auto-caps off

		settings.onBackPressed();
		// Leaving settings with back starts HomeActivity.
		assertEquals(HomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fontsScreenSelectsTheKeyboardsFont() throws Exception {
		FontsActivity fonts = Robolectric.buildActivity(FontsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FontsActivity.class).putExtra("TabPosition", 2)).setup().get();
		ListView list = (ListView) fonts.findViewById(R.id.fontlist);
		// The font list has 33 entries.
		assertEquals(33, list.getAdapter().getCount());
		// populateItems lays out the list's rows so that getChildAt returns real row views.
		shadowOf(list).populateItems();
		list.getChildAt(3).findViewById(R.id.llm).performClick();
		assertEquals(3, AppSettings.fontIndex);
		assertTrue(fonts.isFinishing()); // opened from the keyboard, it closes after the choice
		// fontIndex is reset to 0, so the next assertion shows that showKeyboard reloads the saved
		// 3.
		AppSettings.fontIndex = 0;
		showKeyboard();
		assertEquals(3, AppSettings.fontIndex);
		keys.initTypefaces();
		android.graphics.Typeface chosen = keys.keyPaint.getTypeface();
		AppSettings.fontIndex = 0;
		keys.initTypefaces();
		// initTypefaces reads fontIndex, so index 3 and index 0 give different typefaces on the
		// key paint.
		assertNotEquals(chosen, keys.keyPaint.getTypeface());
	}

	@Test
	public void soundsScreenPicksTheSoundTheKeyboardPlays() throws Exception {
		SoundActivity sounds = Robolectric.buildActivity(SoundActivity.class).setup().get();
		GridView grid = (GridView) sounds.findViewById(R.id.soundGrid);
		// The grid has one tile for each entry of AppSettings.sounds.
		assertEquals(AppSettings.sounds.length, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		assertEquals(2, AppSettings.selectedSound);
		shadowOf(grid).populateItems();
		// Only the selected tile, position 2, shows its marker; tile 0 hides it.
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.ivSelected).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.ivSelected).getVisibility());
		Robolectric.buildActivity(SettingActivity.class).setup(); // it leaves the tiles' shape as it found it
		assertEquals(0xFF2196F3, ((GradientDrawable) grid.getChildAt(0).findViewById(R.id.ivImage).getBackground()).getColor().getDefaultColor());

		sounds.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().putBoolean("soundEnable", true)
				.putFloat("soundLevel", 0.6f).commit();
		AppSettings.selectedSound = 0;
		showKeyboard();
		assertEquals(2, AppSettings.selectedSound);
		Field pool = SimpleKeypadIME.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		// This reports R.raw.sound2 as loaded to the pool's listener, as the platform would after
		// a load; selected sound 2 is expected to map to that resource.
		shadowOf((SoundPool) pool.get(ime)).notifyResourceLoaded(R.raw.sound2, true);
		host.type("a");
		assertTrue(shadowOf((SoundPool) pool.get(ime)).wasResourcePlayed(R.raw.sound2));
		// The left volume of the playback equals the saved soundLevel of 0.6.
		assertEquals(0.6f, shadowOf((SoundPool) pool.get(ime)).getResourcePlaybacks(R.raw.sound2).get(0).leftVolume, 0.001);
	}

	@Test
	public void withVibrationOnEachKeyPressVibrates() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, 0).edit()
				.putBoolean("vibEnable", true).commit();
		showKeyboard();
		// the view's own haptic feedback is not recorded here, so the press goes through the helper's vibrator
		Field eventTime = SimpleKeypadIME.class.getDeclaredField("lastEventTime");
		eventTime.setAccessible(true);
		// The 30 written into lastEventTime is the vibration length, in milliseconds, that the
		// assertion below expects.
		eventTime.setLong(ime, 30L);
		host.type("a");
		android.os.Vibrator vibrator = (android.os.Vibrator) ime.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		assertEquals(30L, shadowOf(vibrator).getMilliseconds());
	}
}
