/*
 * Runs an Android input method service whose constructor prepares all the state it later relies
 * on. It fills parallel tables of keyboard XML layouts indexed by language and shift state,
 * eight-entry drawable tables read through one shared style position, and two listeners. The menu
 * listener alternates between opening a popup and tearing it down, using the handled flag as its
 * toggle and static flags in AppGlobals as shared state. The suggestion listener edits the text
 * before the cursor through the current input connection, maps the chosen word through
 * WordReplacements and starts a WordSuggestionTask, or stores the typed word in
 * AppGlobals.userWords. The constructor ends by publishing the instance through the static
 * inputService field.
 */
package ph.talrolor.myphotokeyboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adapter.EmojiGridAdapter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

/**
 * Serves both as the input method service and as its own key-action listener. Only the constructor
 * is shown; it fills lookup tables and builds the two click listeners that later drive the menu
 * popup and the suggestion strip.
 */
@SuppressLint("NewApi")
public class SimpleKeypadIME extends InputMethodService implements
        KeyboardView.OnKeyboardActionListener, KeyboardActionCallback {

    // ====== Static ======
    static FrameLayout suggestionFrame;
    /**
     * Points at the instance whose constructor ran last, because it is assigned as the final
     * constructor step; it stays null until one instance has been constructed.
     */
    public static InputMethodService inputService;
    /**
     * Static, so every instance shares one value; the menu listener sets it false on each click,
     * whether it opens or closes the popup.
     */
    private static boolean capsLockOn;
    /**
     * Starts true and is set true again each time the menu listener opens the popup.
     */
    static boolean fromSearch = true;

    // ====== Keyboard / views ======
    ImageButton artTabButton;
    /**
     * Set true when the menu popup opens; while it is true, the close branch of the menu listener
     * skips its own keyboard fade-in.
     */
    boolean dirty;
    RelativeLayout bottomBar;
    Drawable normalDrawable;
    Drawable pressedDrawable;
    ArrayList<ImageButton> buttonList;
    GridView artGrid;
    private MyKeypadKeyboardView keyboardView;
    LinearLayout bottomBar2;
    private Map<String, Integer> keyCodeMap;
    LinearLayout suggestionBar;
    LinearLayout wordBar;
    LinearLayout defaultBarLayout;
    LinearLayout extraBar;
    private RelativeLayout mainContainer;
    private RelativeLayout popupContainer;
    /**
     * Set false on every suggestion tap.
     */
    boolean suggestionShown;
    /**
     * Receives the whole text before the cursor as it stood just before a suggestion was
     * committed, so it keeps the text from before the replacement.
     */
    String lastCommitted;
    /**
     * The layout that the close branch of the menu listener hands back to keyboardView right after
     * createKeyboard() has run.
     */
    private ResizedKeyboard currentKeyboard;

    // ====== Logic flags ======
    public boolean autoCaps = true;

    // ====== Adapters / grids ======
    GridView emojiGrid = null;
    GridView artGrid2 = null;
    /**
     * Starts null because the constructor creates no adapter.
     */
    EmojiGridAdapter emojiAdapter;

    /**
     * These mode flags all start false in the constructor.
     */
    boolean symbolMode;
    boolean altPressed;
    boolean capsLocked;
    boolean deleteTyped;
    boolean composing;
    boolean extraMode;
    boolean altMode;
    /**
     * Once true, later suggestion taps append the chosen word without deleting the typed word
     * first; the suggestion listener only ever sets it to true.
     */
    boolean suggestionCommitted;
    ArrayList<String> artNames;
    ArrayList<ImageButton> buttonList2;

    // ====== Layout arrays ======
    private int[] rowColsA;
    /**
     * Five raw resource IDs, paired by position with rowColsA.
     */
    private int[] rowColsB;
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
     * The eight-entry tables from here through closeBtnIds and codesP, codesQ, codesR are read by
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
    private int[] codesH;
    private int[] codesI;
    private int[] codesJ;
    private int[] artBtnIds;
    private int[] codesL;
    private int[] codesM;
    private int[] closeBtnIds;
    /**
     * Eight background drawables in ascending order, within the same 0 to 7 index range as the
     * other eight-entry tables.
     */
    private int[] codesO;
    private int[] codesP;
    private int[] codesQ;
    private int[] codesR;
    int blackColor;
    /**
     * Seven category icons, paired by index with categoryPressed, so both arrays must keep the
     * same order and length.
     */
    private int[] categoryUnpressed;
    private int[] categoryPressed;

    // ====== Suggestions ======
    boolean isHidden;
    String currentWord;
    /**
     * The word the suggestion listener works on. While it is empty, a suggestion tap only resets
     * flags; after a replacement it holds the chosen word, or its replacement, for the next
     * suggestion lookup.
     */
    String composingText;
    /**
     * Starts null, yet the suggestion listener calls contains() on it, so it must be filled before
     * a suggestion is tapped while composingText is non-empty.
     */
    ArrayList<String> suggestionWords;
    private long lastEventTime;
    int bottomOffset;
    /**
     * Toggle for the menu listener: false means the next click opens the popup and true means it
     * closes it, and each click flips it.
     */
    boolean handled;
    View.OnClickListener clickListener;
    /**
     * The six language tables that follow are parallel, each holding 47 entries in one language
     * order. One index therefore selects the matching default, caps and caps-on layout in full and
     * 3key form, and inserting or reordering in one table without the others mismatches them.
     */
    int[] capsKeyboardLayouts;
    int[] capsOnKeyboardLayouts;
    int[] alphaLayouts;
    int[] capsOn3KeyLayouts;
    int[] defaultKeyboardLayouts;
    int[] default3KeyLayouts;
    String previousWord;
    /**
     * Built in the constructor; it must be attached to the suggestion list to take effect.
     */
    AdapterView.OnItemClickListener suggestionClickListener;
    Dialog dialog;
    /**
     * Starts false together with a null dialog.
     */
    boolean dialogShown;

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
        rowColsA = new int[]{2131099875, 2131099884, 2131099775, 2131099814, 2131100040};
        rowColsB = new int[]{2131099878, 2131099885, 2131099776, 2131099815, 2131100041};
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
        codesH = new int[]{R.drawable.menupressxml20, R.drawable.menupressxml20,
                R.drawable.menupressxml10, R.drawable.menupressxml10,
                R.drawable.menupressxml10, R.drawable.menupressxml10,
                R.drawable.menupressxml20, R.drawable.menupressxml10};
        codesI = new int[]{R.drawable.emojipressxml20, R.drawable.emojipressxml20,
                R.drawable.emojipressxml10, R.drawable.emojipressxml10,
                R.drawable.emojipressxml10, R.drawable.emojipressxml10,
                R.drawable.emojipressxml20, R.drawable.emojipressxml10};
        codesJ = new int[]{R.drawable.soundpressxml20, R.drawable.soundpressxml20,
                R.drawable.soundpressxml10, R.drawable.soundpressxml10,
                R.drawable.soundpressxml10, R.drawable.soundpressxml10,
                R.drawable.soundpressxml20, R.drawable.soundpressxml10};
        artBtnIds = new int[]{R.drawable.artpressxml20, R.drawable.artpressxml20,
                R.drawable.artpressxml10, R.drawable.artpressxml10,
                R.drawable.artpressxml10, R.drawable.artpressxml10,
                R.drawable.artpressxml20, R.drawable.artpressxml10};
        codesL = new int[]{R.drawable.gifpressxml20, R.drawable.gifpressxml20,
                R.drawable.gifpressxml10, R.drawable.gifpressxml10,
                R.drawable.gifpressxml10, R.drawable.gifpressxml10,
                R.drawable.gifpressxml20, R.drawable.gifpressxml10};
        codesM = new int[]{R.drawable.searchpressxml20, R.drawable.searchpressxml20,
                R.drawable.searchpressxml10, R.drawable.searchpressxml10,
                R.drawable.searchpressxml10, R.drawable.searchpressxml10,
                R.drawable.searchpressxml20, R.drawable.searchpressxml10};
        closeBtnIds = new int[]{R.drawable.closepressxml20, R.drawable.closepressxml20,
                R.drawable.closepressxml10, R.drawable.closepressxml10,
                R.drawable.closepressxml10, R.drawable.closepressxml10,
                R.drawable.closepressxml20, R.drawable.closepressxml10};
        codesO = new int[]{R.drawable.top_bg10, R.drawable.top_bg20, R.drawable.top_bg30,
                R.drawable.top_bg40, R.drawable.top_bg50, R.drawable.top_bg60,
                R.drawable.top_bg70, R.drawable.top_bg80};
        codesP = new int[]{2131099914, 2131099915, 2131099916, 2131099917,
                2131099918, 2131099919, 2131099920, 2131099921};
        codesQ = new int[]{2131099922, 2131099923, 2131099924, 2131099925,
                2131099926, 2131099927, 2131099928, 2131099929};
        codesR = new int[]{2131100003, 2131100004, 2131100005, 2131100006,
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
                AppGlobals.menuClosed = true;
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
                    if (AppGlobals.panelShown) {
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
                AppGlobals.panelShown = false;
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
                suggestionShown = false;
                autoCaps = AppGlobals.autoCaps;
                deleteTyped = false;
                String itemAtPosition = (String) parent.getItemAtPosition(position);
                // With no composing word the tap ends here: no text changes and no toast.
                if (!composingText.equals("")) {
                    previousWord = composingText;
                    // The "Touch to add" entry stores the typed word in lowercase in
                    // AppGlobals.userWords, skipping duplicates, then falls through to the toast
                    // and bar reset below.
                    if (itemAtPosition.equals("Touch to add")) {
                        if (!AppGlobals.userWords.contains(composingText.toLowerCase())) {
                            AppGlobals.userWords.add(composingText.toLowerCase());
                        }
                    } else {
                        // A suggestion is applied only when the list holds no "Touch to add"
                        // entry; otherwise the tap also stores the typed word in the dictionary.
                        if (!suggestionWords.contains("Touch to add")) {
                            getCurrentInputConnection()
                                    .getExtractedText(new ExtractedTextRequest(), 0).text.toString().trim();
                            boolean alreadyCommitted = suggestionCommitted;
                            // Fetches all text before the cursor, up to Integer.MAX_VALUE
                            // characters. The "" + concatenation below turns a null result into
                            // the string "null" instead of throwing.
                            CharSequence textBeforeCursor = getCurrentInputConnection()
                                    .getTextBeforeCursor(Integer.MAX_VALUE, 0);
                            // On the first replacement the typed word is deleted and the
                            // suggestion committed; once suggestionCommitted is true, later taps
                            // only append.
                            if (!alreadyCommitted) {
                                lastCommitted = "" + textBeforeCursor;
                                String trimmed = ("" + textBeforeCursor).trim();
                                StringBuilder builder;
                                // Example: with "good mornin" before the cursor, lastIndexOf(" ")
                                // is 4 and substring(4, 11) is " mornin" of length 7. Seven
                                // characters before the cursor and one after are deleted, and "
                                // morning" is committed, giving "good morning".
                                if (trimmed.contains(" ")) {
                                    // Replace the last word after the final space
                                    getCurrentInputConnection()
                                            .deleteSurroundingText(trimmed.substring(trimmed.lastIndexOf(" "),
                                                    trimmed.length()).length(), 1);
                                    builder = new StringBuilder();
                                    builder.append(" ");
                                    builder.append(itemAtPosition);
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
                                // Makes later taps take the append-only path below.
                                suggestionCommitted = true;
                            } else {
                                lastCommitted = "" + textBeforeCursor;
                                // Adds a leading space only when the trimmed text before the
                                // cursor already contains a space. For example, "Hello" before the
                                // cursor plus "world" commits "world" with no space.
                                String text = ("" + textBeforeCursor).trim().contains(" ")
                                        ? " " + itemAtPosition : itemAtPosition;
                                getCurrentInputConnection().commitText(text, 1);
                            }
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
                            if (AppGlobals.useThreadPoolExecutor) {
                                new WordSuggestionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        new Void[0]);
                                return;
                            }
                            new WordSuggestionTask().execute(new Void[0]);
                            return;
                        }
                        // Reached when the list holds "Touch to add" but another entry was tapped:
                        // the typed word is still stored in lowercase if it is absent.
                        if (!AppGlobals.userWords.contains(composingText.toLowerCase())) {
                            AppGlobals.userWords.add(composingText.toLowerCase());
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
    }
}
