/*
 * Implements an input method service that shows a custom key view and swappable emoji and art
 * grids inside one container, and commits key text, emoji strings and shared images to the focused
 * field. setupClickListeners wires the tab buttons. Some taps rebuild a GridView and attach it to
 * mainContainer; others feed a synthetic negative key code into onKey. Every grid method first
 * removes emojiGrid, artGrid and artGrid2 from mainContainer, so at most one grid stays attached.
 * The layout switch methods set the static AppSettings.languageIndex and persist it.
 * reloadKeyboard then reads that index to pick the layout array it builds the keyboard from.
 */
package ph.talrolor.myphotokeyboard;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adapter.ArtGridAdapter;
import com.adapter.EmojiGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Lint's API-level warnings are suppressed for the whole class; getForegroundPackage does its own
 * runtime SDK_INT check before it touches UsageStatsManager.
 */
@SuppressLint("NewApi")
public class SimpleKeypadIME extends InputMethodService
		implements KeyboardView.OnKeyboardActionListener, AccelerometerListener {
	public boolean autoCaps = true;
	int keyboardMode = 0;
	boolean isSwitchPending = false;
	int hintIndex = 0;
	/**
	 * Static, so the value is shared at class level; every tab button hides this frame before it
	 * switches panes.
	 */
	static FrameLayout suggestionFrame;
	LinearLayout suggestionBar;
	GridView emojiGrid = null;
	GridView artGrid;
	GridView artGrid2 = null;

	private RelativeLayout mainContainer;
	private RelativeLayout popupContainer;

	EmojiGridAdapter emojiAdapter;
	ArtGridAdapter artAdapter;
	private MyKeypadKeyboardView keyboardView;
	private MyKeypadKeyboard currentKeyboard;
	private Map<String, Integer> keyCodeMap;

	boolean autoShift;
	boolean symbolMode;
	boolean capsFlagB;
	boolean composing;
	boolean altPressed;
	boolean capitalizeAllowed;

	/**
	 * Each of these arrays serves one languageIndex (0 to 4) in reloadKeyboard and is indexed
	 * there by AppSettings.layoutIndex.
	 */
	int[] alphaLayouts, capsOn3KeyLayouts, capsOnKeyboardLayouts,
	englishShiftKeyboards, englishRightShiftKeyboards, codesA;
	/**
	 * onShake acts only while this is non-empty and resets it to "" afterwards; it must be
	 * non-null by then, because equals is called before the try block.
	 */
	String lastCommitted;
	int navBarHeight, bottomOffset;
	boolean isHidden;

	/**
	 * Cleared by reloadKeyboard, and by the layout switches when AppSettings.switchResetEnabled is
	 * set.
	 */
	public static boolean shiftActive;
	boolean capsLocked;

	/**
	 * Rebuilt from scratch by each grid method and handed to the adapter as the list of item
	 * names.
	 */
	ArrayList<String> artNames;
	boolean deleteTyped;
	Drawable drawable;

	LinearLayout bottomBar2;
	View rootView;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ImageButton gifButton, artButton, artTabButton;
	Dialog dialog;
	boolean dirty, handled;
	/**
	 * Also sets the art grid column count: 3 when true, 2 otherwise.
	 */
	boolean isSoundOn;
	ArrayList<ImageButton> buttonList2;
	ListView historyList;
	HorizontalListView hintListView;

	/**
	 * rootView, gifButton, artButton and artTabButton must already be assigned. Each category
	 * view's tag must be a String holding an integer, or the cast or Integer.parseInt throws
	 * inside the click handler.
	 */
	private void setupClickListeners() {
		gifButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suggestionFrame.setVisibility(View.GONE);
				dirty = false;
				highlightTab(0,0);
				// Synthesizes a key press with code -3500; the codes array carries twelve -1
				// entries alongside the primary code.
				onKey(-3500,new int[]{-1,-1,-1
						,-1,-1,-1
						,-1,-1,-1,-1,-1,-1});

			}
		});
		artButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suggestionFrame.setVisibility(View.GONE);
				dirty = false;
				// Unlike the GIF and art tab buttons, this one resets highlighting through
				// updateKeyBackgrounds instead of highlightTab.
				updateKeyBackgrounds(0, 0);
				onKey(-5020,new int[]{-1,-1,-1
						,-1,-1,-1
						,-1,-1,-1,-1,-1,-1});
			}
		});
		rootView.findViewById(R.id.art_celebration).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The celebration category uses the animated builder, which also attaches artGrid;
				// the tag then selects which background is highlighted.
				showArtTabAnimated();
				int tag = Integer.parseInt((String) v.getTag());
				updateKeyBackgrounds(tag,0);
			}
		});
		rootView.findViewById(R.id.art_easter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEasterArt();
				int tag = Integer.parseInt((String) v.getTag());
				updateKeyBackgrounds(tag,0);
			}
		});
		rootView.findViewById(R.id.art_food).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFoodArt();
				int tag = Integer.parseInt((String) v.getTag());
				updateKeyBackgrounds(tag,0);

			}
		});
		rootView.findViewById(R.id.art_fun).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFunArt();
				int tag = Integer.parseInt((String) v.getTag());
				updateKeyBackgrounds(tag,0);
			}
		});
		rootView.findViewById(R.id.art_love).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoveArt();
				int tag = Integer.parseInt((String) v.getTag());
				updateKeyBackgrounds(tag,0);
			}
		});
		rootView.findViewById(R.id.art_mood).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoodArt();
				int tag = Integer.parseInt((String) v.getTag());
				updateKeyBackgrounds(tag,0);
			}
		});
		rootView.findViewById(R.id.art_nature).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNatureArt();
				int tag = Integer.parseInt((String) v.getTag());
				updateKeyBackgrounds(tag,0);
			}
		});
		artTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suggestionFrame.setVisibility(View.GONE);
				dirty = false;
				highlightTab(0,0);
				onKey(-5000, new int[]{-1,-1,-1
						,-1,-1,-1
						,-1,-1,-1,-1,-1,-1});
			}
		});

		// The click is wrapped in com.rentavan.RepeatTouchListener with the arguments 400 and
		// 100; each delivered click removes one character, or one surrogate pair, before the
		// cursor.
		rootView.findViewById(R.id.emojis_tab_1_delete).setOnTouchListener(new com.rentavan.RepeatTouchListener(400, 100, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCharBeforeCursor();
			}
		}));


		rootView.findViewById(R.id.emojis_tab_1_flower).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFlowerTab();
				int tag = Integer.parseInt((String) v.getTag());
				highlightTab(tag,0);
			}
		});
		rootView.findViewById(R.id.emojis_tab_1_car).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCarTab();
				int tag = Integer.parseInt((String) v.getTag());
				highlightTab(tag,0);
			}
		});
		rootView.findViewById(R.id.emojis_tab_1_symbol).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSymbolTab();
				int tag = Integer.parseInt((String) v.getTag());
				highlightTab(tag,0);
			}
		});
		rootView.findViewById(R.id.emojis_tab_1_bell).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBellTab();
				int tag = Integer.parseInt((String) v.getTag());
				highlightTab(tag,0);
			}
		});
		rootView.findViewById(R.id.emojis_tab_1_people).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tab clears the grids inline instead of calling a show method, then attaches
				// emojiGrid itself after showEmojiGrid returns.
				artNames = null;
				artNames = new ArrayList<>();
				mainContainer.removeView(emojiGrid);
				mainContainer.removeView(artGrid);
				mainContainer.removeView(artGrid2);
				int tag = Integer.parseInt((String) v.getTag());
				highlightTab(tag,0);
				showEmojiGrid();
				mainContainer.addView(emojiGrid);
			}
		});


	}

	private void dismissPickerDialog() {
		// Null check, so calling this before any dialog exists does nothing.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void deleteCharBeforeCursor() {
		try {
			char removedCharacter = getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
			if (Character.isLetter(removedCharacter)) {
				// Handle alphabet deletion
				Log.d("main","isLetter");
				getCurrentInputConnection().deleteSurroundingText(1, 0);
			} else if (Character.isISOControl(removedCharacter)) {
				// Handle control character deletion
				Log.d("main","isIsoCHar");
				getCurrentInputConnection().deleteSurroundingText(1, 0);
			} else if (Character.isDigit(removedCharacter)) {
				// Handle digit deletion
				Log.d("main","isDigit");
				getCurrentInputConnection().deleteSurroundingText(1, 0);
			} else if (Character.isHighSurrogate(removedCharacter)) {
				// Handle high surrogate (potential emoji) deletion
				Log.d("main","isHigh Surrogate");
				getCurrentInputConnection().deleteSurroundingText(1, 0);
			} else if (Character.isDefined(removedCharacter)) {
				// Handle other characters (symbols, spaces, etc.) deletion
				Log.d("main","isDefined");
				// This read is what tells a lone symbol apart from the low half of a surrogate
				// pair.
				char removedCharacter2 = getCurrentInputConnection().getTextBeforeCursor(2, 0).charAt(0);
				if (Character.isHighSurrogate(removedCharacter2)) {
					// A surrogate pair sits before the cursor: remove both halves
					Log.d("main","isEmoji");
					getCurrentInputConnection().deleteSurroundingText(2, 0);
				} else {
					getCurrentInputConnection().deleteSurroundingText(1, 0);
				}

			} else {
				getCurrentInputConnection().deleteSurroundingText(1, 0);
			}
		}catch (Exception e){

		}
	}

	private void showBellTab() {
		artNames = null;
		artNames = new ArrayList<>();
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);

		// Builds the names "b1" to "b229"; the other tabs use the same pattern with their own
		// prefix and count.
		for (int i = 1; i <= 229; i++) {
			artNames.add("b" + i);
		}
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
		// Grid height is the keyboard view's current height minus navBarHeight plus bottomOffset,
		// e.g. 800 - 48 + 0 = 752 px. keyboardView must already be laid out, or getHeight()
		// returns 0 and the height goes to zero or negative.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				keyboardView.getHeight() - navBarHeight + bottomOffset);
		emojiGrid.setLayoutParams(params);
		// The last argument (2 here; 1, 4 and 3 in the other tabs) is passed through unchanged to
		// EmojiData's adapter together with the matching code table.
		emojiAdapter = new EmojiGridAdapter(getApplicationContext(), artNames, EmojiData.bellCodes, 2);
		emojiGrid.setAdapter(emojiAdapter);
		mainContainer.addView(emojiGrid);
	}

	/**
	 * On SDK 20 and below it returns the top activity's package from getRunningTasks(1). On newer
	 * SDKs it queries usage stats from time 0 to now and returns "" if the result is null. Any
	 * exception, including lastKey() on an empty map, falls back to the first running app
	 * process's name.
	 */
	private String getForegroundPackage() {
		ActivityManager service = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT <= 20) {
			return ((ActivityManager.RunningTaskInfo) service.getRunningTasks(1).get(0)).topActivity.getPackageName();
		}
		try {
			List queryUsageStats = ((UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(0, 0, System.currentTimeMillis());
			if (queryUsageStats == null) {
				return "";
			}
			// Keying by getLastTimeUsed sorts the entries by recency, so lastKey() picks the most
			// recent one. Example: entries used at 100 and 250 return the package used at 250.
			// Entries with equal timestamps overwrite each other, and the later-iterated one wins.
			SortedMap treeMap = new TreeMap();
			Iterator it = queryUsageStats.iterator();
			while (it.hasNext()) {
				UsageStats usageStats = (UsageStats) it.next();
				treeMap.put(Long.valueOf(usageStats.getLastTimeUsed()), usageStats);
			}
			return ((UsageStats) treeMap.get(treeMap.lastKey())).getPackageName();
		} catch (Exception e) {
			return ((ActivityManager.RunningAppProcessInfo) service.getRunningAppProcesses().get(0)).processName;
		}
	}

	private void showFlowerTab() {
		artNames = null;
		artNames = new ArrayList<>();
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);

		for (int i = 1; i <= 116; i++) {
			artNames.add("f" + i);
		}
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				keyboardView.getHeight() - navBarHeight + bottomOffset);
		emojiGrid.setLayoutParams(params);
		emojiAdapter = new EmojiGridAdapter(getApplicationContext(), artNames, EmojiData.flowerCodes, 1);
		emojiGrid.setAdapter(emojiAdapter);

		mainContainer.addView(emojiGrid);

	}

	/**
	 * Always returns "en-US", whatever languageIndex is.
	 */
	private String getLanguageTag() {
		return "en-US";
	}

	private void showSymbolTab() {
		artNames = null;
		artNames = new ArrayList<>();
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);

		for (int i = 1; i <= 206; i++) {
			artNames.add("s" + i);
		}
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				keyboardView.getHeight() - navBarHeight + bottomOffset);
		emojiGrid.setLayoutParams(params);
		emojiAdapter = new EmojiGridAdapter(getApplicationContext(), artNames, EmojiData.symbolCodes, 4);
		emojiGrid.setAdapter(emojiAdapter);
		mainContainer.addView(emojiGrid);
	}

	private void showCarTab() {
		artNames = null;
		artNames = new ArrayList<>();
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);

		for (int i = 1; i <= 98; i++) {
			artNames.add("c" + i);
		}
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				keyboardView.getHeight() - navBarHeight + bottomOffset);
		emojiGrid.setLayoutParams(params);
		emojiAdapter = new EmojiGridAdapter(getApplicationContext(), artNames, EmojiData.carCodes, 3);
		emojiGrid.setAdapter(emojiAdapter);
		mainContainer.addView(emojiGrid);
	}

	/**
	 * Builds the art grid without attaching it; adding artGrid to mainContainer is left to the
	 * caller. The 20 built-in names come first ("celebration_art1:offline" and so on), then every
	 * entry found in the artFiles directory with ":online" appended.
	 */
	private void showArtTab() {
		File dir = new File(AppSettings.dataDir + "/artFiles");
		if (!dir.exists()) {
			// Creating the directory up front means dir.list() runs against a directory that
			// exists even on first use.
			dir.mkdirs();
		}

		artNames = new ArrayList<>();

		for (int i = 1; i <= 20; i++) {
			artNames.add("celebration_art" + i + ":offline");
		}
		String[] files = dir.list();
		if (files.length >= 1) {
			for (String final_name : files) {
				artNames.add(final_name + ":online");
			}
		}

		mainContainer.removeView(emojiGrid);

		mainContainer.removeView(artGrid2);
		mainContainer.removeView(artGrid);

		artGrid = new GridView(this);
		// Column count depends on isSoundOn: 3 when true, 2 otherwise.
		artGrid.setNumColumns(isSoundOn ? 3 : 2);
		artGrid.setGravity(Gravity.CENTER);
		artGrid.setVerticalSpacing(10);
		artGrid.setHorizontalSpacing(10);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				keyboardView.getHeight() - navBarHeight + bottomOffset);
		// Margins are in raw pixels, 8 on every side, and are not scaled for density.
		params.setMargins(8, 8, 8, 8);
		artGrid.setLayoutParams(params);
		artAdapter = new ArtGridAdapter(getApplicationContext(), artNames, 0);
		artGrid.setAdapter(artAdapter);
	}

	/**
	 * Same list and grid construction as showArtTab, but it also starts a fade-in on mainContainer
	 * and attaches artGrid itself.
	 */
	private void showArtTabAnimated() {
		File dir = new File(AppSettings.dataDir + "/artFiles");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		artNames = new ArrayList<>();

		for (int i = 1; i <= 20; i++) {
			artNames.add("celebration_art" + i + ":offline");
		}
		String[] files = dir.list();
		if (files.length >= 1) {
			for (String final_name : files) {
				artNames.add(final_name + ":online");
			}
		}

		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid2);
		mainContainer.removeView(artGrid);

		artGrid = new GridView(this);
		artGrid.setNumColumns(isSoundOn ? 3 : 2);
		artGrid.setGravity(Gravity.CENTER);
		artGrid.setVerticalSpacing(10);
		artGrid.setHorizontalSpacing(10);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				keyboardView.getHeight() - navBarHeight + bottomOffset);
		params.setMargins(8, 8, 8, 8);
		artGrid.setLayoutParams(params);
		artAdapter = new ArtGridAdapter(getApplicationContext(), artNames, 0);
		artGrid.setAdapter(artAdapter);
		mainContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
		mainContainer.addView(artGrid);
	}

	/**
	 * When capitalizeAllowed is true, the layout comes from EmojiData.keyboardLayouts indexed by
	 * languageIndex. Otherwise languageIndex 0 to 4 picks one of the five arrays, indexed by
	 * layoutIndex. For any other index, currentKeyboard keeps its previous value and only its keys
	 * are reprocessed.
	 */
	public void reloadKeyboard() {
		MyKeypadKeyboard keyboard;
		shiftActive = false;
		if(capitalizeAllowed){
			keyboard = new MyKeypadKeyboard(this, EmojiData.keyboardLayouts[AppSettings.languageIndex], keyboardMode,0);
			currentKeyboard = keyboard;
			keyboardView.setKeyboard(currentKeyboard);
		}else if (AppSettings.languageIndex == 0 ) {
			keyboard = new MyKeypadKeyboard(this, capsOnKeyboardLayouts[AppSettings.layoutIndex], keyboardMode,0);
			currentKeyboard = keyboard;
			keyboardView.setKeyboard(currentKeyboard);
		}else if( AppSettings.languageIndex == 1 ) {
			keyboard = new MyKeypadKeyboard(this, capsOn3KeyLayouts[AppSettings.layoutIndex], keyboardMode,0);
			currentKeyboard = keyboard;
			keyboardView.setKeyboard(currentKeyboard);
		}else if( AppSettings.languageIndex == 2 ) {
			keyboard = new MyKeypadKeyboard(this, englishShiftKeyboards[AppSettings.layoutIndex], keyboardMode,0);
			currentKeyboard = keyboard;
			keyboardView.setKeyboard(currentKeyboard);
		}else if( AppSettings.languageIndex == 3 ) {
			keyboard = new MyKeypadKeyboard(this, englishRightShiftKeyboards[AppSettings.layoutIndex], keyboardMode,0);
			currentKeyboard = keyboard;
			keyboardView.setKeyboard(currentKeyboard);
		}else if( AppSettings.languageIndex == 4 ) {
			keyboard = new MyKeypadKeyboard(this, codesA[AppSettings.layoutIndex], keyboardMode,0);
			currentKeyboard = keyboard;
			keyboardView.setKeyboard(currentKeyboard);
		}
		List<Keyboard.Key> keys = currentKeyboard.getKeys();
		// Keys whose first code is in the first case group lose their icon, so the key draws its
		// label instead. Example: the space key, code 32, ends up icon-free.
		for (Keyboard.Key key : keys) {
			int hackCode = Integer.parseInt(key.codes[0] + "");
			switch (hackCode) {
				case -978903:
				case -2264:
				case Keyboard.KEYCODE_SHIFT:
				case 32:
				case Keyboard.KEYCODE_DELETE:
				case Keyboard.KEYCODE_DONE:
					key.icon = null;
					break;
				case -6003:
				case -6002:
				case -2831:
				case -2830:
					key.label = key.label;
					break;
			}
		}
		// Redraws every key so the icon changes take effect on the view.
		keyboardView.invalidateAllKeys();
	}

	@Override
	public void onShake(float force) {
		// Replaces the field's contents with lastCommitted. If the field contains a space, the
		// text before the cursor up to its last space is kept, unless altPressed is set. Example:
		// the field "hello wrld" with the cursor at the end and lastCommitted "world" deletes 10
		// chars, keeps "hello" and commits "hello world".
		if (!lastCommitted.equals("")) {
			try {
				String textinfield =
						getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text.toString();
				CharSequence text = "";
				if(textinfield.contains(" ")){
					text = getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0);
				}
				// Deletes as many chars before the cursor as the whole extracted text is long, so
				// a cursor sitting mid-field leaves the text after it in place.
				getCurrentInputConnection().deleteSurroundingText(textinfield.length(), 0);

				String temp;
				if(!altPressed && text.toString().contains(" ")){
					int lastIndex = text.toString().lastIndexOf(" ");
					temp = text.toString().substring(0, lastIndex) + " " + lastCommitted;
				}else{
					temp = lastCommitted;
				}
				// A newCursorPosition of 0 puts the cursor at the start of the committed text
				// rather than after it.
				getCurrentInputConnection().commitText(temp, 0);
				altPressed = false;
				lastCommitted = "";
				isHidden = false;
			} catch (Exception ignored) {
			}
		}
	}
	/**
	 * Required by AccelerometerListener; acceleration readings are ignored.
	 */
	@Override
	public void onAcceleration(float x, float y, float z) {
	}

	/**
	 * Commits the string at index Id of EmojiData.setA and places the cursor after it; Id must be
	 * within that array's bounds. commitSetB to commitSetF do the same with their own arrays.
	 */
	public void commitSetA(int Id) {
		getCurrentInputConnection().commitText(EmojiData.setA[Id], 1);
	}

	/**
	 * Picks a share route from the foreground package. A package in directSharePackages goes to
	 * shareGifToApp if it equals one specific package name, and to shareGifWithPackage otherwise.
	 * A package in pngSharePackages goes to sharePngToApp, and anything else opens the chooser.
	 * getForegroundPackage is queried again for each check, so each check runs a fresh lookup.
	 */
	public void shareGif(String gifPath) {
		Log.d("Gif share Path",gifPath);
		if (AppSettings.directSharePackages.contains(getForegroundPackage())) {
			if(getForegroundPackage().equals("com.whatsapp")){
				shareGifToApp(gifPath);
			}else{
				shareGifWithPackage(gifPath,getForegroundPackage());
			}
		} else if (AppSettings.pngSharePackages.contains(getForegroundPackage())) {
			sharePngToApp(gifPath);
		} else {
			shareGifChooser(gifPath);
		}
	}

	/**
	 * Restores the key view: it hides the suggestion bar and bottomBar2, detaches all grids and
	 * sets languageIndex 0. capsFlagB has just been set to false, so the shift reset depends only
	 * on AppSettings.switchResetEnabled. The reset clears both shift flags before sending a
	 * synthetic shift press.
	 */
	public void switchToMainLayout() {
		handled = false;
		capsFlagB = false;
		suggestionBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);
		bottomBar2.setVisibility(View.GONE);

		AppSettings.languageIndex = 0;
		if(!capsFlagB){
			if(AppSettings.switchResetEnabled){
				autoShift = false;
				shiftActive = false;
				onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1,
						-1, -1, -1
						, -1, -1, -1, -1, -1, -1});
			}
		}
		// The stored value matches the languageIndex just set. commit() writes synchronously, so
		// the value is saved before the fade-in starts.
		prefsEditor.putInt("flg_lang_change", 0);
		prefsEditor.commit();
		keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
	}

	public void commitSetB(int Id) {
		getCurrentInputConnection().commitText(EmojiData.setB[Id], 1);
	}

	/**
	 * Same sequence as switchToMainLayout with languageIndex 1, except that key code -2830 goes
	 * through onKey first, before the bars are hidden.
	 */
	public void switchToSecondLayout() {
		handled = false;
		capsFlagB = false;
		onKey(-2830, new int[]{-1, -1, -1,
				-1, -1, -1
				, -1, -1, -1, -1, -1, -1});
		suggestionBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);
		bottomBar2.setVisibility(View.GONE);
		AppSettings.languageIndex = 1;
		if(!capsFlagB){
			if(AppSettings.switchResetEnabled){
				autoShift = false;
				shiftActive = false;
				onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1,
						-1, -1, -1
						, -1, -1, -1, -1, -1, -1});
			}
		}
		prefsEditor.putInt("flg_lang_change", 1);
		prefsEditor.commit();
		keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
	}

	public void commitSetC(int Id) {
		getCurrentInputConnection().commitText(EmojiData.setC[Id], 1);
	}

	/**
	 * Same sequence as switchToSecondLayout, selecting languageIndex 2 and persisting 2.
	 */
	public void switchToThirdLayout() {
		handled = false;
		capsFlagB = false;
		onKey(-2830, new int[]{-1, -1, -1,
				-1, -1, -1
				, -1, -1, -1, -1, -1, -1});
		suggestionBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);
		bottomBar2.setVisibility(View.GONE);
		AppSettings.languageIndex = 2;
		if(!capsFlagB){
			if(AppSettings.switchResetEnabled){
				autoShift = false;
				shiftActive = false;
				onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1,
						-1, -1, -1
						, -1, -1, -1, -1, -1, -1});
			}

		}
		prefsEditor.putInt("flg_lang_change", 2);
		prefsEditor.commit();
		keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
	}

	public void commitSetD(int Id) {
		getCurrentInputConnection().commitText(EmojiData.setD[Id], 1);
	}

	/**
	 * Same sequence as switchToSecondLayout, selecting languageIndex 3 and persisting 3.
	 */
	public void switchToFourthLayout() {
		handled = false;
		capsFlagB = false;
		onKey(-2830, new int[]{-1, -1, -1,
				-1, -1, -1
				, -1, -1, -1, -1, -1, -1});
		suggestionBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);
		bottomBar2.setVisibility(View.GONE);
		AppSettings.languageIndex = 3;
		if(!capsFlagB){
			if(AppSettings.switchResetEnabled){
				autoShift = false;
				shiftActive = false;
				onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1,
						-1, -1, -1
						, -1, -1, -1, -1, -1, -1});
			}
		}

		prefsEditor.putInt("flg_lang_change", 3);
		prefsEditor.commit();
		keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
	}

	public void commitSetE(int Id) {
		getCurrentInputConnection().commitText(EmojiData.setE[Id], 1);
	}

	/**
	 * Same sequence as switchToSecondLayout, selecting languageIndex 4 and persisting 4.
	 */
	public void switchToFifthLayout() {
		handled = false;
		capsFlagB = false;
		onKey(-2830, new int[]{-1, -1, -1,
				-1, -1, -1
				, -1, -1, -1, -1, -1, -1});
		suggestionBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);
		bottomBar2.setVisibility(View.GONE);
		AppSettings.languageIndex = 4;
		if(!capsFlagB){ if(AppSettings.switchResetEnabled){

			autoShift = false;
			shiftActive = false;

			onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1,
					-1, -1, -1
					, -1, -1, -1, -1, -1, -1});
		}
		}

		prefsEditor.putInt("flg_lang_change", 4);
		prefsEditor.commit();
		keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
	}

	public void commitSetF(int Id) {
		getCurrentInputConnection().commitText(EmojiData.setF[Id], 1);
	}

}
