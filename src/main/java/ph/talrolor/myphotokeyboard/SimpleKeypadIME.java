/*
 * An Android input method service that acts as the soft keyboard and also receives key events from
 * a KeyboardView and from KeyboardActionCallback. Its fields hold the keyboard views, panels,
 * theme colours, sound and suggestion state, and the arrays of keyboard layouts it switches
 * between. Some fields are static, so that state is shared at class level rather than held by one
 * service instance. Two inner helpers are shown: a click listener that opens the sound settings
 * screen, and a comparator that orders strings by length.
 */
package ph.talrolor.myphotokeyboard;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import androidx.core.content.FileProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.adapter.ArtGridAdapter;
import com.adapter.EmojiGridAdapter;
import com.adapter.GifAdapter;
import com.adapter.GridButtonAdapter;
import com.adapter.KeyItemAdapter;
import com.adapter.LanguageAdapter;
import core.graphics.NinePatchFactory;
import core.input.base.helper.InputHelper;
import core.tasks.DictionaryLoadTask;
import core.text.dictionary.WordDictionary;
import core.text.dictionary.WordScorer;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;



/**
 * Suppresses lint's API-level warnings for the whole class, so a call above the minimum SDK
 * anywhere in it will not be flagged.
 */
@SuppressLint("NewApi")
@SuppressWarnings({
        "unused","deprecation"
})
public class SimpleKeypadIME extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, KeyboardActionCallback, ShakeListener, AccelerometerListener {
    // ====== Static ======
	/**
	 * Static, so the value is shared at class level; every tab button hides this frame before it
	 * switches panes.
	 */
    /**
     * Static, so every instance of the service shares one frame, and showPlaceholder reads its
     * visibility.
     */
    // Static, so the most recently inflated frame is shared by every instance; it is reassigned
    // from the layout on each onCreateInputView.
	/**
	 * Static, so every instance shares it; gesture prediction filters suggestionAdapter only while
	 * this frame is visible.
	 */
    static FrameLayout suggestionFrame;
    /**
     * Public and static, so any class can reach the service through this field; it stays set for
     * as long as the class is loaded unless something reassigns it.
     */
    /**
     * Points at the instance whose constructor ran last, because it is assigned as the final
     * constructor step; it stays null until one instance has been constructed.
     */
    public static InputMethodService inputService;
	/**
	 * Also mirrored in AppSettings.shiftOn by autoShiftIfEmpty; showMainKeypad resets it to false
	 * when it switches to the suggestion bar.
	 */
	/**
	 * Cleared by reloadKeyboard, and by the layout switches when AppSettings.switchResetEnabled is
	 * set.
	 */
    //shift state flag
    // Cleared to false every time the input view is rebuilt, so a new view always starts
    // unshifted.
	/**
	 * True while typed letters are committed in upper case; the default branch reads it to decide
	 * whether to call Character.toUpperCase.
	 */
    public static boolean shiftActive;
    /**
     * Static, so every instance shares one value; the menu listener sets it false on each click,
     * whether it opens or closes the popup.
     */
    // Reset to false on every onCreateInputView, together with the other per-session flags.
	/**
	 * When set, the next ordinary key clears currentWord before appending to it; each panel toggle
	 * key resets it to false.
	 */
    private static boolean capsLockOn;
    /**
     * Eight default colours, black and white only, shared by every user of the class because the
     * array is public and static; writing an element changes it for all readers.
     */
    /** Key text color for each built-in theme position. */
    public static int[] themeColors = {Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK, Color.WHITE};
    /**
     * Static and true by default, so its value carries across service instances.
     */
    /**
     * Starts true and is set true again each time the menu listener opens the popup.
     */
 	/**
 	 * Starts true and is set true again whenever the search button is pressed.
 	 */
    // Set back to true at the start of every onCreateInputView.
	/**
	 * Set to true by each of the three panel toggle keys; onKey only writes it.
	 */
	/**
	 * Static and initially true; onPress shows the custom key preview only while this and
	 * AppSettings.previewEnabled are both true.
	 */
    static boolean fromSearch = true;
    RelativeLayout mainPanel;
    // Created in the same block as prefs and only once, while prefs is still null; the fallback
    // path in onCreateInputView writes its theme reset through it.
    SharedPreferences.Editor prefsEditor;
    ImageButton gifButton;
    ImageButton artButton;
    ImageButton emojiButton;
    ImageButton searchButton;
    View candidateView;
    ImageButton micButton;
    ListView extraList;
    // ====== Suggestions ======
	/**
	 * Guards restoredWord so it is captured only on the first Delete after typing; any ordinary
	 * key resets it to false.
	 */
    boolean isHidden;
    ImageButton closeButton;
    RelativeLayout suggestionPanel;
    // Built-in themes take this from pressedKeyBackgrounds; downloaded themes decode it from the key_presed
    // image. Its alpha is set to AppSettings.keyTransparency before it is passed first to setDrawables.
    NinePatchDrawable keyBgPressed;
    // Replaced with a new empty map on every onCreateInputView, so no key-to-view entries survive
    // a rebuild.
	/**
	 * Cleared by several selection and cursor keys; onKey never adds entries to it.
	 */
    private Map<Keyboard.Key, View> keyViewMap;
    NinePatchDrawable keyBgSelected;
    NinePatchDrawable keyBgNormal;
    Drawable drawableLeft;
    NinePatchDrawable keyBgWide;
    Drawable drawableMid;
    NinePatchDrawable keyBgTall;
    Drawable drawableRight;
    NinePatchDrawable keyBgSpecial;
    Drawable drawableTop;
    NinePatchDrawable keyBgAlt;
    Drawable drawablePrev;
    NinePatchDrawable keyBgDisabled;
    Drawable drawableSquare;
    NinePatchDrawable keyBgDark;
    Drawable drawableQuiet;
    NinePatchDrawable keyBgLight;
    Drawable normalDrawable;
    NinePatchDrawable keyBgHighlight;
    Drawable artBgDrawable;
    boolean autoShift;
	/**
	 * A small pixel margin from initKeyboardSize, added back to every grid height and to the
	 * suggestion bar height.
	 */
	/**
	 * Extra pixels added to the heights of the GIF grid and the layout popup, but not to the menu
	 * popup.
	 */
    private int bottomOffset;
    boolean capsFlag;
    boolean capsLockedState;
    boolean dictionaryReady;
    /**
     * Starts false together with a null dialog.
     */
	/**
	 * Selection mode flag. While it is true, -2259 and -2257 select text instead of only moving
	 * the cursor. -2254 turns it on by sending a shift-left down event and off by clearing the
	 * shift and sym meta states.
	 */
    boolean dialogShown;
    boolean deleteTyped;
    ArrayList<ImageButton> buttonList;
    /**
     * Starts null because the constructor creates no adapter.
     */
    EmojiGridAdapter emojiAdapter;
    // ====== Adapters / grids ======
    GridView emojiGrid;
    SoundPool soundPool;
    GifAdapter gifAdapter;
    LinearLayout headerLayout;
	/**
	 * composing tracks the emoji grid opened by -5000; the next two flags track the art grid
	 * (-5020) and the header panel (-3500). Each panel key toggles only its own flag.
	 */
    boolean composing;
    int clickSoundId;
	/**
	 * Every layout method attaches its keyboard here, and panel heights are read from this view's
	 * last measured height.
	 */
    private MyKeypadKeyboardView keyboardView;
    LinearLayout defaultBarLayout;
	/**
	 * Rebuilt by KeyboardSaveTask as candidate next word to frequency, leaving out the "-s-"
	 * marker, and handed to WordScorer.sortByFrequency.
	 */
    private Map<String, Integer> keyCodeMap;
    LinearLayout addWordLayout;
    WordDictionary wordDictionary;
    LinearLayout suggestionBar;
    LinearLayout bottomRow;
    private AudioManager audioManager;
    LinearLayout extraLayout;
    LinearLayout gifTopBar;
    private RelativeLayout bottomBar;
    private RelativeLayout contentsLayout;
    // Root view used to look up the second-layout button.
    View rootView;
    // Overlay layout cleared after a panel switch.
    private RelativeLayout popupContainer;
	/**
	 * False marks a one-shot shift: the next capital letter sets it to true and schedules shift to
	 * be dropped. True means an active shift stays until the shift key changes it.
	 */
    boolean capsLocked;
    ListView suggestionList;
    /**
     * Receives the whole text before the cursor as it stood just before a suggestion was
     * committed, so it keeps the text from before the replacement.
     */
	/**
	 * onShake acts only while this is non-empty and resets it to "" afterwards; it must be
	 * non-null by then, because equals is called before the try block.
	 */
    // Cleared to an empty string both when the view is created and when the service is destroyed.
    String lastCommitted;
    HorizontalListView horizontalList;
    // Released in onDestroy only when it is non-null.
    private InputHelper dictionaryHelper;
    // Loaded once; later calls to onCreateInputView reuse the same instance and its editor.
    SharedPreferences prefs;
    ArtGridAdapter artAdapter;
    ListView historyList;
    /**
     * These defaults apply before any setup runs: no switch pending, sound on, mode 0, page 0 and
     * symbols off.
     */
	/**
	 * Used only when auto caps is off. False means the next shift press turns sticky caps on; true
	 * means it turns them off.
	 */
    boolean isSwitchPending = false;
	/**
	 * Also sets the art grid column count: 3 when true, 2 otherwise.
	 */
    public boolean isSoundOn = true;
	/**
	 * Despite its name, this holds the keyboard height in pixels that initKeyboardSize picks for
	 * the current orientation.
	 */
	/**
	 * Passed unchanged as the mode argument to every ResizedKeyboard built here.
	 */
    int keyboardMode = 0;
    /**
     * These mode flags all start false in the constructor.
     */
	/**
	 * True while a symbol or numeric layout is shown; Delete skips its auto-caps recheck while it
	 * is set.
	 */
    boolean symbolMode = false;
    int currentPage = 0;
    /**
     * Both grids stay null until assigned, so code that reads them before then must check for
     * null.
     */
    GridView grid = null;
    GridView artGrid = null;
    KeyItemAdapter suggestionAdapter;
    public static boolean shiftOn;
    boolean capsOn;
    boolean numbersOn;
    boolean emojiOn;
    boolean gifOn;
    boolean artOn;
    boolean searchOn;
    boolean voiceOn;
    /**
     * Starts null, yet the suggestion listener calls contains() on it, so it must be filled before
     * a suggestion is tapped while composingText is non-empty.
     */
	/**
	 * Written on background threads and read on the UI thread by the prediction and suggestion
	 * tasks.
	 */
    ArrayList<String> suggestionWords;
    ArrayList<ImageButton> tabButtons;
    // ====== Layout arrays ======
	    /**
	     * Tab background resources indexed by tab number: highlightTab uses selectedTabBackgrounds for the
	     * selected tab and unselectedTabBackgrounds for the others.
	     */
    private int[] selectedTabBackgrounds;
    /**
     * Five raw resource IDs, paired by position with selectedTabBackgrounds.
     */
    private int[] unselectedTabBackgrounds;
	/**
	 * Unshifted and shifted layout arrays for layoutType 2, 3 and 4, all indexed by
	 * AppSettings.keyboardMode.
	 */
    int[] englishKeyboards;
    int[] englishRightKeyboards;
    int[] defaultKeyboardLayouts;
	/**
	 * Layout arrays for layoutType 0 and 1: the first two hold the unshifted layouts and the last
	 * two the shifted ones.
	 */
    int[] default3KeyLayouts;
    int[] capsOnKeyboardLayouts;
    int[] capsOn3KeyLayouts;
    /**
     * The six language tables that follow are parallel, each holding 47 entries in one language
     * order. One index therefore selects the matching default, caps and caps-on layout in full and
     * 3key form, and inserting or reordering in one table without the others mismatches them.
     */
    int[] capsKeyboardLayouts;
    int[] alphaLayouts;
    int[] symbolLayouts;
    private int[] englishLeftKeyboards;
    private int[] englishLeftCapsKeyboards;
    private int[] englishRightShiftKeyboards;
    private int[] englishRightCapsKeyboards;
    private int[] englishShiftKeyboards;
    private int[] englishCapsKeyboards;
    private int[] keyboard3Layouts;
    private int[] keyboard3LayoutsCaps;
    private int[] keyboard3LayoutsShift;
	/**
	 * Indexed by the category number parsed from each button's tag in updateKeyBackgrounds, so it
	 * needs an entry for every tag value.
	 */
    private int[] categoryPressed;
    /**
     * Seven category icons, paired by index with categoryPressed, so both arrays must keep the
     * same order and length.
     */
    private int[] categoryUnpressed;
    private int[] artButtonIds;
    private int[] closeButtonIds;
    private int[] gifButtonIds;
    private int[] emojiButtonIds;
    private int[] tabIconIds;
    private int[] tabSelectedIconIds;
    int themeIndex;
    private int[] keyIcons;
    private int[] keyIconsPressed;
    boolean dataLoaded;
    /**
     * The word the suggestion listener works on. While it is empty, a suggestion tap only resets
     * flags; after a replacement it holds the chosen word, or its replacement, for the next
     * suggestion lookup.
     */
	/**
	 * Input for KeyboardSaveTask and KeyLoadTask; an empty string makes both show a blank or
	 * default bar.
	 */
    String composingText;
	/**
	 * Characters typed since the last reset, used as the suggestion filter. Delete trims one
	 * character from it, or the picked suggestion's length after a pick.
	 */
	/**
	 * Collects predicted words separated by spaces and serves as the filter text for
	 * suggestionAdapter.
	 */
    String currentWord;
	     /**
	      * Rebuilt by every show method, so it holds only the names of whichever panel was shown
	      * last.
	      */
	/**
	 * Rebuilt from scratch by each grid method and handed to the adapter as the list of item
	 * names.
	 */
    // The int arrays below hold resource ids and are parallel: a built-in theme uses the same
    // index tmpPos in each, so each must have an entry at every valid theme position.
    ArrayList<String> artNames;
    // Negative values fall back to the view's haptic feedback.
    private long lastEventTime;
	/**
	 * Pixel height that initKeyboardSize derives from 40; it is subtracted from the keyboard view
	 * height when sizing art and emoji grids.
	 */
    int navBarHeight;
    boolean longPressed;
    // Passed to the theme button during onCreateInputView before setupClickListeners runs, so the
    // button gets whatever reference the field holds at that moment.
    View.OnClickListener clickListener;
    int[] keyTextColors;
    int[] keyBgColors;
    int[] popupColors;
    int[] hintColors;
    int[] bgColors;
    int[] iconColors;
    String selectedFont;
    AdapterView.OnItemClickListener itemClickListener;
    Dialog dialog;
    /**
     * Set true when the menu popup opens; while it is true, the close branch of the menu listener
     * skips its own keyboard fade-in.
     */
    // Reset to false each time the input view is created.
    boolean dirty;

    /**
     * An inner, non-static class, so it can call the enclosing service's getApplicationContext and
     * startActivity directly.
     */
    /** Opens the keyboard's sound-selection screen. */
	  /**
	   * FLAG_ACTIVITY_NEW_TASK is needed because a service, not an activity, starts SoundActivity.
	   */
    class OpenSoundClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            Intent soundIntent = new Intent(getApplicationContext(),SoundActivity.class);
            // Adds the boolean extra "fromKbd" set to true; any meaning it has is up to the
            // started activity, which must read it.
            soundIntent.putExtra("fromKbd",true);
            // Required because the activity is started from a service context rather than from an
            // Activity; without this flag Android throws an AndroidRuntimeException.
            soundIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(soundIntent);
        }
    }

    // Orders strings by length first, then alphabetically.
    // Inner, not static, so an instance needs an enclosing SimpleKeypadIME.
	  /**
	   * Shorter strings come first and equal lengths fall back to String.compareTo, so
	   * ["the","a","to"] sorts to ["a","the","to"].
	   */
    public class LengthThenAlphaComparator implements Comparator<String> {
        /**
         * For example "cat" against "apple" gives 3 < 5 and returns -1, so "cat" sorts first; a
         * null argument throws a NullPointerException on length().
         */
        @Override
        public int compare(String s1, String s2) {
            if (s1.length() > s2.length())
                return 1;
            if (s1.length() < s2.length())
                return -1;
            // Reached only when both lengths are equal. String.compareTo compares UTF-16 code
            // units, so the order is case-sensitive and every uppercase ASCII letter sorts before
            // every lowercase one, so "Zoo" comes before "ant". It returns 0 only for equal
            // strings, so the ordering is consistent with equals.
            return s1.compareTo(s2);
        }
    }
/*
 * Runs an Android input method service whose constructor prepares all the state it later relies
 * on. It fills parallel tables of keyboard XML layouts indexed by language and shift state,
 * eight-entry drawable tables read through one shared style position, and two listeners. The menu
 * listener alternates between opening a popup and tearing it down, using the handled flag as its
 * toggle and static flags in AppGlobals as shared state. The suggestion listener edits the text
 * before the cursor through the current input connection, maps the chosen word through
 * WordReplacements and starts a WordSuggestionTask, or stores the typed word in
 * AppSettings.dictionaryWords. The constructor ends by publishing the instance through the static
 * inputService field.
 */
