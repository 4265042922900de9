/*
 * Handles a theme-change broadcast by choosing the next theme and saving its number and text
 * colours to shared preferences and to static fields in AppSettings. The "isOnline" and
 * "fromAlarm" extras pick one of three paths. The offline path steps through entries in an asset
 * folder. The online path either takes a chosen theme from the intent or, when triggered by an
 * alarm, steps to the next theme and reads its colour from an image. The repeat paths, and the
 * online path when "photochange" is set, start background tasks that read the context and tmpPos
 * fields. All preference edits go into one editor that is saved at the end.
 */
package com.rentavan;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import java.io.IOException;

import ph.talrolor.myphotokeyboard.SimpleKeypadIME;
import ph.talrolor.myphotokeyboard.AppSettings;

public class MyThemeSelectReceiver extends BroadcastReceiver {

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	int tmpPos;
	/**
	 * Kept in a field so the anonymous background tasks, which run after onReceive returns, can
	 * reach this context.
	 */
	Context context;
	boolean online, fromAlarm;

	@TargetApi(9)
	@Override
	public void onReceive(Context context, Intent intent) {

		prefs = context.getSharedPreferences(AppSettings.PREFS_NAME,
		    Context.MODE_PRIVATE);
		this.context = context;

		// Screen size is copied into AppSettings on every broadcast, before any branch runs.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		AppSettings.screenWidth = dm.widthPixels;
		AppSettings.screenHeight = dm.heightPixels;

		editor = prefs.edit();
		// Cleared on every path and written with the other edits at the end.
		editor.putBoolean("isColorCodeChange", false);

		PendingIntent.getBroadcast(context, 0,
		    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		online = intent.getBooleanExtra("isOnline", false);
		fromAlarm = intent.getBooleanExtra("fromAlarm", false);

		if (!online) {
			int theme = prefs.getInt("theme_no", 0);
			theme += 1;

			int position = prefs.getInt("folderPosition", 0);

			String folderName = prefs.getString("folderName", "1glass");

			prefs.getBoolean("staticTheme", false);

			// If listing the folder fails, n stays 0, so the check below resets theme to 0 on
			// every broadcast.
			int n = 0;
			try {
				n = context.getAssets().list(folderName).length;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The theme cycles through the folder's entries: with 7 entries and a stored theme_no
			// of 6, theme becomes 7, which is not below n, so it wraps to 0.
			if (theme >= n) {

				theme = 0;
			}
			editor.putInt("theme_no", theme);

			// each folder holds 7 themes
			int k = 7;
			int p = theme;

			// Each position offsets the index by seven themes: position 2 with theme 3 gives p = 3
			// + 14 = 17. Any position other than 1 or 2 leaves p equal to theme.
			if (position == 0) {

				p = theme;

			} else if (position == 1) {

				p = theme + 1 * k;

			} else if (position == 2) {

				p = theme + 2 * k;

			} else {

				p = theme;
			}
			editor.putInt("tmpPos", position);
			// The background task reads this field, so it must be set before execute is called.
			tmpPos = p;

			if (prefs.getBoolean("isAllRepeat", false)) {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						// Both targets are used when neither is disabled; otherwise only the
						// enabled one is used, and nothing is applied when both are disabled.
						if (!AppSettings.secondTargetDisabled && !AppSettings.firstTargetDisabled)
							AppSettings.applyThemeToBothTargets(MyThemeSelectReceiver.this.context, tmpPos);
						else if (!AppSettings.firstTargetDisabled)
							AppSettings.applyThemeToFirstTarget(MyThemeSelectReceiver.this.context, tmpPos);
						else if (!AppSettings.secondTargetDisabled)
							AppSettings.applyThemeToSecondTarget(MyThemeSelectReceiver.this.context, tmpPos);

						return null;
					}
				}.execute();
			}

			AppSettings.themeNumber = theme;

			// The colour is indexed by the raw folder position, not p, so position must be a valid
			// index into themeColors.
			AppSettings.keyTextColor = SimpleKeypadIME.themeColors[position];
			AppSettings.hintTextColor = SimpleKeypadIME.themeColors[position];

			editor.putBoolean("evdaLixSelected", false);
			editor.putInt("textColorCode", AppSettings.keyTextColor);
			editor.putInt("hintColorCode", AppSettings.hintTextColor);
			AppSettings.evdaLixSelected = false;

		} else {

			AppSettings.evdaLixSelected = true;

			// A direct selection takes everything from intent extras; an alarm advances from the
			// current static theme number instead.
			if (!fromAlarm) {

				editor.putBoolean("evdaLixSelected", true);

				boolean isSelectAll = intent.getBooleanExtra("isSelectAll",
				    false);

				editor.putBoolean("isSelectAll", isSelectAll);

				AppSettings.themeRoot = intent
				    .getStringExtra("onlineSelectedPackageName");

				// Both colours fall back to white when the extra is absent.
				AppSettings.keyTextColor = intent.getIntExtra("textColorCode", Color.WHITE);
				AppSettings.hintTextColor = intent.getIntExtra("textColorCode", Color.WHITE);

				AppSettings.themeNumber = intent.getIntExtra("onlineSelectedThemeNo", 0);

				editor.putInt("textColorCode", AppSettings.keyTextColor);
				editor.putInt("hintColorCode", AppSettings.hintTextColor);

				editor.putInt("onlineSelectedThemeNo",
				    AppSettings.themeNumber);

				editor.putInt("theme_no", AppSettings.themeNumber);

				editor.putInt("selectedThemeNoOnline",
				    AppSettings.themeNumber);

				editor.putString("onlineSelectedThemePackageName",
				    AppSettings.themeRoot);

				if (prefs.getBoolean("photochange", false)) {

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							if (!AppSettings.secondTargetDisabled && !AppSettings.firstTargetDisabled)
								AppSettings.applyEvdaLixToBothTargets(MyThemeSelectReceiver.this.context);
							else if (!AppSettings.firstTargetDisabled)
								AppSettings.applyEvdaLixToFirstTarget(MyThemeSelectReceiver.this.context);
							else if (!AppSettings.secondTargetDisabled)
								AppSettings.applyEvdaLixToSecondTarget(MyThemeSelectReceiver.this.context);

							return null;
						}
					}.execute();

				}

			} else {

				// The counter increments before the wrap check: with evdaLixCount 5 and
				// themeNumber 4, it becomes 5 and then resets to 0.
				AppSettings.themeNumber++;
				int color = Color.WHITE;
				if (AppSettings.themeNumber >= AppSettings.evdaLixCount)
					AppSettings.themeNumber = 0;

				if (prefs.getBoolean("isAllRepeat", false)) {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							if (!AppSettings.secondTargetDisabled && !AppSettings.firstTargetDisabled)
								AppSettings.applyEvdaLixToBothTargets(MyThemeSelectReceiver.this.context);
							else if (!AppSettings.firstTargetDisabled)
								AppSettings.applyEvdaLixToFirstTarget(MyThemeSelectReceiver.this.context);
							else if (!AppSettings.secondTargetDisabled)
								AppSettings.applyEvdaLixToSecondTarget(MyThemeSelectReceiver.this.context);

							return null;
						}
					}.execute();

				}
				editor.putInt("theme_no", AppSettings.themeNumber);
				editor.putInt("onlineSelectedThemeNo",
				    AppSettings.themeNumber);

				editor.putInt("selectedThemeNoOnline",
				    AppSettings.themeNumber);
				try {
					// decodeFile returns null when the image cannot be read, so getPixel throws,
					// the catch swallows it, and color stays white.
					Bitmap bm = BitmapFactory
					    .decodeFile(AppSettings.themeRoot + "/" + "theme"
					        + AppSettings.themeNumber + "/colorcode.png");
					// The colour is sampled from the centre pixel: a 100×60 image is read at (50,
					// 30).
					int pixel1 = bm.getPixel(bm.getWidth() / 2,
					    bm.getHeight() / 2);

					color = pixel1;

				} catch (Exception ex) {

					// theme without a color code image

				}
				AppSettings.hintTextColor = color;
				AppSettings.keyTextColor = color;

				editor.putInt("textColorCode", AppSettings.keyTextColor);
				editor.putInt("hintColorCode", AppSettings.hintTextColor);

			}

		}

		// None of the edits above reach preferences until this point; apply writes asynchronously,
		// commit writes before returning.
		if (AppSettings.useApply) {
			editor.apply();
		} else {
			editor.commit();
		}

	}
}
