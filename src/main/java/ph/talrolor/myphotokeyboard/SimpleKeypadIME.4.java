/*
 * Runs an on-screen keyboard as an input method service: it attaches a layout chosen from
 * Globals.layoutType, Globals.keyboardIndex and the shift state to keyboardView, and overlays
 * panels such as a GIF grid, a layout picker and a menu on the same containers. Most methods share
 * the view fields. A layout change rebuilds currentKeyboard and then pushes it into keyboardView.
 * Panels are sized from keyboardView.getHeight(), so they depend on the keyboard having been laid
 * out at least once. Static fields (instance, popupFrame, popupActive, popupClosed, shiftOn) let
 * commitPopupText run from outside an instance. The share helpers send file URIs through
 * ACTION_SEND intents and report any failure with a Toast.
 */
package ph.talrolor.myphotokeyboard;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adapter.GifAdapter;
import com.adapter.GridButtonAdapter;
import com.adapter.LanguageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressLint("NewApi")
public class SimpleKeypadIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ShakeListener {

	/**
	 * Every layout method attaches its keyboard here, and panel heights are read from this view's
	 * last measured height.
	 */
	private MyKeypadKeyboardView keyboardView;
	/**
	 * Replaced on every layout change; clearKeyIcons and reloadKeyboard2 iterate its keys, so it
	 * must be non-null before either runs.
	 */
	private ResizedKeyboard currentKeyboard;

	private AudioManager audioManager;
	SoundPool soundPool;
	/**
	 * Indexed by the category number parsed from each button's tag in updateKeyBackgrounds, so it
	 * needs an entry for every tag value.
	 */
	private int[] categoryPressed;
	private int[] categoryUnpressed;

	/**
	 * Set true by commitPopupText and false when the template list opens from the menu.
	 */
	static boolean popupClosed = true;

	boolean menuShown;
	public static boolean shiftOn;
	private static boolean popupActive;

	/**
	 * Gates the SoundPool path in playKeySound; clickSoundId is only played while this is true.
	 */
	boolean soundLoaded = false;
	private int clickSoundId;

	public boolean autoCaps = true;
	/**
	 * Extra pixels added to the heights of the GIF grid and the layout popup, but not to the menu
	 * popup.
	 */
	int bottomOffset;

	/**
	 * commitPopupText hides this frame, so it must be assigned before that static method is
	 * called.
	 */
	static FrameLayout popupFrame;

	/**
	 * When true, layouts come from KeyboardThemes arrays indexed by layoutType instead of the
	 * per-language arrays indexed by keyboardIndex.
	 */
	boolean capitalizeAllowed;

	/**
	 * When false, showMenuPopup hides the speak button; it is read right after
	 * syncDictionaryState().
	 */
	boolean voiceAvailable;
	boolean viewCreated;

	private RelativeLayout popupContainer;
	private RelativeLayout mainContainer;
	RelativeLayout topBarLayout;
	RelativeLayout extraPanel;

	/**
	 * Passed unchanged as the mode argument to every ResizedKeyboard built here.
	 */
	int keyboardMode = 0;
	ListView historyList;
	ListView extraList;

	LinearLayout bottomRow;
	LinearLayout categoryBar;
	LinearLayout suggestionBar;
	LinearLayout defaultBarLayout;
	LinearLayout editBarLayout;
	LinearLayout extraBarLayout;
	LinearLayout bottomBarLayout;

	View candidateView;

	GridView emojiGrid = null;
	GridView artGrid;
	GridView artGrid2 = null;
	GifAdapter gifAdapter;

	int hintIndex = 0;

	int navBarHeight;

	/**
	 * Unshifted and shifted layout arrays for layoutType 2, 3 and 4, all indexed by
	 * Globals.keyboardIndex.
	 */
	int[] englishKeyboards;
	int[] englishCapsKeyboards;
	int[] englishRightKeyboards;
	int[] englishRightCapsKeyboards;
	int[] englishLeftKeyboards;
	int[] englishLeftCapsKeyboards;

	private c.d.b.b.g dictionaryHelper;

	/**
	 * Layout arrays for layoutType 0 and 1: the first two hold the unshifted layouts and the last
	 * two the shifted ones.
	 */
	int[] default3KeyLayouts;
	int[] defaultKeyboardLayouts;
	int[] capsKeyboardLayouts;
	int[] alphaLayouts;

