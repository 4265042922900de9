package ph.talrolor.myphotokeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import com.adapter.TextItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ApplySingleThemeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static handle used as the dialog's context; it is set in onCreate and cleared in onDestroy
     * only while it still points here.
     */
    static Activity activity;
    ImageView checkIcon;
    ImageView themeImage;
    ImageButton applyButton;

    /**
     * Asset folder name from the folderName extra with .png removed, e.g. 0water.png becomes
     * 0water.
     */
    String folderName;
    TextView styleText;
    private AdView adView;

    AdRequest adRequest;

    /**
     * Bare file names inside that asset folder, as returned by AssetManager.list.
     */
    String[] themeFiles;
    /**
     * Theme index from the folderPosition extra, 0 when absent; it indexes themeColors and is
     * stored as theme_no and folderPosition.
     */
    int themePosition;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    boolean selectedAll;
    boolean staticTheme;
    String keyboardImagePath = null;
    /**
     * Returns the entry names directly under the given asset path; an IOException reaches the
     * caller.
     */
    private String[] listAssets(String str) throws IOException {
        return getAssets().list(str);
    }

    @Override
    public void onBackPressed() {
        // Back always opens ThemeActivity before closing, whatever screen came before.
        startActivity(new Intent(getApplicationContext(), ThemeActivity.class));
        finish();
    }

    /**
     * Holds the position the dialog buttons pass to the reset calls.
     */
    int selectedPosition;

    @Override
    public void onClick(View v) {
        checkIcon.setVisibility(View.VISIBLE);
        selectedAll = false;
        AppSettings.evdaLixSelected = false;

        editor.putBoolean("isColorCodeChange", false);
        // The downloaded-theme screen reads this flag when deciding whether its stored select-all
        // state still holds.
        AppSettings.staticThemeFlag = staticTheme;

        editor.putInt("theme_no", themePosition);
        editor.putBoolean("isSelectedAll", selectedAll);
        editor.putBoolean("staticTheme", staticTheme);

        // The path is stored without the asset URL prefix, e.g. 0water/water 1.png; onCreate adds
        // the prefix back before comparing.
        editor.putString("selectedTheme", themeItems.get(0).text.replace("file:///android_asset/", ""));
        editor.putString("folderName", folderName);
        editor.putInt("folderPosition", themePosition);
        editor.putBoolean("evdaLixSelected", false);
        editor.putInt("KeyTrans", 255);
        AppSettings.keyTransparency = 255;
        editor.putInt("transparentTopbg", 255);
        AppSettings.topBgAlpha = 255;
        // Here packName is this app's package, whereas downloaded themes store their folder path.
        editor.putString("packName", getPackageName());

        AppSettings.evdaLixSelected = false;

        selectedPosition = themePosition;
        AppSettings.themeNumber = selectedPosition;
        // Colors change only when the table exists and has an entry for this position; with 5
        // colors, position 5 leaves the current text and hint colors unchanged.
        if (SimpleKeypadIME.themeColors != null && SimpleKeypadIME.themeColors.length > selectedPosition) {
            AppSettings.keyTextColor = SimpleKeypadIME.themeColors[selectedPosition];
            AppSettings.hintTextColor = SimpleKeypadIME.themeColors[selectedPosition];

            editor.putInt("textColorCode", SimpleKeypadIME.themeColors[selectedPosition]);
            editor.putInt("hintColorCode", SimpleKeypadIME.themeColors[selectedPosition]);
        }

        // Static themes never show the dialog; non-static ones show it only when a photo or
        // background color is customised.
        if (!staticTheme && (AppSettings.photoSet || AppSettings.landscapePhotoSet || AppSettings.portraitBgColorChanged || AppSettings.landscapeBgColorChanged)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setCancelable(false);
            builder.setMessage(R.string.Alert_string)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Yes resets the background for this position and clears both photo
                            // flags and both color flags.
                            AppSettings.resetBackground(getApplicationContext(), selectedPosition);
                            AppSettings.photoSet = false;
                            AppSettings.landscapePhotoSet = false;
                            editor.putBoolean("isPhotoSet", AppSettings.photoSet);
                            editor.putBoolean("isLandScapePhotoSet", AppSettings.landscapePhotoSet);

                            AppSettings.portraitBgColorChanged = false;
                            editor.putBoolean("ispotraitbgcolorchange", AppSettings.portraitBgColorChanged);
                            AppSettings.landscapeBgColorChanged = false;
                            editor.putBoolean("islandscapebgcolorchange", AppSettings.landscapeBgColorChanged);

                            if (AppSettings.useApply) {
                                editor.apply();
                            } else {
                                editor.commit();
                            }
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // No keeps both color flags. With no photo, the whole background is
                            // reset; with only the portrait photo, resetPhotoBackground runs;
                            // whenever the landscape photo is set, photoSet is cleared and
                            // resetLandscapeBackground runs.
                            if (!AppSettings.photoSet && !AppSettings.landscapePhotoSet) {
                                AppSettings.resetBackground(getApplicationContext(), selectedPosition);
                                AppSettings.photoSet = false;
                                AppSettings.landscapePhotoSet = false;
                                editor.putBoolean("isPhotoSet", AppSettings.photoSet);
                                editor.putBoolean("isLandScapePhotoSet", AppSettings.landscapePhotoSet);
                            } else {
                                if (!AppSettings.landscapePhotoSet) {
                                    AppSettings.landscapePhotoSet = false;
                                    editor.putBoolean("isLandScapePhotoSet", AppSettings.landscapePhotoSet);
                                    AppSettings.resetPhotoBackground(getApplicationContext(), selectedPosition);
                                } else {
                                    AppSettings.photoSet = false;
                                    editor.putBoolean("isPhotoSet", AppSettings.photoSet);
                                    AppSettings.resetLandscapeBackground(getApplicationContext(), selectedPosition);
                                }
                            }
                            if (AppSettings.useApply) {
                                editor.apply();
                            } else {
                                editor.commit();
                            }
                            finish();
                        }
                    }).show();
        } else {
            // Without customisations, a non-static theme clears both color flags, follows the same
            // photo cases as the No answer, then saves and closes.
            if (!staticTheme) {
                AppSettings.portraitBgColorChanged = false;
                editor.putBoolean("ispotraitbgcolorchange", AppSettings.portraitBgColorChanged);
                AppSettings.landscapeBgColorChanged = false;
                editor.putBoolean("islandscapebgcolorchange", AppSettings.landscapeBgColorChanged);

                if (AppSettings.photoSet || AppSettings.landscapePhotoSet) {
                    if (!AppSettings.landscapePhotoSet) {
                        AppSettings.landscapePhotoSet = false;
                        editor.putBoolean("isLandScapePhotoSet", AppSettings.landscapePhotoSet);
                        AppSettings.resetPhotoBackground(getApplicationContext(), selectedPosition);
                    } else {
                        AppSettings.photoSet = false;
                        editor.putBoolean("isPhotoSet", AppSettings.photoSet);
                        AppSettings.resetLandscapeBackground(getApplicationContext(), selectedPosition);
                    }
                } else {
                    AppSettings.resetBackground(getApplicationContext(), selectedPosition);
                    AppSettings.photoSet = false;
                    AppSettings.landscapePhotoSet = false;
                    editor.putBoolean("isPhotoSet", AppSettings.photoSet);
                    editor.putBoolean("isLandScapePhotoSet", AppSettings.landscapePhotoSet);
                }
                if (AppSettings.useApply) {
                    editor.apply();
                } else {
                    editor.commit();
                }
                finish();
            } else {
                // A static theme takes the same reset cases but stores no photo flag change.
                if (!AppSettings.photoSet && !AppSettings.landscapePhotoSet) {
                    AppSettings.resetBackground(getApplicationContext(), selectedPosition);
                } else {
                    if (!AppSettings.landscapePhotoSet) {
                        AppSettings.landscapePhotoSet = false;
                        AppSettings.resetPhotoBackground(getApplicationContext(), selectedPosition);
                    } else {
                        AppSettings.resetLandscapeBackground(getApplicationContext(), selectedPosition);
                    }
                }
                finish();
            }
        }

        // Reached on every path, right after the dialog is shown or the close is requested,
        // because finish only schedules the close. So tmpPos and themeNumber are saved before any
        // dialog answer, and the listeners save the editor again when pressed.
        editor.putInt("tmpPos", selectedPosition);
        AppSettings.themeNumber = themePosition;
        Log.d("Theme number", "" + AppSettings.themeNumber);
        if (AppSettings.useApply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    ArrayList<TextItem> themeItems = new ArrayList<TextItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_apply_single_theme);
        // Assigned to the static field so the dialog built in onClick has a context.
        this.activity = this;

        adView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        AdHelper.initAds(getApplicationContext(), getResources());
        AdHelper.showAd();

        adView.loadAd(adRequest);


        findViewById(R.id.BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });


        // Same API 24 split for the preferences mode as on the downloaded-theme screen.
        if (Build.VERSION.SDK_INT > 23) {
            prefs = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        } else {
            prefs = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_WORLD_READABLE);
        }
        editor = prefs.edit();

        selectedAll = prefs.getBoolean("isSelectedAll", false);
        String folder = prefs.getString("folderName", "0water");

        folderName = getIntent().getStringExtra("folderName").replace(".png", "");
        staticTheme = getIntent().getBooleanExtra("staticTheme", false);
        // The stored select-all flag is kept only when it was saved for this same folder; unlike
        // the downloaded-theme screen, the static flag is not checked.
        if (selectedAll && folderName.equals(folder)) {
        } else {
            selectedAll = false;
        }

        themePosition = getIntent().getIntExtra("folderPosition", 0);
        // An IOException here is only logged.
        try {
            themeFiles = listAssets(folderName);
            listAssets("background");
        } catch (IOException e) {
            e.printStackTrace();
        }

        File keyboardImage = new File(getFilesDir().getAbsolutePath() + "/keyboard_image.png");

        for (int i = 0; i < themeFiles.length; i++) {
            TextItem tmp = new TextItem();
            tmp.text = "file:///android_asset/" + folderName + "/" + themeFiles[i];
            themeItems.add(tmp);

        }

        // 0water/water 1.png is used when nothing is stored, so that image counts as applied on a
        // fresh install.
        String theme_image = "file:///android_asset/" + prefs.getString("selectedTheme", "0water/water 1.png");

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

        // folderName already starts with a character such as 0, which the slicing skips: 0deep sea
        // becomes Deep Sea Theme and 0water becomes Water Theme. Names the slicing cannot handle
        // fall back to Keyboard Theme.
        try {
            if (folderName.contains(" ")) {
                styleText.setText(
                        folderName.toUpperCase().subSequence(1, 2)
                                + folderName.substring(2, folderName.lastIndexOf(" "))
                                + " "
                                + folderName.substring(folderName.lastIndexOf(" ") + 1, folderName.lastIndexOf(" ") + 2).toUpperCase()
                                + folderName.substring(folderName.lastIndexOf(" ") + 2, folderName.length())
                                + " Theme"
                );
            } else {
                styleText.setText(folderName.toUpperCase().subSequence(1, 2) + folderName.substring(2, folderName.length()) + " Theme");
            }
        } catch (Exception e) {
            styleText.setText("Keyboard Theme");
        }

        applyButton.setOnClickListener(this);

        // A match with the stored selection shows the check mark and disables apply.
        if (theme_image.equals(themeItems.get(0).text)) {
            checkIcon.setVisibility(View.VISIBLE);
            applyButton.setEnabled(false);
            applyButton.setClickable(false);
        } else {
            checkIcon.setVisibility(View.GONE);
        }

        Picasso.get().load(themeItems.get(0).text).into(themeImage);
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed and the static handle cleared before the activity itself is
        // torn down.
        if (adView != null) {
            adView.destroy();
        }
        if (activity == this)
            activity = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the ad view along with the screen.
        if (adView != null) {
            adView.resume();
        }
    }
}