/**
 * Serves both as the input method service and as its own key-action listener. Only the constructor
 * is shown; it fills lookup tables and builds the two click listeners that later drive the menu
 * popup and the suggestion strip.
 */

    // ====== Keyboard / views ======
    ImageButton artTabButton;
    Drawable pressedDrawable;
    LinearLayout bottomBar2;
    LinearLayout wordBar;
    LinearLayout extraBar;
    // Main container that the panel grids are added to and removed from.
    private RelativeLayout mainContainer;
    /**
     * The layout that the close branch of the menu listener hands back to keyboardView right after
     * createKeyboard() has run.
     */
	/**
	 * Replaced on every layout change; clearKeyIcons and reloadKeyboard2 iterate its keys, so it
	 * must be non-null before either runs.
	 */
    // Its keys are walked near the end of onCreateInputView, so it must be non-null by then;
    // createKeyboard runs earlier in that method.
    private ResizedKeyboard currentKeyboard;

    // ====== Logic flags ======
	/**
	 * Extra gate, on top of AppSettings.capsEnabled, for the period and empty-field shift
	 * paths and for suggestion updates.
	 */
    public boolean autoCaps = true;
    GridView artGrid2 = null;
    boolean altPressed;
    boolean extraMode;
    boolean altMode;
    /**
     * True after a pick or a typed space: a suggestion tap then appends the chosen word instead of
     * deleting the typed word first. Any other character key clears it.
     */
    boolean suggestionCommitted;
	/**
	 * Each button's tag must be a numeric string, which updateKeyBackgrounds parses as its
	 * category index.
	 */
    ArrayList<ImageButton> buttonList2;
    /**
     * The gap, right and left arrays and their caps and caps-on forms each hold three layouts;
     * only index 0 differs between the side variants, while indexes 1 and 2 point to the same
     * shared layouts in every array of the same case.
     */
    int[] gapLayouts;
    int[] capsGapLayouts;
    int[] capsOnGapLayouts;
    int[] rightLayouts;
    int[] capsRightLayouts;
    int[] capsOnRightLayouts;
    int[] leftLayouts;
    int[] capsLeftLayouts;
    int[] capsOnLeftLayouts;
    /**
     * The eight-entry tables from here through closeBtnIds and pressedKeyBackgrounds, normalKeyBackgrounds, popupBackgrounds are read by
     * one shared index from 0 to 7. In the repeating tables, positions 0, 1 and 6 hold one variant
     * and the other five hold another, so a new entry must be added to every table at the same
     * position.
     */
    private int[] codesB;
    private int[] codesC;
    private int[] codesD;
    private int[] codesE;
    private int[] buttonIds;
    private int[] codesG;
    private int[] menuButtonBackgrounds;
    private int[] emojiButtonBackgrounds;
    private int[] soundButtonBackgrounds;
    private int[] artBtnIds;
    private int[] gifButtonBackgrounds;
    private int[] searchButtonBackgrounds;
    private int[] closeBtnIds;
    /**
     * Eight background drawables in ascending order, within the same 0 to 7 index range as the
     * other eight-entry tables.
     */
    private int[] topBarBackgrounds;
    private int[] pressedKeyBackgrounds;
    private int[] normalKeyBackgrounds;
    private int[] popupBackgrounds;
    // Key text color passed to setDrawables: themeColors[tmpPos] for built-in themes,
    // AppSettings.keyTextColor for downloaded ones.
    int blackColor;
    /**
     * Toggle for the menu listener: false means the next click opens the popup and true means it
     * closes it, and each click flips it.
     */
	/**
	 * Set to true when a panel opens and to false when it closes or any key arrives; onKey only
	 * writes it.
	 */
    boolean handled;
    String previousWord;
    /**
     * Built in the constructor; it must be attached to the suggestion list to take effect.
     */
    AdapterView.OnItemClickListener suggestionClickListener;

    /**
     * Opens SoundActivity from the application context and passes a fromKbd extra set to true.
     * FLAG_ACTIVITY_NEW_TASK is required because a service, not an activity, issues the start
     * call.
     */
    class SoundClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(), SoundActivity.class);
            intent.putExtra("fromKbd", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    // Orders words by length first, then alphabetically
    public class LengthComparator implements Comparator<String> {
        /**
         * Example: "cat" against "bird" returns -1 because 3 < 4. "cat" against "car" ties on
         * length and falls back to String.compareTo, which is positive because 't' follows 'r'.
         * Equal strings return 0.
         */
        @Override
        public int compare(String first, String second) {
            if (first.length() > second.length()) {
                return 1;
            }
            if (first.length() < second.length()) {
                return -1;
            }
            return first.compareTo(second);
        }
    }

    /**
     * Runs before any of the service's views exist, so it only fills tables and builds listeners.
     * It does not assign suggestionFrame, bottomBar, bottomBar2, keyboardView, popupContainer,
     * mainContainer, suggestionBar, wordBar or defaultBarLayout, and both listeners dereference
     * these, so they must be set before either listener fires.
     */
    public SimpleKeypadIME() {
        new ArrayList<>();
        new ArrayList<>();
        emojiAdapter = null;
        symbolMode = false;
        altPressed = false;
        capsLocked = false;
        deleteTyped = false;
        composing = false;
        extraMode = false;
        altMode = false;
        suggestionCommitted = false;
        artNames = new ArrayList<>();
        buttonList2 = new ArrayList<>();
        selectedTabBackgrounds = new int[]{2131099875, 2131099884, 2131099775, 2131099814, 2131100040};
        unselectedTabBackgrounds = new int[]{2131099878, 2131099885, 2131099776, 2131099815, 2131100041};
        gapLayouts = new int[]{R.xml.eng_gap_default_querty,
                R.xml.eng_default_querty1, R.xml.eng_default_querty2};
        capsGapLayouts = new int[]{R.xml.caps_eng_gap_default_querty,
                R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2};
        capsOnGapLayouts = new int[]{R.xml.capson_eng_gap_default_querty,
                R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2};
        rightLayouts = new int[]{R.xml.eng_right_default_querty,
                R.xml.eng_default_querty1, R.xml.eng_default_querty2};
        capsRightLayouts = new int[]{R.xml.caps_eng_right_default_querty,
                R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2};
        capsOnRightLayouts = new int[]{R.xml.capson_eng_right_default_querty,
                R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2};
        leftLayouts = new int[]{R.xml.eng_left_default_querty,
                R.xml.eng_default_querty1, R.xml.eng_default_querty2};
        capsLeftLayouts = new int[]{R.xml.caps_eng_left_default_querty,
                R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2};
        capsOnLeftLayouts = new int[]{R.xml.capson_eng_left_default_querty,
                R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2};
        codesB = new int[]{2131099781, 2131099781, 2131099780, 2131099780,
                2131099780, 2131099780, 2131099781, 2131099780};
        codesC = new int[]{2131099803, 2131099803, 2131099802, 2131099802,
                2131099802, 2131099802, 2131099803, 2131099802};
        codesD = new int[]{R.drawable.btn_small_space20, R.drawable.btn_small_space20,
                R.drawable.btn_small_space10, R.drawable.btn_small_space10,
                R.drawable.btn_small_space10, R.drawable.btn_small_space10,
                R.drawable.btn_small_space20, R.drawable.btn_small_space10};
        codesE = new int[]{2131099788, 2131099788, 2131099787, 2131099787,
                2131099787, 2131099787, 2131099788, 2131099787};
        buttonIds = new int[]{2131099797, 2131099797, 2131099796, 2131099796,
                2131099796, 2131099796, 2131099797, 2131099796};
        codesG = new int[]{2131099799, 2131099799, 2131099798, 2131099798,
                2131099798, 2131099798, 2131099799, 2131099798};
        menuButtonBackgrounds = new int[]{R.drawable.menupressxml20, R.drawable.menupressxml20,
                R.drawable.menupressxml10, R.drawable.menupressxml10,
                R.drawable.menupressxml10, R.drawable.menupressxml10,
                R.drawable.menupressxml20, R.drawable.menupressxml10};
        emojiButtonBackgrounds = new int[]{R.drawable.emojipressxml20, R.drawable.emojipressxml20,
                R.drawable.emojipressxml10, R.drawable.emojipressxml10,
                R.drawable.emojipressxml10, R.drawable.emojipressxml10,
                R.drawable.emojipressxml20, R.drawable.emojipressxml10};
        soundButtonBackgrounds = new int[]{R.drawable.soundpressxml20, R.drawable.soundpressxml20,
                R.drawable.soundpressxml10, R.drawable.soundpressxml10,
                R.drawable.soundpressxml10, R.drawable.soundpressxml10,
                R.drawable.soundpressxml20, R.drawable.soundpressxml10};
        artBtnIds = new int[]{R.drawable.artpressxml20, R.drawable.artpressxml20,
                R.drawable.artpressxml10, R.drawable.artpressxml10,
                R.drawable.artpressxml10, R.drawable.artpressxml10,
                R.drawable.artpressxml20, R.drawable.artpressxml10};
        gifButtonBackgrounds = new int[]{R.drawable.gifpressxml20, R.drawable.gifpressxml20,
                R.drawable.gifpressxml10, R.drawable.gifpressxml10,
                R.drawable.gifpressxml10, R.drawable.gifpressxml10,
                R.drawable.gifpressxml20, R.drawable.gifpressxml10};
        searchButtonBackgrounds = new int[]{R.drawable.searchpressxml20, R.drawable.searchpressxml20,
                R.drawable.searchpressxml10, R.drawable.searchpressxml10,
                R.drawable.searchpressxml10, R.drawable.searchpressxml10,
                R.drawable.searchpressxml20, R.drawable.searchpressxml10};
        closeBtnIds = new int[]{R.drawable.closepressxml20, R.drawable.closepressxml20,
                R.drawable.closepressxml10, R.drawable.closepressxml10,
                R.drawable.closepressxml10, R.drawable.closepressxml10,
                R.drawable.closepressxml20, R.drawable.closepressxml10};
        topBarBackgrounds = new int[]{R.drawable.top_bg10, R.drawable.top_bg20, R.drawable.top_bg30,
                R.drawable.top_bg40, R.drawable.top_bg50, R.drawable.top_bg60,
                R.drawable.top_bg70, R.drawable.top_bg80};
        pressedKeyBackgrounds = new int[]{2131099914, 2131099915, 2131099916, 2131099917,
                2131099918, 2131099919, 2131099920, 2131099921};
        normalKeyBackgrounds = new int[]{2131099922, 2131099923, 2131099924, 2131099925,
                2131099926, 2131099927, 2131099928, 2131099929};
        popupBackgrounds = new int[]{2131100003, 2131100004, 2131100005, 2131100006,
                2131100007, 2131100008, 2131100009, 2131100010};
        blackColor = -16777216;
        categoryUnpressed = new int[]{R.drawable.celebration_unpresed,
                R.drawable.easter_unpresed, R.drawable.food_unpresed,
                R.drawable.fun_unpresed, R.drawable.love_unpresed,
                R.drawable.mood_unpresed, R.drawable.natural_unpresed};
        categoryPressed = new int[]{R.drawable.celebration_presed,
                R.drawable.easter_presed, R.drawable.food_presed,
                R.drawable.fun_presed, R.drawable.love_presed,
                R.drawable.mood_presed, R.drawable.natural_presed};
        new ArrayList<>();
        isHidden = false;
        currentWord = "";
        composingText = "";
        suggestionWords = null;
        lastEventTime = -1L;
        bottomOffset = 6;
        handled = false;
        // Toggles the menu popup: the first click opens it, the next one closes it
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every click, whether it opens or closes the popup, first clears composing and
                // caps lock, marks the menu closed in AppGlobals and hides the suggestion frame.
                composing = false;
                capsLockOn = false;
                AppSettings.menuClosed = true;
                suggestionFrame.setVisibility(View.GONE);
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                }
                // bottomBar is emptied even when it was already hidden, so whatever view last
                // filled it is dropped before the popup opens or the keyboard returns.
                bottomBar.removeAllViews();
                // Open branch. dirty records that the popup was opened, which later stops the
                // close branch from adding a second keyboard fade-in.
                if (!handled) {
                    dirty = true;
                    fromSearch = true;
                    showMenuPopup();
                    handled = true;
                } else {
                    // If a panel was shown from the menu, the close branch calls createKeyboard(),
                    // gives currentKeyboard back to keyboardView and fades it in.
                    if (AppSettings.panelShown) {
                        createKeyboard();
                        keyboardView.setKeyboard(currentKeyboard);
                        keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.fadein));
                    }
                    handled = false;
                    // The popup is cleared and hidden only in onAnimationEnd, so it stays visible
                    // while it fades out; removing it earlier would cut the animation short.
                    Animation fadeoutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.fadeout_popup);
                    fadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            popupContainer.setVisibility(View.GONE);
                            popupContainer.removeAllViews();
                            suggestionBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    popupContainer.startAnimation(fadeoutAnimation);
                    clearKeyIcons(false);
                    if (!dirty) {
                        keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.fadein));
                    }
                    // The keyboard becomes visible again right away while the popup is still
                    // fading out.
                    keyboardView.setVisibility(View.VISIBLE);
                    // Detaches the emoji and art grids from mainContainer so that only the
                    // keyboard remains, then hides the second bottom bar.
                    mainContainer.removeView(emojiGrid);
                    mainContainer.removeView(artGrid);
                    mainContainer.removeView(artGrid2);
                    bottomBar2.setVisibility(View.GONE);
                }
                // Reset on both branches, so after any click no panel counts as shown. The next
                // close skips createKeyboard() unless something sets the flag again.
                AppSettings.panelShown = false;
            }
        };
        capsKeyboardLayouts = new int[]{R.xml.caps_eng_default_querty0,
                R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2,
                R.xml.caps_arabic_default_querty7, R.xml.caps_bulgarian_default_querty4,
                R.xml.caps_catalan_default_querty12, R.xml.caps_croatian_default_querty17,
                R.xml.caps_czech_default_querty41, R.xml.caps_danish_default_querty13,
                R.xml.caps_dutch_default_querty23, R.xml.caps_dutch1_default_querty43,
                R.xml.caps_french_default_querty16, R.xml.caps_finnish_default_querty29,
                R.xml.caps_georgian_default_querty10, R.xml.caps_german_default_querty14,
                R.xml.caps_greek_default_querty3, R.xml.caps_hebrew_default_querty9,
                R.xml.caps_hindi_default_querty8, R.xml.caps_hun_default_querty21,
                R.xml.caps_indonesian_default_querty18, R.xml.caps_italian_default_querty19,
                R.xml.caps_japanese_default_querty39, R.xml.caps_korean_default_querty11,
                R.xml.caps_korean1_default_querty45, R.xml.caps_lithu_default_querty20,
                R.xml.caps_malay_default_querty22, R.xml.caps_norwe_default_querty24,
                R.xml.caps_persian_default_querty34, R.xml.caps_polish_default_querty25,
                R.xml.caps_portug_default_querty26, R.xml.caps_roman_default_querty27,
                R.xml.caps_russian_default_querty5, R.xml.caps_serbian_default_querty33,
                R.xml.caps_spanish_default_querty15,
                R.xml.caps_slovak_default_querty28, R.xml.caps_swedish_default_querty30,
                R.xml.caps_tagalog_default_querty31, R.xml.caps_thai_default_querty35,
                R.xml.caps_turkish_default_querty37, R.xml.caps_turkishfkey_default_querty42,
                R.xml.caps_ukrai_default_querty32, R.xml.caps_urdu_default_querty6,
                R.xml.caps_viet_default_querty40, R.xml.caps_chai1_default_querty36,
                R.xml.caps_chai2_default_querty38, R.xml.caps_chai3_default_querty44,
                R.xml.cap_myanmar_shifted_querty};
        capsOnKeyboardLayouts = new int[]{R.xml.capson_eng_default_querty0,
                R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2,
                R.xml.capson_arabic_default_querty7, R.xml.capson_bulgarian_default_querty4,
                R.xml.capson_catalan_default_querty12, R.xml.capson_croatian_default_querty17,
                R.xml.capson_czech_default_querty41, R.xml.capson_danish_default_querty13,
                R.xml.capson_dutch_default_querty23, R.xml.capson_dutch1_default_querty43,
                R.xml.capson_french_default_querty16, R.xml.capson_finnish_default_querty29,
                R.xml.capson_georgian_default_querty10, R.xml.capson_german_default_querty14,
                R.xml.capson_greek_default_querty3, R.xml.capson_hebrew_default_querty9,
                R.xml.capson_hindi_default_querty8, R.xml.capson_hun_default_querty21,
                R.xml.capson_indonesian_default_querty18, R.xml.capson_italian_default_querty19,
                R.xml.capson_japanese_default_querty39, R.xml.capson_korean_default_querty11,
                R.xml.capson_korean1_default_querty45, R.xml.capson_lithu_default_querty20,
                R.xml.capson_malay_default_querty22, R.xml.capson_norwe_default_querty24,
                R.xml.capson_persian_default_querty34, R.xml.capson_polish_default_querty25,
                R.xml.capson_portug_default_querty26, R.xml.capson_roman_default_querty27,
                R.xml.capson_russian_default_querty5, R.xml.capson_serbian_default_querty33,
                R.xml.capson_spanish_default_querty15,
                R.xml.capson_slovak_default_querty28, R.xml.capson_swedish_default_querty30,
                R.xml.capson_tagalog_default_querty31, R.xml.capson_thai_default_querty35,
                R.xml.capson_turkish_default_querty37, R.xml.capson_turkishfkey_default_querty42,
                R.xml.capson_ukrai_default_querty32, R.xml.capson_urdu_default_querty6,
                R.xml.capson_viet_default_querty40, R.xml.capson_chai1_default_querty36,
                R.xml.capson_chai2_default_querty38, R.xml.capson_chai3_default_querty44,
                R.xml.capson_myanmar_shifted_querty};
        alphaLayouts = new int[]{R.xml.caps_eng_default_querty3key0,
                R.xml.caps_eng_default_querty3key1, R.xml.caps_eng_default_querty3key2,
                R.xml.caps_arabic_default_querty3key7, R.xml.caps_bulgarian_default_querty3key4,
                R.xml.caps_catalan_default_querty3key12, R.xml.caps_croatian_default_querty3key17,
                R.xml.caps_czech_default_querty3key41, R.xml.caps_danish_default_querty3key13,
                R.xml.caps_dutch_default_querty3key23, R.xml.caps_dutch1_default_querty3key43,
                R.xml.caps_french_default_querty3key16, R.xml.caps_finnish_default_querty3key29,
                R.xml.caps_german_default_querty3key14, R.xml.caps_german_default_querty3key14,
                R.xml.caps_greek_default_querty3key3, R.xml.caps_hebrew_default_querty3key9,
                R.xml.caps_hindi_default_querty3key8, R.xml.caps_hun_default_querty3key21,
                R.xml.caps_indonesian_default_querty3key18, R.xml.caps_italian_default_querty3key19,
                R.xml.caps_japanese_default_querty3key39, R.xml.caps_korean_default_querty3key11,
                R.xml.caps_korean1_default_querty3key45, R.xml.caps_lithu_default_querty3key20,
                R.xml.caps_malay_default_querty3key22, R.xml.caps_norwe_default_querty3key24,
                R.xml.caps_persian_default_querty3key34, R.xml.caps_polish_default_querty3key25,
                R.xml.caps_portug_default_querty3key26, R.xml.caps_roman_default_querty3key27,
                R.xml.caps_russian_default_querty3key5, R.xml.caps_serbian_default_querty3key33,
                R.xml.caps_spanish_default_querty3key15,
                R.xml.caps_slovak_default_querty3key28, R.xml.caps_swedish_default_querty3key30,
                R.xml.caps_tagalog_default_querty3key31, R.xml.caps_thai_default_querty3key35,
                R.xml.caps_turkish_default_querty3key37, R.xml.caps_turkishfkey_default_querty3key42,
                R.xml.caps_ukrai_default_querty3key32, R.xml.caps_urdu_default_querty3key6,
                R.xml.caps_viet_default_querty3key40, R.xml.caps_chai1_default_querty3key36,
                R.xml.caps_chai2_default_querty3key38, R.xml.caps_chai3_default_querty3key44,
                R.xml.cap_myanmar_shifted_querty};
        capsOn3KeyLayouts = new int[]{R.xml.capson_eng_default_querty3key0,
                R.xml.capson_eng_default_querty3key1, R.xml.capson_eng_default_querty3key2,
                R.xml.capson_arabic_default_querty3key7, R.xml.capson_bulgarian_default_querty3key4,
                R.xml.capson_catalan_default_querty3key12, R.xml.capson_croatian_default_querty3key17,
                R.xml.capson_czech_default_querty3key41, R.xml.capson_danish_default_querty3key13,
                R.xml.capson_dutch_default_querty3key23, R.xml.capson_dutch1_default_querty3key43,
                R.xml.capson_french_default_querty3key16, R.xml.capson_finnish_default_querty3key29,
                R.xml.capson_german_default_querty3key14, R.xml.capson_german_default_querty3key14,
                R.xml.capson_greek_default_querty3key3, R.xml.capson_hebrew_default_querty3key9,
                R.xml.capson_hindi_default_querty3key8, R.xml.capson_hun_default_querty3key21,
                R.xml.capson_indonesian_default_querty3key18, R.xml.capson_italian_default_querty3key19,
                R.xml.capson_japanese_default_querty3key39, R.xml.capson_korean_default_querty3key11,
                R.xml.capson_korean1_default_querty3key45, R.xml.capson_lithu_default_querty3key20,
                R.xml.capson_malay_default_querty3key22, R.xml.capson_norwe_default_querty3key24,
                R.xml.capson_persian_default_querty3key34, R.xml.capson_polish_default_querty3key25,
                R.xml.capson_portug_default_querty3key26, R.xml.capson_roman_default_querty3key27,
                R.xml.capson_russian_default_querty3key5, R.xml.capson_serbian_default_querty3key33,
                R.xml.capson_spanish_default_querty3key15,
                R.xml.capson_slovak_default_querty3key28, R.xml.capson_swedish_default_querty3key30,
                R.xml.capson_tagalog_default_querty3key31, R.xml.capson_thai_default_querty3key35,
                R.xml.capson_turkish_default_querty3key37, R.xml.capson_turkishfkey_default_querty3key42,
                R.xml.capson_ukrai_default_querty3key32, R.xml.capson_urdu_default_querty3key6,
                R.xml.capson_viet_default_querty3key40, R.xml.capson_chai1_default_querty3key36,
                R.xml.capson_chai2_default_querty3key38, R.xml.capson_chai3_default_querty3key44,
                R.xml.capson_myanmar_shifted_querty};
        defaultKeyboardLayouts = new int[]{R.xml.eng_default_querty0,
                R.xml.eng_default_querty1, R.xml.eng_default_querty2,
                R.xml.arabic_default_querty7, R.xml.bulgarian_default_querty4,
                R.xml.catalan_default_querty12, R.xml.croatian_default_querty17,
                R.xml.czech_default_querty41, R.xml.danish_default_querty13,
                R.xml.dutch_default_querty23, R.xml.dutch1_default_querty43,
                R.xml.french_default_querty16, R.xml.finnish_default_querty29,
                R.xml.georgian_default_querty10, R.xml.german_default_querty14,
                R.xml.greek_default_querty3, R.xml.hebrew_default_querty9,
                R.xml.hindi_default_querty8, R.xml.hun_default_querty21,
                R.xml.indonesian_default_querty18, R.xml.italian_default_querty19,
                R.xml.japanese_default_querty39, R.xml.korean_default_querty11,
                R.xml.korean1_default_querty45, R.xml.lithu_default_querty20,
                R.xml.malay_default_querty22, R.xml.norwe_default_querty24,
                R.xml.persian_default_querty34, R.xml.polish_default_querty25,
                R.xml.portug_default_querty26, R.xml.roman_default_querty27,
                R.xml.russian_default_querty5, R.xml.serbian_default_querty33,
                R.xml.spanish_default_querty15, R.xml.slovak_default_querty28,
                R.xml.swedish_default_querty30, R.xml.tagalog_default_querty31,
                R.xml.thai_default_querty35, R.xml.turkish_default_querty37,
                R.xml.turkishfkey_default_querty42, R.xml.ukrai_default_querty32,
                R.xml.urdu_default_querty6,
                R.xml.viet_default_querty40, R.xml.chai1_default_querty36,
                R.xml.chai2_default_querty38, R.xml.chai3_default_querty44,
                R.xml.myanmar_default_querty};
        default3KeyLayouts = new int[]{R.xml.eng_default_querty3key0,
                R.xml.eng_default_querty3key1, R.xml.eng_default_querty3key2,
                R.xml.arabic_default_querty3key7, R.xml.bulgarian_default_querty3key4,
                R.xml.catalan_default_querty3key12, R.xml.croatian_default_querty3key17,
                R.xml.czech_default_querty3key41, R.xml.danish_default_querty3key13,
                R.xml.dutch_default_querty3key23, R.xml.dutch1_default_querty3key43,
                R.xml.french_default_querty3key16, R.xml.finnish_default_querty3key29,
                R.xml.german_default_querty3key14, R.xml.german_default_querty3key14,
                R.xml.greek_default_querty3key3, R.xml.hebrew_default_querty3key9,
                R.xml.hindi_default_querty3key8, R.xml.hun_default_querty3key21,
                R.xml.indonesian_default_querty3key18, R.xml.italian_default_querty3key19,
                R.xml.japanese_default_querty3key39, R.xml.korean_default_querty3key11,
                R.xml.korean1_default_querty3key45, R.xml.lithu_default_querty3key20,
                R.xml.malay_default_querty3key22, R.xml.norwe_default_querty3key24,
                R.xml.persian_default_querty3key34, R.xml.polish_default_querty3key25,
                R.xml.portug_default_querty3key26, R.xml.roman_default_querty3key27,
                R.xml.russian_default_querty3key5, R.xml.serbian_default_querty3key33,
                R.xml.spanish_default_querty3key15, R.xml.slovak_default_querty3key28,
                R.xml.swedish_default_querty3key30, R.xml.tagalog_default_querty3key31,
                R.xml.thai_default_querty3key35, R.xml.turkish_default_querty3key37,
                R.xml.turkishfkey_default_querty3key42, R.xml.ukrai_default_querty3key32,
                R.xml.urdu_default_querty3key6,
                R.xml.viet_default_querty3key40,
                R.xml.chai1_default_querty3key36, R.xml.chai2_default_querty3key38,
                R.xml.chai3_default_querty3key44, R.xml.myanmar_default_querty};
        // The layout tables are read under these names
        englishKeyboards = gapKeyboards = gapLayouts;
        englishCapsKeyboards = capsGapLayouts;
        englishShiftKeyboards = capsOnGapLayouts;
        englishRightKeyboards = rightKeyboards = rightLayouts;
        englishRightCapsKeyboards = capsRightLayouts;
        englishRightShiftKeyboards = capsOnRightLayouts;
        englishLeftKeyboards = leftKeyboards = leftLayouts;
        englishLeftCapsKeyboards = capsLeftLayouts;
        englishLeftShiftKeyboards = capsOnLeftLayouts;
        defaultKeyboards = defaultKeyboardLayouts;
        secondLayoutKeyboards = default3KeyLayouts;
        // Starts empty; the suggestion listener copies the typed word into it before making any
        // change.
        previousWord = "";
        // Handles a tap on a suggestion: either adds the typed word to the user
        // dictionary or replaces the typed word with the chosen suggestion
        suggestionClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These flags reset on every tap, even when nothing is typed, and autoCaps is
                // reloaded from the global setting.
                suggestionPicked = false;
                autoCaps = AppSettings.capsEnabled;
                deleteTyped = false;
                String itemAtPosition = (String) parent.getItemAtPosition(position);
                // With no composing word the tap ends here: no text changes and no toast.
                if (!composingText.equals("")) {
                    previousWord = composingText;
                    // The "Touch to add" entry stores the typed word in lowercase in
                    // AppSettings.dictionaryWords, skipping duplicates, then falls through to the toast
                    // and bar reset below.
                    if (itemAtPosition.equals("Touch to add")) {
                        if (!AppSettings.dictionaryWords.contains(composingText.toLowerCase())) {
                            AppSettings.dictionaryWords.add(composingText.toLowerCase());
                        }
                    } else {
                        // A suggestion is applied only when the list holds no "Touch to add"
                        // entry; otherwise the tap also stores the typed word in the dictionary.
                        if (!suggestionWords.contains("Touch to add")) {
                            getCurrentInputConnection()
                                    .getExtractedText(new ExtractedTextRequest(), 0);
                            boolean alreadyCommitted = suggestionCommitted;
                            altPressed = true; // lastCommitted below is the whole text, so a shake restores it whole
                            // Fetches all text before the cursor, up to Integer.MAX_VALUE
                            // characters. The "" + concatenation below turns a null result into
                            // the string "null" instead of throwing.
                            CharSequence textBeforeCursor = getCurrentInputConnection()
                                    .getTextBeforeCursor(Integer.MAX_VALUE, 0);
                            // A word being typed is deleted and the suggestion committed in its
                            // place; after a pick or a space (suggestionCommitted) taps only append.
                            if (!alreadyCommitted) {
                                lastCommitted = "" + textBeforeCursor;
                                String trimmed = ("" + textBeforeCursor).trim();
                                StringBuilder builder;
                                // Example: with "good mornin" before the cursor, lastIndexOf(" ")
                                // is 4 and substring(4, 11) is " mornin" of length 7. Seven
                                // characters before the cursor and one after are deleted, and "
                                // morning " is committed, giving "good morning ".
                                if (trimmed.contains(" ")) {
                                    // Replace the last word after the final space
                                    getCurrentInputConnection()
                                            .deleteSurroundingText(trimmed.substring(trimmed.lastIndexOf(" "),
                                                    trimmed.length()).length(), 1);
                                    builder = new StringBuilder();
                                    builder.append(" ");
                                    builder.append(itemAtPosition);
                                    builder.append(" ");
                                } else {
                                    // Only one word typed: replace it and capitalize the suggestion
                                    getCurrentInputConnection().deleteSurroundingText(trimmed.length(), 1);
                                    builder = new StringBuilder();
                                    builder.append(itemAtPosition.substring(0, 1).toUpperCase());
                                    builder.append(itemAtPosition.substring(1, itemAtPosition.length()));
                                    builder.append(" ");
                                }
                                String text = builder.toString();
                                // A newCursorPosition of 1 leaves the cursor just after the
                                // inserted text.
                                getCurrentInputConnection().commitText(text, 1);
                                // A next word picked now takes the append-only path below.
                                suggestionCommitted = true;
                            } else {
                                lastCommitted = "" + textBeforeCursor;
                                // Adds a leading space only when the text before the cursor does
                                // not end in one. For example, "Hello " before the cursor plus
                                // "world" commits "world" with no space.
                                String text = !("" + textBeforeCursor).endsWith(" ")
                                        ? " " + itemAtPosition : itemAtPosition;
                                getCurrentInputConnection().commitText(text, 1);
                            }
                            suggestionPicked = true; // a Delete now removes the picked word
                            pickedSuggestion = itemAtPosition;
                            composingText = "";
                            // shownWords and replacementWords are parallel lists, and lastIndexOf
                            // picks the last match, so a shown word listed twice takes the later
                            // replacement. The committed text keeps the shown word; only
                            // composingText takes the replacement.
                            if (WordReplacements.shownWords.contains(itemAtPosition.trim())) {
                                int lastIndexOf = WordReplacements.shownWords.lastIndexOf(itemAtPosition.trim());
                                itemAtPosition = WordReplacements.replacementWords.get(lastIndexOf);
                            }
                            composingText = itemAtPosition.trim();
                            // Starts a WordSuggestionTask for the new composingText, on the thread
                            // pool when the global setting asks for it and otherwise through plain
                            // execute(), which uses AsyncTask's default serial executor. Returning
                            // skips the toast and bar reset below.
                            if (AppSettings.useApply) {
                                new WordSuggestionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        new Void[0]);
                                return;
                            }
                            new WordSuggestionTask().execute(new Void[0]);
                            return;
                        }
                        // Reached when the list holds "Touch to add" but another entry was tapped:
                        // the typed word is still stored in lowercase if it is absent.
                        if (!AppSettings.dictionaryWords.contains(composingText.toLowerCase())) {
                            AppSettings.dictionaryWords.add(composingText.toLowerCase());
                        }
                    }
                    // Both add paths end here: a toast, the composing word cleared, and the word
                    // bar swapped back for the default bar.
                    Toast.makeText(getApplicationContext(), "Word Added Successfully", Toast.LENGTH_SHORT).show();
                    composingText = "";
                    wordBar.setVisibility(View.GONE);
                    defaultBarLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        dialog = null;
        dialogShown = false;
        // Assigned last, so the static reference is published only after every field above has
        // been set.
        inputService = this;
        instance = this;
    }
