/*
 * Lets the user restyle a keyboard preview. The choices are key text color and font, key and
 * top-bar transparency, a solid background color, or a photo background taken with the camera or
 * picked from the gallery and then cropped. Every choice goes into AppSettings static fields and
 * into SharedPreferences through one shared editor. The preview is then redrawn by a fixed
 * sequence: showLoadingAndApplyTheme shows the spinner and reloads theme drawables, after 2000 ms
 * applyFontsAndColors, clearKeyBackgrounds and applyKeyBackgrounds repaint the keys, and after
 * 3000 ms dismissLoadingDialog hides the spinner. The static isLandscape flag decides which
 * orientation's image, color flag and preference keys each step touches, and photo handling runs
 * through onActivityResult with request codes 98, 99 and 7, passing tempPhotoFile between steps.
 */
package ph.talrolor.myphotokeyboard;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.adapter.ColorListAdapter;
import com.adapter.FontListAdapter;
import com.kbd.color.ColorPickerDialog;

import core.common.app.dialog.OnDialogItemClickListener;
import core.graphics.NinePatchBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Views and drawables live in public static fields, so they can be reached without an
 * ImageActivity reference. onCreate reassigns all of them, so after a second onCreate they point
 * at the newest activity's views.
 */
public class ImageActivity extends AppCompatActivity {

    /**
     * Set to this at the start of onCreate; the landscape handler calls updateBgState and
     * showLoadingAndApplyTheme through it, so it must be assigned before any click can arrive.
     */
    @SuppressLint("StaticFieldLeak")
    public static  ImageActivity instance;
    RelativeLayout keyboardPreview;
    RelativeLayout buttonLayout;
    /**
     * Orientation currently being edited, shared by every step. refreshPreviewImage,
     * SetBackgroundTask, the crop intent extra and the background color handlers all read it.
     * applyOrientation and the two orientation handlers write it. Being static, it keeps its value
     * across activity instances, so a new activity starts in whatever orientation the last one
     * left.
     */
    public static boolean isLandscape;
    /**
     * Opened in onCreate and kept static; loadThemeDrawables reads theme_no and folderPosition
     * from it on every refresh.
     */
    public static SharedPreferences preferences;
    /**
     * Scratch params that applyOrientation replaces on each call; nothing else keeps a reference
     * to them.
     */
    LinearLayout.LayoutParams layoutParams;
    Button portraitButton;
    Button landscapeButton;
    Button bgButton;
    Button opacityButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton chooseBgButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageView previewImageView;
    RelativeLayout imageBgLayout;
    RelativeLayout opacityLayout;
    HorizontalListView bgColorList;
    @SuppressLint("StaticFieldLeak")
    public static SeekBar transparencySeekBar;
    @SuppressLint("StaticFieldLeak")
    public static TextView percentageText;
    RelativeLayout fontColorLayout;
    RelativeLayout fontSelectLayout;
    Typeface typeface;
    HorizontalListView fontColorList;
    HorizontalListView fontList;
    ArrayList<String> fontNames;
    /**
     * One editor created in onCreate and used by every handler. Each handler queues values with
     * put and then calls apply() or commit(), chosen by AppSettings.useApply, so anything still
     * queued is flushed by whichever handler saves next.
     */
    SharedPreferences.Editor editor;
    /**
     * Key buttons of the preview. applyKeyBackgrounds and clearKeyBackgrounds walk this same set
     * in both API branches, so a key added here has to be bound in bindKeyViews and added to both
     * lists there.
     */
    @SuppressLint("StaticFieldLeak")
    public static ImageButton qKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton wKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton eKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton rKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton tKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton yKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton uKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton iKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton oKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton pKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton aKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton sKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton dKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton fKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton gKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton hKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton jKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton kKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton lKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton zKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton xKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton cKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton vKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton bKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton nKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton mKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton dotKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton commaKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton deleteKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton spaceKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton enterKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton shiftKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton numKeyButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton menuButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton closeButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton emojiButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton searchButton;
    /**
     * Letter labels drawn over the keys; applyFontsAndColors sets the typeface and text color on
     * each. Shift, delete, space and enter have no label here and show tinted icons instead.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView qKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView wKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView eKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView rKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView tKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView yKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView uKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView iKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView oKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView pKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView aKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView sKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView dKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView fKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView gKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView hKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView jKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView kKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView lKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView zKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView xKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView cKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView vKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView bKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView nKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView mKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView dotKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView commaKeyLabel;
    @SuppressLint("StaticFieldLeak")
    public static TextView numKeyLabel;
    /**
     * Icon views for the four special keys; applyFontsAndColors gives them tinted drawables as
     * backgrounds.
     */
    @SuppressLint("StaticFieldLeak")
    public static ImageView deleteIconView;
    @SuppressLint("StaticFieldLeak")
    public static ImageView shiftIconView;
    @SuppressLint("StaticFieldLeak")
    public static ImageView spaceIconView;
    @SuppressLint("StaticFieldLeak")
    public static ImageView enterIconView;
    /**
     * Key background built from a theme file when evdaLixSelected is true; keyBackground is then
     * pointed at this same object.
     */
    public static NinePatchDrawable themeNinePatch;
    /**
     * One drawable object set on every key button, so the setAlpha call in applyFontsAndColors
     * changes all keys at once. It comes either from themeBgIds or from themeNinePatch.
     */
    public static NinePatchDrawable keyBackground;
    /**
     * Icon drawables that applyFontsAndColors fetches again from resources on each call and tints
     * with the key text color before assigning.
     */
    public static Drawable closeDrawable;
    public static Drawable menuDrawable;
    public static Drawable emojiDrawable;
    public static Drawable searchDrawable;
    public static Drawable shiftDrawable;
    public static Drawable deleteDrawable;
    public static Drawable spaceDrawable;
    public static Drawable enterDrawable;
    /**
     * Background of weightLayout. Its alpha follows AppSettings.topBgAlpha, which the transparency
     * seek bar derives from the key alpha.
     */
    public static Drawable topBgDrawable;
    /**
     * Palette shared by the font color list and the background color list. Position 0 in both
     * lists opens a color picker, so neither click handler ever applies colors[0]; every other
     * tapped position indexes this array directly.
     */
    final int[] colors = {
            0, -14521120, -1092784, -1294214, -5552196, -12627531, -14575885, -10011977, -14273992, -8825528,
            -16611119, -16742021, -16757440, -13154481, -10453621, -16728876, -12434878, -10354454, -11922292, -6381922,
            -8825528, -2937041, -12756226, -12232092, -14983648, -37120, -10011977, -8708190, -16725933, -16540699,
            -720809, -769226, -16742021, -2818048, -16752540, -14606047, -16728155
    };

