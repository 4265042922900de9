/*
 * Handles every key press of a custom soft keyboard that runs as an input method service. onKey
 * maps each primary code to one of four things: a layout switch, a panel toggle, an editing action
 * on the current InputConnection, or committed text. Shift state is spread over shiftActive,
 * capsLocked, capsFlagB and isSwitchPending, which onKey reads and rewrites, and several paths
 * call onKey again with the shift code to flip that state. Typed characters also grow currentWord,
 * which filters the suggestion adapter while the suggestion frame is visible. Static flags in
 * KeyboardSettings gate input, auto caps and suggestions.
 */
package ph.talrolor.myphotokeyboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adapter.EmojiGridAdapter;
import com.adapter.KeyItemAdapter;
import java.util.ArrayList;
import java.util.Map;

/**
 * Service that is also the keyboard view's action listener. The delayed shift reset posted from
 * onKey uses a Handler created without a looper argument, so it runs later on the thread that
 * created it.
 */
@SuppressLint("NewApi")
public class SimpleKeypadIME extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener, KeyboardActionCallback {
	static FrameLayout suggestionFrame;
	/**
	 * True while typed letters are committed in upper case; the default branch reads it to decide
	 * whether to call Character.toUpperCase.
	 */
	public static boolean shiftActive;
	/**
	 * When set, the next ordinary key clears currentWord before appending to it; each panel toggle
	 * key resets it to false.
	 */
	private static boolean capsLockOn;
	/**
	 * Set to true by each of the three panel toggle keys; onKey only writes it.
	 */
	static boolean fromSearch = true;
	RelativeLayout gridContainer;
	boolean keyboardCollapsed;
	ImageButton gifButton;
	RelativeLayout bottomBar;
	/**
	 * Cleared by several selection and cursor keys; onKey never adds entries to it.
	 */
	private Map<Keyboard.Key, View> keyViewMap;
	Drawable keyDrawable;
	Drawable pressedKeyDrawable;
	Drawable shiftKeyDrawable;
	/**
	 * If either this flag or hadSelection is true, KeyboardSettings.blockInput is cleared before
	 * an ordinary key is handled.
	 */
	boolean capitalizeAllowed;
	boolean hadSelection;
	ArrayList<ImageButton> tabButtons;
	GridView artGrid;
	LinearLayout bottomRow;
	private MyKeypadKeyboardView keyboardView;
	LinearLayout bottomBar2;
	LinearLayout suggestionBar;
	LinearLayout addWordLayout;
	LinearLayout defaultBarLayout;
	LinearLayout extraLayout;
	LinearLayout headerAnimalScroll;
	private RelativeLayout mainContainer;
	View rootView;
	private RelativeLayout popupContainer;
	/**
	 * While set, Delete removes the whole picked suggestion and the space after it instead of one
	 * character.
	 */
	boolean suggestionPicked;
	String pickedSuggestion;
	private ResizedKeyboard currentKeyboard;
	HorizontalListView hintListView;
	SharedPreferences prefs;
	KeyItemAdapter suggestionAdapter;
	ListView suggestionList;
	/**
	 * Extra gate, on top of KeyboardSettings.autoCapsEnabled, for the period and empty-field shift
	 * paths and for suggestion updates.
	 */
	public boolean autoCaps = true;
	int keyboardMode = 0;
	/**
	 * Used only when auto caps is off. False means the next shift press turns sticky caps on; true
	 * means it turns them off.
	 */
	boolean isSwitchPending = false;
	GridView emojiGrid = null;
	GridView artGrid2 = null;
	EmojiGridAdapter artAdapter;
	/**
	 * False marks a one-shot shift: the next capital letter sets it to true and schedules shift to
	 * be dropped. True means an active shift stays until the shift key changes it.
	 */
	boolean capsLocked;
	/**
	 * Marks sticky caps. While it is set, returning to letters keeps the capital layout, and
	 * Enter, Delete and the return-to-letters check skip their auto-caps changes.
	 */
	boolean capsFlagB;
	/**
	 * True while a symbol or numeric layout is shown; Delete skips its auto-caps recheck while it
	 * is set.
	 */
	boolean symbolMode;
	boolean deleteOn;
	/**
	 * composing tracks the emoji grid opened by -5000; the next two flags track the art grid
	 * (-5020) and the header panel (-3500). Each panel key toggles only its own flag.
	 */
	boolean composing;
	boolean deleteWordMode;
	boolean deleteTyped;
	boolean flagI;
	/**
	 * Layout resource ids for layout types 2, 3 and 4, indexed by KeyboardSettings.languageIndex.
	 * An index past the end throws ArrayIndexOutOfBoundsException when returning to letters.
	 */
	int[] layout3Keyboards;
	int[] rightKeyboards;
	int[] leftKeyboards;
	private int[] codesO;
	private int[] codesB;
	/**
	 * Guards restoredWord so it is captured only on the first Delete after typing; any ordinary
	 * key resets it to false.
	 */
	boolean isHidden;
	/**
	 * Characters typed since the last reset, used as the suggestion filter. Delete trims one
	 * character from it, or the picked suggestion's length after a pick.
	 */
	String currentWord;
	String composingText;
	ArrayList<String> wordList;
	int layoutVariant;
	/**
	 * Set to true when a panel opens and to false when it closes or any key arrives; onKey only
	 * writes it.
	 */
	boolean handled;
	int[] capsKeyboardLayouts;
	int[] alphaLayouts;
	/**
	 * Layout resource ids for layout types 0 and 1, indexed by languageIndex like the arrays
	 * above.
	 */
	int[] defaultKeyboards;
	int[] secondLayoutKeyboards;
	/**
	 * All text before the cursor, saved at the start of a run of Delete presses.
	 */
	String restoredWord;
	/**
	 * Selection mode flag. While it is true, -2259 and -2257 select text instead of only moving
	 * the cursor. -2254 turns it on by sending a shift-left down event and off by clearing the
	 * shift and sym meta states.
	 */
	boolean dialogShown;