/*
 * An input method service that shows a keypad and swaps in other panels: an emoji grid, art grids
 * for several categories, a list of saved text templates and a bar of word hints. Each art panel
 * lists numbered bundled entries tagged ":offline", then every file in the artFiles folder tagged
 * ":online". All grids are sized from the keyboard view's height, navBarHeight and bottomOffset,
 * so initKeyboardSize must run before any grid is shown. Key presses go to updateSuggestions,
 * which reads the text before the cursor to find the word being typed and starts background tasks
 * that save or look up words. bindViews needs rootView, closeButton and searchButton set before it
 * runs, because it uses all three without looking them up.
 */
	/**
	 * Static, so every instance of the service and any code that reaches it statically share one
	 * overlay frame; the add-template and search buttons hide it and showTemplateList shows it.
	 */
	static FrameLayout overlayFrame;

	private VibratorHelper keyboardHelper;
  HorizontalListView hintListView;
 	boolean inputVisible;
	boolean spacePressed;
	 RelativeLayout gridContainer;

    ArrayList<ImageButton> artButtons; 

	LinearLayout optionsLayout;
    // Mirrors the saved tmpPos whenever a built-in theme is applied.
	int hintIndex=0;
	    /**
	     * While true, updateSuggestions starts no new hint lookup, so only one lookup task runs
	     * from typing at a time.
	     */
	    boolean searchPending;
	    /**
	     * Set only from the SoundPool load callback, so it stays false until the click sound has
	     * finished loading.
	     */
	/**
	 * Gates the SoundPool path in playKeySound; clickSoundId is only played while this is true.
	 */
	    boolean soundLoaded = false;
	    
/**
 * Builds the easter art panel. The list holds ester_art1 to ester_art6 as ":offline" entries,
 * followed by each file in artFiles as an ":online" entry. For example, with two downloaded files
 * the adapter gets 8 names. Category number 1 goes to ArtGridAdapter, which tells this panel apart
 * from the other art panels.
 */