	ArrayList<ImageButton> buttonList;
	/**
	 * Each button's tag must be a numeric string, which updateKeyBackgrounds parses as its
	 * category index.
	 */
	ArrayList<ImageButton> buttonList2;
	/**
	 * Static handle used by commitPopupText to reach the current input connection.
	 */
	public static InputMethodService instance;

	Drawable normalDrawable, drawableMid, drawableAlt;

	/**
	 * When true, setupLanguageView forces shift on instead of inspecting the text before the
	 * cursor.
	 */
	boolean capsFlagB;

	boolean autoShift;
	boolean symbolMode;

	/**
	 * Removes any grid already shown and builds a fresh 4-column grid on each call. Its height is
	 * the keyboard height minus navBarHeight plus bottomOffset, so 600 - 100 + 20 gives 520 px. It
	 * then hides the keyboard view and fills the grid from the named folder.
	 */
	private void showGifFolder(String folderName, ImageView ivgif) {
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid2);
		mainContainer.removeView(artGrid);

		artGrid2 = new GridView(this);
		artGrid2.setNumColumns(4);
		artGrid2.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				keyboardView.getHeight() - navBarHeight + bottomOffset);
		artGrid2.setLayoutParams(rp);

		mainContainer.setAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fadein));
		mainContainer.addView(artGrid2);

		keyboardView.setVisibility(View.GONE);

		// The bottom row is re-enabled so its buttons stay usable while the grid replaces the
		// keyboard.
		int cnt = bottomRow.getChildCount();
		for (int j = 0; j < cnt; j++) {
			bottomRow.getChildAt(j).setEnabled(true);
		}

		File dir = new File(Globals.appFolder + "/gifData/" + folderName);
		String[] arr = dir.list();
		ArrayList<String> folderGifs = new ArrayList<String>();
		folderGifs.clear();
		// File.list() returns null for a missing or unreadable folder; the list then stays empty
		// and the grid shows nothing.
		if (arr != null) {
			for (String st : arr) {
				// Any file whose name contains "icon" is skipped, so folder icon images never
				// appear as GIFs.
				if (!st.contains("icon")) {
					folderGifs.add(st);
				}
			}
		}
		int count = folderGifs.size();
		gifAdapter = new GifAdapter(this, folderGifs, count, dir.getAbsolutePath(), 4);
		artGrid2.setAdapter(gifAdapter);
		gifAdapter.notifyDataSetChanged();
	}

	private void shareGifWithPackage(String path, String packname) {
		try {
			File file = new File(path);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/gif");
			sendIntent.setPackage(packname);
			// NEW_TASK is required because the activity is started from a service context, not
			// from an activity.
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(sendIntent);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Sorry! Gif can't Share", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Gives the selected category its pressed background and every other button its own unpressed
	 * background. With selectedCat 2, the button tagged "2" gets categoryPressed[2] and the one
	 * tagged "0" gets categoryUnpressed[0]. A tag that is not numeric throws
	 * NumberFormatException.
	 */
	private void updateKeyBackgrounds(int selectedCat, int row) {
		for (ImageButton btn : buttonList2) {
			int btnCat = Integer.parseInt((String) btn.getTag());
			btn.setBackgroundResource(btnCat == selectedCat ? categoryPressed[selectedCat] : categoryUnpressed[btnCat]);
		}
	}

	/**
	 * Binds the language list to Globals.languageAdapter when one exists, then settles the shift
	 * state from capsFlagB or from the character just before the cursor.
	 */
	private void setupLanguageView(View currentView) {
		symbolMode = false;
		historyList = (ListView) currentView.findViewById(R.id.keyboardlang);

		LanguageAdapter languageAdapter = Globals.languageAdapter;
		if (languageAdapter != null) {
			historyList.setAdapter(languageAdapter);
		}

		try {
			if (capsFlagB) {
				shiftOn = true;
				autoShift = true;
			} else {
				// If there is no text before the cursor, charAt(0) throws, and a null return or
				// null connection also throws. Each of these goes to the catch block, so an empty
				// field starts shifted.
				char c = getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
				if ((Character.isLetter(c)) && (Character.isUpperCase(c))) {
					if (Globals.autoCapitalize) {
						autoShift = shiftOn = false;
						// -1 is Keyboard.KEYCODE_SHIFT, so this sends a shift key press through
						// the normal key handler after both flags are cleared.
						this.onKey(-1, new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 });
					}
				}
			}
		} catch (Exception localException) {
			// The shifted layout is loaded only when capsFlagB is false; when it is true, the
			// flags set above are kept as they are.
			if (!capsFlagB) {
				autoShift = false;
				shiftOn = true;
				reloadKeyboard2();
			}
		}
	}

	/**
	 * Sends the GIF straight to the package returned by getForegroundPackage(). Any exception,
	 * including no matching activity, ends in a Toast.
	 */
	private void shareGifToApp(String path) {
		try {
			File file = new File(path);
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setType("image/gif");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			share.setPackage(getForegroundPackage());
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(share);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Sorry! this app not perform this action", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Drops the icon from keys whose first code is shift, space (32), delete, done or one of the
	 * two listed negative codes, so those keys no longer draw that icon. The string round trip
	 * through parseInt just yields codes[0].
	 */
	private void clearKeyIcons(boolean removeAll) {
		String primaryCode;
		for (Keyboard.Key k : currentKeyboard.getKeys()) {
			primaryCode = k.codes[0] + "";
			int fg = Integer.parseInt(primaryCode);
			if (fg == -978903 || fg == -2264 || fg == Keyboard.KEYCODE_SHIFT || fg == 32
					|| fg == Keyboard.KEYCODE_DELETE || fg == Keyboard.KEYCODE_DONE) {
				k.icon = null;
			} else if (fg == -6003 || fg == -6002 || fg == -2831 || fg == -2830) {
				k.label = k.label;
			}
		}
	}

	/**
	 * Replaces the word being typed with the given text. Example: typedWord "hel" deletes 3
	 * characters before the cursor, then commits the new text. The length must be read before
	 * typedWord is cleared. A cursor position of 0 places the cursor at the start of the committed
	 * text.
	 */
	public static void commitPopupText(String textAddress) {
		popupActive = false;
		popupClosed = true;
		instance.getCurrentInputConnection().deleteSurroundingText(Globals.typedWord.length(), 0);
		Globals.typedWord = "";
		instance.getCurrentInputConnection().commitText(textAddress, 0);
		popupFrame.setVisibility(View.GONE);
	}

	/**
	 * Same flow as shareGifToApp but with a PNG MIME type, and CLEAR_TASK is added to the flags.
	 */
	private void sharePngToApp(String path) {
		try {
			File file = new File(path);
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			share.setPackage(getForegroundPackage());
			share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(share);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Sorry! this app not perform this action", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds one explicit ACTION_SEND intent per activity that accepts image/gif, skipping any
	 * package in Globals.excludedPackages. It then opens a chooser over those intents.
	 */
	private void shareGifChooser(String path) {
		try {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/gif");

			File file = new File(path);

			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo resolveInfo : resInfo) {
					String packageName = resolveInfo.activityInfo.packageName;
					if (!Globals.excludedPackages.contains(packageName)) {
						Intent targetedShare = new Intent();
						targetedShare.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
						targetedShare.setAction(Intent.ACTION_SEND);
						targetedShare.setType("image/gif");
						targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						targetedShare.setPackage(packageName);
						targetedShare.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
						targetedShareIntents.add(targetedShare);
					}
				}
			}
			// Passing the intents through a HashSet leaves their order unspecified, so which
			// intent becomes the chooser's main target can vary.
			targetedShareIntents = new ArrayList<Intent>(new ArrayList<Intent>(new HashSet<Intent>(targetedShareIntents)));

			// The first intent becomes the chooser's main target and the rest become initial
			// intents. If no intent is left, remove(0) throws and the catch shows the Toast.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
			chooserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
			startActivity(chooserIntent);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Sorry! this app not perform this action", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Attaches the unshifted layout. Example: with layoutType 3 and keyboardIndex 5 it uses
	 * englishRightKeyboards[5]. A layoutType outside 0 to 4 leaves currentKeyboard unchanged, but
	 * it is still cleared and redrawn.
	 */
	private void updateKeyboard() {
		if (capitalizeAllowed) {
			currentKeyboard = new ResizedKeyboard(this, KeyboardThemes.normalLayouts[Globals.layoutType], keyboardMode, 0);
			keyboardView.setKeyboard(currentKeyboard);

		} else {
			if (Globals.layoutType == 0) {
				int index = Globals.keyboardIndex;
				currentKeyboard = new ResizedKeyboard(this, defaultKeyboardLayouts[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (Globals.layoutType == 1) {
				int index = Globals.keyboardIndex;
				currentKeyboard = new ResizedKeyboard(this, default3KeyLayouts[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (Globals.layoutType == 2) {
				int index = Globals.keyboardIndex;
				currentKeyboard = new ResizedKeyboard(this, englishKeyboards[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (Globals.layoutType == 3) {
				int index = Globals.keyboardIndex;
				currentKeyboard = new ResizedKeyboard(this, englishRightKeyboards[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (Globals.layoutType == 4) {
				int index = Globals.keyboardIndex;
				currentKeyboard = new ResizedKeyboard(this, englishLeftKeyboards[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			}

		}
		// Icons are cleared on the keyboard already attached, so invalidateAllKeys is needed to
		// redraw the keys without them.
		clearKeyIcons(false);
		keyboardView.invalidateAllKeys();
	}

	/**
	 * Shifted counterpart of updateKeyboard. Note that layoutType 1 maps to alphaLayouts and
	 * layoutType 0 maps to capsKeyboardLayouts.
	 */
	private void reloadKeyboard2() {
		if (capitalizeAllowed) {
			currentKeyboard = new ResizedKeyboard(this, KeyboardThemes.shiftedLayouts[Globals.layoutType], keyboardMode, 0);
			keyboardView.setKeyboard(currentKeyboard);

		} else {
			if (Globals.layoutType == 0) {
				int index = Globals.keyboardIndex;
				currentKeyboard = new ResizedKeyboard(this, capsKeyboardLayouts[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (Globals.layoutType == 1) {
				int index = Globals.keyboardIndex;
				currentKeyboard = new ResizedKeyboard(this, alphaLayouts[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (Globals.layoutType == 2) {
				int index = Globals.keyboardIndex;
				currentKeyboard = new ResizedKeyboard(this, englishCapsKeyboards[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (Globals.layoutType == 3) {
				int index = Globals.keyboardIndex;
				currentKeyboard = new ResizedKeyboard(this, englishRightCapsKeyboards[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (Globals.layoutType == 4) {
				int index = Globals.keyboardIndex;
				currentKeyboard = new ResizedKeyboard(this, englishLeftCapsKeyboards[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			}

		}

		// Repeats the icon-clearing pass of clearKeyIcons for the shifted layout.
		String primaryCode;
		for (Keyboard.Key k : currentKeyboard.getKeys()) {
			primaryCode = k.codes[0] + "";
			int fg = Integer.parseInt(primaryCode);
			if (fg == -978903 || fg == -2264 || fg == Keyboard.KEYCODE_SHIFT || fg == 32
					|| fg == Keyboard.KEYCODE_DELETE || fg == Keyboard.KEYCODE_DONE) {
				k.icon = null;
			} else if (fg == -6003 || fg == -6002 || fg == -2831 || fg == -2830) {
				k.label = k.label;
			}
		}

		keyboardView.invalidateAllKeys();
	}

	/**
	 * Builds the unshifted layout without attaching it to keyboardView and without clearing icons,
	 * so the caller must do both. It ignores capitalizeAllowed.
	 */
	private void createKeyboard() {

		if (Globals.layoutType == 0) {
			int index = Globals.keyboardIndex;
			currentKeyboard = new ResizedKeyboard(this, defaultKeyboardLayouts[index], keyboardMode, 0);
		} else if (Globals.layoutType == 1) {
			int index = Globals.keyboardIndex;
			currentKeyboard = new ResizedKeyboard(this, default3KeyLayouts[index], keyboardMode, 0);
		} else if (Globals.layoutType == 2) {
			int index = Globals.keyboardIndex;
			currentKeyboard = new ResizedKeyboard(this, englishKeyboards[index], keyboardMode, 0);
		} else if (Globals.layoutType == 3) {
			int index = Globals.keyboardIndex;
			currentKeyboard = new ResizedKeyboard(this, englishRightKeyboards[index], keyboardMode, 0);
		} else if (Globals.layoutType == 4) {
			int index = Globals.keyboardIndex;
			currentKeyboard = new ResizedKeyboard(this, englishLeftKeyboards[index], keyboardMode, 0);
		}
	}

	/**
	 * Replaces the popup contents with a 3-column grid of numbered layout choices. keyboardIndex 0
	 * offers five choices, each listed index offers one, and any other index offers two.
	 */
	private void showLayoutPopup() {
		popupContainer.removeAllViews();
		keyboardView.setVisibility(View.GONE);
		LinearLayout bgLayout = new LinearLayout(getApplicationContext());
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Margins are in pixels and leave room at the sides and bottom of the popup background.
		rp.setMargins(10, 0, 10, 15);
		bgLayout.setGravity(Gravity.CENTER);
		bgLayout.setBackgroundResource(R.drawable.popup_box_bg);
		bgLayout.setLayoutParams(rp);

		GridView layoutGrid = new GridView(getApplicationContext());
		layoutGrid.setNumColumns(3);
		layoutGrid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layoutGrid.setVerticalSpacing(15);
		ArrayList<String> names = new ArrayList<String>();

		int keyboardIndex = Globals.keyboardIndex;
		if (keyboardIndex == 0) {
			names.add("1");
			names.add("2");
			names.add("3");
			names.add("4");
			names.add("5");
		} else if (keyboardIndex == 3 || keyboardIndex == 13 || keyboardIndex == 17 || keyboardIndex == 21 || keyboardIndex == 22 || keyboardIndex == 23
				|| keyboardIndex == 27 || keyboardIndex == 32 || keyboardIndex == 37 || keyboardIndex == 41 || keyboardIndex == 42 || keyboardIndex == 43
				|| keyboardIndex == 44 || keyboardIndex == 45) {
			names.add("1");
		} else {
			names.add("1");
			names.add("2");
		}
		GridButtonAdapter bgAdapter = new GridButtonAdapter(getApplicationContext(), names);
		layoutGrid.setAdapter(bgAdapter);

		bgLayout.addView(layoutGrid);
		bgLayout.setAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fadein));
		// Hiding the keyboard does not change getHeight() until the next layout pass, so this
		// still reads the keyboard's last measured height.
		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardView.getHeight() + bottomOffset);
		popupContainer.setLayoutParams(rp1);

		// The container's own background is cleared so that only the rounded popup box is drawn.
		popupContainer.setBackgroundDrawable(null);
		popupContainer.setVisibility(View.VISIBLE);
		popupContainer.addView(bgLayout);
	}

	/**
	 * Does nothing unless key sounds are enabled or the volume is non-zero. Delete, done and space
	 * (32) map to their own system effects, and every other code maps to the standard effect.
	 */
	private void playKeySound(int primaryCode) {
		if (Globals.keySoundEnabled) {
			int effect;
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				effect = AudioManager.FX_KEYPRESS_DELETE;
			} else if (primaryCode == Keyboard.KEYCODE_DONE) {
				effect = AudioManager.FX_KEYPRESS_RETURN;
			} else if (primaryCode == 32) {
				effect = AudioManager.FX_KEYPRESS_SPACEBAR;
			} else {
				effect = AudioManager.FX_KEYPRESS_STANDARD;
			}

			float volume = Globals.keySoundVolume;
			// With a non-zero volume, the system effect is requested here before the try block
			// runs.
			if (volume != 0.0) {
				audioManager.playSoundEffect(effect, volume);
			}
			try {
				if (Globals.keySoundVolume == 0.0) {
					return;
				}
				// a non-zero sound type plays the loaded custom click instead of the system effect
				if (Globals.keySoundType != 0) {
					if (Globals.keySoundVolume != 0.0F && soundLoaded) {
						// Plays the custom click at the same volume on both channels, with
						// priority 1, no loop and normal rate.
						soundPool.play(clickSoundId, Globals.keySoundVolume, Globals.keySoundVolume, 1, 0, 1.0F);
						return;
					}
				}
				audioManager.playSoundEffect(effect, Globals.keySoundVolume);
			} catch (Exception e) {
				float fallbackVolume = Globals.keySoundVolume;
				if (fallbackVolume != 0.0F) {
					audioManager.playSoundEffect(effect, fallbackVolume);
				}
			}
		}
	}

	/**
	 * Inflates the menu and wires each button, then clears the other panels and shows the menu in
	 * popupContainer at the keyboard height. Each button listener resets menuShown, except the
	 * layout and speak buttons.
	 */
	private void showMenuPopup() {
		View menuView = getLayoutInflater().inflate(R.layout.menu_poup_kb, null);
		menuView.findViewById(R.id.btnLanguage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMainKeypad();
				menuShown = false;
			}
		});
		menuView.findViewById(R.id.btnTheme).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuShown = false;
				Intent intent = new Intent(getApplicationContext(), ThemeActivity.class);
				intent.putExtra("TabPosition", 1);
				// NEW_TASK is required to start an activity from the service; the other flags
				// replace any task already open.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				popupContainer.removeAllViews();
			}
		});
		menuView.findViewById(R.id.btnFonts).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuShown = false;
				Intent intent = new Intent(getApplicationContext(), FontsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("TabPosition", 2);
				startActivity(intent);
			}
		});
		// Swaps the default bar for the edit bar and removes every overlay. It then attaches the
		// R.xml.editor keyboard, with mode flag 1, and sets Globals.editorMode so later key
		// handling can tell the editor is active.
		menuView.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuShown = false;
				defaultBarLayout.setVisibility(View.GONE);
				editBarLayout.setVisibility(View.VISIBLE);
				if (suggestionBar.getVisibility() == View.VISIBLE) {
					suggestionBar.setVisibility(View.GONE);
				}
				mainContainer.removeView(emojiGrid);
				mainContainer.removeView(artGrid);
				mainContainer.removeView(artGrid2);
				mainContainer.removeView(candidateView);
				mainContainer.removeView(extraList);
				categoryBar.setVisibility(View.GONE);
				popupContainer.setVisibility(View.GONE);
				extraPanel.setVisibility(View.GONE);
				keyboardView.setVisibility(View.VISIBLE);
				currentKeyboard = new ResizedKeyboard(getApplicationContext(), R.xml.editor, keyboardMode, 1);
				// Unlike updateKeyboard, icons are cleared here before the keyboard is attached,
				// so no extra invalidate is needed.
				clearKeyIcons(true);
				keyboardView.setKeyboard(currentKeyboard);
				Globals.editorMode = true;
				menuShown = false;
			}
		});
		menuView.findViewById(R.id.btnTemplate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// popupClosed is set false before the template list opens, and the top bar is
				// hidden so the list can use its space.
				menuShown = false;
				popupActive = false;
				popupClosed = false;
				mainContainer.removeView(emojiGrid);
				mainContainer.removeView(artGrid);
				mainContainer.removeView(artGrid2);
				mainContainer.removeView(candidateView);
				mainContainer.removeView(extraList);
				categoryBar.setVisibility(View.GONE);
				popupContainer.setVisibility(View.GONE);
				topBarLayout.setVisibility(View.GONE);
				showTemplateList();
			}
		});
		menuView.findViewById(R.id.btnSpeak).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any exception thrown by the dictionaryHelper call is turned into a short
					// Toast.
					dictionaryHelper.a(getLanguageTag());
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
				}
			}
		});
		menuView.findViewById(R.id.btnLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showLayoutPopup clears popupContainer, so the layout grid replaces the menu in
				// place.
				showLayoutPopup();
			}
		});
		menuView.findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuShown = false;
				Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("TabPosition", 5);
				// The extras tell the settings screen which tab to open and that it was opened
				// from the keyboard.
				intent.putExtra("ClickFromKeyboard", true);
				startActivity(intent);
				popupContainer.removeAllViews();
			}
		});
		// Runs before voiceAvailable is checked, so the speak button's visibility matches the
		// current state.
		syncDictionaryState();
		if (!voiceAvailable) {
			menuView.findViewById(R.id.btnSpeak).setVisibility(View.GONE);
		}
		if (extraPanel.getVisibility() == View.VISIBLE) {
			extraPanel.setVisibility(View.GONE);
		}
		extraPanel.removeAllViews();
		if (suggestionBar.getVisibility() == View.VISIBLE) {
			suggestionBar.setVisibility(View.GONE);
		}
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);
		categoryBar.setVisibility(View.GONE);
		popupContainer.setVisibility(View.VISIBLE);
		// The container is emptied before the menu is added so that an earlier menu or layout grid
		// is not stacked under it.
		popupContainer.removeAllViews();
		popupContainer.setGravity(Gravity.LEFT);
		// Uses the bare keyboard height, without bottomOffset, unlike the layout and GIF panels.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardView.getHeight());
		popupContainer.setLayoutParams(rp);
		popupContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
		popupContainer.addView(menuView);
		// Set only after the menu view is attached.
		menuShown = true;
	}

} // class
