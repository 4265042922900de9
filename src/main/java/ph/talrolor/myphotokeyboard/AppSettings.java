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
	// API flag, set by HomeActivity from Honeycomb on: SharedPreferences.apply and executeOnExecutor
	// (the first commit also calls it isHoneycombOrLater, applyAsync, applyPrefsAsync, isNewApi, newApi, useThreadPoolExecutor)
	public static boolean useApply;
	public static boolean emojiSupported; // emojisupport
	public static int screenWidth, screenHeight; // also screenwidth, screenheight
	// Slider steps of the keyboard heights (progressDefault, progressDefaultLand)
	public static int heightProgress = 1;
	public static int heightProgressLand = 2;
	public static int hintTextSize = 15; // suggetiontextsize, suggestion text size in sp
	public static int soundProgress = 50; // progress, the volume slider 0-100 (soundLevel = soundProgress / 100)
	// Key sounds, indexed by selectedSound; entry 0 stands for the system click (also soundIds)
	public static int[] sounds = { R.raw.sound0, R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4,
			R.raw.sound5, R.raw.sound6, R.raw.sound7 };
	// Asset paths of the fonts, indexed by fontIndex; entry 0 is the default typeface (also fontAssets, fontAssetNames)
	public static String[] fontAssetPaths = { "rob.ttf", "fonts/serif_regular.ttf", "fonts/serif_bold.ttf",
			"fonts/serif_italic.ttf", "fonts/serif_bolditalic.ttf", "fonts/closeup.ttf", "fonts/panefresco.ttf",
			"fonts/aardvark_cafe.ttf", "fonts/ultra.ttf", "fonts/typewritter.ttf", "fonts/ayearwithoutrain.ttf",
			"fonts/aa_typewritter.ttf", "fonts/abricos.ttf", "fonts/texgy_recursor.ttf", "fonts/king_richard.ttf",
			"fonts/alienoid_flux.otf", "fonts/leander.otf", "fonts/maiden_orange.otf", "fonts/marketing_script.otf",
			"fonts/becker.otf", "fonts/podkova.otf", "fonts/serif_regular.ttf", "fonts/closeup.ttf",
			"fonts/panefresco.ttf", "fonts/aardvark_cafe.ttf", "fonts/typewritter.ttf", "fonts/ayearwithoutrain.ttf",
			"fonts/aa_typewritter.ttf", "fonts/abricos.ttf", "fonts/texgy_recursor.ttf", "fonts/leander.otf",
			"fonts/marketing_script.otf", "fonts/becker.otf" };
	// Photo notification: its id, and the wait before it (five minutes, then a day once it was shown)
	public static int notificationId = 1;
	public static long notificationDelay = 5 * 60 * 1000L;
	public static long nextNotificationTime;

	/** Loads the saved settings into the fields (HomeActivity calls it at start). */
	public static void initialize(Context context) {
		load(context);
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	/** Writes a plain default background for the keyboard: files/keyboard_image.png (0) or keyboard_image_land.png (1). */
	public static void createDefaultKeyboardImage(Context context, int landscape) {
		android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(dm.widthPixels,
				landscape == 0 ? dm.heightPixels / 3 : dm.heightPixels / 2, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFE0E0E0);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(context.getFilesDir(),
				landscape == 0 ? "keyboard_image.png" : "keyboard_image_land.png"))) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	/** The public method of that name, or null when this Android lacks it. */
	public static java.lang.reflect.Method findMethod(Class<?> cls, String name) {
		for (java.lang.reflect.Method method : cls.getMethods()) {
			if (method.getName().equals(name)) {
				return method;
			}
		}
		return null;
	}

	/** After the first photo notification the next ones come a day apart. */
	public static void onNotificationShown(Context context) {
		notificationDelay = 24 * 60 * 60 * 1000L;
	}

	// == Keyboard service ==
	// Language row 0-46: the index into the keyboard service's layout arrays (pref CurrLang)
	public static int keyboardMode;
	// Layout family: 0 default, 1 3-key, 2 gap, 3 right, 4 left (pref flg_lang_change)
	public static int langChangeFlag;
	// Shift is on for the next letter
	public static boolean shiftOn;
	// Built-in theme position 0-7 that indexes the keyboard's theme drawable arrays (pref tmpPos)
	public static int themeIndex;
	// Theme folder position + 1 of the built-in theme (pref folderPosition)
	public static int folderNumber;
	// Theme number inside its folder (pref theme_no)
	public static int themeNumber;
	// A downloaded theme (image files under themeRoot/theme<themeNumber>/) is in use (pref evdaLixSelected)
	public static boolean evdaLixSelected;
	// Folder that holds the downloaded themes
	public static String themeRoot;
	// Keyboard height in px set on the settings screen, -1 = a third (portrait) or half (landscape) of the screen (prefs keyboardHeight, keyboardHeightLand)
	public static int portraitHeight = -1;
	public static int landscapeHeight = -1;
	// The automatic landscape height in px last used (half the screen height)
	public static int currentLandscapeHeight;
	// Screen density in dpi; sizes the swipe trail
	public static int screenDensity;
	// The keyboard service while its view is built (attachTo)
	public static android.inputmethodservice.InputMethodService keyboardService;
	// Names of the 47 keyboard languages, in the order of keyboardMode
	public static List<String> keyboardList = new ArrayList<String>();
	// The user's text templates (pref templates, a string set)
	public static ArrayList<String> templates = new ArrayList<String>();
	// 0: the language button shows the language list in place of the keys
	public static int layoutMode;
	// The template the user is typing in the template list; a picked template replaces it
	public static String typedWord = "";
	// The editor panel (R.xml.editor) is showing
	public static boolean editorMode;
	// GIF sharing: apps left out of the chooser, apps sent the GIF directly, apps sent it as PNG
	public static java.util.Collection<String> excludedPackages = new ArrayList<String>();
	public static java.util.Collection<String> directSharePackages = java.util.Arrays.asList("com.whatsapp");
	public static java.util.Collection<String> pngSharePackages = new ArrayList<String>();
	// A layout switch sends a shift key afterwards, so the new layout starts with a capital
	public static boolean switchResetEnabled;
	// The search screen (SearchGoogleActivity) is open
	public static boolean inSearch;
	// Input state of the keyboard: text ended by newline, period or comma; a new input session;
	// the view is built; the menu was closed; a panel (emoji, art, GIF) is showing
	public static boolean textChanged, sessionFlag, keyboardReady, menuClosed, panelShown;
	// Key codes: the last one handled by onKey, the last one pressed, the last one released
	public static int lastKeyCode, currentKeyCode, previousKeyCode;
	// Toolbar tab selected in the emoji and art panels (0 = the keys)
	public static int tabIndex;
	// onKey skips the next key once; a key was typed; the layout changed and must be rebuilt;
	// keys are not typed while a panel handles them; the search key opens the browser search
	public static boolean ignoreKey, keyboardUsed, keyboardChanged, searchInBrowser;
	// The back key closes the search screen; the suggestion bar stays open after a swipe;
	// a pending one-shot flag of the input session
	public static boolean backKeyClosesSearch, keepSuggestionsOpen, pendingFlag;
	// Swipe typing: the keys crossed, the word is ready for prediction, a swipe is under way
	public static String gestureWord = "";
	public static boolean gestureWordReady, gestureInProgress;
	// Key preview popup and its text, shared by the keyboard view
	public static android.widget.PopupWindow previewPopup;
	public static android.widget.TextView previewText;
	// Key labels always in lower case; a long press answers true every second time
	public static boolean forceLowerCase, longPressToggle;

	/** Keeps a reference to the keyboard service. */
	public static void attachTo(android.inputmethodservice.InputMethodService service) {
		keyboardService = service;
	}

	/** Word list entries that start with the first key's letter and end with the last key's letter of a swipe. */
	public static ArrayList<String> findWords(String first, String last) {
		ArrayList<String> words = new ArrayList<String>();
		for (String word : dictionaryWords) {
			String w = word.toLowerCase();
			if (w.startsWith(first.toLowerCase()) && w.endsWith(last.toLowerCase()))
				words.add(word);
		}
		return words;
	}

	/** Word list entries that start with the typed text. */
	public static ArrayList<String> loadSuggestions(String typed) {
		ArrayList<String> words = new ArrayList<String>();
		for (String word : dictionaryWords) {
			if (word.toLowerCase().startsWith(typed.toLowerCase()))
				words.add(word);
		}
		return words;
	}

	/** The suggestion strip's adapter. */
	public static android.widget.ListAdapter createHintAdapter(Context context, ArrayList<String> words, int height, int width) {
		return new com.adapter.HintSuggestionAdapter(context, words, height, width);
	}

	/** The field's privateImeOptions hold "package.key" (or key when package is null). */
	public static boolean hasInputFlag(String packageName, String key, android.view.inputmethod.EditorInfo editorInfo) {
		if (editorInfo == null || editorInfo.privateImeOptions == null)
			return false;
		String option = packageName == null ? key : packageName + "." + key;
		for (String item : editorInfo.privateImeOptions.split(",")) {
			if (item.trim().equals(option))
				return true;
		}
		return false;
	}

	/** The one-shot flag is set and must be cleared at the new input session. */
	public static boolean shouldResetFlag() {
		return pendingFlag;
	}

	/** The shift key's state is shown on the keyboard (setShifted). */
	public static boolean usesShiftKeyState() {
		return true;
	}

	// == Themes and photo ==
	// The keyboard's portrait and landscape images (files/keyboard_image.png, keyboard_image_land.png) are
	// the user's photo (prefs isPhotoSet, isLandScapePhotoSet) (also isPortraitPhotoSet, isLandscapePhotoSet)
	public static boolean photoSet;
	public static boolean landscapePhotoSet;
	// The portrait or landscape keyboard shows defaultBgColor instead of its image (prefs ispotraitbgcolorchange,
	// islandscapebgcolorchange) (also isPortraitBgColorChanged, isLandscapeBgColorChanged)
	public static boolean portraitBgColorChanged;
	public static boolean landscapeBgColorChanged;
	public static int defaultBgColor = 0xFF000000; // defaultBgColor
	// Alpha 0-255 of the keys (pref KeyTrans) and of the top bar (pref transparentTopbg, also topBgTransparency)
	public static int keyTransparency = 255;
	public static int topBgAlpha = 255;
	// Picked positions in the photo editor's background colour list (also selectedFont) and key text colour list
	// (pref CurrFontColor, also selectedColor)
	public static int bgColorIndex;
	public static int fontColorIndex;
	public static boolean isColorCodeChanged; // isColorCodeChange
	public static boolean staticThemeFlag; // staticTheme
	public static int lastThemeIndex;
	// Number of themes in the downloaded theme in use: the images in themeRoot/themethumb/
	public static int evdaLixCount;
	// The theme changes leave the portrait (first) or landscape (second) image alone
	public static boolean firstTargetDisabled, secondTargetDisabled;

	/** The built-in themes: the asset folders whose names start with a digit ("0water", "1glass" …), in order. */
	public static String[] themeFolders(Context context) {
		ArrayList<String> folders = new ArrayList<String>();
		try {
			for (String name : context.getAssets().list("")) {
				name = name.split("/")[0];
				if (name.length() > 1 && Character.isDigit(name.charAt(0)) && !folders.contains(name)) {
					folders.add(name);
				}
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		java.util.Collections.sort(folders);
		return folders.toArray(new String[0]);
	}

	/** Writes a bitmap as the portrait and/or landscape keyboard image. */
	static void writeKeyboardImage(Context context, android.graphics.Bitmap bitmap, boolean portrait, boolean landscape) {
		for (String name : new String[] { portrait ? "keyboard_image.png" : null, landscape ? "keyboard_image_land.png" : null }) {
			if (name == null || bitmap == null) {
				continue;
			}
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(context.getFilesDir(), name))) {
				bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Built-in theme image pos (each folder holds 7: folder pos / 7, its image pos % 7) as the keyboard image. */
	static void writeThemeImage(Context context, int pos, boolean portrait, boolean landscape) {
		try {
			String folder = themeFolders(context)[pos / 7];
			String[] images = context.getAssets().list(folder);
			java.util.Arrays.sort(images);
			java.io.InputStream in = context.getAssets().open(folder + "/" + images[(pos % 7) % images.length]);
			writeKeyboardImage(context, android.graphics.BitmapFactory.decodeStream(in), portrait, landscape);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The downloaded theme's image (its themeNumber-th thumbnail in themeRoot/themethumb/) as the keyboard image. */
	static void writeEvdaLixImage(Context context, boolean portrait, boolean landscape) {
		String[] images = new java.io.File(themeRoot + "/themethumb").list();
		if (images != null && images.length > 0) {
			java.util.Arrays.sort(images);
			writeKeyboardImage(context, android.graphics.BitmapFactory.decodeFile(themeRoot + "/themethumb/"
					+ images[themeNumber % images.length]), portrait, landscape);
		}
	}

	public static void applyThemeToBothTargets(Context context, int pos) {
		writeThemeImage(context, pos, true, true);
	}

	public static void applyThemeToFirstTarget(Context context, int pos) {
		writeThemeImage(context, pos, true, false);
	}

	public static void applyThemeToSecondTarget(Context context, int pos) {
		writeThemeImage(context, pos, false, true);
	}

	/** Theme images for the built-in theme at folder position theme (its first image). */
	public static void setPortraitThemeBg(Context context, int theme) {
		writeThemeImage(context, theme * 7, true, false);
	}

	public static void setLandscapeThemeBg(Context context, int theme) {
		writeThemeImage(context, theme * 7, false, true);
	}

	public static void resetBackground(Context context, int theme) {
		writeThemeImage(context, theme * 7, true, true);
	}

	/** Both reset the images that are not the user's photo (photoSet, landscapePhotoSet) to the theme's. */
	public static void resetPhotoBackground(Context context, int theme) {
		writeThemeImage(context, theme * 7, !photoSet, !landscapePhotoSet);
	}

	public static void resetLandscapeBackground(Context context, int theme) {
		writeThemeImage(context, theme * 7, !photoSet, !landscapePhotoSet);
	}

	public static void applyEvdaLixToBothTargets(Context context) {
		writeEvdaLixImage(context, true, true);
	}

	public static void applyEvdaLixToFirstTarget(Context context) {
		writeEvdaLixImage(context, true, false);
	}

	public static void applyEvdaLixToSecondTarget(Context context) {
		writeEvdaLixImage(context, false, true);
	}

	public static void setPortraitCustomBg(Context context) {
		writeEvdaLixImage(context, true, false);
	}

	public static void setLandscapeCustomBg(Context context) {
		writeEvdaLixImage(context, false, true);
	}

	public static void resetPortraitBackground(Context context) {
		writeEvdaLixImage(context, true, false);
	}

	public static void resetLandscapeBackground(Context context) {
		writeEvdaLixImage(context, false, true);
	}

	/** Resets the images that are not the user's photo to the downloaded theme's. */
	public static void resetPhotoBackground(Context context) {
		writeEvdaLixImage(context, !photoSet, !landscapePhotoSet);
	}

	/** The file path of a picked image: the MediaStore DATA column of its Uri. */
	public static String getImagePath(Context context, android.net.Uri uri) {
		android.database.Cursor cursor = context.getContentResolver().query(uri,
				new String[] { android.provider.MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	}

	/** For a picked image without a file path: copies it into the cache folder and returns that path. */
	public static String getImagePathFallback(Context context, android.net.Uri uri) throws java.io.IOException {
		java.io.File file = new java.io.File(context.getCacheDir(), "picked_image");
		try (java.io.InputStream in = context.getContentResolver().openInputStream(uri);
				java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
		return file.getAbsolutePath();
	}

	/** The largest power-of-two sample size that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(android.graphics.BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	// == Words, dictionaries and languages ==
	// The word list is loaded into dictionaryWords (HomeActivity, DictionaryLoadTask)
	public static boolean dictionaryLoaded;
	// Languages ticked on the languages screen, each "<name>.<language row>" (pref SelectedLanguages, a JSON array)
	public static ArrayList<String> selectedLanguages = new ArrayList<String>();
	// Position in selectedLanguages of the keyboard's language (pref SelectLang)
	public static int selectedLangIndex;
	// Name of its word list, dictionaries/<name>.txt (pref SelectLangName) (also selectedDictionary, languageName)
	public static String selectedLangName = "English";
	// The keyboard's language list (also Globals.languageAdapter)
	public static com.adapter.LanguageAdapter languageAdapter;

	/** Rebuilds the keyboard's language list from selectedLanguages. */
	public static void onLanguagesChanged(Context context) {
		languageAdapter = new com.adapter.LanguageAdapter(context.getApplicationContext(), selectedLanguages);
	}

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
		heightProgress = prefs.getInt("progressDefault", 1);
		heightProgressLand = prefs.getInt("progressDefaultLand", 2);
		hintTextSize = prefs.getInt("suggetiontextsize", 15);
		soundProgress = prefs.getInt("progress", 50);
		emojiSupported = prefs.getBoolean("emojisupport", false);
		// -- load: keyboard service --
		sdPath = prefs.getString("sdpath", sdPath); // the keyboard may run in a process HomeActivity never ran in
		filesPath = context.getFilesDir().getAbsolutePath();
		keyboardMode = prefs.getInt("CurrLang", 0);
		langChangeFlag = prefs.getInt("flg_lang_change", 0);
		themeIndex = prefs.getInt("tmpPos", 0);
		folderNumber = prefs.getInt("folderPosition", 0) + 1;
		themeNumber = prefs.getInt("theme_no", 0);
		evdaLixSelected = prefs.getBoolean("evdaLixSelected", false);
		portraitHeight = prefs.getInt("keyboardHeight", -1);
		landscapeHeight = prefs.getInt("keyboardHeightLand", -1);
		screenDensity = context.getResources().getDisplayMetrics().densityDpi;
		templates = new ArrayList<String>(prefs.getStringSet("templates", new java.util.HashSet<String>()));
		// -- load: themes and photo --
		photoSet = prefs.getBoolean("isPhotoSet", false);
		landscapePhotoSet = prefs.getBoolean("isLandScapePhotoSet", false);
		portraitBgColorChanged = prefs.getBoolean("ispotraitbgcolorchange", false);
		landscapeBgColorChanged = prefs.getBoolean("islandscapebgcolorchange", false);
		defaultBgColor = prefs.getInt("defaultBgColor", 0xFF000000);
		keyTransparency = prefs.getInt("KeyTrans", 255);
		topBgAlpha = prefs.getInt("transparentTopbg", 255);
		fontColorIndex = prefs.getInt("CurrFontColor", 0);
		isColorCodeChanged = prefs.getBoolean("isColorCodeChange", false);
		staticThemeFlag = prefs.getBoolean("staticTheme", false);
		themeRoot = prefs.getString("onlineSelectedThemePackageName", null);
		String[] thumbs = themeRoot == null ? null : new java.io.File(themeRoot + "/themethumb").list();
		evdaLixCount = thumbs == null ? 0 : thumbs.length;
		// -- load: words and languages --
		selectedLanguages.clear();
		try {
			org.json.JSONArray languages = new org.json.JSONArray(prefs.getString("SelectedLanguages", "[]"));
			for (int i = 0; i < languages.length(); i++)
				selectedLanguages.add(languages.getString(i));
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		// at least one language is always selected: the first of the keyboard's languages
		if (selectedLanguages.isEmpty())
			selectedLanguages.add(context.getResources().getStringArray(R.array.keyboard_languages)[0] + ".0");
		selectedLangIndex = prefs.getInt("SelectLang", 0);
		selectedLangName = prefs.getString("SelectLangName", "English");
		onLanguagesChanged(context);
	}
}
