package ph.talrolor.myphotokeyboard;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one settings holder: the values the screens write and the keyboard reads, kept in
 * the preferences file PREFS_NAME.
 */
public class AppSettings {

	public static final String PREFS_NAME = "MyPhotoKeyboardPrefs";

	// Folders: sdPath is the app folder on storage (ends with "/"), filesPath the internal files folder.
	public static String sdPath;
	public static String filesPath;

	// Settings screen values, read by the keyboard (pref key in brackets)
	public static boolean capsEnabled = true; // capsEnable
	public static boolean previewEnabled = true; // prevEnable
	public static boolean vibrationEnabled; // vibEnable
	public static boolean soundEnabled; // soundEnable
	public static float soundLevel = 0.5f; // soundLevel
	public static boolean suggestionsEnabled = true; // suggestionEnable
	public static boolean gestureTypingEnabled; // swipeEnable
	public static int gestureColor = -1; // swipeColorCode
	public static int keyTextColor = 0xFF000000; // textColorCode
	public static int hintTextColor = 0xFF000000; // hintColorCode
	public static int selectedSound; // selectedSountID
	public static int fontIndex; // CurrFontStyle

	public static List<String> dictionaryWords = new ArrayList<String>();

	// == Settings screens and home ==

	// == Keyboard service ==

	// == Themes and photo ==

	// == Words, dictionaries and languages ==

	/** Reads every saved setting into the fields above; the keyboard calls it when it builds its view. */
	public static void load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		capsEnabled = prefs.getBoolean("capsEnable", true);
		previewEnabled = prefs.getBoolean("prevEnable", true);
		vibrationEnabled = prefs.getBoolean("vibEnable", false);
		soundEnabled = prefs.getBoolean("soundEnable", false);
		soundLevel = prefs.getFloat("soundLevel", 0.5f);
		suggestionsEnabled = prefs.getBoolean("suggestionEnable", true);
		gestureTypingEnabled = prefs.getBoolean("swipeEnable", false);
		gestureColor = prefs.getInt("swipeColorCode", -1);
		keyTextColor = prefs.getInt("textColorCode", 0xFF000000);
		hintTextColor = prefs.getInt("hintColorCode", 0xFF000000);
		selectedSound = prefs.getInt("selectedSountID", 0);
		fontIndex = prefs.getInt("CurrFontStyle", 0);
		// -- load: settings screens --
		// -- load: keyboard service --
		// -- load: themes and photo --
		// -- load: words and languages --
	}
}
