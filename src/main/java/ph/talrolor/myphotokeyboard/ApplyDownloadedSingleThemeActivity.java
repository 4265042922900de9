/*
 * Previews a theme stored in a folder on the device and applies it to the keyboard. onCreate takes
 * the theme folder from the path passed in the intent and lists and sorts the files in its
 * themethumb subfolder. It shows the first file, builds a title from the folder name, and shows a
 * check mark when that file is already the stored selection. Tapping apply writes the folder,
 * opacity and photo flags to shared preferences and to AppSettings static fields, reads a text
 * color from the theme's colorcode.png, and broadcasts KEYBOARD_THEME_CHANGED to this app's own
 * package. When a custom photo or background color is active, a dialog asks first, and the
 * broadcast waits for the answer.
 */
package ph.talrolor.myphotokeyboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class ApplyDownloadedSingleThemeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only while it
     * still points at this instance.
     */
    public static ApplyDownloadedSingleThemeActivity instance;
    ImageView checkIcon;
    ImageView themeImage;
    TextView styleText;
    ImageButton applyButton;
    ThemeImageLoader themeLoader;
    private AdView adView;

    AdRequest adRequest;

    String[] themeThumbs;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    boolean selectedAll;
    /**
     * Parent directory of the packName extra; it is stored as both packName and folderName and
     * sent in the broadcast.
     */
    String folderPath;

    /**
     * Thumbnail paths in sorted order; only the first entry is shown, stored or compared.
     */
    ArrayList<String> themeList = new ArrayList<String>();

    // Collects the paths of the files in the given subfolder (seven empty ones when it is missing)
    private String[] listSubFolders(String str) {
        // Seven null entries are returned when the subfolder is missing or listing fails; an empty
        // folder yields a zero-length array.
        String[] strArr = new String[7];
        try {
            File filesDir = new File(folderPath + "/" + str);
            if (filesDir.exists() && filesDir.isDirectory()) {
                // listFiles returns null if the folder cannot be read; sorting null then throws,
                // the catch below logs it, and the seven-entry default is kept.
                File[] files = filesDir.listFiles();
                // Files compare by path name, so the first entry is the name-wise first thumbnail,
                // e.g. a.png before b.png.
                java.util.Arrays.sort(files);
                strArr = new String[files.length];
                int i = 0;
                for (File filesDirs : files) {
                    strArr[i] = filesDirs.getAbsolutePath().toString();
                    i++;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strArr;

    }

    String keyboardImagePath = null;
    boolean fromDownload = false;
    @Override
    public void onBackPressed() {
        // Going back opens ThemeActivity only when this screen was opened from the download flow;
        // otherwise the screen just closes.
        if (fromDownload) {
            startActivity(new Intent(getApplicationContext(), ThemeActivity.class));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        checkIcon.setVisibility(View.VISIBLE);

        selectedAll = false;

        editor.putBoolean("isColorCodeChange", false);
        editor.putBoolean("isSelectedAll", selectedAll);
        editor.putBoolean("staticTheme", false);

        // Both keys get the folder path, whereas built-in themes store the app package as
        // packName.
        editor.putString("packName", folderPath);
        editor.putString("folderName", folderPath);
        // Key opacity and top-background opacity are reset to 255, fully opaque, in both the
        // stored prefs and the AppSettings fields.
        editor.putInt("KeyTrans", 255);
        AppSettings.keyTransparency = 255;
        editor.putInt("transparentTopbg", 255);
        AppSettings.topBgAlpha = 255;
        // onCreate compares this stored path with the first thumbnail to decide whether to show
        // the check mark and disable apply.
        editor.putString("selectedTheme", themeList.get(0));


        // useApply chooses an asynchronous apply over a blocking commit; the same choice is
        // repeated before every later save.
        if (AppSettings.useApply) {
            editor.apply();
        } else {
            editor.commit();
        }

        final Intent startService = new Intent("KEYBOARD_THEME_CHANGED");
        // setPackage limits delivery of the broadcast to receivers inside this app.
        startService.setPackage(getPackageName());
        startService.putExtra("isOnline", true);
        startService.putExtra("isSelectAll", false);
        startService.putExtra("onlineSelectedPackageName", folderPath);
        startService.putExtra("packName", folderPath);
        startService.putExtra("folderName", folderPath);
        startService.putExtra("onlineSelectedThemeNo", 0);

        // White is kept if colorcode.png is missing or unreadable, because decodeFile then returns
        // null and getPixel throws into the empty catch. Otherwise the centre pixel is used, e.g.
        // (50,50) for a 100x100 image.
        int colorCode = Color.WHITE;
        try {
            Bitmap colorBitmap = BitmapFactory.decodeFile(folderPath + "/theme0/" + "colorcode.png");
            colorCode = colorBitmap.getPixel(colorBitmap.getWidth() / 2, colorBitmap.getHeight() / 2);
        } catch (Exception e) {
        }

        startService.putExtra("textColorCode", colorCode);

        // The dialog is only shown here; saving the photo choice, broadcasting and closing happen
        // later in its button handlers.
        if (AppSettings.photoSet || AppSettings.landscapePhotoSet || AppSettings.portraitBgColorChanged || AppSettings.landscapeBgColorChanged) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ApplyDownloadedSingleThemeActivity.this);


            // It cannot be cancelled, so one of the two buttons must be pressed, and both of them
            // broadcast and close the screen.
            builder.setCancelable(false);
            builder.setMessage(R.string.Alert_string)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Yes drops the portrait and landscape photos and both background
                            // colors, and marks photochange true.
                            AppSettings.photoSet = false;
                            AppSettings.landscapePhotoSet = false;

                            editor.putBoolean("isPhotoSet", AppSettings.photoSet);
                            editor.putBoolean("isLandScapePhotoSet", AppSettings.landscapePhotoSet);

                            editor.putBoolean("photochange", true);
                            AppSettings.portraitBgColorChanged = false;
                            editor.putBoolean("ispotraitbgcolorchange", AppSettings.portraitBgColorChanged);
                            AppSettings.landscapeBgColorChanged = false;
                            editor.putBoolean("islandscapebgcolorchange", AppSettings.landscapeBgColorChanged);

                            if (AppSettings.useApply) {
                                editor.apply();
                            } else {
                                editor.commit();
                            }

                            sendBroadcast(startService);
                            onBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // No leaves every flag unchanged and resets only the backgrounds
                            // without a photo. With neither photo, all three resets run; with only
                            // the portrait photo, the landscape background is reset; with only the
                            // landscape photo, the portrait one is reset; with both, none is.
                            editor.putBoolean("photochange", false);

                            if (!AppSettings.photoSet && !AppSettings.landscapePhotoSet) {
                                AppSettings.resetPhotoBackground(getApplicationContext());
                            }
                            if (!AppSettings.landscapePhotoSet) {
                                AppSettings.resetLandscapeBackground(getApplicationContext());
                            }
                            if (!AppSettings.photoSet) {
                                AppSettings.resetPortraitBackground(getApplicationContext());
                            }

                            if (AppSettings.useApply) {
                                editor.apply();
                            } else {
                                editor.commit();
                            }

                            sendBroadcast(startService);
                            onBackPressed();
                        }
                    }).show();

        } else {
            // Reaching here means none of the four photo and color flags is set, so the first
            // photo case below is taken and both photo flags are saved as false.
            AppSettings.portraitBgColorChanged = false;
            editor.putBoolean("ispotraitbgcolorchange", AppSettings.portraitBgColorChanged);
            AppSettings.landscapeBgColorChanged = false;
            editor.putBoolean("islandscapebgcolorchange", AppSettings.landscapeBgColorChanged);

            if (!AppSettings.photoSet && !AppSettings.landscapePhotoSet) {
                AppSettings.photoSet = false;
                AppSettings.landscapePhotoSet = false;
                editor.putBoolean("isPhotoSet", AppSettings.photoSet);
                editor.putBoolean("isLandScapePhotoSet", AppSettings.landscapePhotoSet);
            } else if (AppSettings.landscapePhotoSet) {
                AppSettings.photoSet = false;
                editor.putBoolean("isPhotoSet", AppSettings.photoSet);
            } else {
                AppSettings.landscapePhotoSet = false;
                editor.putBoolean("isLandScapePhotoSet", AppSettings.landscapePhotoSet);
            }
            editor.putBoolean("photochange", true);

            if (AppSettings.useApply) {
                editor.apply();
            } else {
                editor.commit();
            }
            sendBroadcast(startService);
            onBackPressed();
        }
        // This runs as soon as the dialog is shown, before the user answers it.
        AppSettings.lastThemeIndex = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_apply_single_theme);

        adView = (AdView) findViewById(R.id.adView);
        // Requests from the listed device are marked as test requests.
        adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        adView.loadAd(adRequest);

        // packName holds a path inside the theme folder; its last segment is cut off below.
        folderPath = getIntent().getStringExtra("packName").toString();

        AdHelper.initAds(getApplicationContext(), getResources());
        AdHelper.showAd();

        try {
            fromDownload = getIntent().getBooleanExtra("frmDownload", false);
        } catch (Exception e) {
        }

        // E.g. /x/themes/water/cover.png becomes /x/themes/water.
        folderPath = folderPath.substring(0, folderPath.lastIndexOf("/"));

        findViewById(R.id.BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // This is set before the loader is built, since the loader receives this activity through
        // it.
        instance = this;
        themeLoader = new ThemeImageLoader(instance, folderPath);

        // MODE_WORLD_READABLE throws a SecurityException from API 24 onward, so newer devices use
        // private mode.
        if (Build.VERSION.SDK_INT > 23) {
            prefs = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        } else {
            prefs = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_WORLD_READABLE);
        }
        editor = prefs.edit();

        // The stored select-all flag survives only when it was saved for this same folder and no
        // static theme is active; otherwise it becomes false.
        selectedAll = prefs.getBoolean("isSelectedAll", false);
        String folder = prefs.getString("folderName", "0water");

        if (selectedAll && folderPath.equals(folder) && !AppSettings.staticThemeFlag) {
        } else {
            selectedAll = false;
        }

        themeThumbs = listSubFolders("themethumb");

        for (int i = 0; i < themeThumbs.length; i++) {
            themeList.add(themeThumbs[i]);
        }

        String theme_image = prefs.getString("selectedTheme", "");

        File keyboardImage = new File(getFilesDir().getAbsolutePath() + "/keyboard_image.png");

        if (keyboardImage.exists()) {
            keyboardImagePath = getFilesDir().getAbsolutePath() + "/keyboard_image.png";

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(keyboardImagePath, bitmapOptions);
        }

        checkIcon = (ImageView) findViewById(R.id.iv_checkbox);
        themeImage = (ImageView) findViewById(R.id.ivTheme);
        applyButton = (ImageButton) findViewById(R.id.ApplyTheme);
        styleText = (TextView) findViewById(R.id.keyboardstyletext);


        // Prefixing 0 lets the title code below skip index 0, as it does for built-in folder names
        // like 0water. E.g. blue sky gives 0blue sky, which becomes Blue Sky Theme: only the first
        // letter and the letter after the last space are upper-cased.
        String text = "0" + folderPath.substring(folderPath.lastIndexOf("/") + 1, folderPath.length());

        try {
            if (text.contains(" ")) {
                styleText.setText(
                        text.toUpperCase().subSequence(1, 2)
                                + text.substring(2, text.lastIndexOf(" "))
                                + " "
                                + text.substring(text.lastIndexOf(" ") + 1, text.lastIndexOf(" ") + 2).toUpperCase()
                                + text.substring(text.lastIndexOf(" ") + 2, text.length())
                                + " Theme"
                );
            } else {
                // E.g. water gives 0water, then W plus ater, then Water Theme.
                styleText.setText(text.toUpperCase().subSequence(1, 2) + text.substring(2, text.length()) + " Theme");
            }
        } catch (Exception e) {
            // Names the slicing cannot handle fall back here, e.g. a folder ending in a space,
            // where the letter after the last space is out of range.
            styleText.setText("Keyboard Theme");
        }

        applyButton.setOnClickListener(this);

        // When this theme is already the stored selection, apply is disabled.
        if (theme_image.equals(themeList.get(0))) {
            checkIcon.setVisibility(View.VISIBLE);
            applyButton.setEnabled(false);
            applyButton.setClickable(false);
        } else {
            checkIcon.setVisibility(View.GONE);
        }

        themeLoader.showImage(themeList.get(0), themeImage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handle is cleared only if a newer instance has not replaced it.
        if (instance == this)
            instance = null;
    }
}