private void showEasterArt() {
		
    	File imgDir = new File(AppSettings.sdPath + "/artFiles");
    	// Creates the folder on first use so the listing below has a directory to read.
    	if(!imgDir.exists()) {
    		imgDir.mkdirs();
    	}
    	
    	artNames=new ArrayList<String>();
    	
    	for (int i=1;i<=6;i++) {
    		artNames.add("ester_art" + i + ":offline");
    	}
    	
    	String [] imgNameList=imgDir.list();
    	
    	// A folder with no files adds nothing, so only the six bundled entries appear.
    	if(imgNameList.length>=1) {
    		for (String fileName : imgNameList) {
    			artNames.add(fileName + ":online"); 
    		}
    	}
    	// All three grids are removed before the new one is added, so the container holds at most
    	// one panel at a time.
    	mainContainer.removeView(emojiGrid);
    	mainContainer.removeView(artGrid2);
    	mainContainer.removeView(artGrid);
    		artGrid=new GridView(this);
            // The grid has three columns when isSoundOn is true and two otherwise.
            artGrid.setNumColumns(isSoundOn?3:2);
            artGrid.setGravity(Gravity.CENTER);
            artGrid.setVerticalSpacing(10);
            artGrid.setHorizontalSpacing(10);
            // The height leaves room below the grid. For example, a 600 px keyboard view with
            // navBarHeight 120 and bottomOffset 9 gives 600 - 120 + 9 = 489 px.
            RelativeLayout.LayoutParams localObject = 
            		new RelativeLayout.LayoutParams(
            				RelativeLayout.LayoutParams.MATCH_PARENT,
            				keyboardView.getHeight()-navBarHeight+bottomOffset);
            localObject.setMargins(8, 8, 8, 8);
            artGrid.setLayoutParams(localObject);
             artAdapter=new ArtGridAdapter(getApplicationContext(), artNames,1);
            artGrid.setAdapter(artAdapter);
            // The fade-in is set on the container, not the grid, just before the new grid is
            // added.
            mainContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
            mainContainer.addView(artGrid);
	    }

    /**
     * Fills artNames with p1 through p189 and builds an 8-column emoji grid over
     * KeyboardThemes.emojiResources. 189 items in 8 columns make 24 rows, and the last row holds 5
     * items. Any art or emoji grid already attached is removed first, and artNames no longer holds
     * art file names afterwards.
     */
    private void showEmojiGrid() {
		
    	
    	artNames=null;
    	artNames=new ArrayList<String>();
    	
    	for(int i=1;i<=189;i++) {
			
    		artNames.add("p"+i);
    	}
    	
    	
    	mainContainer.removeView(emojiGrid);
    	mainContainer.removeView(artGrid2);
    	mainContainer.removeView(artGrid);
    		emojiGrid=new GridView(this);
            emojiGrid.setNumColumns(8);
            emojiGrid.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams localObject = 
            		new RelativeLayout.LayoutParams(
            				RelativeLayout.LayoutParams.MATCH_PARENT,
            				keyboardView.getHeight()-navBarHeight+bottomOffset);
            emojiGrid.setLayoutParams(localObject);
            emojiAdapter=new EmojiGridAdapter(getApplicationContext(), artNames,KeyboardThemes.emojiResources,0);
	        emojiGrid.setAdapter(emojiAdapter);
	    }

    /**
     * Same steps as the easter panel, but with 16 bundled food_art entries and category number 2
     * for the adapter.
     */
    private void showFoodArt() {
		
    	File imgDir = new File(AppSettings.sdPath + "/artFiles");
    	if(!imgDir.exists()) {
    		imgDir.mkdirs();
    	}
    	
    	artNames=new ArrayList<String>();
    	
    	for (int i=1;i<=16;i++) {
    		artNames.add("food_art" + i + ":offline");
    	}
    	
    	String [] imgNameList=imgDir.list();
    	
    	if(imgNameList.length>=1) {
    		for (String fileName : imgNameList) {
    			artNames.add(fileName + ":online"); 
    		}
    	}
    	mainContainer.removeView(emojiGrid);
    	mainContainer.removeView(artGrid2);
    	mainContainer.removeView(artGrid);
    		artGrid=new GridView(this);
          artGrid.setNumColumns(isSoundOn?3:2);
          artGrid.setGravity(Gravity.CENTER);
          artGrid.setVerticalSpacing(10);
          artGrid.setHorizontalSpacing(10);
          RelativeLayout.LayoutParams localObject = 
          		new RelativeLayout.LayoutParams(
          				RelativeLayout.LayoutParams.MATCH_PARENT,
          				keyboardView.getHeight()-navBarHeight+bottomOffset);
          localObject.setMargins(8, 8, 8, 8);
          artGrid.setLayoutParams(localObject);
          artAdapter=new ArtGridAdapter(getApplicationContext(), artNames,2);
          artGrid.setAdapter(artAdapter);
          mainContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
          mainContainer.addView(artGrid);
    	}
    
   /**
    * Same steps as the easter panel, but with 20 bundled fun_art entries and category number 3.
    */
   private void showFunArt() {  
    	
        File imgDir = new File(AppSettings.sdPath + "/artFiles");
        
        if(!imgDir.exists()) {
            imgDir.mkdirs();
        }
        
        artNames = new ArrayList<>();  
        
        for (int i = 1; i <= 20; i++) {
            artNames.add("fun_art" + i + ":offline");
        }
        
        String[] imgNameList = imgDir.list();
        
        if(imgNameList.length >= 1) {
            for (String fileName : imgNameList) {
                artNames.add(fileName + ":online"); 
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
            
            RelativeLayout.LayoutParams localObject = 
                new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 
                    keyboardView.getHeight() - navBarHeight + bottomOffset
                );
            
            localObject.setMargins(8, 8, 8, 8);
            artGrid.setLayoutParams(localObject);
            
             artAdapter = new ArtGridAdapter(getApplicationContext(), artNames, 3);
            artGrid.setAdapter(artAdapter);
            mainContainer.setAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), android.R.anim.fade_in)
            );
            
                mainContainer.addView(artGrid);
    }
   
   /**
    * Same steps as the easter panel, but with 20 bundled love_art entries and category number 4.
    */
   private void showLoveArt() {
       File imgDir = new File(AppSettings.sdPath + "/artFiles");
       if(!imgDir.exists()) {
           imgDir.mkdirs();
       }
       artNames = new ArrayList<>();  
       for (int i=1; i<=20; i++) {
           artNames.add("love_art" + i + ":offline");
       }
       String[] imgNameList = imgDir.list();
       if(imgNameList.length >= 1) {
           for (String fileName : imgNameList) {
               artNames.add(fileName + ":online"); 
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
           RelativeLayout.LayoutParams localObject = 
               new RelativeLayout.LayoutParams(
                   RelativeLayout.LayoutParams.MATCH_PARENT, 
                   keyboardView.getHeight() - navBarHeight + bottomOffset
               );
           localObject.setMargins(8, 8, 8, 8);
           artGrid.setLayoutParams(localObject);
            artAdapter = new 
                    ArtGridAdapter(getApplicationContext(), 
                    						artNames, 4);
           artGrid.setAdapter(artAdapter);
           mainContainer.setAnimation(AnimationUtils.loadAnimation(
               getApplicationContext(), android.R.anim.fade_in));
               mainContainer.addView(artGrid);
   }

   /**
    * Same steps as the easter panel, but with 20 bundled mood entries and category number 5.
    */
   private void showMoodArt() {
       File imgDir = new File(AppSettings.sdPath + "/artFiles");
       if(!imgDir.exists()) {
           imgDir.mkdirs();
       }
       artNames = new ArrayList<>();   
       for (int i = 1; i <= 20; i++) {
           artNames.add("mood" + i + ":offline");
       }
       String [] imgNameList = imgDir.list();
       if(imgNameList.length >= 1) {
           for (String fileName : imgNameList) {
               artNames.add(fileName + ":online"); 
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
           RelativeLayout.LayoutParams localObject = 
               new RelativeLayout.LayoutParams(
                   RelativeLayout.LayoutParams.MATCH_PARENT, 
                   keyboardView.getHeight() - navBarHeight + bottomOffset
               );
           localObject.setMargins(8, 8, 8, 8);
           artGrid.setLayoutParams(localObject);
            artAdapter = new 
                    ArtGridAdapter(getApplicationContext(),artNames, 5);
           artGrid.setAdapter(artAdapter);
           mainContainer.setAnimation(AnimationUtils.loadAnimation(
               getApplicationContext(), android.R.anim.fade_in));
               mainContainer.addView(artGrid);
   }
    
   /**
    * Builds the nature panel from 4 bundled entries and passes category number 6 to the adapter.
    */
   private void showNatureArt() {
       File imgDir = new File(AppSettings.sdPath + "/artFiles");
       if(!imgDir.exists()) {
           imgDir.mkdirs();
       }
       artNames = new ArrayList<>();   
       for (int i = 1; i <= 4; i++) {
           artNames.add("nature" + i + ":offline");
       }
       String[] imgNameList = imgDir.list();
       if(imgNameList.length >= 1) {
           for (String fileName : imgNameList) {
               artNames.add(fileName + ":online"); 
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
           RelativeLayout.LayoutParams localObject = 
               new RelativeLayout.LayoutParams(
                   RelativeLayout.LayoutParams.MATCH_PARENT, 
                   keyboardView.getHeight() - navBarHeight + bottomOffset
               );
           localObject.setMargins(8, 8, 8, 8);
           artGrid.setLayoutParams(localObject);
            artAdapter = 
                    new ArtGridAdapter(getApplicationContext(), 
                    							artNames, 6);
           artGrid.setAdapter(artAdapter);
           mainContainer.setAnimation(AnimationUtils.loadAnimation(
               getApplicationContext(), android.R.anim.fade_in));
               mainContainer.addView(artGrid);
   }

    /**
     * Creates a pool with one stream, so a new click sound takes the place of one still playing.
     * The sound is chosen by AppSettings.selectedSound from AppSettings.sounds.
     */
    private void initSoundPool() {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
              @Override
              public void onLoadComplete(SoundPool pool, int id, int status) {
                  // Called asynchronously once loading ends; the status argument is not checked,
                  // so the flag turns true whatever the load result.
                  soundLoaded = true;
            }
         });
        
    clickSoundId = soundPool.load(this, AppSettings.sounds[AppSettings.selectedSound], 1);
    }

	/**
	 * Picks the keyboard height for the current orientation and sets the pixel offsets that the
	 * grids use. A height setting of -1 means automatic.
	 */
	private void initKeyboardSize() {
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Automatic portrait height is a third of the screen height, for example 1920 / 3 =
			// 640 px.
			keyboardMode = AppSettings.portraitHeight == -1?metrics.heightPixels/3:AppSettings.portraitHeight;
		}else{
			if(AppSettings.landscapeHeight == -1) {
				// Automatic landscape height is half the screen height, for example 1080 / 2 = 540
				// px. It is also stored in AppSettings.currentLandscapeHeight, which a fixed
				// landscape setting leaves unchanged.
				keyboardMode = metrics.heightPixels/2;
				AppSettings.currentLandscapeHeight = keyboardMode;
			}else{
				keyboardMode = AppSettings.landscapeHeight;
			}
		}
		navBarHeight = AppSettings.dpToPx(getApplicationContext(), 40);
		autoCaps=true;
		bottomOffset=AppSettings.dpToPx(getApplicationContext(), 3.0F);
	}

	/**
	 * Loads the dictionary file of the selected language in the background, if that file exists.
	 */
	private void loadDictionaryFile() {
	  try {
		String KEYBOARD_NAME = AppSettings.selectedLangName;
		
		// Cuts the language name at the first "(", or if there is none, at the first "." so that
		// "Hindi(IN)" looks for Hindi.txt. The cut part does not include the bracket or dot.
		if(KEYBOARD_NAME.contains("(")) {
			int indexBracket = KEYBOARD_NAME.indexOf("(", 0);
			KEYBOARD_NAME = KEYBOARD_NAME.substring(0,indexBracket);
		}else if(KEYBOARD_NAME.indexOf(".", 0)>=0){
			int indexBracket = KEYBOARD_NAME.indexOf(".", 0);
			KEYBOARD_NAME = KEYBOARD_NAME.substring(0,indexBracket);
		}
		File dictionaryDir=new File(AppSettings.filesPath+"/dictionaries/"+KEYBOARD_NAME+".txt");
		Log.d("main","file exist? "+dictionaryDir.exists()+"  FilePAth: "+dictionaryDir.getAbsolutePath());
		// The dictionary loads off the main thread; if the file is missing, no task starts. Any
		// exception in this method is caught and ignored, so the keyboard simply goes on without a
		// dictionary.
		if(dictionaryDir.exists()) {new DictionaryLoadTask(getApplicationContext()).execute(dictionaryDir);}
	  } catch(Exception e) {
	  }
	}

	/**
	 * Shows the overlay, sets the keyboard built by createKeyboard on the view, and fills the
	 * template list. The adapter gets a copy of AppSettings.templates, not the live collection.
	 */
	private void showTemplateList() {
		overlayFrame.setVisibility(View.VISIBLE);
		createKeyboard();
		keyboardView.setKeyboard(currentKeyboard);
		suggestionList = (ListView) rootView.findViewById(R.id.list_view);
		suggestionAdapter = new KeyItemAdapter(getApplicationContext(), new ArrayList<String>(AppSettings.templates));
		suggestionList.setAdapter(suggestionAdapter);
		suggestionList.setTextFilterEnabled(true);
	}

	/**
	 * Looks up the hint bar views from rootView and wires hint taps to itemClickListener, which
	 * must already be assigned or taps go unhandled.
	 */
	private void setupHintBar() {
		addWordLayout=(LinearLayout)rootView.findViewById(R.id.hintword);
		wordBar = addWordLayout;
		itemClickListener = suggestionClickListener;
		  hintListView=(HorizontalListView)rootView.findViewById(R.id.horizontalListView1);
		  hintListView.setVisibility(View.VISIBLE);
		  Drawable hintDivider = getResources().getDrawable( R.drawable.divider );
		  // The divider drawable is set only when AppSettings.useApply is true, but the divider
		  // width of 2 is always applied.
		  if(AppSettings.useApply) {
			  hintListView.setDivider(hintDivider);
		  }
		  hintListView.setDividerWidth(2);
		  hintListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Returns from the grids to the suggestion bar. The view swap happens only when
	 * AppSettings.layoutMode is 0; in other modes, only the layout button and language view are
	 * updated and any open popup is hidden.
	 */
	private void showMainKeypad() {
		updateLay2Button();
		setupLanguageView(rootView);
    	  if(popupContainer.getVisibility()==View.VISIBLE) {
    		  popupContainer.setVisibility(View.GONE);
    	  }
    	  if(AppSettings.layoutMode==0) {
          suggestionBar.setVisibility(View.VISIBLE);
          suggestionBar.setLayoutParams(new RelativeLayout.LayoutParams(
        		  RelativeLayout.LayoutParams.MATCH_PARENT, (keyboardView.getHeight()+bottomOffset)));
    	  suggestionBar.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
          
    	  keyboardView.setVisibility(View.GONE);
    	  mainContainer.removeView(emojiGrid);
    	  mainContainer.removeView(artGrid);
    	  mainContainer.removeView(artGrid2);
    	  
          bottomBar2.setVisibility(View.GONE);
          shiftActive=false;
  		}
	}

	/**
	 * dictionaryReady follows the helper's isRecognitionAvailable() result, and createRecognizer() is called only when that result is
	 * true.
	 */
	private void syncDictionaryState() {
		if(dictionaryHelper.isRecognitionAvailable()) {
			dictionaryReady=true;
			dictionaryHelper.createRecognizer();
		} else {
			dictionaryReady=false;
		}
		voiceAvailable = dictionaryReady;
	}

	/**
	 * Every tab button's tag must be a numeric string, or parseInt throws. For example, with index
	 * 2, the button tagged "2" gets selectedTabBackgrounds[2] and the button tagged "0" gets unselectedTabBackgrounds[0].
	 */
	private void highlightTab(int index, int stringsLength) {
		for (ImageButton button : buttonList) {
			int tabIndex=Integer.parseInt((String) button.getTag());
			button.setBackgroundResource(tabIndex==index?selectedTabBackgrounds[index]:unselectedTabBackgrounds[tabIndex]);
		}
	}

	/**
	 * Works out the word being typed from everything before the cursor. Integer.MAX_VALUE asks the
	 * editor for all available text. If the editor returns null, nothing changes except that
	 * composingText is cleared.
	 */
	private void updateSuggestions(int primaryCode, InputConnection ic) {
		composingText = "";
		CharSequence before;
		before = ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
		if (before != null) {
			String text = before.toString();
			switch (primaryCode) {
			// Newline, period and comma end a sentence or clause, so the hint row is hidden and
			// the default bar is shown again.
			case '\n':
			case '.':
			case ',':
				AppSettings.textChanged=true;
				if(AppSettings.suggestionsEnabled){
					addWordLayout.setVisibility(View.GONE);
					defaultBarLayout.setVisibility(View.VISIBLE);
				}
				break;

			// On space, the last finished word is taken from the trimmed, lowercased text. For
			// example, "Hello World " becomes "hello world", and composingText becomes "world".
			// KeyboardSaveTask then runs in the background.
			case ' ': {
				spacePressed=true;
				if(AppSettings.suggestionsEnabled){
					addWordLayout.setVisibility(View.VISIBLE);
					defaultBarLayout.setVisibility(View.GONE);
				}
				if (AppSettings.suggestionsEnabled) {
				 	text = text.trim().toLowerCase();
					composingText = text;
					if (text.contains(" ")) { composingText = text.substring(text.lastIndexOf(" ") + 1, text.length()); }

					composingText = composingText.trim();
					if(AppSettings.useApply) {
						// When newApi is true, the thread pool executor lets this task run
						// alongside other AsyncTasks instead of waiting on the default serial
						// executor.
						new KeyboardSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else{
						new KeyboardSaveTask().execute();
					}
				}
				}
				break;
			// Any other key takes the text after the last space as the partial word. For example,
			// "good mor" gives "mor", and text without spaces is used whole.
			default:
				AppSettings.textChanged=true;
				if (text.contains(" ")) {
					composingText = text.substring(text.lastIndexOf(" ") + 1, text.length());
				} else {
					composingText = text;
				}
				composingText = composingText.trim();
				if(AppSettings.suggestionsEnabled){
					addWordLayout.setVisibility(View.VISIBLE);
					defaultBarLayout.setVisibility(View.GONE);
				}
				// look up suggestions for the word being typed unless a lookup is still running
				if (!searchPending && composingText.length() >= 1) {
					AsyncTask<Void, Void, Void> task = new KeyLoadTask();
					if(AppSettings.useApply) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else{
						task.execute();
					}
				}
				break;
			}
		}
	}

	/**
	 * Wires the toolbar buttons and collects the art and emoji tab buttons. Buttons are looked up
	 * from both rootView and the view passed in, so both must hold the inflated keyboard layout.
	 */
	private void bindViews(View view) {

		gridContainer = (RelativeLayout) rootView.findViewById(R.id.templateLayout);
		ImageButton addButton = (ImageButton) rootView.findViewById(R.id.addTemplate);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If the default bar is hidden, the hint row is cleared with an empty adapter
				// before the default bar returns, so old hints do not come back later.
				if (defaultBarLayout.getVisibility() == View.GONE) {
					addWordLayout.setVisibility(View.GONE);
					suggestionWords = null;
					suggestionWords = new ArrayList<>();
					hintListView.setAdapter(AppSettings.createHintAdapter(getApplicationContext(), suggestionWords,hintIndex, hintListView.getWidth()));
					defaultBarLayout.setVisibility(View.VISIBLE);
				}

				// Only one leading space is removed, so "  hi" is saved as " hi".
				if (currentWord.startsWith(" ")) {
					currentWord = currentWord.substring(1, currentWord.length());
				}
				prefsEditor = prefs.edit();
				Set<String> setVal = new HashSet<>();
				// The in-memory templates are updated first, then copied into a new set for
				// storage. Duplicates therefore collapse in the saved "templates" preference.
				AppSettings.templates.add(currentWord);
				currentWord = "";
				capsLockOn = true;
				overlayFrame.setVisibility(View.GONE);
				suggestionList.setVisibility(View.VISIBLE);
				gridContainer.setVisibility(View.GONE);
				topBarLayout.setVisibility(View.VISIBLE); // hidden by the menu's Template button

				setVal.addAll(AppSettings.templates);
				prefsEditor.putStringSet("templates", setVal);
				// commit() writes the preference synchronously on the click thread before the list
				// is rebuilt.
				prefsEditor.commit();
				suggestionAdapter = new KeyItemAdapter(getApplicationContext(), AppSettings.templates);
				suggestionList.setAdapter(suggestionAdapter);
				suggestionList.setTextFilterEnabled(true);
				// Puts a space into the editor after the template is saved.
				getCurrentInputConnection().commitText(" ", 1);
				Toast.makeText(getApplicationContext(), "Successfully Template Added", Toast.LENGTH_SHORT).show();
			}
		});

		setupHintBar();
		popupContainer = (RelativeLayout) rootView.findViewById(R.id.customMenulay);
		bottomBar = (RelativeLayout) rootView.findViewById(R.id.customText_option_pad);
		extraPanel = bottomBar;
		categoryBar = bottomBar2;
		topBarLayout = (RelativeLayout) rootView.findViewById(R.id.topBarLay);
		editBarLayout = (LinearLayout) rootView.findViewById(R.id.editMenuLay);
	
		// Hides the keyboard and stops the shake detector only if it is registered. lastCommitted
		// is cleared so nothing from this session carries over.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inputVisible=false;
				requestHideSelf(0);
				keyboardView.closing();
				if(ShakeDetector.isRegistered()) ShakeDetector.stop();
				lastCommitted="";
			}
		});
		ImageButton keyboardLay1Btn = (ImageButton) rootView.findViewById(R.id.setKeyboardLay1Btn);
		keyboardLay1Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchToMainLayout();
			}
		});

			ImageButton      keyboardLay2Btn = (ImageButton) rootView.findViewById(R.id.setKeyboardLay2Btn);
		keyboardLay2Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchToSecondLayout();
			}
		});

		// Listed in the same order as the art category buttons in the layout: celebration, easter,
		// food, fun, love, mood and nature.
		artButtons = new ArrayList<>();
		artButtons.add((ImageButton) view.findViewById(R.id.art_celebration));
		artButtons.add((ImageButton) view.findViewById(R.id.art_easter));
		artButtons.add((ImageButton) view.findViewById(R.id.art_food));
		artButtons.add((ImageButton) view.findViewById(R.id.art_fun));
		artButtons.add((ImageButton) view.findViewById(R.id.art_love));
		artButtons.add((ImageButton) view.findViewById(R.id.art_mood));
		artButtons.add((ImageButton) view.findViewById(R.id.art_nature));
		buttonList2 = artButtons;

		buttonList=null;
		// Tab buttons used by highlightTab; each needs a numeric tag matching its position in
		// selectedTabBackgrounds and unselectedTabBackgrounds.
		buttonList = new ArrayList<>();
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_people));
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_flower));
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_bell));
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_car));
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_symbol));
		    keyboardHelper=VibratorHelper.getInstance(this);
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			defaultBarLayout=(LinearLayout)rootView.findViewById(R.id.mainMenuLay);
			
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					overlayFrame.setVisibility(View.GONE);
					fromSearch=true;
					inputVisible=false;
					// No new search activity is started while AppSettings.inSearch is set, though
					// the overlay is still hidden and the flags are still updated.
					if(!AppSettings.inSearch) {
						Intent searchClassInt=new Intent(getApplicationContext(),SearchGoogleActivity.class);
						// A service has no activity task of its own, so NEW_TASK is needed to
						// start an activity from it; CLEAR_TASK clears any existing task for that
						// activity first.
						searchClassInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						searchClassInt.putExtra("fontflg", true);
						startActivity(searchClassInt);
					}
				}
			});
	}

	 @SuppressWarnings("deprecation")
	 private void autoShiftIfEmpty(String primaryCode, char previousChar) {
		  // Turns shift on only when the given text is empty and auto caps is enabled. It sets the
		  // view, the shiftActive field and AppSettings.shiftOn together, then redraws the keys so
		  // the capitals show.
		  if(primaryCode.length() <= 0 && AppSettings.capsEnabled) {
				shiftActive=true;
				autoShift=false;
				AppSettings.shiftOn=true;
				keyboardView.setShifted(true);
				keyboardView.invalidate();
			}
	}

	// After a delete: shift on again when the field is empty
	private void checkAutoCapsAfterDelete(String text, char lastChar) {
		autoShiftIfEmpty(text, lastChar);
	}

	// The 47 language names, in keyboardMode order
	private void initArrayList() {
		AppSettings.keyboardList.addAll(java.util.Arrays.asList(getResources().getStringArray(R.array.keyboard_languages)));
	}
