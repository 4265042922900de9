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
package ph.talrolor.myphotokeyboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import core.graphics.NinePatchFactory;
import core.input.helper.base.InputHelper;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Input method service of the photo keyboard.
 *
 * <p>Builds the keyboard view, applies the selected built-in or downloaded
 * theme to the keys and toolbar buttons, and sets the keyboard background
 * for the current orientation.</p>
 */
@SuppressLint("NewApi")
@SuppressWarnings({
        "unused","deprecation"
})
public class SimpleKeypadIME extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, KeyboardActionCallback {
    // Static, so the most recently inflated frame is shared by every instance; it is reassigned
    // from the layout on each onCreateInputView.
    static FrameLayout  suggestionFrame;
    // Cleared to false every time the input view is rebuilt, so a new view always starts
    // unshifted.
    public static boolean shiftActive;
    // Reset to false on every onCreateInputView, together with the other per-session flags.
    private static boolean capsLockOn;
    /** Key text color for each built-in theme position. */
    public static int[] themeColors = {-16777216, -16777216, -1, -1, -1, -1, -16777216, -1};
    // Set back to true at the start of every onCreateInputView.
    static boolean fromSearch = true;

    // Created in the same block as prefs and only once, while prefs is still null; the fallback
    // path in onCreateInputView writes its theme reset through it.
    SharedPreferences.Editor prefsEditor;
    ImageButton artTabButton;
    ImageButton searchButton;
    ImageButton closeButton;
    ImageButton artButton;
    ImageButton enterButton;
    // Reset to false each time the input view is created.
    boolean dirty;
    ImageButton gifButton;
    // Built-in themes take this from codesP; downloaded themes decode it from the key_presed
    // image. Its alpha is set to AppSettings.popupAlpha before it is passed first to setDrawables.
    NinePatchDrawable keyBgNormal;
    // Replaced with a new empty map on every onCreateInputView, so no key-to-view entries survive
    // a rebuild.
    private Map<Keyboard.Key,View> keyViewMap;
    NinePatchDrawable keyBgPressed;
    NinePatchDrawable keyBgSpecial;
    Drawable drawableLeft;
    NinePatchDrawable keyBgAlt;
    Drawable drawableMid;
    NinePatchDrawable keyBgSelected;
    Drawable normalDrawable;
    NinePatchDrawable keyBgDisabled;
    Drawable artBgDrawable;
    NinePatchDrawable keyBgWide;
    Drawable drawablePrev;
    NinePatchDrawable keyBgTall;
    Drawable drawableQuiet;
    NinePatchDrawable keyBgDark;
    Drawable drawableClose;
    NinePatchDrawable keyBgLight;
    Drawable drawableSquare;
    NinePatchDrawable keyBgHighlight;
    Drawable drawableTop;
    // True from API 16, the level where View.setBackground became available; otherwise the older
    // setBackgroundDrawable is used.
    boolean hasNewBackgroundApi;
    boolean capitalizeAllowed;
    boolean emailField;
    boolean hadSelection;
    LinearLayout bottomRow;
    // Keyboard view found by R.id.keyboard; it receives the theme drawables, the current keyboard
    // and this service as its action listener, in that order.
    private MyKeypadKeyboardView kv;
    LinearLayout bottomBar2;
    private Map<String,Integer> keyCodeMap;
    LinearLayout suggestionBar;
    LinearLayout extraLayout;
    LinearLayout headerAnimalScroll;
    private RelativeLayout contentsLayout;
    private RelativeLayout mainContainer;
    View rootView;
    private RelativeLayout rightLayout;
    // Its keys are walked near the end of onCreateInputView, so it must be non-null by then;
    // createKeyboard runs earlier in that method.
    private ResizedKeyboard currentKeyboard;
    // Released in onDestroy only when it is non-null.
    private InputHelper dictionaryHelper;
    // Loaded once; later calls to onCreateInputView reuse the same instance and its editor.
    SharedPreferences prefs;
    boolean soundLoaded = false;
    // Mirrors the saved tmpPos whenever a built-in theme is applied.
    int hintIndex = 0;
    boolean symbolMode;
    boolean altPressed;
    boolean composing;
    boolean capsLocked;
    boolean deleteTyped;
    boolean flagI;
    // The int arrays below hold resource ids and are parallel: a built-in theme uses the same
    // index tmpPos in each, so each must have an entry at every valid theme position.
    ArrayList<String> artNames;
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
    private int[] codesO;
    private int[] codesP;
    private int[] codesQ;
    private int[] codesR;
    // Key text color passed to setDrawables: themeColors[tmpPos] for built-in themes,
    // AppSettings.themeColor for downloaded ones.
    int blackColor;
    boolean isHidden;
    String currentWord;
    int bottomOffset;
    boolean handled;
    // Passed to the theme button during onCreateInputView before setupClickListeners runs, so the
    // button gets whatever reference the field holds at that moment.
    View.OnClickListener clickListener;
    // Cleared to an empty string both when the view is created and when the service is destroyed.
    String lastCommitted;
    boolean dialogShown;

