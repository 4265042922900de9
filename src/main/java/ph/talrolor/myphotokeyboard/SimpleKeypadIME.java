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
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adapter.ArtGridAdapter;
import com.adapter.EmojiGridAdapter;
import com.adapter.GifAdapter;
import com.adapter.KeyItemAdapter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

/**
 * Suppresses lint's API-level warnings for the whole class, so a call above the minimum SDK
 * anywhere in it will not be flagged.
 */
@SuppressLint("NewApi")
public class SimpleKeypadIME extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, KeyboardActionCallback {
    static FrameLayout suggestionFrame;
    /**
     * Public and static, so any class can reach the service through this field; it stays set for
     * as long as the class is loaded unless something reassigns it.
     */
    public static InputMethodService inputService;
    public static boolean shiftActive;
    private static boolean capsLockOn;
    /**
     * Eight default colours, black and white only, shared by every user of the class because the
     * array is public and static; writing an element changes it for all readers.
     */
    public static int[] themeColors = {Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK, Color.WHITE};
    /**
     * Static and true by default, so its value carries across service instances.
     */
    static boolean fromSearch = true;
    RelativeLayout mainPanel;
    SharedPreferences.Editor prefsEditor;
    ImageButton gifButton;
    ImageButton artButton;
    ImageButton emojiButton;
    ImageButton searchButton;
    View candidateView;
    ImageButton micButton;
    ListView extraList;
    boolean isHidden;
    ImageButton closeButton;
    RelativeLayout suggestionPanel;
    NinePatchDrawable keyBgNormal;
    private Map<Keyboard.Key, View> keyViewMap;
    NinePatchDrawable keyBgSelected;
    NinePatchDrawable keyBgPressed;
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
    private int bottomOffset;
    boolean capsFlag;
    boolean capsLockedState;
    boolean dictionaryReady;
    boolean dialogShown;
    boolean deleteTyped;
    ArrayList<ImageButton> buttonList;
    EmojiGridAdapter emojiAdapter;
    GridView emojiGrid;
    SoundPool soundPool;
    GifAdapter gifAdapter;
    LinearLayout headerLayout;
    boolean composing;
    int clickSoundId;
    private MyKeypadKeyboardView keyboardView;
    LinearLayout defaultBarLayout;
    private Map<String, Integer> keyCodeMap;
    LinearLayout addWordLayout;
    c.e.a.a_2 wordDictionary;
    LinearLayout suggestionBar;
    LinearLayout bottomRow;
    private AudioManager audioManager;
    LinearLayout extraLayout;
    LinearLayout gifTopBar;
    private RelativeLayout bottomBar;
    private ClipboardHistory clipboardHistory;
    private RelativeLayout contentsLayout;
    View rootView;
    private RelativeLayout popupContainer;
    boolean capsLocked;
    ListView suggestionList;
    String lastCommitted;
    private KeypadHelper keypadHelper;
    HorizontalListView horizontalList;
    private c.d.b.b.g dictionaryHelper;
    SharedPreferences prefs;
    ArtGridAdapter artAdapter;
    ListView historyList;
    /**
     * These defaults apply before any setup runs: no switch pending, sound on, mode 0, page 0 and
     * symbols off.
     */
    boolean isSwitchPending = false;
    public boolean isSoundOn = true;
    int keyboardMode = 0;
    boolean symbolMode = false;
    int currentPage = 0;
    /**
     * Both grids stay null until assigned, so code that reads them before then must check for
     * null.
     */
    GridView grid = null;
    GridView artGrid = null;
    KeyItemAdapter suggestionAdapter;
    boolean shiftOn;
    boolean capsOn;
    boolean numbersOn;
    boolean emojiOn;
    boolean gifOn;
    boolean artOn;
    boolean searchOn;
    boolean voiceOn;
    ArrayList<String> suggestionWords;
    ArrayList<ImageButton> tabButtons;
    private int[] rowColsA;
    private int[] rowColsB;
    int[] englishKeyboards;
    int[] englishRightKeyboards;
    int[] defaultKeyboardLayouts;
    int[] default3KeyLayouts;
    int[] capsOnKeyboardLayouts;
    int[] capsOn3KeyLayouts;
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
    private int[] categoryPressed;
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
    String composingText;
    String currentWord;
    ArrayList<String> artNames;
    private long lastEventTime;
    int navBarHeight;
    boolean longPressed;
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
    boolean dirty;

    /**
     * An inner, non-static class, so it can call the enclosing service's getApplicationContext and
     * startActivity directly.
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
}