	/**
	 * Dispatches one key press. Every call first does three things: it records the code in
	 * KeyboardSettings.lastKeyCode, clears handled and flagI, and removes the emoji and art grids
	 * while hiding the extra bars. If KeyboardSettings.ignoreKey is set, the whole press is
	 * swallowed and the flag cleared. Recursive calls with Keyboard.KEYCODE_SHIFT repeat this
	 * prologue and overwrite lastKeyCode with the shift code.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onKey(int primaryCode, int[] keyCodes) {
		KeyboardSettings.lastKeyCode = primaryCode;
		flagI = false;
		InputConnection inputConnection = getCurrentInputConnection();
		handled = false;
		// Removing the grids here lets a panel key add its grid back on the first press and simply
		// leave it removed on the second, so the toggles need no removal step of their own.
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid2);
		mainContainer.removeView(artGrid);
		keyboardView.setVisibility(View.VISIBLE);

		if (bottomBar2.getVisibility() == View.VISIBLE) {
			bottomBar2.setVisibility(View.GONE);
		}

		if (extraLayout.getVisibility() == View.VISIBLE) {
			extraLayout.setVisibility(View.GONE);
		}

		if (headerAnimalScroll.getVisibility() == View.VISIBLE) {
			headerAnimalScroll.setVisibility(View.GONE);
		}

		// Only this one press is lost: the keys are still redrawn, and the flag is cleared so the
		// next press is handled normally.
		if (KeyboardSettings.ignoreKey) {
			keyboardView.invalidateAllKeys();
			KeyboardSettings.ignoreKey = false;
		} else {

			switch (primaryCode) {

			// Turns on sticky caps: the capital layout is loaded and all three shift flags are
			// set, so the next return to letters restores it.
			case -978903:
				KeyboardSettings.keyboardUsed = true;
				reloadKeyboard();
				shiftActive = true;
				capsLocked = true;
				capsFlagB = true;
				break;

			// Each of these codes swaps to a symbol layout with mode 1, and several codes share
			// the same layout file. setKeyboard comes before invalidateAllKeys so that the redraw
			// shows the new keys.
			case -978902:
				symbolMode = true;
				KeyboardSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty1, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -978901:
				symbolMode = true;
				KeyboardSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -97255:
				symbolMode = true;
				KeyboardSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty3, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -99255:
				symbolMode = true;
				KeyboardSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -97890:
				symbolMode = true;
				KeyboardSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty1, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -972550:
				symbolMode = true;
				KeyboardSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty3, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -9789001:
				symbolMode = true;
				KeyboardSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty2, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -9789020:
				symbolMode = true;
				KeyboardSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty2, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			// Return to letters: the layout array is chosen by layoutType and the entry by
			// languageIndex, with mode 0. Types outside 0 to 4 leave currentKeyboard as it was.
			case -2831:

				KeyboardSettings.keyboardUsed = true;
				symbolMode = false;

				if (KeyboardSettings.layoutType == 0) {
					currentKeyboard = new ResizedKeyboard(this, defaultKeyboards[KeyboardSettings.languageIndex], keyboardMode, 0);
				} else if (KeyboardSettings.layoutType == 1) {
					currentKeyboard = new ResizedKeyboard(this, secondLayoutKeyboards[KeyboardSettings.languageIndex], keyboardMode, 0);
				}else if (KeyboardSettings.layoutType == 2) {
					currentKeyboard = new ResizedKeyboard(
							this,
							layout3Keyboards[KeyboardSettings.languageIndex],
							keyboardMode, 0);
				}else if (KeyboardSettings.layoutType == 3) {
					currentKeyboard = new ResizedKeyboard(
							this,
							rightKeyboards[KeyboardSettings.languageIndex], keyboardMode, 0);
				}
				else if (KeyboardSettings.layoutType == 4) {
					currentKeyboard = new ResizedKeyboard(
							this,
							leftKeyboards[KeyboardSettings.languageIndex],
							keyboardMode, 0);
				}
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				try {
					// Sticky caps is reapplied after the plain layout was set, so the capital
					// layout wins over the one just loaded.
					if (capsFlagB) {
						reloadKeyboard();
						capsLocked = true;
						shiftActive = true;
					}
					// Reads the single character before the cursor. On an empty field charAt(0)
					// throws, and control goes to the catch.
					char x2 = getCurrentInputConnection()
							.getTextBeforeCursor(1, 0).charAt(0);
					// An upper-case letter there forces shiftActive to false and then sends a
					// shift press, which under auto caps flips it back to true with the one-shot
					// layout. Example: "A" before the cursor, capsFlagB false, auto caps on; shift
					// ends up active with capsLocked false.
					if (Character.isLetter(x2) && Character.isUpperCase(x2)
							&& !capsFlagB && KeyboardSettings.autoCapsEnabled) {
						capsLocked = false;
						shiftActive = false;
						onKey(Keyboard.KEYCODE_SHIFT, new int[] { -1, -1, -1,
								-1, -1, -1, -1, -1, -1, -1, -1, -1 });
					}
				} catch (Exception e) {
					// For an empty or unreadable field: with sticky caps nothing more happens;
					// otherwise a one-shot shift is armed so the first letter comes out capital.
					if (capsFlagB) {
						break;
					}
					shiftActive = true;
					capsLocked = false;
					reloadKeyboard2();
				}
				break;

			// Handled with exactly the same steps as -2831 above.
			case -2830:

				KeyboardSettings.keyboardUsed = true;
				symbolMode = false;

				if (KeyboardSettings.layoutType == 0) {
					currentKeyboard = new ResizedKeyboard(this, defaultKeyboards[KeyboardSettings.languageIndex], keyboardMode, 0);
				} else if (KeyboardSettings.layoutType == 1) {
					currentKeyboard = new ResizedKeyboard(this, secondLayoutKeyboards[KeyboardSettings.languageIndex], keyboardMode, 0);
				}else if (KeyboardSettings.layoutType == 2) {
					currentKeyboard = new ResizedKeyboard(
							this,
							layout3Keyboards[KeyboardSettings.languageIndex],
							keyboardMode, 0);
				}else if (KeyboardSettings.layoutType == 3) {
					currentKeyboard = new ResizedKeyboard(
							this,
							rightKeyboards[KeyboardSettings.languageIndex], keyboardMode, 0);
				}
				else if (KeyboardSettings.layoutType == 4) {
					currentKeyboard = new ResizedKeyboard(
							this,
							leftKeyboards[KeyboardSettings.languageIndex],
							keyboardMode, 0);
				}
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				try {
					if (capsFlagB) {
						reloadKeyboard();
						capsLocked = true;
						shiftActive = true;
					}
					char x2 = getCurrentInputConnection()
							.getTextBeforeCursor(1, 0).charAt(0);
					if (Character.isLetter(x2) && Character.isUpperCase(x2)
							&& !capsFlagB && KeyboardSettings.autoCapsEnabled) {
						capsLocked = false;
						shiftActive = false;
						onKey(Keyboard.KEYCODE_SHIFT, new int[] { -1, -1, -1,
								-1, -1, -1, -1, -1, -1, -1, -1, -1 });
					}
				} catch (Exception e) {
					if (capsFlagB) {
						break;
					}
					shiftActive = true;
					capsLocked = false;
					reloadKeyboard2();
				}
				break;

			// Art panel toggle. The first press resets the bars, shows extraLayout, prepares tab 0
			// through showArtTab, hides the key view and adds artGrid with a fade. The second
			// press only clears the bottom bar and the flag, because the prologue already removed
			// the grid and showed the keys. It also rebuilds the keyboard if
			// KeyboardSettings.keyboardChanged was set while the panel was open.
			case -5020:
				fromSearch = true;
				capsLockOn = false;

				if (!deleteWordMode) {
					deleteWordMode = true;
					handled = true;
					KeyboardSettings.keyboardUsed = true;
					if (defaultBarLayout.getVisibility() == View.GONE) {

						addWordLayout.setVisibility(View.GONE);
						defaultBarLayout.setVisibility(View.VISIBLE);
					}

					if (suggestionBar.getVisibility() == View.VISIBLE) {
						suggestionBar.setVisibility(View.GONE);
					}

					if (popupContainer.getVisibility() == View.VISIBLE) {
						popupContainer.setVisibility(View.GONE);
					}
					if (bottomBar.getVisibility() == View.VISIBLE) {
						bottomBar.removeAllViews();
						bottomBar.setVisibility(View.GONE);

					}
					extraLayout.setVisibility(View.VISIBLE);
					KeyboardSettings.tabIndex = 0;
					showArtTab();
					keyboardView.setVisibility(View.GONE);
					mainContainer.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), android.R.anim.fade_in));
					mainContainer.addView(artGrid);
				} else {
					if (bottomBar.getVisibility() == View.VISIBLE) {
						bottomBar.removeAllViews();
						bottomBar.setVisibility(View.GONE);

					}
					deleteWordMode = false;
					handled = false;
					keyboardView.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fadein));
					if (KeyboardSettings.keyboardChanged) {
						KeyboardSettings.keyboardChanged = false;
						createKeyboard();
						keyboardView.setKeyboard(currentKeyboard);
					}
				}

				break;

			// Shift key with auto caps on: it flips shiftActive. Turning it on loads the one-shot
			// layout with capsLocked false; turning it off restores the normal layout with
			// capsLocked true. When usesShiftKeyState is false the method returns early, so
			// shiftOn, setShifted and the final invalidate are skipped.
			case Keyboard.KEYCODE_SHIFT:
				KeyboardSettings.keyboardUsed = true;
				if (KeyboardSettings.autoCapsEnabled) {
					capsFlagB = false;
					shiftActive = !shiftActive;
					if (shiftActive) {
						reloadKeyboard2();
						capsLocked = false;
					} else {
						updateKeyboard();
						capsLocked = true;
					}
					keyboardView.invalidateAllKeys();
					if (!KeyboardSettings.usesShiftKeyState()) {
						return;
					}

					if (shiftActive) {
						capsLocked = false;
						KeyboardSettings.shiftOn = true;
					} else {
						KeyboardSettings.shiftOn = false;
						capsLocked = true;
					}
					keyboardView.setShifted(shiftActive);

				} else {
					// With auto caps off, presses alternate through isSwitchPending. Example: from
					// off, one press loads the capital layout and sets sticky caps; the next press
					// restores the normal layout and clears all shift flags.
					if (isSwitchPending) {
						isSwitchPending = false;
						updateKeyboard();
						if (KeyboardSettings.usesShiftKeyState()) {
							KeyboardSettings.shiftOn = false;
							keyboardView.setShifted(false);
						}
						shiftActive = false;
						capsLocked = true;
						capsFlagB = false;
						keyboardView.invalidate();
						keyboardView.invalidateAllKeys();
						break;

					}
					isSwitchPending = true;
					reloadKeyboard();

					if (KeyboardSettings.usesShiftKeyState()) {
						KeyboardSettings.shiftOn = true;
						keyboardView.setShifted(true);
					}
					shiftActive = true;
					capsLocked = true;
					capsFlagB = true;
				}
				keyboardView.invalidate();
				break;

			// Code 66 is consumed here with no action, so it never reaches the default branch and
			// is never committed as text.
			case 66:
				break;

			// Enter/action key. The mask keeps IME_FLAG_NO_ENTER_ACTION, so when the editor sets
			// that flag the value matches none of the action cases and the default branch sends a
			// plain Enter.
			case Keyboard.KEYCODE_DONE:
				KeyboardSettings.keyboardUsed = true;
				if (defaultBarLayout.getVisibility() == View.GONE) {
					addWordLayout.setVisibility(View.GONE);
					defaultBarLayout.setVisibility(View.VISIBLE);

				}

				switch (getCurrentInputEditorInfo().imeOptions
						& (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
				case EditorInfo.IME_ACTION_GO:
					// Instead of running the editor's action, this opens a browser search for the
					// whole field text, finishing any open search activity instance first.
					// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a
					// service rather than an activity.
					if (KeyboardSettings.searchInBrowser) {
						if (SearchGoogleActivity.activeInstance != null) {
							SearchGoogleActivity.activeInstance.finish();
						}
						// The field text is URI-encoded so spaces and symbols survive inside the
						// query parameter.
						String googleSearch = ("http://www.google.co.in/search?hl=en&ie=ISO-8859-1&q="
								+ Uri.encode(getCurrentInputConnection()
										.getExtractedText(
												new ExtractedTextRequest(), 0).text
										.toString()));
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri K = Uri.parse(googleSearch);
						i.setData(K);
						startActivity(i);

					} else {
						inputConnection
								.performEditorAction(EditorInfo.IME_ACTION_GO);
					}
					break;
				case EditorInfo.IME_ACTION_NEXT:
					inputConnection
							.performEditorAction(EditorInfo.IME_ACTION_NEXT);
					break;
				case EditorInfo.IME_ACTION_SEARCH:
					inputConnection
							.performEditorAction(EditorInfo.IME_ACTION_SEARCH);
					break;
				case EditorInfo.IME_ACTION_SEND:
					inputConnection
							.performEditorAction(EditorInfo.IME_ACTION_SEND);
					break;
				case EditorInfo.IME_ACTION_DONE:
					inputConnection
							.performEditorAction(EditorInfo.IME_ACTION_DONE);
					break;
				default:
					// After a new line, unless sticky caps is on, a one-shot shift is armed and
					// composingText is cleared so the next line starts with a capital.
					inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_ENTER));
					if (!capsFlagB && KeyboardSettings.autoCapsEnabled) {
						capsLocked = false;
						shiftActive = true;
						composingText = "";
						KeyboardSettings.shiftOn = true;
						reloadKeyboard2();
					}

					break;
				}
				break;

			case Keyboard.KEYCODE_DELETE:
				addWordLayout.setVisibility(View.GONE);
				if (defaultBarLayout.getVisibility() == View.GONE) {
					defaultBarLayout.setVisibility(View.VISIBLE);
				}
				// After a picked suggestion, the word and its trailing space are removed together;
				// a pick of "hello" removes 6 characters. currentWord then loses the pick's
				// length, so a fully typed "hello" leaves the filter at "".
				if (suggestionPicked) {
					// removes the picked suggestion together with the space after it
					getCurrentInputConnection().deleteSurroundingText(
							pickedSuggestion.length() + 1, 0);
					Log.d("tmpString", "tmpstting + " + currentWord);
					if (suggestionAdapter != null
							&& suggestionFrame.getVisibility() == View.VISIBLE
							&& currentWord.length() > 0) {
						suggestionList.setVisibility(View.VISIBLE);
						gridContainer.setVisibility(View.GONE);
						currentWord = currentWord.substring(0,
								currentWord.length() - pickedSuggestion.length());
						suggestionAdapter.getFilter().filter(currentWord);
					}
					// With nothing left before the cursor the word resets. The hint list then gets
					// an empty adapter so old hints disappear, and the press ends without deleting
					// any further character.
					if (inputConnection.getTextBeforeCursor(Integer.MAX_VALUE, 1)
							.toString().length() == 0 && currentWord.length() > 0) {
						if (suggestionAdapter != null) {
							currentWord = "";
							suggestionAdapter.getFilter().filter(currentWord);
						}
					}
					hintListView.setAdapter(new ArrayAdapter<String>(
							getApplicationContext(),
							android.R.layout.simple_list_item_1));
					break;
				}
				KeyboardSettings.keyboardUsed = true;
				CharSequence fieldText = null;
				// A null or failing extraction falls back to a raw delete key event.
				try {
					fieldText = inputConnection.getExtractedText(
							new ExtractedTextRequest(), 0).text;
				} catch (Exception e) {
					try {
						sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
						break;
					} catch (Exception e2) {}
				}
				try {
					// This path runs for a non-empty field; an empty one skips down to resetting
					// currentWord.
					if (fieldText.toString().length() >= 1) {
						char lastChar = inputConnection.getTextBeforeCursor(1, 0)
								.charAt(0);
						// restoredWord is captured only on the first delete of a run; isHidden is
						// reset by the default branch when a character is typed.
						if (!isHidden) {
							deleteOn = true;
							restoredWord = getCurrentInputConnection()
									.getTextBeforeCursor(Integer.MAX_VALUE, 0)
									.toString();
							isHidden = true;
						}
						// currentWord shrinks by one so the suggestion filter stays in step with
						// the field.
						if (suggestionAdapter != null
								&& suggestionFrame.getVisibility() == View.VISIBLE
								&& currentWord.length() > 0) {
							suggestionList.setVisibility(View.VISIBLE);
							gridContainer.setVisibility(View.GONE);
							currentWord = currentWord.substring(0,
									currentWord.length() - 1);
							suggestionAdapter.getFilter().filter(currentWord);
						}
						// The chain only logs, except for the surrogate case. A low surrogate is
						// not a letter, control, digit or high surrogate, but it is defined, so it
						// reaches the pair check. Example: for an emoji stored as a high plus low
						// surrogate, the char two back is high, so both are removed and the press
						// ends.
						if (Character.isLetter(lastChar)) {
							Log.d("main", "isLetter");
						} else if (Character.isISOControl(lastChar)) {
							Log.d("main", "isIsoCHar");
						} else if (Character.isDigit(lastChar)) {
							Log.d("main", "isDigit");
						} else if (Character.isHighSurrogate(lastChar)) {
							Log.d("main", "isHigh Surrigate");
						} else if (Character.isDefined(lastChar)) {
							Log.d("main", "isDefined");
							// an emoji is a surrogate pair, so both chars go
							if (Character.isHighSurrogate(inputConnection
									.getTextBeforeCursor(2, 0).charAt(0))) {
								Log.d("main", "isEmoji");
								inputConnection.deleteSurroundingText(2, 0);
								break;
							}
						}
						// Plain single-character delete. Auto caps is then rechecked against the
						// remaining text and the removed character, but only for editors without
						// an action key, and only with neither sticky caps nor a symbol layout.
						inputConnection.deleteSurroundingText(1, 0);
						int editorAction = getCurrentInputEditorInfo().imeOptions
								& (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
						if (editorAction != EditorInfo.IME_ACTION_GO
								&& editorAction != EditorInfo.IME_ACTION_SEARCH
								&& editorAction != EditorInfo.IME_ACTION_SEND
								&& editorAction != EditorInfo.IME_ACTION_NEXT
								&& editorAction != EditorInfo.IME_ACTION_DONE
								&& !capsFlagB && !symbolMode
								&& KeyboardSettings.autoCapsEnabled) {
							checkAutoCapsAfterDelete(inputConnection.getExtractedText(
									new ExtractedTextRequest(), 0).text.toString(),
									lastChar);
						}
						break;
					}
					// Empty field: nothing is deleted and the word resets. A null adapter throws
					// here and lands in the catch.
					currentWord = "";
					suggestionAdapter.getFilter().filter(currentWord);
					break;
				} catch (Exception e) {
					// Any failure above clears ignoreKey and falls through to sending a raw delete
					// key event.
					KeyboardSettings.ignoreKey = false;
					Log.d("main", "Exception deleting no char " + e);
				}
				try {
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
				} catch (Exception e) {}
				break;

			// Emoji panel toggle, built like the art toggle but showing bottomBar2 and emojiGrid.
			case -5000:
				fromSearch = true;
				capsLockOn = false;
				if (!composing) {
					composing = true;
					handled = true;
					KeyboardSettings.keyboardUsed = true;
					if (defaultBarLayout.getVisibility() == View.GONE) {

						addWordLayout.setVisibility(View.GONE);
						defaultBarLayout.setVisibility(View.VISIBLE);
					}

					if (suggestionBar.getVisibility() == View.VISIBLE) {
						suggestionBar.setVisibility(View.GONE);
					}

					if (popupContainer.getVisibility() == View.VISIBLE) {
						popupContainer.setVisibility(View.GONE);
					}
					if (bottomBar.getVisibility() == View.VISIBLE) {
						bottomBar.removeAllViews();
						bottomBar.setVisibility(View.GONE);

					}

					bottomBar2.setVisibility(View.VISIBLE);
					KeyboardSettings.tabIndex = 0;
					showEmojiGrid();
					keyboardView.setVisibility(View.GONE);
					mainContainer.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), android.R.anim.fade_in));
					mainContainer.addView(emojiGrid);
				} else {
					if (bottomBar.getVisibility() == View.VISIBLE) {
						bottomBar.removeAllViews();
						bottomBar.setVisibility(View.GONE);

					}
					composing = false;
					handled = false;
					keyboardView.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fadein));
					if (KeyboardSettings.keyboardChanged) {
						KeyboardSettings.keyboardChanged = false;
						createKeyboard();
						keyboardView.setKeyboard(currentKeyboard);
					}
				}

				break;

			// Third panel toggle: it shows headerAnimalScroll and loads the "default" folder
			// through showGifFolder. Unlike the other two, it adds no grid to mainContainer here.
			// The second press mirrors the others.
			case -3500:
				fromSearch = true;
				capsLockOn = false;
				if (!deleteTyped) {
					deleteTyped = true;
					handled = true;
					KeyboardSettings.keyboardUsed = true;
					if (defaultBarLayout.getVisibility() == View.GONE) {

						addWordLayout.setVisibility(View.GONE);
						defaultBarLayout.setVisibility(View.VISIBLE);
					}

					if (suggestionBar.getVisibility() == View.VISIBLE) {
						suggestionBar.setVisibility(View.GONE);
					}

					if (popupContainer.getVisibility() == View.VISIBLE) {
						popupContainer.setVisibility(View.GONE);
					}
					if (bottomBar.getVisibility() == View.VISIBLE) {
						bottomBar.removeAllViews();
						bottomBar.setVisibility(View.GONE);

					}

					headerAnimalScroll.setVisibility(View.VISIBLE);
					KeyboardSettings.tabIndex = 0;
					showGifFolder("default", gifButton);
					keyboardView.setVisibility(View.GONE);
				} else {
					if (bottomBar.getVisibility() == View.VISIBLE) {
						bottomBar.removeAllViews();
						bottomBar.setVisibility(View.GONE);

					}
					deleteTyped = false;
					handled = false;
					keyboardView.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fadein));
					if (KeyboardSettings.keyboardChanged) {
						KeyboardSettings.keyboardChanged = false;
						createKeyboard();
						keyboardView.setKeyboard(currentKeyboard);
					}
				}

				break;

			// Shifted numeric layout, chosen by layoutType; type 1 matches no branch and keeps the
			// current keyboard. Shift is cleared in every case.
			case -1763:
				symbolMode = true;
				KeyboardSettings.keyboardUsed = true;
				if (KeyboardSettings.layoutType == 0) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.numeric_shift_querty, keyboardMode, 1);
				} else if (KeyboardSettings.layoutType == 2) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.layout3_numeric_shift_querty, keyboardMode, 1);
				} else if (KeyboardSettings.layoutType == 3) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.right_numeric_shift_querty, keyboardMode, 1);
				} else if (KeyboardSettings.layoutType == 4) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.left_numeric_shift_querty, keyboardMode, 1);
				}
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				shiftActive = false;

				break;

			// Symbol layout with shift cleared; unlike -1763, it is the same for every layout
			// type.
			case -1762:

				KeyboardSettings.keyboardUsed = true;
				symbolMode = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				shiftActive = false;
				break;

			// Numeric layout with shift cleared, the same for every layout type.
			case -6002:
				KeyboardSettings.keyboardUsed = true;
				symbolMode = true;

				currentKeyboard = new ResizedKeyboard(this,
						R.xml.num_querty, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				shiftActive = false;
				break;

			// Commits a domain ending, in upper case while shift is active. With a one-shot shift
			// pending, it marks capsLocked and, under auto caps, sends a shift press that turns
			// shiftActive off. The text is still ".COM" because the branch was chosen before that
			// press.
			case -5242:
				if (shiftActive) {
					if (!capsLocked) {
						capsLocked = true;
						if (KeyboardSettings.autoCapsEnabled) {
							onKey(Keyboard.KEYCODE_SHIFT, new int[] { -1, -1,
									-1, -1, -1, -1, -1, -1, -1, -1, -1, -1 });
						}
					}
					inputConnection.commitText(".COM", 1);
				} else {
					inputConnection.commitText(".com", 1);
				}
				break;

			// Unshifted numeric layout, with the same per-type choice as -1763.
			case -6003:
				symbolMode = true;
				KeyboardSettings.keyboardUsed = true;
				if (KeyboardSettings.layoutType == 0) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.numeric_querty, keyboardMode, 1);
				} else if (KeyboardSettings.layoutType == 2) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.layout3_numeric_querty, keyboardMode, 1);
				} else if (KeyboardSettings.layoutType == 3) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.right_numeric_querty, keyboardMode, 1);
				} else if (KeyboardSettings.layoutType == 4) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.left_numeric_querty, keyboardMode, 1);
				}
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				shiftActive = false;
				break;

			// Cut, copy and paste each first clear the shift and sym meta states and reset
			// dialogShown, ending selection mode before the context menu action runs. Errors are
			// ignored.
			case -2261:
				try {
					dialogShown = false;
					getCurrentInputConnection()
							.clearMetaKeyStates(
									KeyEvent.META_SHIFT_ON
											| KeyEvent.META_SYM_ON);
					getCurrentInputConnection().performContextMenuAction(
							android.R.id.cut);
				} catch (Exception e) {}
				break;

			case -2260:
				try {
					dialogShown = false;
					getCurrentInputConnection()
							.clearMetaKeyStates(
									KeyEvent.META_SHIFT_ON
											| KeyEvent.META_SYM_ON);
					getCurrentInputConnection().performContextMenuAction(
							android.R.id.copy);
				} catch (Exception e) {}
				break;

			case -2262:
				try {

					dialogShown = false;
					getCurrentInputConnection()
							.clearMetaKeyStates(
									KeyEvent.META_SHIFT_ON
											| KeyEvent.META_SYM_ON);
					getCurrentInputConnection().performContextMenuAction(
							android.R.id.paste);
				} catch (Exception e) {}
				break;

			// Restores the default bar, leaves selection mode, then sends a raw delete key event.
			// If clearing the meta states fails, no delete is sent.
			case -2264:
				try {
					if (defaultBarLayout.getVisibility() == View.GONE) {
						addWordLayout.setVisibility(View.GONE);
						defaultBarLayout.setVisibility(View.VISIBLE);

					}
					dialogShown = false;
					getCurrentInputConnection().clearMetaKeyStates(
							KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);
				} catch (Exception e) {
					break;
				}
				try {
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
				} catch (Exception e) {}
				break;

			// Moves the selection using the extracted selection start and clears keyViewMap; a
			// null extraction throws and is ignored.
			case -2263:
				try {
					dialogShown = false;
					getCurrentInputConnection().clearMetaKeyStates(
							KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);
					InputConnection ic;
					ExtractedText extractedText;
					ExtractedTextRequest etr = new ExtractedTextRequest();
					ic = getCurrentInputConnection();
					extractedText = ic.getExtractedText(etr, 0);
					ic.setSelection(extractedText.selectionStart + 5, 0);
					keyViewMap.clear();
				} catch (Exception e) {}
				break;

			// Toggles selection mode and shows a short toast. Entering sends only a shift-left
			// down event; leaving clears the meta states and keyViewMap.
			case -2254:
				try {
					if (!dialogShown) {
						dialogShown = true;
						getCurrentInputConnection().sendKeyEvent(
								new KeyEvent(KeyEvent.ACTION_DOWN,
										KeyEvent.KEYCODE_SHIFT_LEFT));
						Toast.makeText(getApplicationContext(), "on", 0).show();
					} else if (dialogShown) {
						dialogShown = false;
						keyViewMap.clear();
						getCurrentInputConnection().clearMetaKeyStates(
								KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);
						Toast.makeText(getApplicationContext(), "off", 0)
								.show();
					}

					break;
				} catch (Exception e) {}
				break;

			// Moves right only when the cursor is not at the end, by comparing the text before the
			// cursor with the whole field. Example: "abc" with the cursor after "c" gives 3 and 3,
			// so nothing is sent.
			case -2255:
				try {
					if (inputConnection.getTextBeforeCursor(Integer.MAX_VALUE, 1)
							.toString().length() != inputConnection.getExtractedText(
							new ExtractedTextRequest(), 0).text
							.toString().length()) {
						sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
					}
				} catch (Exception e) {}

				break;

			// Closes every panel and bar, rebuilds the keyboard, and clears
			// KeyboardSettings.keyboardChanged and keyboardCollapsed.
			case -2256:
				try {
					dialogShown = false;
					getCurrentInputConnection().clearMetaKeyStates(
							KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);
					popupContainer.setVisibility(View.GONE);
					popupContainer.removeAllViews();
					bottomBar.setVisibility(View.GONE);
					bottomBar.removeAllViews();
					suggestionBar.setVisibility(View.GONE);
					keyboardView.setVisibility(View.VISIBLE);
					createKeyboard();
					keyboardView.setKeyboard(currentKeyboard);
					keyboardView.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fadein));
					KeyboardSettings.keyboardChanged = false;
					keyboardCollapsed = false;
					if (KeyboardSettings.usesShiftKeyState()) {
						KeyboardSettings.shiftOn = false;
					}
					EditorInfo editorInfo = getCurrentInputEditorInfo();
					int curInputEditorInfo = editorInfo.imeOptions;
					// For editors with an action key the shift is left alone. For others, an empty
					// field arms a shift by forcing shiftActive to false and sending a shift
					// press.
					switch (curInputEditorInfo
							& (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
					case EditorInfo.IME_ACTION_DONE:
					case EditorInfo.IME_ACTION_GO:
					case EditorInfo.IME_ACTION_NEXT:
					case EditorInfo.IME_ACTION_SEARCH:
					case EditorInfo.IME_ACTION_SEND:
						break;

					default:
						// an empty field throws here and turns on auto caps
						try {
							getCurrentInputConnection()
									.getTextBeforeCursor(1, 0).charAt(0);
						} catch (Exception e) {
							if (KeyboardSettings.autoCapsEnabled) {
								if (autoCaps) {
									capsLocked = false;
									shiftActive = false;
									onKey(Keyboard.KEYCODE_SHIFT, new int[] {
											-1, -1, -1, -1, -1, -1, -1, -1, -1,
											-1, -1, -1 });
								}
							}
						}
					}
					break;
				} catch (Exception e) {}
				break;

			// Outside selection mode, this moves the cursor to the start. In selection mode it
			// selects from the cursor back to the start; a cursor after "hello" calls
			// setSelection(5, 0).
			case -2257:
				try {
					if (!dialogShown) {
						getCurrentInputConnection().setSelection(0, 0);
					} else {
						dialogShown = true;
						String text = getCurrentInputConnection()
								.getTextBeforeCursor(Integer.MAX_VALUE, 0)
								.toString();

						if (text.length() > 0) {
							getCurrentInputConnection().setSelection(
									text.length(), 0);
						}
					}
					keyViewMap.clear();
					break;
				} catch (Exception e) {}
				break;

			case -2258:

				try {
					// Down and up arrows are plain key events; errors are ignored.
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
				} catch (Exception e) {}
				break;

			case -2251:
				try {
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
				} catch (Exception e) {}
				break;

			// Select-all followed by an empty commit replaces the whole field with nothing.
			case -2252:
				try {
					dialogShown = false;
					getCurrentInputConnection().clearMetaKeyStates(
							KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);
					inputConnection.performContextMenuAction(
							android.R.id.selectAll);
					inputConnection.commitText("", 1);
					break;
				} catch (Exception e) {}
				break;

			// Moves left only when some text lies before the cursor.
			case -2253:
				try {
					String x = inputConnection.getTextBeforeCursor(Integer.MAX_VALUE, 1)
							.toString();
					if (x.length() > 0) {
						sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
					}
				} catch (Exception e) {}

				break;

			// Selects the whole field, from 0 to the extracted text length; a null extraction is
			// ignored by the catch.
			case -2250:
				try {
					inputConnection.setSelection(0, inputConnection
							.getExtractedText(new ExtractedTextRequest(), 1).text
							.length());
				} catch (Exception e) {}
				break;

			// Line-end key. Outside selection mode it moves the cursor to the next line break
			// after it; in selection mode it selects from the selection start to the end of the
			// field.
			case -2259:
				try {
					keyViewMap.clear();
					if (!dialogShown) {

						if (getCurrentInputConnection() == null)
							return;
						// Only the next 1024 characters are read, so on a longer line the cursor
						// moves at most that far.
						CharSequence textAfterCursor = getCurrentInputConnection()
								.getTextAfterCursor(1024, 0);
						if (TextUtils.isEmpty(textAfterCursor))
							return;
						int newSelection;
						// starts at 1, so a line break right after the cursor is skipped
						for (newSelection = 1; newSelection < textAfterCursor
								.length(); newSelection++) {
							char charAtCursor = textAfterCursor
									.charAt(newSelection);
							if (charAtCursor == '\n' || charAtCursor == '\r')
								break;
						}
						// With no break found, the loop already stops at the text length, so this
						// cap leaves the value unchanged.
						if (newSelection > textAfterCursor.length()) {
							newSelection = textAfterCursor.length();

						}
						try {
							CharSequence textBeforeCursor = getCurrentInputConnection()
									.getTextBeforeCursor(Integer.MAX_VALUE, 0);

							// The loop's offset is relative to the cursor and becomes absolute by
							// adding the length of the text before it. Example: "ab|cd\nef" stops
							// at offset 2, plus 2 before the cursor, so the cursor lands at 4,
							// just before the line break.
							if (!TextUtils.isEmpty(textBeforeCursor)) {
								newSelection += textBeforeCursor.length();

							}

							getCurrentInputConnection().setSelection(
									newSelection, newSelection);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}

					// In selection mode the selection runs from the current selection start to the
					// end of the field text.
					dialogShown = true;
					InputConnection ic;
					ExtractedText extractedText;
					ExtractedTextRequest etr = new ExtractedTextRequest();
					ic = getCurrentInputConnection();
					extractedText = ic.getExtractedText(etr, 1);
					ic.setSelection(extractedText.selectionStart,
							extractedText.text.length());
				} catch (Exception e) {}
				break;

			// Ordinary character keys: the code is cast to a char, upper-cased if it is a letter
			// and shift is active, and committed. KeyboardSettings.blockInput suppresses the
			// commit and the word update, but not the shift and suggestion bookkeeping.
			default:
				if (capsLockOn) {
					currentWord = "";
					capsLockOn = false;
				}
				char code = (char) primaryCode;
				if (capitalizeAllowed) {
					KeyboardSettings.blockInput = false;
				}
				if (hadSelection) {
					KeyboardSettings.blockInput = false;
				}
				isHidden = false;
				if (Character.isLetter(code) && shiftActive) {

					code = Character.toUpperCase(code);
					if (!KeyboardSettings.blockInput) {

						inputConnection.commitText(
								String.valueOf(code), 1);
						keyboardView.gestureActive = false;
						// One-shot shift: capsLocked is set at once so only the first capital
						// schedules a reset. The delay is 800 ms on layout type 1 without sticky
						// caps and 0 otherwise; either way the reset runs on a later message, not
						// inside this call.
						if (!capsLocked) {
							int handlerDelay = 0;

							if ((KeyboardSettings.layoutType == 1) && !capsFlagB) {
								handlerDelay = 800;

							}

								capsLocked = true;
								// drops shift again after one capital letter
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										// The reset checks auto caps again when it runs. With
										// usesShiftKeyState it restores the layout directly;
										// otherwise it sends a shift press, which toggles
										// shiftActive from true to false.
										if (KeyboardSettings.autoCapsEnabled) {
											if (KeyboardSettings.usesShiftKeyState()) {
												updateKeyboard();
												shiftActive = false;
												KeyboardSettings.shiftOn = false;
												keyboardView
														.setShifted(false);
												keyboardView.invalidate();
											} else {
												onKey(Keyboard.KEYCODE_SHIFT,
														new int[] { -1, -1,
																-1, -1, -1,
																-1, -1, -1,
																-1, -1, -1,
																-1 });
											}
										}
									}
								}, handlerDelay);

						}
					}

					// Here updateSuggestions runs before currentWord is extended, so it sees the
					// word without this letter.
					if (KeyboardSettings.suggestionsEnabled) {
						if (autoCaps) {
							updateSuggestions(primaryCode, inputConnection);
						}
					}

					if (suggestionAdapter != null
							&& suggestionFrame.getVisibility() == View.VISIBLE) {
						if (!KeyboardSettings.blockInput) {
							Log.d("word", "default key: " + currentWord
									+ " code: " + code);
							// The upper-cased letter is what gets added to the word and the
							// filter.
							currentWord = currentWord + code;

							suggestionAdapter.getFilter().filter(
									"" + currentWord);

						}
					}
				} else {

					if (!KeyboardSettings.blockInput) {
						 inputConnection.commitText(String.valueOf(code),
								1);

						keyboardView.gestureActive = false;
						// With the suggestion frame hidden the word is dropped, so filtering
						// starts fresh when the frame shows again.
						if (suggestionAdapter != null
								&& suggestionFrame.getVisibility() == View.VISIBLE) {
							currentWord = currentWord + code;
							suggestionAdapter.getFilter().filter(
									"" + currentWord);
						} else {

							currentWord = "";
						}
					}

					// Code 46 is the period; after it a one-shot shift is armed so the next
					// sentence starts with a capital.
					if (primaryCode == 46) {
						if (KeyboardSettings.autoCapsEnabled) {
							if (autoCaps) {
								shiftActive = true;
								KeyboardSettings.shiftOn = true;
								capsLocked = false;
								reloadKeyboard2();
							}
						}
					}

					// In this branch currentWord was already extended, unlike the shifted branch
					// above.
					if (KeyboardSettings.suggestionsEnabled) {

						if (autoCaps) {
							updateSuggestions(primaryCode, inputConnection);
						}
					}

					// Lower-case ASCII a to z set capsLocked; every path that arms a one-shot
					// shift sets it back to false itself.
					if ((primaryCode >= 97 && primaryCode <= 122)) {
						capsLocked = true;
					}
				}
				break;
			}
		}
	}

}