    /** Opens the keyboard's sound-selection screen. */
    class OpenSoundClickListener implements View.OnClickListener{

        /**
         * Runs on taps of the sound button, which is wired to a new instance of this listener in
         * onCreateInputView.
         */
        @Override
        public void onClick(View paramView) {
            // Explicit intent for SoundActivity, built with the application context because the
            // caller is a service.
            Intent intent = new Intent(getApplicationContext(), SoundActivity.class);
            // Sets the boolean extra fromKbd to true on the launch intent.
            intent.putExtra("fromKbd", true);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-activity context such as this service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Launches the sound screen over the current app; the keyboard view is left in place.
            startActivity(intent);
        }
    }

    // Creates the main visual keyboard, applies the theme and registers the keyboard action listener.
    @Override
    public View onCreateInputView() {
        // Everything up to inflation resets state, so each rebuilt view starts from the same
        // session defaults.
        flagI = false;
        // Settings load first because keyboardList, keyboardType, the color flags and the alpha
        // values read below all come from AppSettings.
        AppSettings.load(this);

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
        if(AppSettings.keyboardType>=1) {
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
        LinearLayout bgLayout = (LinearLayout) this.rootView.findViewById(R.id.llTopBg);

        ImageButton openBtn = (ImageButton) this.rootView.findViewById(R.id.btnTheme);
        openBtn.setOnClickListener(clickListener);
        closeButton = rootView.findViewById(R.id.closeImeButton);
        artTabButton = rootView.findViewById(R.id.btn_emoji);
        gifButton = rootView.findViewById(R.id.btn_gif);
        artButton = rootView.findViewById(R.id.btn_art);
        enterButton = rootView.findViewById(R.id.btn_Sound);
        enterButton.setOnClickListener(new OpenSoundClickListener());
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
            AppSettings.tmpPos = tmpPos;
            hintIndex = tmpPos;

            Drawable artBg1 = getResources().getDrawable(buttonIds[tmpPos]);
            Drawable artBg2 = getResources().getDrawable(codesG[tmpPos]);
            Drawable artBg3 = getResources().getDrawable(codesC[tmpPos]);
            Drawable artBg4 = getResources().getDrawable(codesD[tmpPos]);
            Drawable artBg5 = getResources().getDrawable(codesE[tmpPos]);

            Drawable artBg6 = getResources().getDrawable(this.codesB[tmpPos]);
            drawableMid = getResources().getDrawable(this.codesH[tmpPos]);
            normalDrawable = getResources().getDrawable(this.codesJ[tmpPos]);
            drawableLeft = getResources().getDrawable(this.codesI[tmpPos]);
            artBgDrawable = getResources().getDrawable(this.artBtnIds[tmpPos]);
            drawablePrev = getResources().getDrawable(this.codesL[tmpPos]);
            drawableQuiet = getResources().getDrawable(this.codesM[tmpPos]);
            drawableClose = getResources().getDrawable(this.closeBtnIds[tmpPos]);
            drawableSquare = getResources().getDrawable(this.codesO[tmpPos]);
            // Drawable alpha runs from 0, fully transparent, to 255, opaque; keyAlpha sets how
            // see-through the toolbar strip is.
            drawableSquare.setAlpha(AppSettings.keyAlpha);
            if(hasNewBackgroundApi)
                bgLayout.setBackground(drawableSquare);
            else
                bgLayout.setBackgroundDrawable(drawableSquare);
            // The key text color comes from the same theme position as the drawables.
            blackColor = themeColors[tmpPos];

            // These casts require that the resources at these ids are nine-patch images, or a
            // ClassCastException is thrown. The buttonIds, codesG, codesC, codesB and codesE
            // entries feed both the local drawables above and these key backgrounds.
            keyBgNormal = (NinePatchDrawable) getResources().getDrawable(this.codesP[tmpPos]);
            keyBgPressed = (NinePatchDrawable) getResources().getDrawable(this.codesQ[tmpPos]);
            keyBgSpecial = (NinePatchDrawable) getResources().getDrawable(this.buttonIds[tmpPos]);
            keyBgAlt = (NinePatchDrawable) getResources().getDrawable(this.codesG[tmpPos]);
            keyBgWide = (NinePatchDrawable) getResources().getDrawable(this.codesC[tmpPos]);
            keyBgDisabled = (NinePatchDrawable) getResources().getDrawable(this.codesB[tmpPos]);
            keyBgSelected = (NinePatchDrawable) getResources().getDrawable(this.codesE[tmpPos]);
            drawableTop = getResources().getDrawable(this.codesR[tmpPos]);
            // These four wide-key backgrounds are fixed resources, the same for every theme; the
            // downloaded branch loads the same four.
            keyBgTall = (NinePatchDrawable) getResources().getDrawable(R.drawable.ninepatch_key_wide_dark_pressed);
            keyBgDark = (NinePatchDrawable) getResources().getDrawable(R.drawable.ninepatch_key_wide_dark_normal);
            keyBgLight = (NinePatchDrawable) getResources().getDrawable(R.drawable.ninepatch_key_wide_light_normal);
            keyBgHighlight = (NinePatchDrawable) getResources().getDrawable(R.drawable.ninepatch_key_wide_light_pressed);

            // SRC_IN keeps each icon's alpha shape and fills it with themeColor, so the toolbar
            // icons turn one flat color. The strip background, the popup drawable and the key
            // backgrounds are not tinted.
            if(AppSettings.useColorFilter){
                drawableClose.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));



                drawableMid.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));
                artBgDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));
                drawableQuiet.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));
                drawableLeft.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));
                normalDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));
                drawablePrev.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));

            }
            // Both branches give the same buttons the same drawables; only the setter differs by
            // API level.
            if(hasNewBackgroundApi) {
                openBtn.setBackground(drawableMid);
                artTabButton.setBackground(drawableLeft);
                enterButton.setBackground(normalDrawable);
                artButton.setBackground(artBgDrawable);
                gifButton.setBackground(drawablePrev);
                searchButton.setBackground(drawableQuiet);
                closeButton.setBackground(drawableClose);
            }
            else{
                openBtn.setBackgroundDrawable(drawableMid);
                artTabButton.setBackgroundDrawable(drawableLeft);
                enterButton.setBackground(normalDrawable);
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
                // key_presed image becomes keyBgNormal and key_unpresed becomes keyBgPressed.
                Bitmap bitmap = BitmapFactory.decodeFile(path2, bitmapOpt);

                keyBgNormal = NinePatchFactory.create(getResources(), bitmap, null);
                bitmap = BitmapFactory.decodeFile(path3, bitmapOpt);
                keyBgPressed = NinePatchFactory.create(getResources(), bitmap, null);
                // A downloaded theme supplies only the two key images and the popup, so the other
                // key backgrounds come from built-in theme 0.
                keyBgSpecial = (NinePatchDrawable) getResources().getDrawable(this.buttonIds[0]);
                keyBgAlt = (NinePatchDrawable) getResources().getDrawable(this.codesG[0]);
                keyBgWide = (NinePatchDrawable) getResources().getDrawable(this.codesC[0]);
                keyBgDisabled = (NinePatchDrawable) getResources().getDrawable(this.codesB[0]);
                keyBgSelected = (NinePatchDrawable) getResources().getDrawable(this.codesE[0]);
                blackColor = AppSettings.themeColor;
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
                if(AppSettings.useColorFilter){
                    close.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));
                    menu.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));
                    art.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));
                    search.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));
                    emoji.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));
                    sound.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));
                    gif.setColorFilter(new PorterDuffColorFilter(AppSettings.themeColor, PorterDuff.Mode.SRC_IN));

                }
                // path is reused here and now names the strip image instead of the theme folder.
                path = path + "top_bg.png";
                drawableSquare = Drawable.createFromPath(path);
                // createFromPath gives null for a missing top_bg.png; setAlpha then throws, and
                // control passes to the fallback in the catch block.
                drawableSquare.setAlpha(AppSettings.keyAlpha);
                if(hasNewBackgroundApi) {
                    bgLayout.setBackground(drawableSquare);
                    openBtn.setBackground(menu);
                    artTabButton.setBackground(emoji);
                    enterButton.setBackground(sound);
                    artButton.setBackground(art);
                    gifButton.setBackground(gif);
                    searchButton.setBackground(search);
                    closeButton.setBackground(close);

                }
                else{
                    bgLayout.setBackgroundDrawable(drawableSquare);

                    openBtn.setBackgroundDrawable(menu);
                    artTabButton.setBackgroundDrawable(emoji);
                    enterButton.setBackground(sound);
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
                AppSettings.resetTheme(getApplicationContext(), 0);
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

        suggestionBar = (LinearLayout) rootView.findViewById(R.id.keyboardly);
        // bindViews and setupClickListeners run only after every layout view above has been looked
        // up.
        bindViews(rootView);
        setupClickListeners();

        // The background is either a solid bgColor or an image saved in the app's files directory,
        // with separate choices and files for portrait and landscape. The same logic is repeated
        // in onEvaluateInputViewShown, so both must change together.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (AppSettings.portraitUseColor) {
                contentsLayout.setBackgroundColor(AppSettings.bgColor);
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
            if (AppSettings.landUseColor) {
                contentsLayout.setBackgroundColor(AppSettings.bgColor);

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
        keyBgNormal.setAlpha(AppSettings.popupAlpha);
        keyBgPressed.setAlpha(AppSettings.popupAlpha);
        // The arguments are positional: the normal and pressed backgrounds, the text color, then
        // the remaining nine-patches and the popup drawable, in the order the view expects.
        kv.setDrawables(keyBgNormal, keyBgPressed, blackColor, keyBgWide, keyBgSpecial, keyBgAlt, keyBgDisabled, keyBgSelected, drawableTop, keyBgTall, keyBgDark, keyBgLight, keyBgHighlight);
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
                if (AppSettings.portraitUseColor) {
                    contentsLayout.setBackgroundColor(AppSettings.bgColor);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir()
                            .getAbsolutePath() + "/keyboard_image.png");
                    if (bitmap != null) {
                        contentsLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                }
            } else {
                if (AppSettings.landUseColor) {
                    contentsLayout.setBackgroundColor(AppSettings.bgColor);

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

    // Inner, not static, so an instance needs an enclosing SimpleKeypadIME.
    public class LengthThenAlphaComparator implements Comparator<String> {
        /***
         * Orders two strings by length first and alphabetically when the
         * lengths are equal.
         *
         * @param str1 the first string to compare
         * @param str2 the second string to compare
         * @return a negative number, zero or a positive number as str1 comes
         *         before, equal to or after str2
         */
        @Override
        public int compare(final String str1, final String str2) {

            // Sorting "bb", "a", "ab" gives "a", "ab", "bb": length decides first, then compareTo
            // breaks ties. A null argument throws a NullPointerException on the length call.
            if (str1.length() > str2.length()) {
                return 1;
            } else if (str1.length() < str2.length()) {
                return -1;
            } else {
                return str1.compareTo(str2);
            }
        }

    }
}