    /**
     * Color handed to saveTextColor, and the starting color of the text picker. bindKeyViews
     * replaces the yellow default with AppSettings.keyTextColor before any handler can run.
     */
    int selectedTextColor = Color.YELLOW;
    /**
     * Seven key backgrounds indexed by themeIndex, in parallel with themeTopBgIds. Both arrays
     * must keep the same length and order, and an index outside 0..6 throws
     * ArrayIndexOutOfBoundsException when the resource theme is loaded.
     */
    public static int[] themeBgIds = {R.drawable.key_unpresed10, R.drawable.key_unpresed20,
            R.drawable.key_unpresed30, R.drawable.key_unpresed40,
            R.drawable.key_unpresed50, R.drawable.key_unpresed60, R.drawable.key_unpresed70
    };
    public static int[] themeTopBgIds = {R.drawable.top_bg10, R.drawable.top_bg20,
            R.drawable.top_bg30, R.drawable.top_bg40,
            R.drawable.top_bg50, R.drawable.top_bg60, R.drawable.top_bg70
    };
    ImageView imgChangeColor;
    ImageView imgChangeFont;
    ImageButton buttonFont;
    ImageButton buttonColor;
    /**
     * Index into themeBgIds and themeTopBgIds. Each theme load takes it from
     * AppSettings.themeIndex, and SetBackgroundTask passes it to the AppSettings theme-background
     * setters.
     */
    int themeIndex = 0;
    /**
     * Becomes true when a refreshKeyboardPreview cycle reaches its 3000 ms step.
     */
    boolean previewRefreshed;
    /**
     * Created by initLoadingDialog at the very start of onCreate. showLoadingAndApplyTheme calls
     * show() on it without a null check, so that creation has to come first.
     */
    public static ProgressDialog loadingDialog = null;
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout weightLayout;
    /**
     * Working JPEG shared by the photo steps. The camera writes into it through the FileProvider
     * URI, the gallery path writes its downscaled and rotated copy into it, and the camera path
     * rewrites it in place before the crop step starts.
     */
    public static File tempPhotoFile;
    /**
     * Starting color of the background color picker; the picker's result goes to
     * AppSettings.defaultBgColor, not here.
     */
    int pickerColor = Color.BLACK;
    /**
     * Attached to chooseBgButton in onCreate.
     */
    View.OnClickListener backgroundClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showPhotoSourceDialog();
        }
    };

    public ImageActivity() {
        // Listener that resets the background color and restores the theme background; never attached
        new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor prefsEditor;
                String key;
                // Only the current orientation's flag and preference key are cleared; the other
                // orientation keeps its background color.
                if (!isLandscape) {
                    AppSettings.portraitBgColorChanged = false;
                    prefsEditor = editor;
                    key = "ispotraitbgcolorchange";
                } else {
                    AppSettings.landscapeBgColorChanged = false;
                    prefsEditor = editor;
                    key = "islandscapebgcolorchange";
                }
                // apply() queues the write and returns at once, while commit() writes
                // synchronously. AppSettings.useApply picks between them, and the same switch
                // picks the thread-pool executor over the default serial one for the task below.
                prefsEditor.putBoolean(key, false);
                if (AppSettings.useApply) {
                    editor.apply();
                } else {
                    editor.commit();
                }
                if (AppSettings.useApply) {
                    new SetBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new SetBackgroundTask().execute();
                }
                // Cancels the photo notification alarm unless a photo is still set for both
                // orientations.
                if (!AppSettings.photoSet || !AppSettings.landscapePhotoSet) {
                    cancelNotification();
                }
            }
        };
    }

    @SuppressLint({"CommitPrefEdits", "WorldReadableFiles"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // Must be assigned before any view listener is installed, because the landscape handler
        // dereferences instance.
        instance = this;
        // init loading dialog
        initLoadingDialog();
        // From Android 7.0 (API 24), MODE_WORLD_READABLE throws SecurityException, so above API 23
        // the preferences file is opened private and only older releases use the world-readable
        // mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            preferences = getSharedPreferences(AppSettings.PREFS_NAME,
                    MODE_PRIVATE);
        else
            preferences = getSharedPreferences(AppSettings.PREFS_NAME,
                    MODE_WORLD_READABLE);
        // Created once and shared; see the editor field.
        editor = preferences.edit();
        // App-specific external storage is used when it is mounted, otherwise the internal files
        // directory. The file name is always temp_photo.jpg, so each new photo replaces the
        // previous one.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            tempPhotoFile = new File(getExternalFilesDir(null),
                    "temp_photo.jpg");
        else
            tempPhotoFile = new File(getFilesDir(),
                    "temp_photo.jpg");

        chooseBgButton = (ImageButton) findViewById(R.id.btnChooseBg);
        keyboardPreview = (RelativeLayout) findViewById(R.id.keyboardPreview);
        buttonLayout = (RelativeLayout) findViewById(R.id.buttonLayout);
        // percentageText must be bound here, before bindKeyViews, which writes the starting
        // percentage into it.
        percentageText = (TextView) findViewById(R.id.percentage);
        weightLayout = (LinearLayout) findViewById(R.id.relativeChangeWight);

        buttonFont = (ImageButton) findViewById(R.id.buttonFont);
        buttonColor = (ImageButton) findViewById(R.id.buttonColor);
        imgChangeColor = (ImageView) findViewById(R.id.imgChangeColor);
        imgChangeFont = (ImageView) findViewById(R.id.imgChangeFont);

        // Font tab: hides the color palette, shows the font list, and swaps both tab images and
        // backgrounds to mark fonts as active.
        buttonFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontColorLayout.setVisibility(View.GONE);
                fontSelectLayout.setVisibility(View.VISIBLE);
                imgChangeFont.setImageResource(R.drawable.txtchangefont_select);
                imgChangeFont.invalidate();
                imgChangeColor.setImageResource(R.drawable.textcolor_unselect);
                imgChangeColor.invalidate();
                buttonFont.setBackgroundResource(R.drawable.txtfontchange_select);
                buttonColor.setBackgroundResource(R.drawable.textcolor_bg);
            }
        });
        // Color tab: the mirror of the font tab, showing the palette and marking color as active.
        buttonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontColorLayout.setVisibility(View.VISIBLE);
                fontSelectLayout.setVisibility(View.GONE);
                imgChangeFont.setImageResource(R.drawable.txtchangefont_unselect);
                imgChangeFont.invalidate();
                imgChangeColor.setImageResource(R.drawable.textcolor_select);
                imgChangeColor.invalidate();
                buttonFont.setBackgroundResource(R.drawable.txtfontchange);
                buttonColor.setBackgroundResource(R.drawable.textcolor_active_bg);
            }

        });
        // Binds every key view and sets up the transparency seek bar. The later repaint steps
        // dereference these statics, so this call has to run before any refresh.
        bindKeyViews();
        // set click listener of background image picker
        chooseBgButton.setOnClickListener(backgroundClickListener);
        if (!AppSettings.photoSet && !AppSettings.landscapePhotoSet) cancelNotification();
        if (AppSettings.photoSet) chooseBgButton.setVisibility(View.VISIBLE);
        else chooseBgButton.setVisibility(View.VISIBLE);
        updateBgState();
        // previewImageView is bound only here. refreshPreviewImage, and everything that reaches it
        // through showLoadingAndApplyTheme, needs it, so no refresh may be triggered above this
        // point.
        previewImageView = (ImageView) findViewById(R.id.iv_image);
        refreshPreviewImage();
        // Builds a two-digit key by joining folderPosition + 1 with theme_no. folderPosition 0
        // with theme_no 3 gives "13" and index 3; folderPosition 1 with theme_no 5 gives "25" and
        // index 12. Keys of 40 or more leave themeIndex unchanged, and a parse failure resets it
        // to 0.
        int key = 0;
        try {
            key = preferences.getInt("theme_no", 0);
            String theme = "" + (preferences.getInt("folderPosition", 0) + 1) + key;

            key = Integer.parseInt(theme);
            if (key < 17) {
                themeIndex = key - 10;
            } else if (key < 30) {
                themeIndex = key - 13;
            } else if (key < 40) {
                themeIndex = key - 16;
            }
        } catch (Exception e) {
            themeIndex = 0;
        }
        // The index that actually selects the drawables is AppSettings.themeIndex, assigned after
        // the derivation above. It must lie in 0..6 for the two resource arrays.
        themeIndex = AppSettings.themeIndex;
        // When evdaLixSelected is false, the key and top-bar drawables come from bundled
        // resources; otherwise they are read from theme files under AppSettings.themeRoot.
        if (!AppSettings.evdaLixSelected) {
            // The cast requires each themeBgIds entry to be a nine-patch resource. Any other
            // drawable type throws ClassCastException here, and this branch has no try around it.
            keyBackground = (NinePatchDrawable) getResources().getDrawable(
                    themeBgIds[themeIndex]);

            topBgDrawable = getResources().getDrawable(
                    themeTopBgIds[themeIndex]);
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The path is themeRoot + "/theme" + themeNumber + "/" + density folder + file
                // name. With themeNumber 4 on a DENSITY_HIGH screen it ends in
                // "/theme4/hdpi/key_unpresed.9.png". Low and medium densities share mdpi, and
                // xxxhdpi and any unlisted density read xhdpi.
                String path = AppSettings.themeRoot + "/theme"
                        + AppSettings.themeNumber + "/";
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                switch (metrics.densityDpi) {
                    case DisplayMetrics.DENSITY_LOW:
                        path += "mdpi/key_unpresed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        path += "mdpi/key_unpresed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        path += "hdpi/key_unpresed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        path += "xhdpi/key_unpresed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        path += "xxhdpi/key_unpresed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_XXXHIGH: {
                        // the xxxhdpi path is built but the xhdpi image is loaded
                        String xxxhdpiPath = path + "xxxhdpi/key_unpresed.9.png";
                        path += "xhdpi/key_unpresed.9.png";
                        break;
                    }

                    default:
                        path += "xhdpi/key_unpresed.9.png";
                        break;
                }

                // decodeFile returns null for a missing or unreadable file. If anything in this
                // block throws, the empty catch leaves keyBackground at its previous value,
                // although topBgDrawable may already have been replaced by then.
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                path = AppSettings.themeRoot + "/theme"
                        + AppSettings.themeNumber + "/top_bg.png";
                topBgDrawable = Drawable.createFromPath(path);
                themeNinePatch = NinePatchBitmapFactory.createNinePatchDrawable(getResources(),
                        bitmap, null);
                keyBackground = themeNinePatch;
            } catch (Exception e) {
            }
        }

        portraitButton = findViewById(R.id.potraitButton);
        landscapeButton = findViewById(R.id.landscapeButton);

        // Switches editing to portrait. It resizes the preview, swaps the tab styles, makes the
        // active tab unclickable, then runs the same show, 2000 ms and 3000 ms refresh as
        // refreshKeyboardPreview. isLandscape is written again inside both delayed runnables, so
        // the flag is portrait when they finish even if it changed during the delay.
        portraitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isLandscape = false;
                applyOrientation(isLandscape);
                portraitButton
                        .setBackgroundResource(R.drawable.portlandtitleactivebg);
                portraitButton.setTextColor(Color.parseColor("#FFFFFF"));
                landscapeButton.setBackgroundResource(R.drawable.landtitleabg);
                landscapeButton.setTextColor(Color.parseColor("#B1B7B7"));
                portraitButton.setClickable(false);
                landscapeButton.setClickable(true);
                if (AppSettings.photoSet) chooseBgButton.setVisibility(View.VISIBLE);
                else chooseBgButton.setVisibility(View.VISIBLE);

                updateBgState();
                showLoadingAndApplyTheme();
                // A Handler created on the main thread posts to its looper, so both runnables run
                // on the UI thread. The 2000 ms repaint always runs before the 3000 ms dismissal.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        applyFontsAndColors();
                        clearKeyBackgrounds();
                        applyKeyBackgrounds();
                        isLandscape = false;
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        isLandscape = false;
                    }
                }, 3000);

                isLandscape = false;
            }
        });
        // Mirror of the portrait handler, with isLandscape true and the landscape photo flag
        // deciding the picker's visibility.
        landscapeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isLandscape = true;
                applyOrientation(isLandscape);
                portraitButton.setBackgroundResource(R.drawable.portlandtitlebg);
                portraitButton.setTextColor(Color.parseColor("#B1B7B7"));
                landscapeButton
                        .setBackgroundResource(R.drawable.landtitleactivebg);
                landscapeButton.setTextColor(Color.parseColor("#FFFFFF"));
                portraitButton.setClickable(true);
                landscapeButton.setClickable(false);
                if (AppSettings.landscapePhotoSet) chooseBgButton.setVisibility(View.VISIBLE);
                else chooseBgButton.setVisibility(View.VISIBLE);

                instance.updateBgState();
                instance.showLoadingAndApplyTheme();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        applyFontsAndColors();
                        clearKeyBackgrounds();
                        applyKeyBackgrounds();
                        isLandscape = true;
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        isLandscape = true;
                    }
                }, 3000);

                isLandscape = true;

            }
        });

        // Binds the background and opacity tabs and the background color list.
        setupBgControls();

        // Binds the font color and font lists. populateFontNames runs inside, before the font
        // adapter is built.
        setupFontAndColorPickers();

        // Initial refresh. It has to be the last step because it uses views bound by every earlier
        // step and the theme drawables loaded above.
        refreshKeyboardPreview();
    }

    /**
     * Looks up every key button, label and icon by id into the static fields, then starts the
     * transparency seek bar from AppSettings.keyTransparency and installs its listener.
     */
    private void bindKeyViews() {
        selectedTextColor = AppSettings.keyTextColor;
        qKeyButton = (ImageButton) findViewById(R.id.buttonq);
        wKeyButton = (ImageButton) findViewById(R.id.buttonw);
        eKeyButton = (ImageButton) findViewById(R.id.buttone);
        rKeyButton = (ImageButton) findViewById(R.id.buttonr);
        tKeyButton = (ImageButton) findViewById(R.id.buttont);
        yKeyButton = (ImageButton) findViewById(R.id.buttony);
        uKeyButton = (ImageButton) findViewById(R.id.buttonu);
        iKeyButton = (ImageButton) findViewById(R.id.buttoni);
        oKeyButton = (ImageButton) findViewById(R.id.buttono);
        pKeyButton = (ImageButton) findViewById(R.id.buttonp);
        aKeyButton = (ImageButton) findViewById(R.id.buttona);
        sKeyButton = (ImageButton) findViewById(R.id.buttons);
        dKeyButton = (ImageButton) findViewById(R.id.buttond);
        fKeyButton = (ImageButton) findViewById(R.id.buttonf);
        gKeyButton = (ImageButton) findViewById(R.id.buttong);
        hKeyButton = (ImageButton) findViewById(R.id.buttonh);
        jKeyButton = (ImageButton) findViewById(R.id.buttonj);
        kKeyButton = (ImageButton) findViewById(R.id.buttonk);
        lKeyButton = (ImageButton) findViewById(R.id.buttonl);
        zKeyButton = (ImageButton) findViewById(R.id.buttonz);
        xKeyButton = (ImageButton) findViewById(R.id.buttonx);
        cKeyButton = (ImageButton) findViewById(R.id.buttonc);
        vKeyButton = (ImageButton) findViewById(R.id.buttonv);
        bKeyButton = (ImageButton) findViewById(R.id.buttonb);
        nKeyButton = (ImageButton) findViewById(R.id.buttonn);
        mKeyButton = (ImageButton) findViewById(R.id.buttonm);
        dotKeyButton = (ImageButton) findViewById(R.id.buttondot);
        commaKeyButton = (ImageButton) findViewById(R.id.buttoncomma);
        shiftKeyButton = (ImageButton) findViewById(R.id.buttonshift);
        deleteKeyButton = (ImageButton) findViewById(R.id.buttonDel);
        enterKeyButton = (ImageButton) findViewById(R.id.buttonENter);
        numKeyButton = (ImageButton) findViewById(R.id.buttonnum);
        menuButton = (ImageButton) findViewById(R.id.MenuButton);
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        emojiButton = (ImageButton) findViewById(R.id.emojiButton);
        searchButton = (ImageButton) findViewById(R.id.searchButton);
        spaceKeyButton = (ImageButton) findViewById(R.id.buttonSpace1);
        qKeyLabel = (TextView) findViewById(R.id.textViewq);
        wKeyLabel = (TextView) findViewById(R.id.textVieww);
        eKeyLabel = (TextView) findViewById(R.id.textViewe);
        rKeyLabel = (TextView) findViewById(R.id.textViewr);
        tKeyLabel = (TextView) findViewById(R.id.textViewt);
        yKeyLabel = (TextView) findViewById(R.id.textViewy);
        uKeyLabel = (TextView) findViewById(R.id.textViewu);
        iKeyLabel = (TextView) findViewById(R.id.textViewi);
        oKeyLabel = (TextView) findViewById(R.id.textViewo);
        pKeyLabel = (TextView) findViewById(R.id.textViewp);
        aKeyLabel = (TextView) findViewById(R.id.textViewa);
        sKeyLabel = (TextView) findViewById(R.id.textViews);
        dKeyLabel = (TextView) findViewById(R.id.textViewd);
        fKeyLabel = (TextView) findViewById(R.id.textViewf);
        gKeyLabel = (TextView) findViewById(R.id.textViewg);
        hKeyLabel = (TextView) findViewById(R.id.textViewh);
        jKeyLabel = (TextView) findViewById(R.id.textViewj);
        kKeyLabel = (TextView) findViewById(R.id.textViewk);
        lKeyLabel = (TextView) findViewById(R.id.textViewl);
        zKeyLabel = (TextView) findViewById(R.id.textViewz);
        xKeyLabel = (TextView) findViewById(R.id.textViewx);
        cKeyLabel = (TextView) findViewById(R.id.textViewc);
        vKeyLabel = (TextView) findViewById(R.id.textViewv);
        bKeyLabel = (TextView) findViewById(R.id.textViewb);
        nKeyLabel = (TextView) findViewById(R.id.textViewn);
        mKeyLabel = (TextView) findViewById(R.id.textViewm);
        dotKeyLabel = (TextView) findViewById(R.id.textViewdot);
        commaKeyLabel = (TextView) findViewById(R.id.textViewcomma);
        numKeyLabel = (TextView) findViewById(R.id.textViewnum);
        deleteIconView = (ImageView) findViewById(R.id.delIcon);
        shiftIconView = (ImageView) findViewById(R.id.shiftIcon);
        spaceIconView = (ImageView) findViewById(R.id.spaceIcon);
        enterIconView = (ImageView) findViewById(R.id.enterIcon);

        transparencySeekBar = (SeekBar) findViewById(R.id.setTranparentKeySeekBar);

        // The label scales the 0..255 alpha to a percentage with integer division: 128 gives 50%,
        // 255 gives 100% and 0 gives 0%.
        int percent = AppSettings.keyTransparency * 100 / 255;
        percentageText.setText(percent + "%");
        transparencySeekBar.setProgress(AppSettings.keyTransparency);
        transparencySeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // The preview is refreshed, and both alphas are saved under "transparentTopbg"
                    // and "KeyTrans", only when the finger lifts. onProgressChanged only updates
                    // the statics and the label, so dragging does not start a refresh for every
                    // step.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        refreshKeyboardPreview();
                        editor.putInt("transparentTopbg",
                                AppSettings.topBgAlpha);
                        editor.putInt("KeyTrans", AppSettings.keyTransparency);

                        if (AppSettings.useApply) {
                            editor.apply();
                        } else {
                            editor.commit();
                        }

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        // The top-bar alpha follows the key alpha. Above 127 it is fully opaque at
                        // 255. From 41 to 127 it is doubled, so 100 gives 200 and 127 gives 254.
                        // At 40 or below it keeps whatever value it already had.
                        AppSettings.keyTransparency = progress;
                        int percent = AppSettings.keyTransparency * 100 / 255;
                        percentageText.setText(percent + "%");
                        if (AppSettings.keyTransparency <= 127) {
                            if (AppSettings.keyTransparency > 40)
                                AppSettings.topBgAlpha = 2 * AppSettings.keyTransparency;

                        } else
                            AppSettings.topBgAlpha = 255;
                    }
                });

    }

    /**
     * Both lists store the tapped position in AppSettings and in preferences and then redraw; a
     * tap on the position that is already selected does nothing.
     */
    private void setupFontAndColorPickers() {
        fontColorLayout = (RelativeLayout) findViewById(R.id.FontColorLayout);
        fontSelectLayout = (RelativeLayout) findViewById(R.id.FontSelectLayout);

        fontColorList = (HorizontalListView) findViewById(R.id.FontColorList);
        fontList = (HorizontalListView) findViewById(R.id.FontList);

        final ColorListAdapter fontColorAdapter = new ColorListAdapter(getApplicationContext(), colors, 1);
        fontColorList.setAdapter(fontColorAdapter);
        fontColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the free color picker instead of applying a palette entry.
                if (position == 0) {
                    showTextColorPicker(false, true);
                } else if (position != AppSettings.fontColorIndex) {
                    AppSettings.langChangeFlag = 0;
                    editor.putInt("flg_lang_change", 0);
                    editor.putInt("CurrFontColor", position);
                    if (AppSettings.useApply) {
                        editor.apply();
                    } else {
                        editor.commit();
                    }
                    AppSettings.fontColorIndex = position;
                    fontColorAdapter.notifyDataSetChanged();
                    selectedTextColor = colors[position];
                    saveTextColor();
                }
            }

        });
        // Must run before the adapter is created, because it builds the fontNames list the adapter
        // is given.
        populateFontNames();
        final FontListAdapter fontListAdapter = new FontListAdapter(getApplicationContext(), fontNames);
        fontList.setAdapter(fontListAdapter);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The chosen position becomes AppSettings.fontIndex, which applyFontsAndColors
                // reads during the redraw started below.
                if (position != AppSettings.fontIndex) {
                    AppSettings.langChangeFlag = 0;
                    editor.putInt("flg_lang_change", 0);
                    editor.putInt("CurrFontStyle", position);
                    if (AppSettings.useApply) {
                        editor.apply();
                    } else {
                        editor.commit();
                    }
                    AppSettings.fontIndex = position;
                    fontListAdapter.notifyDataSetChanged();
                    refreshKeyboardPreview();
                }
            }

        });
    }

    /**
     * A list position becomes AppSettings.fontIndex, which applyFontsAndColors uses to index
     * AppSettings.fontAssetPaths, with position 0 loading rob.ttf instead. These entries must
     * therefore stay in the same order as that array. A fresh list replaces fontNames on each
     * call.
     */
    private void populateFontNames() {
        fontNames = new ArrayList<>();
        fontNames.add("Default");
        fontNames.add("Serif-Regular");
        fontNames.add("Serif-Bold");
        fontNames.add("Serif-Italic");
        fontNames.add("Serif-Bolditalic");
        fontNames.add("Closeup Font");
        fontNames.add("Panefresco Font");
        fontNames.add("Aardvark Cafe Font");
        fontNames.add("Ultra Font");
        fontNames.add("Typewritter Font");
        fontNames.add("AYearWithoutRain Font");
        fontNames.add("AA TypeWritter Font");
        fontNames.add("Abricos Font");
        fontNames.add("Texgy Recursor Font");
        fontNames.add("King Richard Font");
        fontNames.add("Alienoid Flux Font");
        fontNames.add("Leander Font");
        fontNames.add("Maiden Orange Font");
        fontNames.add("Marketing Script Font");
        fontNames.add("Becker Font");
        fontNames.add("Podkova Font");
        fontNames.add("Renault Font");
        fontNames.add("X-Files Font");
        fontNames.add("Monitorica-Rg Font");
        fontNames.add("Johanna Italic Font");
        fontNames.add("London Font");
        fontNames.add("Sofia Font");
        fontNames.add("Slot Font");
        fontNames.add("ShortStack Font");
        fontNames.add("Rousseau Font");
        fontNames.add("Twilight Font");
        fontNames.add("Kenny Font");
        fontNames.add("Redressed Font");
    }

    private void setupBgControls() {
        bgButton = (Button) findViewById(R.id.BgButton);
        opacityButton = (Button) findViewById(R.id.opacityButton);
        imageBgLayout = (RelativeLayout) findViewById(R.id.ImageBgLayout);
        opacityLayout = (RelativeLayout) findViewById(R.id.OpacityLayout);
        bgColorList = (HorizontalListView) findViewById(R.id.BgColorList);
        final ColorListAdapter bgColorAdapter = new ColorListAdapter(getApplicationContext(), colors, 0);
        bgColorList.setAdapter(bgColorAdapter);
        // Background tab: shows the background layout, hides the opacity layout, restyles both
        // tabs and redraws.
        bgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                opacityButton.setBackgroundResource(R.drawable.portlandtitlebg);
                opacityButton.setTextColor(Color.parseColor("#B1B7B7"));
                bgButton.setTextColor(Color.parseColor("#FFFFFF"));
                bgButton.setBackgroundResource(R.drawable.landtitleactivebg);
                opacityLayout.setVisibility(View.GONE);
                imageBgLayout.setVisibility(View.VISIBLE);
                refreshKeyboardPreview();
            }
        });
        // Opacity tab: the mirror of the background tab, showing the seek bar layout.
        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opacityButton
                        .setBackgroundResource(R.drawable.portlandtitleactivebg);
                bgButton.setBackgroundResource(R.drawable.landtitleabg);
                opacityButton.setTextColor(Color.parseColor("#FFFFFF"));
                bgButton.setTextColor(Color.parseColor("#B1B7B7"));
                opacityLayout.setVisibility(View.VISIBLE);
                imageBgLayout.setVisibility(View.GONE);
                refreshKeyboardPreview();
            }

        });
        bgColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the background color picker rather than applying a palette
                // entry.
                if (position == 0) {
                    showBgColorPicker();

                } else {
                    // Any other position applies colors[position] to both orientations at once.
                    // Setting both changed flags makes refreshPreviewImage show the color instead
                    // of the saved image in portrait and in landscape.
                    AppSettings.bgColorIndex = position;
                    AppSettings.defaultBgColor = colors[position];
                    selectedTextColor = AppSettings.defaultBgColor;

                    AppSettings.portraitBgColorChanged = true;
                    editor.putBoolean("ispotraitbgcolorchange", true);
                    AppSettings.landscapeBgColorChanged = true;
                    editor.putBoolean("islandscapebgcolorchange", true);
                    editor.putInt("defaultBgColor", AppSettings.defaultBgColor);
                    if (AppSettings.useApply) {
                        editor.apply();
                    } else {
                        editor.commit();
                    }
                    bgColorAdapter.notifyDataSetChanged();
                    updateBgState();
                    showLoadingAndApplyTheme();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Re-running applyOrientation with the current orientation reapplies
                            // the layout weights and calls refreshPreviewImage, which puts the new
                            // color on the preview.
                            applyOrientation(isLandscape);
                            applyFontsAndColors();
                            clearKeyBackgrounds();
                            applyKeyBackgrounds();
                        }
                    }, 2000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            Toast.makeText(getApplicationContext(),
                                    "Background Color Successfully Set",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }, 3000);

                }
            }
        });
    }

    /**
     * Routes the photo steps by request code: 98 for a gallery pick, 99 for a camera shot, and
     * anything else (the crop step's 7) for a finished image. A result other than RESULT_OK for
     * any request just redraws the preview.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == 98) {
                // AppSettings.getImagePath resolves the content URI to a file path, with
                // getImagePathFallback tried if it throws. If both fail, filePath stays null, the
                // block below throws, and the method shows the failure toast and returns.
                Uri selectedImage = data.getData();
                String filePath = null;
                try {
                    filePath = AppSettings.getImagePath(getApplicationContext(), selectedImage);
                } catch (Exception e) {
                    try {
                        filePath = AppSettings.getImagePathFallback(
                                getApplicationContext(), selectedImage);
                    } catch (Exception e2) {
                        Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_SHORT).show();
                    }
                }

                Bitmap scaledCropBitmap = null;
                try {
                    // Two-pass decode. The bounds pass only reads the image size, and
                    // calculateInSampleSize turns it into a subsampling factor for the screen
                    // width and the screen height minus 100. The second pass then decodes at
                    // reduced size; a factor of 4 turns a 4000x3000 photo into 1000x750.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    options.inSampleSize = AppSettings.calculateInSampleSize(options,
                            AppSettings.screenWidth,
                            AppSettings.screenHeight - 100);
                    options.inJustDecodeBounds = false;

                    scaledCropBitmap = BitmapFactory.decodeFile(filePath, options);
                    // EXIF is read from the picked file itself, because the decoded bitmap carries
                    // no orientation. The rotated result is then written as quality-100 JPEG into
                    // tempPhotoFile before the crop step starts.
                    scaledCropBitmap = rotateBitmapByExif(new File(filePath), scaledCropBitmap);
                    try (FileOutputStream out = new FileOutputStream(tempPhotoFile)) {
                        scaledCropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The extra "flg" carries the orientation to the crop screen. Its result returns
                // with request code 7 and is handled by the final else branch.
                Intent intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra("flg", isLandscape);
                startActivityForResult(intent, 7);

            } else if (requestCode == 99) {
                if (AppSettings.useApply) {
                    new AsyncTask<Void, Void, Void>() {

                        ProgressDialog dialog;

                        @Override
                        protected void onPreExecute() {
                            dialog = new ProgressDialog(ImageActivity.this, 5);
                            dialog.setMessage("Please Wait");
                            dialog.show();
                            super.onPreExecute();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // With inJustDecodeBounds set, the call returns null and only
                                // fills options.outWidth and outHeight; the real decode below
                                // reassigns the variable.
                                options.inJustDecodeBounds = true;
                                Bitmap scaledCropBitmap = BitmapFactory.decodeFile(
                                        tempPhotoFile.getAbsolutePath(), options);
                                options.inSampleSize = AppSettings.calculateInSampleSize(options,
                                        AppSettings.screenWidth,
                                        AppSettings.screenHeight - 100);
                                options.inJustDecodeBounds = false;

                                scaledCropBitmap = BitmapFactory.decodeFile(
                                        tempPhotoFile.getAbsolutePath(), options);
                                // The EXIF orientation has to be read before the file is
                                // overwritten. The JPEG written from the Bitmap carries no
                                // orientation tag, so the rotation ends up in the pixels instead.
                                scaledCropBitmap = rotateBitmapByExif(tempPhotoFile, scaledCropBitmap);
                                try (FileOutputStream out = new FileOutputStream(tempPhotoFile)) {
                                    scaledCropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                    out.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            dialog.dismiss();
                            Intent cropIntent = new Intent(ImageActivity.this, ImageCropActivity.class);
                            cropIntent.putExtra("flg", isLandscape);
                            startActivityForResult(cropIntent, 7);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new AsyncTask<Void, Void, Void>() {

                        ProgressDialog dialog;

                        @Override
                        protected void onPreExecute() {
                            dialog = new ProgressDialog(ImageActivity.this, 5);
                            dialog.setMessage("Please Wait");
                            dialog.show();
                            super.onPreExecute();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(tempPhotoFile.getAbsolutePath(), options);
                                options.inSampleSize = AppSettings.calculateInSampleSize(options,
                                        AppSettings.screenWidth,
                                        AppSettings.screenHeight - 100);
                                options.inJustDecodeBounds = false;

                                Bitmap scaledCropBitmap = BitmapFactory.decodeFile(
                                        tempPhotoFile.getAbsolutePath(), options);
                                scaledCropBitmap = rotateBitmapByExif(tempPhotoFile, scaledCropBitmap);
                                try (FileOutputStream out = new FileOutputStream(tempPhotoFile)) {
                                    scaledCropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                    out.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            dialog.dismiss();
                            Intent cropIntent = new Intent(ImageActivity.this, ImageCropActivity.class);
                            cropIntent.putExtra("flg", isLandscape);
                            startActivityForResult(cropIntent, 7);
                        }
                    }.execute();
                }
            } else {
                try {
                    if (!isLandscape)
                        previewImageView.setImageBitmap(BitmapFactory.decodeFile(
                                getFilesDir() + "/keyboard_image.png"));
                    else previewImageView.setImageBitmap(BitmapFactory.decodeFile(
                            getFilesDir() + "/keyboard_image_land.png"));
                    startService(new Intent(this, ShowPhotoNotification.class));

                    if (isLandscape && !AppSettings.landscapePhotoSet) {
                        chooseBgButton.setVisibility(View.VISIBLE);
                    }

                    updateBgState();
                    showLoadingAndApplyTheme();

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            clearKeyBackgrounds();
                            applyKeyBackgrounds();
                            applyFontsAndColors();
                        }
                    }, 2000);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dismissLoadingDialog();
                        }
                    }, 3000);

                } catch (Exception e) {

                }
            }
        } else {
            try {
                updateBgState();
                showLoadingAndApplyTheme();

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        clearKeyBackgrounds();
                        applyKeyBackgrounds();
                        applyFontsAndColors();
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                }, 3000);

            } catch (Exception e) {

            }
        }

    }

    /**
     * Returns a mutable ARGB_8888 bitmap turned to match the file's EXIF orientation. Only the 90,
     * 180 and 270 tags rotate; a missing tag, a normal tag or a mirrored tag gives an unrotated
     * copy. If the EXIF data can't be read (IOException), the original bitmap is returned without
     * a copy. A null original throws NullPointerException, which is not caught here.
     */
    public static Bitmap rotateBitmapByExif(File outputFile, Bitmap original) {


        try {

            ExifInterface ei = new ExifInterface(outputFile.getAbsolutePath());

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

            if (rotationAngle != 0) {

                int w = original.getWidth();
                int h = original.getHeight();

                Matrix mtx = new android.graphics.Matrix();
                // createBitmap applies the rotation and sizes the output to the rotated bounds, so
                // a 400x300 bitmap turned by 90 comes out 300x400.
                mtx.preRotate(rotationAngle);

                Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, w, h, mtx, false);

                // copy(..., true) makes both the rotated and the unrotated result a mutable
                // ARGB_8888 bitmap.
                rotatedBitmap = rotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                return rotatedBitmap;
            } else return original.copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException e) {
        }
        return original;
    }

    public void updateBgState() {
        if (!AppSettings.portraitBgColorChanged || !AppSettings.landscapeBgColorChanged) {
            if (AppSettings.portraitBgColorChanged && !isLandscape) {
            } else if (AppSettings.landscapeBgColorChanged && isLandscape) {
            }
        }
    }

    /**
     * Back always starts HomeActivity and finishes this activity, instead of returning to the
     * activity below it in the back stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomeActivity.class));
        ImageActivity.this.finish();
    }

    /**
     * Restores the theme's own background for the current orientation and clears that
     * orientation's photo flag. onPreExecute disables the tab and picker buttons and shows a
     * non-cancelable dialog. doInBackground calls the AppSettings setter that matches
     * evdaLixSelected and the orientation, then saves the flag. onPostExecute reloads the preview
     * from the image file for that orientation and repaints before enabling the buttons again.
     */
    class SetBackgroundTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ImageActivity.this);
            dialog.setTitle("Please Wait..");
            dialog.setMessage("Setting Theme Background");
            dialog.setCancelable(false);

            disableButtons();
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!AppSettings.evdaLixSelected) {
                if (!isLandscape) {
                    AppSettings.setPortraitThemeBg(getApplicationContext(),
                            themeIndex);
                } else {
                    AppSettings.setLandscapeThemeBg(getApplicationContext(),
                            themeIndex);
                }
            } else {
                if (!isLandscape) {
                    AppSettings.setPortraitCustomBg(getApplicationContext());
                } else {
                    AppSettings.setLandscapeCustomBg(getApplicationContext());
                }
            }
            // isLandscape is read again here on the background thread; it picks both the setter
            // above and the flag that is cleared.
            if (!isLandscape) {
                AppSettings.photoSet = false;
                editor.putBoolean("isPhotoSet", false);

            } else {
                AppSettings.landscapePhotoSet = false;
                editor.putBoolean("isLandScapePhotoSet", false);

            }
            if (AppSettings.useApply) {
                editor.apply();
            } else {
                editor.commit();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Decodes keyboard_image.png or keyboard_image_land.png from getFilesDir(). decodeFile
            // returns null when the file is absent, which leaves the view empty.
            if (!isLandscape) {
                previewImageView.setImageBitmap(BitmapFactory.decodeFile(
                        getFilesDir() + "/keyboard_image.png"));
            } else {
                previewImageView.setImageBitmap(BitmapFactory.decodeFile(
                        getFilesDir() + "/keyboard_image_land.png"));
            }

            previewImageView.invalidate();

            chooseBgButton.setVisibility(View.VISIBLE);
            updateBgState();

            applyFontsAndColors();
            clearKeyBackgrounds();
            applyKeyBackgrounds();
            // The buttons come back only after the repaint, so no tab or picker can start new work
            // while the background is still being rebuilt.
            enableButtons();
            dialog.dismiss();

            super.onPostExecute(result);
        }
    }

    /**
     * Paired with enableButtons around SetBackgroundTask; it covers the photo picker, both font
     * and color tabs and both orientation tabs.
     */
    private void disableButtons() {
        chooseBgButton.setClickable(false);
        buttonColor.setClickable(false);
        buttonFont.setClickable(false);
        portraitButton.setClickable(false);
        landscapeButton.setClickable(false);

    }

    private void enableButtons() {
        chooseBgButton.setClickable(true);
        buttonColor.setClickable(true);
        buttonFont.setClickable(true);
        portraitButton.setClickable(true);
        landscapeButton.setClickable(true);
    }

    /**
     * Runs the same theme-loading steps as onCreate on every call from showLoadingAndApplyTheme,
     * then refreshPreviewImage. keyBackground and topBgDrawable become newly loaded objects each
     * time, so the 2000 ms step that follows is what gives them their alpha and puts them on the
     * views.
     */
    private void loadThemeDrawables() {
        int key = 0;
        try {
            int themeNo = preferences.getInt("theme_no", 0);
            String theme = "" + (preferences.getInt("folderPosition", 0) + 1) + themeNo;

            key = Integer.parseInt(theme);
            if (key < 17) {
                themeIndex = key - 10;
            } else if (key < 30) {
                themeIndex = key - 13;
            } else if (key < 40) {
                themeIndex = key - 16;
            }
        } catch (Exception e) {
            themeIndex = 0;
        }
        themeIndex = AppSettings.themeIndex;
        if (!AppSettings.evdaLixSelected) {
            keyBackground = (NinePatchDrawable) getResources().getDrawable(
                    themeBgIds[themeIndex]);

            topBgDrawable = getResources().getDrawable(
                    themeTopBgIds[themeIndex]);
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The density folder is chosen the same way as in onCreate: low and medium read
                // mdpi, and xxxhdpi and any unlisted density read xhdpi.
                String path = AppSettings.themeRoot + "/theme"
                        + AppSettings.themeNumber + "/";
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                switch (metrics.densityDpi) {
                    case DisplayMetrics.DENSITY_LOW:
                        path += "mdpi/key_unpresed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        path += "mdpi/key_unpresed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        path += "hdpi/key_unpresed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        path += "xhdpi/key_unpresed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        path += "xxhdpi/key_unpresed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_XXXHIGH: {
                        // the xxxhdpi path is built but the xhdpi image is loaded
                        String xxxhdpiPath = path + "xxxhdpi/key_unpresed.9.png";
                        path += "xhdpi/key_unpresed.9.png";
                        break;
                    }

                    default:
                        path += "xhdpi/key_unpresed.9.png";
                        break;
                }

                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                path = AppSettings.themeRoot + "/theme"
                        + AppSettings.themeNumber + "/top_bg.png";
                topBgDrawable = Drawable.createFromPath(path);
                themeNinePatch = NinePatchBitmapFactory.createNinePatchDrawable(getResources(),
                        bitmap, null);
                keyBackground = themeNinePatch;
            } catch (Exception e) {
            }
        }
        // Every refresh also re-reads the background image or color for the current orientation.
        refreshPreviewImage();
    }

    /**
     * Sets the heights of the preview and the button panel by weight. Height 0 makes the parent
     * LinearLayout share space by weight among its weighted children. Landscape gives both 4.5,
     * while portrait gives the preview 5 and the panel 4.5, so the preview is slightly taller in
     * portrait. It also sets isLandscape to the argument and reloads the preview image, so passing
     * the current isLandscape just reapplies the layout.
     */
    public void applyOrientation(boolean landscape) {
        if (landscape) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 4.5f;
            keyboardPreview.setLayoutParams(layoutParams);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 4.5f;
            buttonLayout.setLayoutParams(layoutParams);
            isLandscape = true;
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 5;
            keyboardPreview.setLayoutParams(layoutParams);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 4.5f;
            buttonLayout.setLayoutParams(layoutParams);
            isLandscape = false;
        }
        refreshPreviewImage();
    }

    /**
     * For the current orientation, shows the saved keyboard image unless that orientation's color
     * flag is set, in which case the view background becomes AppSettings.defaultBgColor. The
     * bitmap is cleared first so an old image does not cover the color.
     */
    void refreshPreviewImage() {
        previewImageView.setImageBitmap(null);
        if (!isLandscape) {
            if (!AppSettings.portraitBgColorChanged)
                previewImageView.setImageBitmap(BitmapFactory.decodeFile(
                        getFilesDir() + "/keyboard_image.png"));
            else previewImageView.setBackgroundColor(AppSettings.defaultBgColor);

        } else {
            if (!AppSettings.landscapeBgColorChanged)
                previewImageView.setImageBitmap(BitmapFactory.decodeFile(
                        getFilesDir() + "/keyboard_image_land.png"));
            else previewImageView.setBackgroundColor(AppSettings.defaultBgColor);

        }
        previewImageView.invalidate();
    }

    /**
     * Standard redraw. It shows the spinner and reloads theme drawables at once, repaints labels,
     * icons and key backgrounds after 2000 ms, and hides the spinner after 3000 ms. Each call
     * schedules its own pair of runnables, so two quick calls repaint twice and dismiss twice on
     * separate timelines.
     */
    public void refreshKeyboardPreview() {
        showLoadingAndApplyTheme();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                applyFontsAndColors();
                clearKeyBackgrounds();
                applyKeyBackgrounds();

            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissLoadingDialog();
                previewRefreshed = true;

            }
        }, 3000);
    }

    /**
     * Needs loadingDialog from initLoadingDialog and a bound previewImageView, since
     * loadThemeDrawables ends in refreshPreviewImage.
     */
    public void showLoadingAndApplyTheme() {
        loadingDialog.show();
        loadThemeDrawables();
    }

    /**
     * Cancels an alarm whose PendingIntent matches this one, meaning the same
     * ShowPhotoNotification service intent with request code 0. AlarmManager compares intents with
     * Intent.filterEquals, so an alarm set with a different action, data or request code is left
     * alone.
     */
    public void cancelNotification() {
        Intent intent = new Intent(getApplicationContext(), ShowPhotoNotification.class);
        PendingIntent pintent = PendingIntent.getService(
                getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager amanager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        amanager.cancel(pintent);
        Log.v("StopAlaram", "cancelling notification");
    }

    /**
     * Puts the one shared keyBackground on every key button and topBgDrawable on the top bar.
     * setBackground exists from API 16; the else branch does the same with the older
     * setBackgroundDrawable.
     */
    public void applyKeyBackgrounds() {
        if (Build.VERSION.SDK_INT >= 16) {
            qKeyButton.setBackground(keyBackground);
            wKeyButton.setBackground(keyBackground);
            eKeyButton.setBackground(keyBackground);
            rKeyButton.setBackground(keyBackground);
            tKeyButton.setBackground(keyBackground);
            yKeyButton.setBackground(keyBackground);
            uKeyButton.setBackground(keyBackground);
            iKeyButton.setBackground(keyBackground);
            oKeyButton.setBackground(keyBackground);
            pKeyButton.setBackground(keyBackground);
            aKeyButton.setBackground(keyBackground);
            sKeyButton.setBackground(keyBackground);
            dKeyButton.setBackground(keyBackground);
            fKeyButton.setBackground(keyBackground);
            gKeyButton.setBackground(keyBackground);
            hKeyButton.setBackground(keyBackground);
            jKeyButton.setBackground(keyBackground);
            kKeyButton.setBackground(keyBackground);
            lKeyButton.setBackground(keyBackground);
            zKeyButton.setBackground(keyBackground);
            xKeyButton.setBackground(keyBackground);
            cKeyButton.setBackground(keyBackground);
            vKeyButton.setBackground(keyBackground);
            bKeyButton.setBackground(keyBackground);
            nKeyButton.setBackground(keyBackground);
            mKeyButton.setBackground(keyBackground);
            dotKeyButton.setBackground(keyBackground);
            commaKeyButton.setBackground(keyBackground);
            shiftKeyButton.setBackground(keyBackground);
            deleteKeyButton.setBackground(keyBackground);
            spaceKeyButton.setBackground(keyBackground);
            enterKeyButton.setBackground(keyBackground);
            numKeyButton.setBackground(keyBackground);
            weightLayout.setBackground(topBgDrawable);
        } else {
            qKeyButton.setBackgroundDrawable(keyBackground);
            wKeyButton.setBackgroundDrawable(keyBackground);
            eKeyButton.setBackgroundDrawable(keyBackground);
            rKeyButton.setBackgroundDrawable(keyBackground);
            tKeyButton.setBackgroundDrawable(keyBackground);
            yKeyButton.setBackgroundDrawable(keyBackground);
            uKeyButton.setBackgroundDrawable(keyBackground);
            iKeyButton.setBackgroundDrawable(keyBackground);
            oKeyButton.setBackgroundDrawable(keyBackground);
            pKeyButton.setBackgroundDrawable(keyBackground);
            aKeyButton.setBackgroundDrawable(keyBackground);
            sKeyButton.setBackgroundDrawable(keyBackground);
            dKeyButton.setBackgroundDrawable(keyBackground);
            fKeyButton.setBackgroundDrawable(keyBackground);
            gKeyButton.setBackgroundDrawable(keyBackground);
            hKeyButton.setBackgroundDrawable(keyBackground);
            jKeyButton.setBackgroundDrawable(keyBackground);
            kKeyButton.setBackgroundDrawable(keyBackground);
            lKeyButton.setBackgroundDrawable(keyBackground);
            zKeyButton.setBackgroundDrawable(keyBackground);
            xKeyButton.setBackgroundDrawable(keyBackground);
            cKeyButton.setBackgroundDrawable(keyBackground);
            vKeyButton.setBackgroundDrawable(keyBackground);
            bKeyButton.setBackgroundDrawable(keyBackground);
            nKeyButton.setBackgroundDrawable(keyBackground);
            mKeyButton.setBackgroundDrawable(keyBackground);
            dotKeyButton.setBackgroundDrawable(keyBackground);
            commaKeyButton.setBackgroundDrawable(keyBackground);
            shiftKeyButton.setBackgroundDrawable(keyBackground);
            deleteKeyButton.setBackgroundDrawable(keyBackground);
            spaceKeyButton.setBackgroundDrawable(keyBackground);
            enterKeyButton.setBackgroundDrawable(keyBackground);
            numKeyButton.setBackgroundDrawable(keyBackground);
            weightLayout.setBackgroundDrawable(topBgDrawable);
        }
    }

    /**
     * Removes every key background, so the applyKeyBackgrounds that follows assigns the drawables
     * again on each view. The top bar is not cleared here.
     */
    public void clearKeyBackgrounds() {
        if (Build.VERSION.SDK_INT >= 16) {
            qKeyButton.setBackground(null);
            wKeyButton.setBackground(null);
            eKeyButton.setBackground(null);
            rKeyButton.setBackground(null);
            tKeyButton.setBackground(null);
            yKeyButton.setBackground(null);
            uKeyButton.setBackground(null);
            iKeyButton.setBackground(null);
            oKeyButton.setBackground(null);
            pKeyButton.setBackground(null);
            aKeyButton.setBackground(null);
            sKeyButton.setBackground(null);
            dKeyButton.setBackground(null);
            fKeyButton.setBackground(null);
            gKeyButton.setBackground(null);
            hKeyButton.setBackground(null);
            jKeyButton.setBackground(null);
            kKeyButton.setBackground(null);
            lKeyButton.setBackground(null);
            zKeyButton.setBackground(null);
            xKeyButton.setBackground(null);
            cKeyButton.setBackground(null);
            vKeyButton.setBackground(null);
            bKeyButton.setBackground(null);
            nKeyButton.setBackground(null);
            mKeyButton.setBackground(null);
            dotKeyButton.setBackground(null);
            commaKeyButton.setBackground(null);
            shiftKeyButton.setBackground(null);
            deleteKeyButton.setBackground(null);
            spaceKeyButton.setBackground(null);
            enterKeyButton.setBackground(null);
            numKeyButton.setBackground(null);
        } else {
            qKeyButton.setBackgroundDrawable(null);
            wKeyButton.setBackgroundDrawable(null);
            eKeyButton.setBackgroundDrawable(null);
            rKeyButton.setBackgroundDrawable(null);
            tKeyButton.setBackgroundDrawable(null);
            yKeyButton.setBackgroundDrawable(null);
            uKeyButton.setBackgroundDrawable(null);
            iKeyButton.setBackgroundDrawable(null);
            oKeyButton.setBackgroundDrawable(null);
            pKeyButton.setBackgroundDrawable(null);
            aKeyButton.setBackgroundDrawable(null);
            sKeyButton.setBackgroundDrawable(null);
            dKeyButton.setBackgroundDrawable(null);
            fKeyButton.setBackgroundDrawable(null);
            gKeyButton.setBackgroundDrawable(null);
            hKeyButton.setBackgroundDrawable(null);
            jKeyButton.setBackgroundDrawable(null);
            kKeyButton.setBackgroundDrawable(null);
            lKeyButton.setBackgroundDrawable(null);
            zKeyButton.setBackgroundDrawable(null);
            xKeyButton.setBackgroundDrawable(null);
            cKeyButton.setBackgroundDrawable(null);
            vKeyButton.setBackgroundDrawable(null);
            bKeyButton.setBackgroundDrawable(null);
            nKeyButton.setBackgroundDrawable(null);
            mKeyButton.setBackgroundDrawable(null);
            dotKeyButton.setBackgroundDrawable(null);
            commaKeyButton.setBackgroundDrawable(null);
            shiftKeyButton.setBackgroundDrawable(null);
            deleteKeyButton.setBackgroundDrawable(null);
            spaceKeyButton.setBackgroundDrawable(null);
            enterKeyButton.setBackgroundDrawable(null);
            numKeyButton.setBackgroundDrawable(null);
        }
    }

    public void applyFontsAndColors() {

        // Font index 0 loads the bundled rob.ttf and falls back to a bold default typeface if that
        // throws. Other indexes load AppSettings.fontAssetPaths[fontIndex] with no try, so
        // fontIndex must be a valid index into that array.
        if (AppSettings.fontIndex == 0) {
            try {
                typeface = Typeface.createFromAsset(getAssets(), "rob.ttf");
            } catch (Exception e) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            }
        } else typeface = Typeface.createFromAsset(getAssets(),
                AppSettings.fontAssetPaths[AppSettings.fontIndex]);

        // The icons are fetched again on every call, then tinted below and assigned to the icon
        // views and top-bar buttons.
        closeDrawable = getResources().getDrawable(R.drawable.close_unpresed10);
        menuDrawable = getResources().getDrawable(R.drawable.menu_unpresed10);
        emojiDrawable = getResources().getDrawable(R.drawable.emoji_unpresed10);
        searchDrawable = getResources().getDrawable(R.drawable.search_unpresed10);
        shiftDrawable = getResources().getDrawable(R.drawable.shift);
        deleteDrawable = getResources().getDrawable(R.drawable.delete);
        spaceDrawable = getResources().getDrawable(R.drawable.space);
        enterDrawable = getResources().getDrawable(R.drawable.enter);

        qKeyLabel.setTypeface(typeface);
        wKeyLabel.setTypeface(typeface);
        eKeyLabel.setTypeface(typeface);
        rKeyLabel.setTypeface(typeface);
        tKeyLabel.setTypeface(typeface);
        yKeyLabel.setTypeface(typeface);
        uKeyLabel.setTypeface(typeface);
        iKeyLabel.setTypeface(typeface);
        oKeyLabel.setTypeface(typeface);
        pKeyLabel.setTypeface(typeface);
        aKeyLabel.setTypeface(typeface);
        sKeyLabel.setTypeface(typeface);
        dKeyLabel.setTypeface(typeface);
        fKeyLabel.setTypeface(typeface);
        gKeyLabel.setTypeface(typeface);
        hKeyLabel.setTypeface(typeface);
        jKeyLabel.setTypeface(typeface);
        kKeyLabel.setTypeface(typeface);
        lKeyLabel.setTypeface(typeface);
        zKeyLabel.setTypeface(typeface);
        xKeyLabel.setTypeface(typeface);
        cKeyLabel.setTypeface(typeface);
        vKeyLabel.setTypeface(typeface);
        bKeyLabel.setTypeface(typeface);
        nKeyLabel.setTypeface(typeface);
        mKeyLabel.setTypeface(typeface);
        dotKeyLabel.setTypeface(typeface);
        commaKeyLabel.setTypeface(typeface);
        numKeyLabel.setTypeface(typeface);

        // Every label takes AppSettings.keyTextColor rather than selectedTextColor, so a color
        // reaches the preview only after saveTextColor has copied it into AppSettings.
        qKeyLabel.setTextColor(AppSettings.keyTextColor);
        wKeyLabel.setTextColor(AppSettings.keyTextColor);
        eKeyLabel.setTextColor(AppSettings.keyTextColor);
        rKeyLabel.setTextColor(AppSettings.keyTextColor);
        tKeyLabel.setTextColor(AppSettings.keyTextColor);
        yKeyLabel.setTextColor(AppSettings.keyTextColor);
        uKeyLabel.setTextColor(AppSettings.keyTextColor);
        iKeyLabel.setTextColor(AppSettings.keyTextColor);
        oKeyLabel.setTextColor(AppSettings.keyTextColor);
        pKeyLabel.setTextColor(AppSettings.keyTextColor);
        aKeyLabel.setTextColor(AppSettings.keyTextColor);
        sKeyLabel.setTextColor(AppSettings.keyTextColor);
        dKeyLabel.setTextColor(AppSettings.keyTextColor);
        fKeyLabel.setTextColor(AppSettings.keyTextColor);
        gKeyLabel.setTextColor(AppSettings.keyTextColor);
        hKeyLabel.setTextColor(AppSettings.keyTextColor);
        jKeyLabel.setTextColor(AppSettings.keyTextColor);
        kKeyLabel.setTextColor(AppSettings.keyTextColor);
        lKeyLabel.setTextColor(AppSettings.keyTextColor);
        zKeyLabel.setTextColor(AppSettings.keyTextColor);
        xKeyLabel.setTextColor(AppSettings.keyTextColor);
        cKeyLabel.setTextColor(AppSettings.keyTextColor);
        vKeyLabel.setTextColor(AppSettings.keyTextColor);
        bKeyLabel.setTextColor(AppSettings.keyTextColor);
        nKeyLabel.setTextColor(AppSettings.keyTextColor);
        mKeyLabel.setTextColor(AppSettings.keyTextColor);
        dotKeyLabel.setTextColor(AppSettings.keyTextColor);
        commaKeyLabel.setTextColor(AppSettings.keyTextColor);
        numKeyLabel.setTextColor(AppSettings.keyTextColor);

        // SRC_IN keeps each icon's shape, meaning its alpha, and fills it with keyTextColor, so
        // the icons match the label color.
        closeDrawable.setColorFilter(new PorterDuffColorFilter(
                AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
        menuDrawable.setColorFilter(new PorterDuffColorFilter(
                AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
        emojiDrawable.setColorFilter(new PorterDuffColorFilter(
                AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
        searchDrawable.setColorFilter(new PorterDuffColorFilter(
                AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
        shiftDrawable.setColorFilter(new PorterDuffColorFilter(
                AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
        deleteDrawable.setColorFilter(new PorterDuffColorFilter(
                AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
        spaceDrawable.setColorFilter(new PorterDuffColorFilter(
                AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
        enterDrawable.setColorFilter(new PorterDuffColorFilter(
                AppSettings.keyTextColor, PorterDuff.Mode.SRC_IN));
        if (Build.VERSION.SDK_INT >= 16) {
            deleteIconView.setBackground(deleteDrawable);
            enterIconView.setBackground(enterDrawable);
            shiftIconView.setBackground(shiftDrawable);
            spaceIconView.setBackground(spaceDrawable);
            menuButton.setBackground(menuDrawable);
            emojiButton.setBackground(emojiDrawable);
            searchButton.setBackground(searchDrawable);
            closeButton.setBackground(closeDrawable);
            weightLayout.setBackground(topBgDrawable);
        } else {
            deleteIconView.setBackgroundDrawable(deleteDrawable);
            enterIconView.setBackgroundDrawable(enterDrawable);
            shiftIconView.setBackgroundDrawable(shiftDrawable);
            spaceIconView.setBackgroundDrawable(spaceDrawable);
            menuButton.setBackgroundDrawable(menuDrawable);
            emojiButton.setBackgroundDrawable(emojiDrawable);
            searchButton.setBackgroundDrawable(searchDrawable);
            closeButton.setBackgroundDrawable(closeDrawable);
            weightLayout.setBackgroundDrawable(topBgDrawable);
        }

        // keyBackground or topBgDrawable can be null if theme loading failed, and the catch makes
        // that a no-op. If keyBackground is null, the top-bar alpha is skipped as well.
        try {
            keyBackground.setAlpha(AppSettings.keyTransparency);
            topBgDrawable.setAlpha(AppSettings.topBgAlpha);
        } catch (Exception e) {

        }
    }

    /**
     * One spinner reused by every refresh. It is non-cancelable, so it stays up until
     * dismissLoadingDialog runs at the 3000 ms step.
     */
    public void initLoadingDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Please Wait...");
        loadingDialog.setCancelable(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(false);

    }

    /**
     * Opens the color picker seeded with selectedTextColor. Choosing a color saves it through
     * saveTextColor; cancelling changes nothing.
     */
    private void showTextColorPicker(boolean addTransparentColor,
                                     boolean fontColorFlag) {

        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(ImageActivity.this, selectedTextColor, addTransparentColor,
                new ColorPickerDialog.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(ColorPickerDialog dialog, int color) {

                        selectedTextColor = color;
                        saveTextColor();

                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }
                });

        colorPickerDialog.show();
    }


    /**
     * Makes selectedTextColor the key text color, stores it together with the isColorCodeChange
     * flag, then runs the timed redraw; the 3000 ms step also shows a confirmation toast.
     */
    void saveTextColor() {
        AppSettings.keyTextColor = selectedTextColor;
        AppSettings.isColorCodeChanged = true;
        editor.putBoolean("isColorCodeChange", true);
        editor.putInt("textColorCode", AppSettings.keyTextColor);
        if (AppSettings.useApply)
            editor.apply();
        else
            editor.commit();

        showLoadingAndApplyTheme();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                applyFontsAndColors();

                clearKeyBackgrounds();
                applyKeyBackgrounds();
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissLoadingDialog();
                Toast.makeText(ImageActivity.this.getApplicationContext(),
                        "Color Successfully Set", Toast.LENGTH_SHORT).show();

            }
        }, 3000);
    }

    /**
     * Applies the picked color to both orientations, as the palette entries do, then redraws
     * through applyOrientation so the preview shows the color.
     */
    private void showBgColorPicker() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(ImageActivity.this, pickerColor, false,
                new ColorPickerDialog.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(ColorPickerDialog dialog, int color) {

                        AppSettings.defaultBgColor = color;
                        AppSettings.portraitBgColorChanged = true;
                        editor.putBoolean("ispotraitbgcolorchange", true);
                        AppSettings.landscapeBgColorChanged = true;
                        editor.putBoolean("islandscapebgcolorchange", true);
                        editor.putInt("defaultBgColor",
                                AppSettings.defaultBgColor);
                        if (AppSettings.useApply) {
                            editor.apply();
                        } else {
                            editor.commit();
                        }
                        updateBgState();
                        showLoadingAndApplyTheme();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                applyOrientation(isLandscape);
                                applyFontsAndColors();
                                clearKeyBackgrounds();
                                applyKeyBackgrounds();

                            }
                        }, 2000);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                Toast.makeText(getApplicationContext(),
                                        "Keyboard Background Color Successfully Set",
                                        Toast.LENGTH_SHORT).show();

                            }
                        }, 3000);
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {

                    }
                });

        colorPickerDialog.show();
    }

    /**
     * Offers three choices; taps are matched by their label text, not by position.
     */
    public void showPhotoSourceDialog() {
        final String[] options = new String[]{"Take Photo",
                "Choose from Library", "Cancel"};

        final com.gc.materialdesign.views.f dialog = new com.gc.materialdesign.views.f(
                ImageActivity.this, options);

        dialog.c("Select Photo!");
        dialog.a(getResources().getColor(R.color.Dialog_title_bg_color));
        dialog.b("a");
        dialog.a("b");

        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dismissedDialog) {

            }
        });

        dialog.a(new OnDialogItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                try {
                    // EXTRA_OUTPUT points the camera app at tempPhotoFile through a content URI
                    // from the FileProvider with authority packageName + ".fileprovider".
                    // getUriForFile throws IllegalArgumentException if that provider does not
                    // cover the file's directory, and that exception lands in the catch below.
                    if (options[position].equals("Take Photo")) {
                        Intent takePictureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra(
                                MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ImageActivity.this, getPackageName() + ".fileprovider", tempPhotoFile));
                        startActivityForResult(takePictureIntent, 99);

                    } else if (options[position]
                            .equals("Choose from Library")) {
                        // Gallery pick limited to images; the chosen URI comes back with request
                        // code 98.
                        Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(
                                intent,
                                98);
                    } else if (options[position].equals("Cancel")) {

                    } else {
                        // A label that matches none of the three returns without dismissing.
                        return;
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),
                            "Not Supported Device", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Dismisses only when the dialog exists and is showing, so extra calls from overlapping
     * refreshes do nothing. Any exception thrown by dismiss is swallowed.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        } catch (Exception e) {

        }
    }
}