/*
 * Runs an on-screen keyboard as an input method service: it attaches a layout chosen from
 * AppSettings.langChangeFlag, AppSettings.keyboardMode and the shift state to keyboardView, and overlays
 * panels such as a GIF grid, a layout picker and a menu on the same containers. Most methods share
 * the view fields. A layout change rebuilds currentKeyboard and then pushes it into keyboardView.
 * Panels are sized from keyboardView.getHeight(), so they depend on the keyboard having been laid
 * out at least once. Static fields (instance, popupFrame, popupActive, popupClosed, shiftOn) let
 * commitPopupText run from outside an instance. The share helpers send FileProvider URIs through
 * ACTION_SEND intents and report any failure with a Toast.
 */

	/**
	 * Set true by commitPopupText and false when the template list opens from the menu.
	 */
	static boolean popupClosed = true;

	boolean menuShown;
	private static boolean popupActive;

	/**
	 * commitPopupText hides this frame, so it must be assigned before that static method is
	 * called.
	 */
	static FrameLayout popupFrame;

	/**
	 * When true, layouts come from KeyboardThemes arrays indexed by layoutType instead of the
	 * per-language arrays indexed by keyboardIndex.
	 */
	/**
	 * If either this flag or hadSelection is true, AppSettings.gestureWordReady is cleared before
	 * an ordinary key is handled.
	 */
	/**
	 * True only for email fields with layout style 0; while true, onRelease skips gesture
	 * prediction.
	 */
	boolean capitalizeAllowed;

	/**
	 * When false, showMenuPopup hides the speak button; it is read right after
	 * syncDictionaryState().
	 */
	boolean voiceAvailable;
	boolean viewCreated;
	RelativeLayout topBarLayout;
	RelativeLayout extraPanel;
	LinearLayout categoryBar;
	LinearLayout editBarLayout;
	LinearLayout extraBarLayout;
	LinearLayout bottomBarLayout;
	/**
	 * Static handle used by commitPopupText to reach the current input connection.
	 */
	public static InputMethodService instance;

	Drawable drawableAlt;

	/**
	 * When true, setupLanguageView forces shift on instead of inspecting the text before the
	 * cursor.
	 */
	/**
	 * Marks sticky caps. While it is set, returning to letters keeps the capital layout, and
	 * Enter, Delete and the return-to-letters check skip their auto-caps changes.
	 */
	boolean capsFlagB;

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

		File dir = new File(AppSettings.sdPath + "/gifData/" + folderName);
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
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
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
	 * Binds the language list to AppSettings.languageAdapter when one exists, then settles the shift
	 * state from capsFlagB or from the character just before the cursor.
	 */
	private void setupLanguageView(View currentView) {
		symbolMode = false;
		historyList = (ListView) currentView.findViewById(R.id.keyboardlang);

		LanguageAdapter languageAdapter = AppSettings.languageAdapter;
		if (languageAdapter != null) {
			historyList.setAdapter(languageAdapter);
		}

		try {
			if (capsFlagB) {
				AppSettings.shiftOn = true;
				autoShift = true;
			} else {
				// If there is no text before the cursor, charAt(0) throws, and a null return or
				// null connection also throws. Each of these goes to the catch block, so an empty
				// field starts shifted.
				char c = getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
				if ((Character.isLetter(c)) && (Character.isUpperCase(c))) {
					if (AppSettings.capsEnabled) {
						autoShift = AppSettings.shiftOn = false;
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
				AppSettings.shiftOn = true;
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
			share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
			share.setPackage(getForegroundPackage());
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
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
	 * typedWord is cleared. The cursor ends after the committed text, and the button bar that the
	 * menu's Template button hid is shown again.
	 */
	public static void commitPopupText(String textAddress) {
		popupActive = false;
		popupClosed = true;
		AppSettings.typedWord = ((SimpleKeypadIME) instance).currentWord;
		instance.getCurrentInputConnection().deleteSurroundingText(AppSettings.typedWord.length(), 0);
		AppSettings.typedWord = "";
		instance.getCurrentInputConnection().commitText(textAddress, 1);
		popupFrame.setVisibility(View.GONE);
		((SimpleKeypadIME) instance).topBarLayout.setVisibility(View.VISIBLE);
		((SimpleKeypadIME) instance).addWordLayout.setVisibility(View.GONE);
		((SimpleKeypadIME) instance).defaultBarLayout.setVisibility(View.VISIBLE);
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
			share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
			share.setPackage(getForegroundPackage());
			share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(share);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Sorry! this app not perform this action", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds one explicit ACTION_SEND intent per activity that accepts image/gif, skipping any
	 * package in AppSettings.excludedPackages. It then opens a chooser over those intents.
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
					if (!AppSettings.excludedPackages.contains(packageName)) {
						Intent targetedShare = new Intent();
						targetedShare.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
						targetedShare.setAction(Intent.ACTION_SEND);
						targetedShare.setType("image/gif");
						targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
						targetedShare.setPackage(packageName);
						targetedShare.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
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
			chooserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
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
			currentKeyboard = new ResizedKeyboard(this, KeyboardThemes.normalLayouts[AppSettings.langChangeFlag], keyboardMode, 0);
			keyboardView.setKeyboard(currentKeyboard);

		} else {
			if (AppSettings.langChangeFlag == 0) {
				int index = AppSettings.keyboardMode;
				currentKeyboard = new ResizedKeyboard(this, defaultKeyboardLayouts[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (AppSettings.langChangeFlag == 1) {
				int index = AppSettings.keyboardMode;
				currentKeyboard = new ResizedKeyboard(this, default3KeyLayouts[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (AppSettings.langChangeFlag == 2) {
				int index = AppSettings.keyboardMode;
				currentKeyboard = new ResizedKeyboard(this, englishKeyboards[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (AppSettings.langChangeFlag == 3) {
				int index = AppSettings.keyboardMode;
				currentKeyboard = new ResizedKeyboard(this, englishRightKeyboards[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (AppSettings.langChangeFlag == 4) {
				int index = AppSettings.keyboardMode;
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
			currentKeyboard = new ResizedKeyboard(this, KeyboardThemes.shiftedLayouts[AppSettings.langChangeFlag], keyboardMode, 0);
			keyboardView.setKeyboard(currentKeyboard);

		} else {
			if (AppSettings.langChangeFlag == 0) {
				int index = AppSettings.keyboardMode;
				currentKeyboard = new ResizedKeyboard(this, capsKeyboardLayouts[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (AppSettings.langChangeFlag == 1) {
				int index = AppSettings.keyboardMode;
				currentKeyboard = new ResizedKeyboard(this, alphaLayouts[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (AppSettings.langChangeFlag == 2) {
				int index = AppSettings.keyboardMode;
				currentKeyboard = new ResizedKeyboard(this, englishCapsKeyboards[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (AppSettings.langChangeFlag == 3) {
				int index = AppSettings.keyboardMode;
				currentKeyboard = new ResizedKeyboard(this, englishRightCapsKeyboards[index], keyboardMode, 0);
				keyboardView.setKeyboard(currentKeyboard);
			} else if (AppSettings.langChangeFlag == 4) {
				int index = AppSettings.keyboardMode;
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

		if (AppSettings.langChangeFlag == 0) {
			int index = AppSettings.keyboardMode;
			currentKeyboard = new ResizedKeyboard(this, defaultKeyboardLayouts[index], keyboardMode, 0);
		} else if (AppSettings.langChangeFlag == 1) {
			int index = AppSettings.keyboardMode;
			currentKeyboard = new ResizedKeyboard(this, default3KeyLayouts[index], keyboardMode, 0);
		} else if (AppSettings.langChangeFlag == 2) {
			int index = AppSettings.keyboardMode;
			currentKeyboard = new ResizedKeyboard(this, englishKeyboards[index], keyboardMode, 0);
		} else if (AppSettings.langChangeFlag == 3) {
			int index = AppSettings.keyboardMode;
			currentKeyboard = new ResizedKeyboard(this, englishRightKeyboards[index], keyboardMode, 0);
		} else if (AppSettings.langChangeFlag == 4) {
			int index = AppSettings.keyboardMode;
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

		int keyboardIndex = AppSettings.keyboardMode;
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
		if (AppSettings.soundEnabled) {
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

			try {
				if (AppSettings.soundLevel == 0.0) {
					return;
				}
				// a non-zero sound type plays the loaded custom click instead of the system effect
				if (AppSettings.selectedSound != 0) {
					if (AppSettings.soundLevel != 0.0F && soundLoaded) {
						// Plays the custom click at the same volume on both channels, with
						// priority 1, no loop and normal rate.
						soundPool.play(clickSoundId, AppSettings.soundLevel, AppSettings.soundLevel, 1, 0, 1.0F);
						return;
					}
				}
				audioManager.playSoundEffect(effect, AppSettings.soundLevel);
			} catch (Exception e) {
				float fallbackVolume = AppSettings.soundLevel;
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
		// R.xml.editor keyboard, with mode flag 1, and sets AppSettings.editorMode so later key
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
				AppSettings.editorMode = true;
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
					dictionaryHelper.startListening(getLanguageTag());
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
/*
 * Implements an input method service that shows a custom key view and swappable emoji and art
 * grids inside one container, and commits key text, emoji strings and shared images to the focused
 * field. setupClickListeners wires the tab buttons. Some taps rebuild a GridView and attach it to
 * mainContainer; others feed a synthetic negative key code into onKey. Every grid method first
 * removes emojiGrid, artGrid and artGrid2 from mainContainer, so at most one grid stays attached.
 * The layout switch methods set the static AppSettings.langChangeFlag and persist it.
 * reloadKeyboard then reads that index to pick the layout array it builds the keyboard from.
 */
/**
 * Lint's API-level warnings are suppressed for the whole class; getForegroundPackage does its own
 * runtime SDK_INT check before it touches UsageStatsManager.
 */

	/**
	 * Each of these arrays serves one languageIndex (0 to 4) in reloadKeyboard and is indexed
	 * there by AppSettings.keyboardMode.
	 */
	int[] englishLeftShiftKeyboards;
	Drawable drawable;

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
		File dir = new File(AppSettings.sdPath + "/artFiles");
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
		File dir = new File(AppSettings.sdPath + "/artFiles");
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
			keyboard = new MyKeypadKeyboard(this, EmojiData.keyboardLayouts[AppSettings.langChangeFlag], keyboardMode,0);
			currentKeyboard = keyboard;
			keyboardView.setKeyboard(currentKeyboard);
		}else if (AppSettings.langChangeFlag == 0 ) {
			keyboard = new MyKeypadKeyboard(this, capsOnKeyboardLayouts[AppSettings.keyboardMode], keyboardMode,0);
			currentKeyboard = keyboard;
			keyboardView.setKeyboard(currentKeyboard);
		}else if( AppSettings.langChangeFlag == 1 ) {
			keyboard = new MyKeypadKeyboard(this, capsOn3KeyLayouts[AppSettings.keyboardMode], keyboardMode,0);
			currentKeyboard = keyboard;
			keyboardView.setKeyboard(currentKeyboard);
		}else if( AppSettings.langChangeFlag == 2 ) {
			keyboard = new MyKeypadKeyboard(this, englishShiftKeyboards[AppSettings.keyboardMode], keyboardMode,0);
			currentKeyboard = keyboard;
			keyboardView.setKeyboard(currentKeyboard);
		}else if( AppSettings.langChangeFlag == 3 ) {
			keyboard = new MyKeypadKeyboard(this, englishRightShiftKeyboards[AppSettings.keyboardMode], keyboardMode,0);
			currentKeyboard = keyboard;
			keyboardView.setKeyboard(currentKeyboard);
		}else if( AppSettings.langChangeFlag == 4 ) {
			keyboard = new MyKeypadKeyboard(this, englishLeftShiftKeyboards[AppSettings.keyboardMode], keyboardMode,0);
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
				getCurrentInputConnection().commitText(temp, 1);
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
	 * Commits the string at index Id of EmojiData.peopleCodes and places the cursor after it; Id must be
	 * within that array's bounds. commitSetB to commitSetF do the same with their own arrays.
	 */
	public void commitSetA(int Id) {
		getCurrentInputConnection().commitText(EmojiData.peopleCodes[Id], 1);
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

		AppSettings.langChangeFlag = 0;
		onKey(-2830, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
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
		if (Id >= EmojiData.easterArt.length) return; // a downloaded art item has no text
		getCurrentInputConnection().commitText(EmojiData.easterArt[Id], 1);
	}

	/**
	 * Same sequence as switchToMainLayout with languageIndex 1, except that key code -2830 goes
	 * through onKey first, before the bars are hidden.
	 */
	public void switchToSecondLayout() {
		handled = false;
		capsFlagB = false;
		AppSettings.langChangeFlag = 1;
		onKey(-2830, new int[]{-1, -1, -1,
				-1, -1, -1
				, -1, -1, -1, -1, -1, -1});
		suggestionBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);
		bottomBar2.setVisibility(View.GONE);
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
		if (Id >= EmojiData.foodArt.length) return; // a downloaded art item has no text
		getCurrentInputConnection().commitText(EmojiData.foodArt[Id], 1);
	}

	/**
	 * Same sequence as switchToSecondLayout, selecting languageIndex 2 and persisting 2.
	 */
	public void switchToThirdLayout() {
		handled = false;
		capsFlagB = false;
		AppSettings.langChangeFlag = 2;
		onKey(-2830, new int[]{-1, -1, -1,
				-1, -1, -1
				, -1, -1, -1, -1, -1, -1});
		suggestionBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);
		bottomBar2.setVisibility(View.GONE);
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
		if (Id >= EmojiData.funArt.length) return; // a downloaded art item has no text
		getCurrentInputConnection().commitText(EmojiData.funArt[Id], 1);
	}

	/**
	 * Same sequence as switchToSecondLayout, selecting languageIndex 3 and persisting 3.
	 */
	public void switchToFourthLayout() {
		handled = false;
		capsFlagB = false;
		AppSettings.langChangeFlag = 3;
		onKey(-2830, new int[]{-1, -1, -1,
				-1, -1, -1
				, -1, -1, -1, -1, -1, -1});
		suggestionBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);
		bottomBar2.setVisibility(View.GONE);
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
		if (Id >= EmojiData.celebrationArt.length) return; // a downloaded art item has no text
		getCurrentInputConnection().commitText(EmojiData.celebrationArt[Id], 1);
	}

	/**
	 * Same sequence as switchToSecondLayout, selecting languageIndex 4 and persisting 4.
	 */
	public void switchToFifthLayout() {
		handled = false;
		capsFlagB = false;
		AppSettings.langChangeFlag = 4;
		onKey(-2830, new int[]{-1, -1, -1,
				-1, -1, -1
				, -1, -1, -1, -1, -1, -1});
		suggestionBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		mainContainer.removeView(emojiGrid);
		mainContainer.removeView(artGrid);
		mainContainer.removeView(artGrid2);
		bottomBar2.setVisibility(View.GONE);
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
		if (Id >= EmojiData.loveArt.length) return; // a downloaded art item has no text
		getCurrentInputConnection().commitText(EmojiData.loveArt[Id], 1);
	}
/*
 * An input method service that puts text into the focused field and manages the panels shown
 * around its keyboard view. Most commit methods take an index into a static EmojiData array and
 * send that string through the current InputConnection. resetKeyboardState returns the view, caps
 * flags, overlay grids, a shared preference and the suggestion bar to their defaults. switchPanel
 * starts a fade-out on the popup container, hands off to one of five layout methods and then
 * empties the container. Settings shared with other code live in static AppSettings fields
 * (keyboardLayout, activePanel, sendResetKey) and in the static shiftActive and suggestionFrame.
 */

    boolean emailField;

    // Reset the whole input surface to the default logical state.
    public void resetKeyboardState() {
        handled = false;

        keyboardView.initTypefaces();
        capsFlagB = false;
        // Layout 0 in an email field sets capitalizeAllowed to true, and any other layout sets it
        // to false. Layout 0 outside an email field keeps whatever value was there before.
        if (AppSettings.keyboardMode != 0) {
            capitalizeAllowed = false;
        } else if (AppSettings.keyboardMode == 0 && emailField) {
            capitalizeAllowed = true;
        }

        suggestionBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        // remove any overlay grids and return the normal keyboard body to the screen
        mainContainer.removeView(emojiGrid);
        mainContainer.removeView(artGrid);
        mainContainer.removeView(artGrid2);
        bottomBar2.setVisibility(View.GONE);
        // This is set only after the emoji and art grids are removed, so the shared panel index
        // agrees with what is on screen.
        AppSettings.langChangeFlag = 0;
        createKeyboard();
        keyboardView.setKeyboard(currentKeyboard);

        // capsFlagB was set to false a few lines above, so only AppSettings.switchResetEnabled decides
        // this branch. Both shift flags are cleared before key code -1 and twelve -1 codes are
        // passed to onKey.
        if (!capsFlagB && AppSettings.switchResetEnabled) {
            autoShift = false;
            shiftActive = false;
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }
        // commit() writes the editor's changes synchronously, so the flag is stored as 0 before
        // this method goes on.
        prefsEditor.putInt("flg_lang_change", 0);
        prefsEditor.commit();

        // Any exception here is swallowed. If clear() throws, the two visibility changes below are
        // skipped without notice.
        try {
            suggestionWords.clear();
            addWordLayout.setVisibility(View.GONE);
            defaultBarLayout.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        keyboardView.setAnimation(anim);
    }

    // Commits the entry at the given index into the current input field
    public void commitMoodArt(int index) {
        if (index >= EmojiData.moodArt.length) return; // a downloaded art item has no text
        InputConnection ic = getCurrentInputConnection();
        // The index must be inside EmojiData.moodArt. A newCursorPosition of 1 puts the cursor
        // just after the inserted text.
        ic.commitText(EmojiData.moodArt[index], 1);
    }

    // Hides the second-layout button for the listed layouts and shows it for all others
    public void updateLay2Button() {
        switch (AppSettings.keyboardMode) {
            case 3:
            case 13:
            case 17:
            case 21:
            case 22:
            case 23:
            case 27:
            case 32:
            case 37:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                rootView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
                break;
            default:
                // For layouts not in the list, the button is shown only if it is currently GONE.
                // An INVISIBLE button stays as it is: layout 5 with a GONE button becomes VISIBLE,
                // but layout 5 with an INVISIBLE button does not change.
                if (rootView.findViewById(R.id.setKeyboardLay2Btn).getVisibility() == View.GONE) {
                    rootView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.VISIBLE);
                } else {
                    break;
                }
        }
    }

    /**
     * Works like commitMoodArt but reads EmojiData.natureArt. The same index-range rule and cursor
     * placement apply to the commit methods below, each with its own array.
     */
    public void commitNatureArt(int index) {
        if (index >= EmojiData.natureArt.length) return; // a downloaded art item has no text
        InputConnection ic = getCurrentInputConnection();
        ic.commitText(EmojiData.natureArt[index], 1);
    }

    public void showPlaceholder() {
        // The placeholder grid replaces the suggestion list only when an adapter exists and the
        // shared frame is visible. Otherwise nothing changes.
        if (suggestionAdapter != null && suggestionFrame.getVisibility() == View.VISIBLE) {
            gridContainer.setVisibility(View.VISIBLE);
            suggestionList.setVisibility(View.GONE);
        }
    }

    public void commitCarEmoji(int index) {
        InputConnection ic = getCurrentInputConnection();
        ic.commitText(EmojiData.carCodes[index], 1);
    }

    public void performKeyFeedback() {
        // A value of zero or more goes to the vibrator helper. The null checks mean no feedback at
        // all when the view or helper does not exist.
        if (lastEventTime < 0L) {
            if (keyboardView != null) {
                keyboardView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        } else if (keyboardHelper != null) {
            keyboardHelper.vibrate(lastEventTime);
        }
    }

    public void commitBellEmoji(int index) {
        InputConnection ic = getCurrentInputConnection();
        ic.commitText(EmojiData.bellCodes[index], 1);
    }


    public void commitFlowerEmoji(int index) {
        InputConnection ic = getCurrentInputConnection();
        ic.commitText(EmojiData.flowerCodes[index], 1);

    }

    public void commitSymbolEmoji(int index) {
        InputConnection ic = getCurrentInputConnection();
        ic.commitText(EmojiData.symbolCodes[index], 1);

    }


    public void switchPanel(int arg) {
        Animation anim;
        // Arguments 0 to 4 choose the main, second, third, fourth and fifth layout, and each
        // starts a fade-out on the popup container before switching.
        switch (arg) {
            case 0:
                anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                popupContainer.setAnimation(anim);
                switchToMainLayout();
                break;
            case 1:
                anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                popupContainer.setAnimation(anim);
                switchToSecondLayout();
                break;
            case 2:
                anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                popupContainer.setAnimation(anim);
                switchToThirdLayout();
                break;
            case 3:
                anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                popupContainer.setAnimation(anim);
                switchToFourthLayout();
                break;
            case 4:
                anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                popupContainer.setAnimation(anim);
                switchToFifthLayout();
                break;
            default:
                // An unknown argument such as 7 returns here, so the popup container keeps its
                // views and no animation is set.
                return;
        }
        // Runs only after one of the five layout switches has completed.
        popupContainer.removeAllViews();
    }

    /**
     * Main initialization of the input method component.  Be sure to call
     * to super class.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("IMServiceSimpleIME", "#onCreate");
        dictionaryHelper = new InputHelper(this);
        // The anonymous listener calls syncDictionaryState on the enclosing service once the
        // helper reports ready. The timing depends on InputHelper, not on onCreate.
        dictionaryHelper.setReadyListener(new InputHelper.ReadyListener() {
            @Override
            public void onReady() {
                SimpleKeypadIME.this.syncDictionaryState();
            }
        });
    }
/*
 * Builds and themes the on-screen keyboard for this input method service. onCreateInputView resets
 * per-session state, loads preferences, inflates the layout and then takes one of two theme paths:
 * a built-in theme whose drawables are picked from parallel resource-id arrays by the saved
 * tmpPos, or a downloaded theme read as image files under AppSettings.themeRoot. Both paths fill
 * the same drawable fields and blackColor, which are then handed together to the keyboard view
 * through setDrawables. The keyboard background is chosen by orientation from either a solid color
 * or a saved image, and onEvaluateInputViewShown repeats that choice each time the view is about
 * to show. onDestroy releases the dictionary helper and stops the shake detector.
 */
/**
 * Input method service of the photo keyboard.
 *
 * <p>Builds the keyboard view, applies the selected built-in or downloaded
 * theme to the keys and toolbar buttons, and sets the keyboard background
 * for the current orientation.</p>
 */
    ImageButton soundButton;
    Drawable drawableClose;
    // True from API 16, the level where View.setBackground became available; otherwise the older
    // setBackgroundDrawable is used.
    boolean hasNewBackgroundApi;
    boolean hadSelection;
    // Keyboard view found by R.id.keyboard; it receives the theme drawables, the current keyboard
    // and this service as its action listener, in that order.
    private MyKeypadKeyboardView kv;
    LinearLayout headerAnimalScroll;
    private RelativeLayout rightLayout;
    boolean flagI;

    // Creates the main visual keyboard, applies the theme and registers the keyboard action listener.
    @Override
    public View onCreateInputView() {
        // Everything up to inflation resets state, so each rebuilt view starts from the same
        // session defaults.
        flagI = false;
        // Settings load first because keyboardList, keyboardType, the color flags and the alpha
        // values read below all come from AppSettings.
        AppSettings.load(this);
        loadDictionaryFile(); // the chosen language's word list, also when no screen of the app ran

        if(android.os.Build.VERSION.SDK_INT>=16)
            hasNewBackgroundApi = true;
        // initArrayList runs only while keyboardList is still empty.
        if(AppSettings.keyboardList.size() < 1)
            initArrayList();

        initKeyboardSize();
        fromSearch = true;
        AppSettings.sessionFlag = false;
        dirty = false;
        capitalizeAllowed = false;
        hadSelection = false;
        emailField = false;
        composing = false;
        capsLocked = false;
        deleteTyped = false;
        capsLockOn = false;
        altPressed = false;
        isHidden = false;
        lastCommitted = "";
        AppSettings.keyboardReady = true;
        currentWord = "";
        handled =  false;
        this.soundLoaded = false;
        // Sound setup happens only for keyboardType 1 or above; soundLoaded has just been cleared,
        // so any earlier load is not assumed.
        if(AppSettings.selectedSound>=1) {
            initSoundPool();
        }

        dismissPickerDialog();
        // Preferences and their editor are created together exactly once and reused on later
        // rebuilds.
        if(prefs == null){
        // From API 24 on, MODE_WORLD_READABLE throws a SecurityException, so only older releases
        // open the file in that mode.
        if (Build.VERSION.SDK_INT > 23) {
            prefs = getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE);
        } else {
            prefs = getSharedPreferences(AppSettings.PREFS_NAME, MODE_WORLD_READABLE);
        }
            prefsEditor = prefs.edit();
        }
        // The stored flag overrides the in-memory AppSettings value and decides which theme branch
        // runs below.
        AppSettings.evdaLixSelected = prefs.getBoolean("evdaLixSelected", false);
        // Inflated without a parent; the service attaches the returned view itself.
        rootView = getLayoutInflater().inflate(R.layout.mykeypad10, null);
        suggestionFrame = rootView.findViewById(R.id.fl_template);
        overlayFrame = popupFrame = suggestionFrame;
        LinearLayout bgLayout = (LinearLayout) this.rootView.findViewById(R.id.llTopBg);

        ImageButton openBtn = (ImageButton) this.rootView.findViewById(R.id.btnTheme);
        openBtn.setOnClickListener(clickListener);
        closeButton = rootView.findViewById(R.id.closeImeButton);
        artTabButton = rootView.findViewById(R.id.btn_emoji);
        gifButton = rootView.findViewById(R.id.btn_gif);
        artButton = rootView.findViewById(R.id.btn_art);
        soundButton = rootView.findViewById(R.id.btn_Sound);
        soundButton.setOnClickListener(new OpenSoundClickListener());
        searchButton = rootView.findViewById(R.id.btn_Search);

        // Builds the keyboard before theming, because the key loop and setDrawables later work on
        // currentKeyboard.
        createKeyboard();

        Log.d("main","evdaLixSelected: "+ AppSettings.evdaLixSelected);
        if(!AppSettings.evdaLixSelected) {
            // pos3 joins folderNumber and theme_no as digits: folderPosition 0 with theme_no 5
            // gives folderNumber 1 and "15", so 15; folderPosition 2 with theme_no 12 gives 312.
            int theme_no = prefs.getInt("theme_no", 0);
            AppSettings.folderNumber = prefs.getInt("folderPosition", 0) + 1;
            String extra1 = AppSettings.folderNumber + "" + theme_no;
            int pos3 = Integer.parseInt(extra1);

            // tmpPos indexes every resource-id array and themeColors, which has 8 entries, so it
            // must stay within 0 to 7 and within each array's length or an
            // ArrayIndexOutOfBoundsException follows.
            int tmpPos = prefs.getInt("tmpPos", 0);
            AppSettings.themeIndex = tmpPos;
            hintIndex = tmpPos;

            Drawable artBg1 = getResources().getDrawable(buttonIds[tmpPos]);
            Drawable artBg2 = getResources().getDrawable(codesG[tmpPos]);
            Drawable artBg3 = getResources().getDrawable(codesC[tmpPos]);
            Drawable artBg4 = getResources().getDrawable(codesD[tmpPos]);
            Drawable artBg5 = getResources().getDrawable(codesE[tmpPos]);

            Drawable artBg6 = getResources().getDrawable(this.codesB[tmpPos]);
            drawableMid = getResources().getDrawable(this.menuButtonBackgrounds[tmpPos]);
            normalDrawable = getResources().getDrawable(this.soundButtonBackgrounds[tmpPos]);
            drawableLeft = getResources().getDrawable(this.emojiButtonBackgrounds[tmpPos]);
            artBgDrawable = getResources().getDrawable(this.artBtnIds[tmpPos]);
            drawablePrev = getResources().getDrawable(this.gifButtonBackgrounds[tmpPos]);
            drawableQuiet = getResources().getDrawable(this.searchButtonBackgrounds[tmpPos]);
            drawableClose = getResources().getDrawable(this.closeBtnIds[tmpPos]);
            drawableSquare = getResources().getDrawable(this.topBarBackgrounds[tmpPos]);
            // Drawable alpha runs from 0, fully transparent, to 255, opaque; keyAlpha sets how
            // see-through the toolbar strip is.
            drawableSquare.setAlpha(AppSettings.topBgAlpha);
            if(hasNewBackgroundApi)
                bgLayout.setBackground(drawableSquare);
            else
                bgLayout.setBackgroundDrawable(drawableSquare);
            // The key text color comes from the same theme position as the drawables.
            blackColor = themeColors[tmpPos];

            // These casts require that the resources at these ids are nine-patch images, or a
            // ClassCastException is thrown. The buttonIds, codesG, codesC, codesB and codesE
            // entries feed both the local drawables above and these key backgrounds.
            keyBgPressed = (NinePatchDrawable) getResources().getDrawable(this.pressedKeyBackgrounds[tmpPos]);
            keyBgNormal = (NinePatchDrawable) getResources().getDrawable(this.normalKeyBackgrounds[tmpPos]);
            keyBgSpecial = (NinePatchDrawable) getResources().getDrawable(this.buttonIds[tmpPos]);
            keyBgAlt = (NinePatchDrawable) getResources().getDrawable(this.codesG[tmpPos]);
            keyBgWide = (NinePatchDrawable) getResources().getDrawable(this.codesC[tmpPos]);
            keyBgDisabled = (NinePatchDrawable) getResources().getDrawable(this.codesB[tmpPos]);
            keyBgSelected = (NinePatchDrawable) getResources().getDrawable(this.codesE[tmpPos]);
            drawableTop = getResources().getDrawable(this.popupBackgrounds[tmpPos]);
            // These four wide-key backgrounds are fixed resources, the same for every theme; the
            // downloaded branch loads the same four.
            keyBgTall = (NinePatchDrawable) getResources().getDrawable(R.drawable.ninepatch_key_wide_dark_pressed);
            keyBgDark = (NinePatchDrawable) getResources().getDrawable(R.drawable.ninepatch_key_wide_dark_normal);
            keyBgLight = (NinePatchDrawable) getResources().getDrawable(R.drawable.ninepatch_key_wide_light_normal);
            keyBgHighlight = (NinePatchDrawable) getResources().getDrawable(R.drawable.ninepatch_key_wide_light_pressed);

            // SRC_IN keeps each icon's alpha shape and fills it with themeColor, so the toolbar
            // icons turn one flat color. The strip background, the popup drawable and the key
            // backgrounds are not tinted.
            if(AppSettings.isColorCodeChanged){
                drawableClose.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));



                drawableMid.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
                artBgDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
                drawableQuiet.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
                drawableLeft.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
                normalDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
                drawablePrev.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));

            }
            // Both branches give the same buttons the same drawables; only the setter differs by
            // API level.
            if(hasNewBackgroundApi) {
                openBtn.setBackground(drawableMid);
                artTabButton.setBackground(drawableLeft);
                soundButton.setBackground(normalDrawable);
                artButton.setBackground(artBgDrawable);
                gifButton.setBackground(drawablePrev);
                searchButton.setBackground(drawableQuiet);
                closeButton.setBackground(drawableClose);
            }
            else{
                openBtn.setBackgroundDrawable(drawableMid);
                artTabButton.setBackgroundDrawable(drawableLeft);
                soundButton.setBackground(normalDrawable);
                artButton.setBackgroundDrawable(artBgDrawable);
                gifButton.setBackground(drawablePrev);
                searchButton.setBackgroundDrawable(drawableQuiet);
                closeButton.setBackgroundDrawable(drawableClose);
            }
        } else {
            // A downloaded theme is a folder of images: toolbar icons in pressed and unpressed
            // pairs, a top_bg.png strip, and per-density nine-patch key and popup images.
            String root = AppSettings.themeRoot;
            int themeNumber = AppSettings.themeNumber;
            try{
                // With themeRoot "/data/t" and themeNumber 3 this gives "/data/t/theme3/", and
                // every file name below is appended to it.
                String path = AppSettings.themeRoot + "/theme" + AppSettings.themeNumber + "/";
                String path2 = "";
                String path3 = "";
                String path4 = "";
                String menuPresedPath = path + "menu_presed.png";
                String menuUnpresedPath = path + "menu_unpresed.png";
                String emojiPresedPath = path + "emoji_presed.png";
                String emojiUnpresedPath = path + "emoji_unpresed.png";
                String artPresedPath = path + "art_presed.png";
                String artUnpresedPath = path + "art_unpresed.png";
                String gifPresedPath = path + "gif_presed.png";
                String gifUnpresedPath = path + "gif_unpresed.png";
                String searchPresedPath = path + "search_presed.png";
                String searchUnpresedPath = path + "search_unpresed.png";
                String closePresedPath = path + "close_presed.png";
                String closeUnpresedPath = path + "close_unpresed.png";
                String soundPresedPath = path + "sound_presed.png";
                String soundUnpresedPath = path + "sound_unpresed.png";
                // LOW shares the mdpi folder. Densities with no case, such as 420 or 560 dpi, fall
                // to default and use xhdpi, and XXXHIGH ends there as well.
                int density = getResources().getDisplayMetrics().densityDpi;
                switch (density){
                    case DisplayMetrics.DENSITY_LOW:
                    case DisplayMetrics.DENSITY_MEDIUM:
                        path2 = path + "mdpi/key_presed" + ".9.png";
                        path3 = path + "mdpi/key_unpresed" + ".9.png";
                        path4 = path + "mdpi/popup_bg" + ".9.png";
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        path2 = path + "hdpi/key_presed" + ".9.png";
                        path3 = path + "hdpi/key_unpresed" + ".9.png";
                        path4 = path + "hdpi/popup_bg" + ".9.png";
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        path2 = path + "xhdpi/key_presed" + ".9.png";
                        path3 = path + "xhdpi/key_unpresed" + ".9.png";
                        path4 = path + "xhdpi/popup_bg" + ".9.png";
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        path2 = path + "xxhdpi/key_presed" + ".9.png";
                        path3 = path + "xxhdpi/key_unpresed" + ".9.png";
                        path4 = path + "xxhdpi/popup_bg" + ".9.png";
                        break;
                    case DisplayMetrics.DENSITY_XXXHIGH:
                        path2 = path + "xxxhdpi/key_presed" + ".9.png";
                        path3 = path + "xxxhdpi/key_unpresed" + ".9.png";
                        path4 = path + "xxxhdpi/popup_bg" + ".9.png";
                        // no break: the xhdpi paths below replace these
                    default:
                        path2 = path + "xhdpi/key_presed" + ".9.png";
                        path3 = path + "xhdpi/key_unpresed" + ".9.png";
                        path4 = path + "xhdpi/popup_bg" + ".9.png";
                }

                BitmapFactory.Options bitmapOpt = new BitmapFactory.Options();
                // ARGB_8888 keeps a full alpha channel, so translucent edges in the key images
                // survive decoding.
                bitmapOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // decodeFile returns null when the file is missing or cannot be decoded. The
                // key_presed image becomes keyBgPressed and key_unpresed becomes keyBgNormal.
                Bitmap bitmap = BitmapFactory.decodeFile(path2, bitmapOpt);

                keyBgPressed = NinePatchFactory.create(getResources(), bitmap, null);
                bitmap = BitmapFactory.decodeFile(path3, bitmapOpt);
                keyBgNormal = NinePatchFactory.create(getResources(), bitmap, null);
                // A downloaded theme supplies only the two key images and the popup, so the other
                // key backgrounds come from built-in theme 0.
                keyBgSpecial = (NinePatchDrawable) getResources().getDrawable(this.buttonIds[0]);
                keyBgAlt = (NinePatchDrawable) getResources().getDrawable(this.codesG[0]);
                keyBgWide = (NinePatchDrawable) getResources().getDrawable(this.codesC[0]);
                keyBgDisabled = (NinePatchDrawable) getResources().getDrawable(this.codesB[0]);
                keyBgSelected = (NinePatchDrawable) getResources().getDrawable(this.codesE[0]);
                blackColor = AppSettings.keyTextColor;
                bitmap = BitmapFactory.decodeFile(path4, bitmapOpt);
                // The popup background is the third per-density nine-patch, popup_bg.
                drawableTop = NinePatchFactory.create(getResources(), bitmap, null);
                keyBgTall = (NinePatchDrawable) getResources().getDrawable(R.drawable.ninepatch_key_wide_dark_pressed);
                keyBgDark = (NinePatchDrawable) getResources().getDrawable(R.drawable.ninepatch_key_wide_dark_normal);
                keyBgLight = (NinePatchDrawable) getResources().getDrawable(R.drawable.ninepatch_key_wide_light_normal);
                keyBgHighlight = (NinePatchDrawable) getResources().getDrawable(R.drawable.ninepatch_key_wide_light_pressed);
                // A StateListDrawable uses the first state set that matches the view's state, so
                // the pressed entry is added first and the not-pressed entry, marked with the
                // negated attribute, covers every other case.
                StateListDrawable menu = new StateListDrawable();

                menu.addState(new int[] {android.R.attr.state_pressed},
                        Drawable.createFromPath(menuPresedPath));
                menu.addState(new int[] { -android.R.attr.state_pressed },
                        Drawable.createFromPath(menuUnpresedPath));

                StateListDrawable emoji = new StateListDrawable();

                emoji.addState(new int[] {android.R.attr.state_pressed},
                        Drawable.createFromPath(emojiPresedPath));
                emoji.addState(new int[] { -android.R.attr.state_pressed },
                        Drawable.createFromPath(emojiUnpresedPath));

                StateListDrawable sound = new StateListDrawable();

                sound.addState(new int[] {android.R.attr.state_pressed},
                        Drawable.createFromPath(soundPresedPath));
                sound.addState(new int[] { -android.R.attr.state_pressed },
                        Drawable.createFromPath(soundUnpresedPath));

                StateListDrawable art = new StateListDrawable();

                art.addState(new int[] {android.R.attr.state_pressed},
                        Drawable.createFromPath(artPresedPath));
                art.addState(new int[] { -android.R.attr.state_pressed },
                        Drawable.createFromPath(artUnpresedPath));

                StateListDrawable gif = new StateListDrawable();

                gif.addState(new int[] {android.R.attr.state_pressed},
                        Drawable.createFromPath(gifPresedPath));
                gif.addState(new int[] { -android.R.attr.state_pressed },
                        Drawable.createFromPath(gifUnpresedPath));

                StateListDrawable search = new StateListDrawable();

                search.addState(new int[] {android.R.attr.state_pressed},
                        Drawable.createFromPath(searchPresedPath));
                search.addState(new int[] { -android.R.attr.state_pressed },
                        Drawable.createFromPath(searchUnpresedPath));

                StateListDrawable close = new StateListDrawable();

                close.addState(new int[] {android.R.attr.state_pressed},
                        Drawable.createFromPath(closePresedPath));
                close.addState(new int[] { -android.R.attr.state_pressed },
                        Drawable.createFromPath(closeUnpresedPath));

                // Same SRC_IN tint as the built-in branch, applied to all seven state lists, sound
                // and gif included.
                if(AppSettings.isColorCodeChanged){
                    close.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
                    menu.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
                    art.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
                    search.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
                    emoji.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
                    sound.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
                    gif.setColorFilter(new PorterDuffColorFilter(AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));

                }
                // path is reused here and now names the strip image instead of the theme folder.
                path = path + "top_bg.png";
                drawableSquare = Drawable.createFromPath(path);
                // createFromPath gives null for a missing top_bg.png; setAlpha then throws, and
                // control passes to the fallback in the catch block.
                drawableSquare.setAlpha(AppSettings.topBgAlpha);
                if(hasNewBackgroundApi) {
                    bgLayout.setBackground(drawableSquare);
                    openBtn.setBackground(menu);
                    artTabButton.setBackground(emoji);
                    soundButton.setBackground(sound);
                    artButton.setBackground(art);
                    gifButton.setBackground(gif);
                    searchButton.setBackground(search);
                    closeButton.setBackground(close);

                }
                else{
                    bgLayout.setBackgroundDrawable(drawableSquare);

                    openBtn.setBackgroundDrawable(menu);
                    artTabButton.setBackgroundDrawable(emoji);
                    soundButton.setBackground(sound);
                    artButton.setBackground(art);
                    gifButton.setBackground(gif);
                    searchButton.setBackgroundDrawable(search);
                    closeButton.setBackgroundDrawable(close);
                }
            } catch (Exception e){
                // the downloaded theme could not be loaded: fall back to the first built-in theme and rebuild
                AppSettings.evdaLixSelected = false;
                // Every preference is written before commit and the nested call, so the nested
                // call reads evdaLixSelected as false and builds the built-in theme at
                // position 0 instead of trying the same downloaded theme again.
                prefsEditor.putBoolean("evdaLixSelected",false);
                AppSettings.resetBackground(getApplicationContext(), 0);
                prefsEditor.putBoolean("isSelectedAll", false);
                prefsEditor.putBoolean("staticTheme", true);
                prefsEditor.putString("selectedTheme", "staticTheme/static 1.png");
                prefsEditor.putString("folderName", "staticTheme");
                prefsEditor.putInt("folderPosition", 0);
                prefsEditor.putString("packName", getPackageName());
                prefsEditor.putBoolean("isFirst", false);
                prefsEditor.putInt("textColorCode", Color.WHITE);
                prefsEditor.putInt("tmpPos", 0);
                // commit writes synchronously and returns only after the values are saved.
                prefsEditor.commit();
                // The nested call's return value is dropped; this call then carries on with the
                // shared fields the nested call filled and returns rootView, which the nested call
                // replaced.
                onCreateInputView();
            }
        }
        // Setup from here runs for both theme branches, including after the fallback.
        this.keyViewMap = new HashMap<>();
        dialogShown = false;
        // Gives AppSettings a reference to this service.
        AppSettings.attachTo(this);
        symbolMode = false;
        shiftActive = false;

        bottomBar2 = (LinearLayout) rootView.findViewById(R.id.rl_headertext);
        extraLayout = (LinearLayout) rootView.findViewById(R.id.rl_headerart);
        headerAnimalScroll = (LinearLayout) rootView.findViewById(R.id.hs_headeranimal);
        bottomRow = (LinearLayout) rootView.findViewById(R.id.ll_headeranimal);
        contentsLayout = (RelativeLayout) rootView.findViewById(R.id.contents);
        mainContainer = (RelativeLayout) rootView.findViewById(R.id.contents1);
        kv = (MyKeypadKeyboardView) this.rootView.findViewById(R.id.keyboard);
        keyboardView = kv;

        suggestionBar = (LinearLayout) rootView.findViewById(R.id.keyboardly);
        // bindViews and setupClickListeners run only after every layout view above has been looked
        // up.
        bindViews(rootView);
        setupClickListeners();

        // The background is either a solid bgColor or an image saved in the app's files directory,
        // with separate choices and files for portrait and landscape. The same logic is repeated
        // in onEvaluateInputViewShown, so both must change together.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (AppSettings.portraitBgColorChanged) {
                contentsLayout.setBackgroundColor(AppSettings.defaultBgColor);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir()
                        .getAbsolutePath() + "/keyboard_image.png");
                // A missing or unreadable image file gives a null bitmap, and the layout keeps
                // whatever background it already had.
                if (bitmap != null) {
                    contentsLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            }
        } else {
            if (AppSettings.landscapeBgColorChanged) {
                contentsLayout.setBackgroundColor(AppSettings.defaultBgColor);

            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir()
                        .getAbsolutePath() + "/keyboard_image_land.png");
                if (bitmap != null) {
                    contentsLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            }
        }

        // Keys drawn by the keyboard view itself lose their XML icon
        for(Keyboard.Key key : currentKeyboard.getKeys()) {
            int code = Integer.parseInt(key.codes[0]+"");

            // 32 is the space character. Keys whose first code is one of these lose their XML
            // icon; only codes[0] is checked.
            if(code == -978903 || code == -2264 || code == Keyboard.KEYCODE_SHIFT || code == 32){
                key.icon = null;
            } else if (code == -6003 || code == -6002 || code == -2831 || code == -2830) {
                key.label = key.label;
            } else if(code == Keyboard.KEYCODE_DELETE || code == Keyboard.KEYCODE_DONE){
                key.icon = null;
            }
        }

        // Key backgrounds take popupAlpha, not the keyAlpha used for the toolbar strip.
        keyBgPressed.setAlpha(AppSettings.keyTransparency);
        keyBgNormal.setAlpha(AppSettings.keyTransparency);
        // The arguments are positional: the pressed and normal backgrounds, the text color, then
        // the remaining nine-patches and the popup drawable, in the order the view expects.
        kv.setDrawables(keyBgPressed, keyBgNormal, blackColor, keyBgWide, keyBgSpecial, keyBgAlt, keyBgDisabled, keyBgSelected, drawableTop, keyBgTall, keyBgDark, keyBgLight, keyBgHighlight);
        // A BitmapDrawable with no bitmap draws nothing, so the keyboard view paints no background
        // of its own.
        kv.setBackgroundDrawable(new BitmapDrawable());

        kv.setKeyboard(currentKeyboard);
        // This service receives the key events, as it implements OnKeyboardActionListener.
        kv.setOnKeyboardActionListener(this);
        // Requests a redraw so the keys appear with the drawables just set.
        kv.invalidate();
        return rootView;
    }

    // Handles any cleanup needed when the input service is destroyed.
    @Override
    public void onDestroy() {
        // Superclass teardown runs first; the service's own resources are released after it.
        super.onDestroy();
        // Copied into a local so the null check and the release call use the same reference.
        InputHelper dictionaryHelper = this.dictionaryHelper;
        if(dictionaryHelper!=null)
            dictionaryHelper.release(this);
        // The detector is stopped only while it reports being registered.
        if(ShakeDetector.isRegistered()){
            ShakeDetector.stop();
        }
        lastCommitted = "";
    }

    // Re-applies the current keyboard background when the IME becomes visible again.
    @Override
    public boolean onEvaluateInputViewShown() {
        // rootView is null until the first onCreateInputView, and then no background is applied.
        if(this.rootView!=null) {
            // The background is chosen again on every evaluation, so changes to orientation or
            // background settings since the view was built take effect; in image mode this decodes
            // the file from disk each time.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (AppSettings.portraitBgColorChanged) {
                    contentsLayout.setBackgroundColor(AppSettings.defaultBgColor);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir()
                            .getAbsolutePath() + "/keyboard_image.png");
                    if (bitmap != null) {
                        contentsLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                }
            } else {
                if (AppSettings.landscapeBgColorChanged) {
                    contentsLayout.setBackgroundColor(AppSettings.defaultBgColor);

                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir()
                            .getAbsolutePath() + "/keyboard_image_land.png");
                    if (bitmap != null) {
                        contentsLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                }
            }
        }
        // Visibility itself is left to the superclass; this method only refreshes the background
        // first.
        return super.onEvaluateInputViewShown();
    }


    @Override
    public void onFinishInput() {
        // Only delegates to the superclass; no state of this service is cleared here.
        super.onFinishInput();
    }
/*
 * Handles every key press of a custom soft keyboard that runs as an input method service. onKey
 * maps each primary code to one of four things: a layout switch, a panel toggle, an editing action
 * on the current InputConnection, or committed text. Shift state is spread over shiftActive,
 * capsLocked, capsFlagB and isSwitchPending, which onKey reads and rewrites, and several paths
 * call onKey again with the shift code to flip that state. Typed characters also grow currentWord,
 * which filters the suggestion adapter while the suggestion frame is visible. Static flags in
 * KeyboardSettings gate input, auto caps and suggestions.
 */
/**
 * Service that is also the keyboard view's action listener. The delayed shift reset posted from
 * onKey uses a Handler created without a looper argument, so it runs later on the thread that
 * created it.
 */
	boolean keyboardCollapsed;
	Drawable keyDrawable;
	Drawable pressedKeyDrawable;
	Drawable shiftKeyDrawable;
	/**
	 * While set, Delete removes the whole picked suggestion and the space after it instead of one
	 * character.
	 */
	boolean suggestionPicked;
	String pickedSuggestion;
	boolean deleteOn;
	boolean deleteWordMode;
	/**
	 * Layout resource ids for layout types 2, 3 and 4, indexed by AppSettings.keyboardMode.
	 * An index past the end throws ArrayIndexOutOfBoundsException when returning to letters.
	 */
	int[] gapKeyboards;
	int[] rightKeyboards;
	int[] leftKeyboards;
	ArrayList<String> wordList;
	int layoutVariant;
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
	 * Dispatches one key press. Every call first does three things: it records the code in
	 * AppSettings.lastKeyCode, clears handled and flagI, and removes the emoji and art grids
	 * while hiding the extra bars. If AppSettings.ignoreKey is set, the whole press is
	 * swallowed and the flag cleared. Recursive calls with Keyboard.KEYCODE_SHIFT repeat this
	 * prologue and overwrite lastKeyCode with the shift code.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onKey(int primaryCode, int[] keyCodes) {
		AppSettings.lastKeyCode = primaryCode;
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
		if (AppSettings.ignoreKey) {
			keyboardView.invalidateAllKeys();
			AppSettings.ignoreKey = false;
		} else {

			switch (primaryCode) {

			// Turns on sticky caps: the capital layout is loaded and all three shift flags are
			// set, so the next return to letters restores it.
			case -978903:
				AppSettings.keyboardUsed = true;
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
				AppSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty1, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -978901:
				symbolMode = true;
				AppSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -97255:
				symbolMode = true;
				AppSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty3, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -99255:
				symbolMode = true;
				AppSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -97890:
				symbolMode = true;
				AppSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty1, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -972550:
				symbolMode = true;
				AppSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty3, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -9789001:
				symbolMode = true;
				AppSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty2, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			case -9789020:
				symbolMode = true;
				AppSettings.keyboardUsed = true;
				currentKeyboard = new ResizedKeyboard(this,
						R.xml.sym_querty2, keyboardMode, 1);
				keyboardView.setKeyboard(currentKeyboard);
				clearKeyIcons(false);
				keyboardView.invalidateAllKeys();
				break;

			// Return to letters: the layout array is chosen by layoutType and the entry by
			// languageIndex, with mode 0. Types outside 0 to 4 leave currentKeyboard as it was.
			case -2831:

				AppSettings.keyboardUsed = true;
				symbolMode = false;

				if (AppSettings.langChangeFlag == 0) {
					currentKeyboard = new ResizedKeyboard(this, defaultKeyboards[AppSettings.keyboardMode], keyboardMode, 0);
				} else if (AppSettings.langChangeFlag == 1) {
					currentKeyboard = new ResizedKeyboard(this, secondLayoutKeyboards[AppSettings.keyboardMode], keyboardMode, 0);
				}else if (AppSettings.langChangeFlag == 2) {
					currentKeyboard = new ResizedKeyboard(
							this,
							gapKeyboards[AppSettings.keyboardMode],
							keyboardMode, 0);
				}else if (AppSettings.langChangeFlag == 3) {
					currentKeyboard = new ResizedKeyboard(
							this,
							rightKeyboards[AppSettings.keyboardMode], keyboardMode, 0);
				}
				else if (AppSettings.langChangeFlag == 4) {
					currentKeyboard = new ResizedKeyboard(
							this,
							leftKeyboards[AppSettings.keyboardMode],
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
							&& !capsFlagB && AppSettings.capsEnabled) {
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

				AppSettings.keyboardUsed = true;
				symbolMode = false;

				if (AppSettings.langChangeFlag == 0) {
					currentKeyboard = new ResizedKeyboard(this, defaultKeyboards[AppSettings.keyboardMode], keyboardMode, 0);
				} else if (AppSettings.langChangeFlag == 1) {
					currentKeyboard = new ResizedKeyboard(this, secondLayoutKeyboards[AppSettings.keyboardMode], keyboardMode, 0);
				}else if (AppSettings.langChangeFlag == 2) {
					currentKeyboard = new ResizedKeyboard(
							this,
							gapKeyboards[AppSettings.keyboardMode],
							keyboardMode, 0);
				}else if (AppSettings.langChangeFlag == 3) {
					currentKeyboard = new ResizedKeyboard(
							this,
							rightKeyboards[AppSettings.keyboardMode], keyboardMode, 0);
				}
				else if (AppSettings.langChangeFlag == 4) {
					currentKeyboard = new ResizedKeyboard(
							this,
							leftKeyboards[AppSettings.keyboardMode],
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
							&& !capsFlagB && AppSettings.capsEnabled) {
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
			// AppSettings.keyboardChanged was set while the panel was open.
			case -5020:
				fromSearch = true;
				capsLockOn = false;

				if (!deleteWordMode) {
					deleteWordMode = true;
					handled = true;
					AppSettings.keyboardUsed = true;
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
					AppSettings.tabIndex = 0;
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
					if (AppSettings.keyboardChanged) {
						AppSettings.keyboardChanged = false;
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
				AppSettings.keyboardUsed = true;
				if (AppSettings.capsEnabled) {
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
					if (!AppSettings.usesShiftKeyState()) {
						return;
					}

					if (shiftActive) {
						capsLocked = false;
						AppSettings.shiftOn = true;
					} else {
						AppSettings.shiftOn = false;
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
						if (AppSettings.usesShiftKeyState()) {
							AppSettings.shiftOn = false;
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

					if (AppSettings.usesShiftKeyState()) {
						AppSettings.shiftOn = true;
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
				AppSettings.keyboardUsed = true;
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
					if (AppSettings.searchInBrowser) {
						if (SearchGoogleActivity.activeInstance != null) {
							SearchGoogleActivity.activeInstance.finish();
						}
						// The field text is URI-encoded so spaces and symbols survive inside the
						// query parameter.
						// It is read around the cursor, since not every editor gives extracted text.
						String googleSearch = ("http://www.google.co.in/search?hl=en&ie=ISO-8859-1&q="
								+ Uri.encode(getCurrentInputConnection()
										.getTextBeforeCursor(Integer.MAX_VALUE, 0) + ""
										+ getCurrentInputConnection().getTextAfterCursor(Integer.MAX_VALUE, 0)));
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
					if (!capsFlagB && AppSettings.capsEnabled) {
						capsLocked = false;
						shiftActive = true;
						composingText = "";
						AppSettings.shiftOn = true;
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
					suggestionPicked = false;
					break;
				}
				AppSettings.keyboardUsed = true;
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
								&& AppSettings.capsEnabled) {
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
					AppSettings.ignoreKey = false;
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
					AppSettings.keyboardUsed = true;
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
					AppSettings.tabIndex = 0;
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
					if (AppSettings.keyboardChanged) {
						AppSettings.keyboardChanged = false;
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
					AppSettings.keyboardUsed = true;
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
					AppSettings.tabIndex = 0;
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
					if (AppSettings.keyboardChanged) {
						AppSettings.keyboardChanged = false;
						createKeyboard();
						keyboardView.setKeyboard(currentKeyboard);
					}
				}

				break;

			// Shifted numeric layout, chosen by layoutType; type 1 matches no branch and keeps the
			// current keyboard. Shift is cleared in every case.
			case -1763:
				symbolMode = true;
				AppSettings.keyboardUsed = true;
				if (AppSettings.langChangeFlag == 0) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.numeric_shift_querty, keyboardMode, 1);
				} else if (AppSettings.langChangeFlag == 2) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.layout3_numeric_shift_querty, keyboardMode, 1);
				} else if (AppSettings.langChangeFlag == 3) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.right_numeric_shift_querty, keyboardMode, 1);
				} else if (AppSettings.langChangeFlag == 4) {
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

				AppSettings.keyboardUsed = true;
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
				AppSettings.keyboardUsed = true;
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
						if (AppSettings.capsEnabled) {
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
				AppSettings.keyboardUsed = true;
				if (AppSettings.langChangeFlag == 0) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.numeric_querty, keyboardMode, 1);
				} else if (AppSettings.langChangeFlag == 2) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.layout3_numeric_querty, keyboardMode, 1);
				} else if (AppSettings.langChangeFlag == 3) {
					currentKeyboard = new ResizedKeyboard(this,
							R.xml.right_numeric_querty, keyboardMode, 1);
				} else if (AppSettings.langChangeFlag == 4) {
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
			// AppSettings.keyboardChanged and keyboardCollapsed.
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
					editBarLayout.setVisibility(View.GONE); // the Edit button's bar gives way to the buttons
					defaultBarLayout.setVisibility(View.VISIBLE);
					keyboardView.setVisibility(View.VISIBLE);
					createKeyboard();
					keyboardView.setKeyboard(currentKeyboard);
					keyboardView.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fadein));
					AppSettings.keyboardChanged = false;
					keyboardCollapsed = false;
					if (AppSettings.usesShiftKeyState()) {
						AppSettings.shiftOn = false;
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
							if (AppSettings.capsEnabled) {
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
			// and shift is active, and committed. AppSettings.gestureWordReady suppresses the
			// commit and the word update, but not the shift and suggestion bookkeeping.
			default:
				suggestionCommitted = primaryCode == ' '; // a pick replaces a word typed on, follows a finished one
				suggestionPicked = false;
				if (capsLockOn) {
					currentWord = "";
					capsLockOn = false;
				}
				char code = (char) primaryCode;
				if (capitalizeAllowed) {
					AppSettings.gestureWordReady = false;
				}
				if (hadSelection) {
					AppSettings.gestureWordReady = false;
				}
				isHidden = false;
				if (Character.isLetter(code) && shiftActive) {

					code = Character.toUpperCase(code);
					if (!AppSettings.gestureWordReady) {

						inputConnection.commitText(
								String.valueOf(code), 1);
						keyboardView.gestureActive = false;
						// One-shot shift: capsLocked is set at once so only the first capital
						// schedules a reset. The delay is 800 ms on layout type 1 without sticky
						// caps and 0 otherwise; either way the reset runs on a later message, not
						// inside this call.
						if (!capsLocked) {
							int handlerDelay = 0;

							if ((AppSettings.langChangeFlag == 1) && !capsFlagB) {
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
										if (AppSettings.capsEnabled) {
											if (AppSettings.usesShiftKeyState()) {
												updateKeyboard();
												shiftActive = false;
												AppSettings.shiftOn = false;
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
					if (AppSettings.suggestionsEnabled) {
						if (autoCaps) {
							updateSuggestions(primaryCode, inputConnection);
						}
					}

					if (suggestionAdapter != null
							&& suggestionFrame.getVisibility() == View.VISIBLE) {
						if (!AppSettings.gestureWordReady) {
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

					if (!AppSettings.gestureWordReady) {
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
						if (AppSettings.capsEnabled) {
							if (autoCaps) {
								shiftActive = true;
								AppSettings.shiftOn = true;
								capsLocked = false;
								reloadKeyboard2();
							}
						}
					}

					// In this branch currentWord was already extended, unlike the shifted branch
					// above.
					if (AppSettings.suggestionsEnabled) {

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
/*
 * Runs an Android input method that drives a custom keyboard view and a word-suggestion bar.
 * onStartInputView picks a keyboard layout and capitalization flags from the editor's input type,
 * then starts a background dictionary load. Key presses record the key code in KeyboardGlobals and
 * trigger preview, sound and feedback. Releasing a single-pointer gesture runs a background
 * prediction from the last two key codes and the typed text, commits the word and fills the hint
 * list. KeyboardSaveTask and KeyLoadTask fill the same hint list from composingText, sharing
 * suggestionWords with the gesture path and switching between addWordLayout and defaultBarLayout.
 */
	Drawable backgroundDrawable;
	boolean inputViewReady;
	String lastCommitted2;
	int[] primaryCodes;
	int[] secondaryCodes;
	private int[] symbolCodes;
	private int[] shiftCodes;
	private int[] numberCodes;
	private int[] accentCodes;
	private int[] extraCodes;
	int selectionIndex;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// While the search activity is open, the back key acts only on ACTION_UP, and closes the
		// search only if backKeyClosesSearch is set.
		if(SearchGoogleActivity.activeInstance!=null)
			if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
				if (event.getAction()==KeyEvent.ACTION_DOWN
						&& event.getRepeatCount()==0) {

				}
				else if (event.getAction()==KeyEvent.ACTION_UP) {
					if(AppSettings.backKeyClosesSearch)
						SearchGoogleActivity.activeInstance.onBackPressed();
				}
			}
		// Every key-up stops the shake detector and clears lastCommitted, whatever key it was.
		if(ShakeDetector.isRegistered()) ShakeDetector.stop();
		lastCommitted="";
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onPress(int primaryCode) {

		// Stored globally so gesture prediction in onRelease can read it as the current key.
		AppSettings.currentKeyCode=primaryCode;

		// The built-in preview is turned off in both branches; only showKeyPreview draws one, and
		// only when both flags allow it.
		if(AppSettings.previewEnabled && fromSearch){
			keyboardView.setPreviewEnabled(false);
			keyboardView.showKeyPreview(primaryCode);}
		else
			keyboardView.setPreviewEnabled(false);

		if(AppSettings.soundEnabled)
			playKeySound(primaryCode);
		if(AppSettings.vibrationEnabled)
			performKeyFeedback();
	}

	/**
	 * Prediction runs only when capitalizeAllowed is false, exactly one pointer is down and a
	 * gesture is active; otherwise releasing does nothing.
	 */
	@Override	public void onRelease(int code){
		AppSettings.previousKeyCode = code;
		if(capitalizeAllowed);
		else if(keyboardView.pointerCount==1&&keyboardView.gestureActive)
		{
			// Predicts a word from the swipe gesture and commits it
			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
				WordPredictor prediction;
				@Override	protected String doInBackground(Void... params) {

					// Each key code becomes a one-character string, for example codes 104 and 111
					// give "h" and "o"; findWords gets the current key first.
					char previousChar=(char) AppSettings.previousKeyCode;
					char currentChar=(char) AppSettings.currentKeyCode;
					String tc1="";
					tc1+=previousChar;
					String tc2="";
					tc2+=currentChar;

					if(AppSettings.gestureWordReady) {
						// Prediction is needed only when suggestions are pending; in that case
						// autoCaps is forced back on.
						autoCaps=true;

						ArrayList<String> recommend = AppSettings.findWords(tc2,tc1);

						// WordPredictor takes an array while predict takes the list, the typed
						// length and the lowercased typed characters.
						String[] array_recommend = new String[recommend.size()];
						array_recommend = recommend.toArray(array_recommend);

						if (array_recommend.length>0) {

							prediction = new WordPredictor(array_recommend);

							composingText = prediction.predict(recommend, AppSettings.gestureWord.length(), AppSettings.gestureWord.toString().toLowerCase().toCharArray());
							suggestionWords=prediction.getResults();
							return composingText;
						}
					}
					// With nothing pending or no candidates the result is empty, and onPostExecute
					// then commits nothing.
					return "";
				}
				@Override	protected void onPostExecute(String result) {

					try {

						if(AppSettings.gestureWordReady){

							// The add-word bar and hint list replace the default bar whenever
							// suggestions are pending, even for an empty result.
							addWordLayout.setVisibility(View.VISIBLE);
							hintListView.setVisibility(View.VISIBLE);
							defaultBarLayout.setVisibility(View.GONE);

							if(result.length()>0) {
								if(AppSettings.keepSuggestionsOpen) {
									addWordLayout.setVisibility(View.VISIBLE);
									defaultBarLayout.setVisibility(View.GONE); }

								Log.d("word", "tmpstring before" +currentWord+"suggested word: "+result);
								if(suggestionAdapter!=null && suggestionFrame.getVisibility()==View.VISIBLE){
									// currentWord grows by one space and the trimmed word, so "hi"
									// plus "there" filters on "hi there".
									currentWord+=" "+result.trim();
									if(currentWord.length()>0)
										suggestionAdapter.getFilter().filter(currentWord);}

								// Reads all text before the cursor to choose the separator: after
								// "hello" the word "world" is committed as " world", in an empty
								// field as "world"; position 1 puts the cursor after it.
								if(getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0).length()!=0)
									getCurrentInputConnection().commitText(" "+result, 1);
								else
									getCurrentInputConnection().commitText(result, 1);
							}
							// Set even for an empty result, so lastCommitted2 may be "".
							deleteWordMode=true;
							lastCommitted2=result;

							ArrayList<String> newrec= prediction.getResults();
							for(String st:newrec)
								Log.d("word", "st: "+st);

							if(prediction!=null){
								if(newrec!=null){
									try {
										// Duplicates go through a HashSet, so the list afterward
										// follows the set's iteration order, not the predictor's
										// ranking.
										HashSet<String> hs = new HashSet<>();
										hs.addAll(newrec);
										newrec.clear();
										newrec.addAll(hs);

										// In upper-case mode each shortcut found in the list gets
										// its expansion inserted just after it unless already
										// present, so [x, s] becomes [x, s, e]; any error here is
										// swallowed.
										if(keyboardView.isUpperCaseMode()) {
											for(int i=0;i<ShortcutTable.shortcuts.size();i++){											  
												String input=ShortcutTable.shortcuts.get(i);
												if(newrec.contains(input) || newrec.contains(input.toLowerCase())){
													int index=newrec.indexOf(input);
													if(!newrec.contains(ShortcutTable.expansions.get(i)))
														newrec.add(index+1,ShortcutTable.expansions.get(i));   
												}}
										}
									}catch(Exception ex){}

									// The adapter is sized from the hint list's current width, so
									// layout must already have happened.
									hintListView.setAdapter(AppSettings.createHintAdapter(SimpleKeypadIME.this,newrec,hintIndex,hintListView.getWidth()));

								}
							}
							// Cleared so later releases do not predict until something sets the
							// flag again.
							AppSettings.gestureWordReady=false;
						}
						else
							deleteWordMode=false;
					} catch (Exception e) {
						// Any failure in posting resets the pending flag, the composing text and
						// the bar to its default state.
						AppSettings.gestureWordReady=false;
						deleteWordMode=false;
						composingText="";
						addWordLayout.setVisibility(View.GONE);
						defaultBarLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override	protected void onPreExecute() {

					// Clears the hint list with an empty adapter before the background work
					// starts.
					if(AppSettings.gestureWordReady) {

						addWordLayout.setVisibility(View.VISIBLE);
						hintListView.setVisibility(View.VISIBLE);
						hintListView.setAdapter(new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1));
					}
					super.onPreExecute();

				}
			};
			// The thread pool lets this run alongside other tasks; otherwise it queues on the
			// serial executor.
			if(AppSettings.useApply) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			else task.execute(new Void[0]);
		}
	}

	@SuppressLint("NewApi")
	@Override	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		// Per-field flags are reset on every start, before the input type sets them again.
		super.onStartInputView(attribute, restarting);
		capitalizeAllowed=false;
		emailField=false;
		hadSelection=false;

		if(dictionaryHelper != null) {
			dictionaryHelper.reset();
		}
		if(ShakeDetector.isAvailable(this))
			ShakeDetector.start(this);

		// Builds the input view the first time a field is shown.
		if(!inputViewReady){
			setInputView(onCreateInputView());
			inputViewReady=false;
		}

		// Splits inputType with the masks: TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD
		// (0x81) gives class 0x1 and variation 0x80.
		int foxtrotVariation = attribute.inputType  & InputType.TYPE_MASK_VARIATION;
		int foxtrotClass = attribute.inputType  & InputType.TYPE_MASK_CLASS;
		switch ((int) foxtrotClass) {

		// Number, date-time and phone fields all load the numpass_querty layout and set
		// hadSelection; only number turns off autoCaps.
		case InputType.TYPE_CLASS_NUMBER:
			dictionaryReady=false;
			currentKeyboard=new ResizedKeyboard(getApplicationContext(), R.xml.numpass_querty, keyboardMode, 0);
			keyboardView.setKeyboard(currentKeyboard);
			hadSelection=true;autoCaps=false;
			break;
		case InputType.TYPE_CLASS_DATETIME:
			currentKeyboard = new ResizedKeyboard(getApplicationContext(), R.xml.numpass_querty, keyboardMode, 0);
			keyboardView.setKeyboard(currentKeyboard);
			hadSelection=true;
			dictionaryReady=false;
			break;
		case InputType.TYPE_CLASS_PHONE:
			dictionaryReady=false;
			hadSelection=true;
			currentKeyboard = new ResizedKeyboard(getApplicationContext(), R.xml.numpass_querty, keyboardMode, 0);
			keyboardView.setKeyboard(currentKeyboard);
			capitalizeAllowed=false;
			break;
		// Text fields keep the current keyboard, except email fields with layout style 0, which
		// load the themed layout.
		case InputType.TYPE_CLASS_TEXT:
			dictionaryReady=false;

			// Both password variations turn off automatic capitals.
			if(foxtrotVariation == InputType.TYPE_TEXT_VARIATION_PASSWORD||foxtrotVariation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
			{
				autoCaps=false; 
				dictionaryReady=false;
			}
			switch (foxtrotVariation)
			{
			case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
				if(AppSettings.keyboardMode==0)
				{
					capitalizeAllowed=true;
					emailField=true;
					currentKeyboard=new ResizedKeyboard(getApplicationContext(), KeyboardThemes.layouts[AppSettings.langChangeFlag], keyboardMode, 1);
					keyboardView.setKeyboard(currentKeyboard);
				}
				autoCaps=false;
				break;
			case InputType.TYPE_TEXT_VARIATION_URI: autoCaps=false;capitalizeAllowed=false;
			break;
			case InputType.TYPE_TEXT_VARIATION_FILTER:
						capitalizeAllowed=false;
						autoCaps=false;	

				break;
			case InputType.TYPE_TEXT_VARIATION_PHONETIC:
				int inputType=attribute.inputType;
				break;
			}
			// The no-suggestions flag and, below, the auto-complete flag both disable autoCaps and
			// capitalizeAllowed.
			if ((attribute.inputType &  InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) !=0) {
				autoCaps=false;
				capitalizeAllowed=false;
			}
			int autoCorrectFlag = attribute.inputType &  InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			if ((attribute.inputType &  InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) !=0) {
				autoCaps=false;
				capitalizeAllowed=false;
				if(isFullscreenMode()) ;
				else;
			}

			// The "nm" check with a null package runs only when the package-scoped
			// "noMicrophoneKey" check fails.
			boolean fromPackage = AppSettings.hasInputFlag(getApplicationContext().getPackageName(),"noMicrophoneKey",attribute);
			boolean addedFlag = !fromPackage && AppSettings.hasInputFlag(null,"nm",attribute);
			if(fromPackage || addedFlag) dictionaryReady=false;

			break;
		}
		if(AppSettings.shouldResetFlag()) AppSettings.pendingFlag=false;
		// Keeps the action bits plus IME_FLAG_NO_ENTER_ACTION; with that flag set the value
		// matches no action, so the empty-field check below still runs.
		int keycode=getCurrentInputEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);

		if(keycode != EditorInfo.IME_ACTION_GO && keycode != EditorInfo.IME_ACTION_SEARCH
				&& keycode != EditorInfo.IME_ACTION_SEND && keycode != EditorInfo.IME_ACTION_NEXT
				&& keycode != EditorInfo.IME_ACTION_DONE)
		{
			// charAt(0) throws when nothing precedes the cursor, or when the connection or its
			// text is null; the catch treats that as an empty field.
			try{
				getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
			}
			catch(Exception ex){
				// Empty field: start with shift
				if(AppSettings.capsEnabled&&autoCaps)
				{
					// Both shift flags are cleared before onKey is sent code -1.
					autoShift=shiftActive=false;

					onKey(-1,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
				}
			}
		}

	     // A fresh WordDictionary is created on every input start and filled by DictionaryLoadTask
	     // in the background.
	     wordDictionary =new WordDictionary(getApplicationContext());

		if(AppSettings.useApply) new DictionaryLoadTask(getApplicationContext(), wordDictionary ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else new DictionaryLoadTask(getApplicationContext(), wordDictionary ).execute(new Void[0]);
			// In landscape this replaces all of the field's imeOptions with
			// IME_FLAG_NO_EXTRACT_UI.
			if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
				attribute.imeOptions=EditorInfo.IME_FLAG_NO_EXTRACT_UI;

		if(keyboardView!=null)
			keyboardView.dismissPreview();
	}

	/**
	 * The listener interface requires these callbacks; text and swipe events are ignored.
	 */
	@Override
	public void onText(CharSequence text) {
	}
	@Override
	public void swipeRight() {
	}
	@Override
	public void swipeLeft() {
	}
	@Override
	public void swipeDown() {
	}
	@Override
	public void swipeUp(){
	}
	  
	  // Suggestions after a tapped suggestion word
	  class WordSuggestionTask extends KeyboardSaveTask {}

	  // Predicts the next word from the previous one
	  class KeyboardSaveTask extends AsyncTask<Void, Void, Void>{
		  
		/**
		 * Fills suggestionWords with words seen after the last typed word, ranked by frequency;
		 * all errors are swallowed.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			String strWord ="";
			try {

				if(!composingText.equals("")) {

					composingText=composingText.trim();
					composingText+=" ";
					composingText+=" | ";
					composingText=composingText.replaceAll("<s>", "-s-");
					// The appended "  | " makes the last token "|": "good morning" splits to
					// ["good","morning","","|"], so currentWord is "" and the previous word is
					// "morning".
					String[] splwords = composingText.split(" ");
					String currentWord=splwords[splwords.length-2];
					
					if(splwords.length>=3)
					{
						String previousword = splwords[splwords.length-3];

					// Candidates and their frequencies are built as parallel lists for bestMatch.
					HashSet<String> mayBeWords = wordDictionary.getNextWords(previousword);
					if (mayBeWords!=null) {

						ArrayList<String> listMayBeWords=new ArrayList<String>();
						ArrayList<Integer> frequencies=new ArrayList<Integer>();
						listMayBeWords.addAll(mayBeWords);
						keyCodeMap = new HashMap<String, Integer>();
						for (String words : listMayBeWords) {

							frequencies.add(wordDictionary.getFrequency(previousword, words));

							if(!words.equals("-s-")) keyCodeMap.put(words, wordDictionary.getFrequency(previousword, words));

						}
						strWord = WordScorer.bestMatch(currentWord, listMayBeWords, frequencies);						
						
						suggestionWords=WordScorer.sortByFrequency(keyCodeMap);
					
						// A best match more than distance 1 from currentWord is dropped.
						double confidence =WordScorer.distance(currentWord, strWord);

						if(confidence>1)
							strWord="";
					
					}
					}
					
					if(splwords.length>=3 && splwords[splwords.length-3].compareTo("-s-")==0) {
						String capitalized=strWord.substring(0, 1).toUpperCase() + strWord.substring(1);
					}

				}
			}catch(Exception ex){}
			return null;
		}
		
		/**
		 * Shows a single blank entry so the bar is cleared while the lookup runs.
		 */
		@Override
			protected void onPreExecute() {
			
			ArrayList<String> arrList = new ArrayList<String>();
			arrList.add("");
			hintListView.setAdapter(AppSettings.createHintAdapter(getApplicationContext(),arrList, hintIndex,hintListView.getWidth()));
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {
	  try {

				if(!composingText.equals("")) {
					
					// Candidates get the same upper-case shortcut expansion as gesture results,
					// then replace the hint list.
					if(suggestionWords.size()>=1 && suggestionWords!=null) {

						try{
							if(keyboardView.isUpperCaseMode()) {
								for(int i=0;i<ShortcutTable.shortcuts.size();i++){											  
									String input=ShortcutTable.shortcuts.get(i);
									if(suggestionWords.contains(input) || suggestionWords.contains(input.toLowerCase())){
										int index=suggestionWords.indexOf(input);
										if(!suggestionWords.contains(ShortcutTable.expansions.get(i)))
											suggestionWords.add(index+1,ShortcutTable.expansions.get(i));
									}
								}
							}
						}catch(Exception ex){}
						hintListView.setAdapter(AppSettings.createHintAdapter(getApplicationContext(),suggestionWords, hintIndex,hintListView.getWidth()));
					}

					else if (suggestionWords.size()<= 0)
					{
						// With no candidates the composing text is dropped and the default bar
						// returns.
						composingText="";

						addWordLayout.setVisibility(View.GONE);
						defaultBarLayout.setVisibility(View.VISIBLE);							
					}

				}
				else
				{
					composingText="";

					addWordLayout.setVisibility(View.GONE);
					defaultBarLayout.setVisibility(View.VISIBLE);		
					 
				}
			} catch (Exception e) {
				// Any exception while posting restores the default bar.
				composingText="";

				addWordLayout.setVisibility(View.GONE);
				defaultBarLayout.setVisibility(View.VISIBLE);	
			}
				super.onPostExecute(result);
			}
		  
		  
	  }


	/**
	 * Loads suggestions for the whole composingText through AppSettings.loadSuggestions and
	 * shows them in the hint list.
	 */
	class KeyLoadTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			ArrayList<String> arrList = new ArrayList<String>();
			arrList.add("");
			hintListView.setAdapter(AppSettings.createHintAdapter(getApplicationContext(),arrList, hintIndex,hintListView.getWidth()));

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if(!composingText.equals(""))
				suggestionWords=AppSettings.loadSuggestions(composingText);

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {

				if(!composingText.equals("")) {
					if(suggestionWords.size()>=1) {

						try {
							// Duplicates are removed, then the list is sorted shortest-first so
							// expansions are inserted after sorting and stay next to their
							// shortcut.
							HashSet<String> hs = new HashSet<>();
							hs.addAll(suggestionWords);
							suggestionWords.clear();
							suggestionWords.addAll(hs);
							if(suggestionWords!=null)
								Collections.sort(suggestionWords, new LengthThenAlphaComparator());
							if(keyboardView.isUpperCaseMode()) {
								for(int i=0;i<ShortcutTable.shortcuts.size();i++){											  
									String input=ShortcutTable.shortcuts.get(i);
									if(suggestionWords.contains(input) || suggestionWords.contains(input.toLowerCase())){
										int index=suggestionWords.indexOf(input);
										if(!suggestionWords.contains(ShortcutTable.expansions.get(i)))
											suggestionWords.add(index+1,ShortcutTable.expansions.get(i));

									}}
							}
						}catch(Exception ex){}

						hintListView.setAdapter(AppSettings.createHintAdapter(getApplicationContext(),suggestionWords, hintIndex,hintListView.getWidth()));
					}
				    else if(suggestionWords.size()<=0)

					{suggestionWords=null;
					// With no match the bar shows the typed text followed by a "Touch to add"
					// entry.
					suggestionWords =new ArrayList<String>();					
					suggestionWords.add(composingText);
					suggestionWords.add("Touch to add");
					hintListView.setAdapter(AppSettings.createHintAdapter(getApplicationContext(),suggestionWords, hintIndex,hintListView.getWidth()));

				}
				    
				    
				}
				else
				{
					// Empty composing text leaves a single blank entry in the bar.
					ArrayList<String> arrList = new ArrayList<String>();
					arrList.add("");
					hintListView.setAdapter(AppSettings.createHintAdapter(getApplicationContext(),arrList, hintIndex,hintListView.getWidth()));
				}
			} catch (Exception e) {
				// Failures reset the composing text and bring the default bar back.
				composingText="";

				addWordLayout.setVisibility(View.GONE);
				defaultBarLayout.setVisibility(View.VISIBLE);	
			}
			super.onPostExecute(result);
		}

	}
}
