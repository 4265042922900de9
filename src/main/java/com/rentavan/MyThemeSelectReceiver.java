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
	Context context;
	boolean online, fromAlarm;

	@TargetApi(9)
	@Override
	public void onReceive(Context context, Intent intent) {

		prefs = context.getSharedPreferences(AppSettings.PREFS_NAME,
		    Context.MODE_WORLD_READABLE);
		this.context = context;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		AppSettings.screenWidth = dm.widthPixels;
		AppSettings.screenHeight = dm.heightPixels;

		editor = prefs.edit();
		editor.putBoolean("isColorCodeChange", false);

		PendingIntent.getBroadcast(context, 0,
		    intent, PendingIntent.FLAG_CANCEL_CURRENT);

		online = intent.getBooleanExtra("isOnline", false);
		fromAlarm = intent.getBooleanExtra("fromAlarm", false);

		if (!online) {
			int theme = prefs.getInt("theme_no", 0);
			theme += 1;

			int position = prefs.getInt("folderPosition", 0);

			String folderName = prefs.getString("folderName", "1glass");

			prefs.getBoolean("staticTheme", false);

			int n = 0;
			try {
				n = context.getAssets().list(folderName).length;
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (theme >= n) {

				theme = 0;
			}
			editor.putInt("theme_no", theme);

			// each folder holds 7 themes
			int k = 7;
			int p = theme;

			if (position == 0) {

				p = theme;

			} else if (position == 1) {

				p = theme + 1 * k;

			} else if (position == 2) {

				p = theme + 2 * k;

			} else {

				p = theme;
			}
			editor.putInt("tmpPos", p);
			tmpPos = p;

			if (prefs.getBoolean("isAllRepeat", false)) {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						if (!AppSettings.secondTargetDisabled && !AppSettings.firstTargetDisabled)
							AppSettings.applyThemeToBothTargets(MyThemeSelectReceiver.this.context, tmpPos);
						if (!AppSettings.firstTargetDisabled)
							AppSettings.applyThemeToFirstTarget(MyThemeSelectReceiver.this.context, tmpPos);
						if (!AppSettings.secondTargetDisabled)
							AppSettings.applyThemeToSecondTarget(MyThemeSelectReceiver.this.context, tmpPos);

						return null;
					}
				}.execute();
			}

			AppSettings.currentThemeNo = theme;

			AppSettings.textColor = SimpleKeypadIME.themeColors[p];
			AppSettings.hintColor = SimpleKeypadIME.themeColors[p];

			editor.putBoolean("evdaLixSelected", false);
			editor.putInt("textColorCode", AppSettings.textColor);
			editor.putInt("hintColorCode", AppSettings.hintColor);
			AppSettings.isEvdaLix = false;

		} else {

			AppSettings.isEvdaLix = true;

			if (!fromAlarm) {

				editor.putBoolean("evdaLixSelected", true);

				boolean isSelectAll = intent.getBooleanExtra("isSelectAll",
				    false);

				editor.putBoolean("isSelectAll", isSelectAll);

				AppSettings.onlineSelectedPackageName = intent
				    .getStringExtra("onlineSelectedPackageName");

				AppSettings.textColor = intent.getIntExtra("textColorCode", Color.WHITE);
				AppSettings.hintColor = intent.getIntExtra("textColorCode", Color.WHITE);

				AppSettings.onlineSelectedThemeNo = intent.getIntExtra("onlineSelectedThemeNo", 0);

				editor.putInt("textColorCode", AppSettings.textColor);
				editor.putInt("hintColorCode", AppSettings.hintColor);

				editor.putInt("onlineSelectedThemeNo",
				    AppSettings.onlineSelectedThemeNo);

				editor.putInt("theme_no", AppSettings.onlineSelectedThemeNo);

				editor.putInt("selectedThemeNoOnline",
				    AppSettings.onlineSelectedThemeNo);

				editor.putString("onlineSelectedThemePackageName",
				    AppSettings.onlineSelectedPackageName);

				if (prefs.getBoolean("photochange", false)) {

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							if (!AppSettings.secondTargetDisabled && !AppSettings.firstTargetDisabled)
								AppSettings.applyEvdaLixToBothTargets(MyThemeSelectReceiver.this.context);
							if (!AppSettings.firstTargetDisabled)
								AppSettings.applyEvdaLixToFirstTarget(MyThemeSelectReceiver.this.context);
							if (!AppSettings.secondTargetDisabled)
								AppSettings.applyEvdaLixToSecondTarget(MyThemeSelectReceiver.this.context);

							return null;
						}
					}.execute();

				}

			} else {

				AppSettings.onlineSelectedThemeNo++;
				int color = Color.WHITE;
				if (AppSettings.onlineSelectedThemeNo >= AppSettings.evdaLixCount)
					AppSettings.onlineSelectedThemeNo = 0;

				if (prefs.getBoolean("isAllRepeat", false)) {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							if (!AppSettings.secondTargetDisabled && !AppSettings.firstTargetDisabled)
								AppSettings.applyEvdaLixToBothTargets(MyThemeSelectReceiver.this.context);
							if (!AppSettings.firstTargetDisabled)
								AppSettings.applyEvdaLixToFirstTarget(MyThemeSelectReceiver.this.context);
							if (!AppSettings.secondTargetDisabled)
								AppSettings.applyEvdaLixToSecondTarget(MyThemeSelectReceiver.this.context);

							return null;
						}
					}.execute();

				}
				editor.putInt("theme_no", AppSettings.onlineSelectedThemeNo);
				editor.putInt("onlineSelectedThemeNo",
				    AppSettings.onlineSelectedThemeNo);

				editor.putInt("selectedThemeNoOnline",
				    AppSettings.onlineSelectedThemeNo);
				try {
					Bitmap bm = BitmapFactory
					    .decodeFile(AppSettings.onlineSelectedPackageName + "/" + "theme"
					        + AppSettings.onlineSelectedThemeNo + "/colorcode.png");
					int pixel1 = bm.getPixel(bm.getWidth() / 2,
					    bm.getHeight() / 2);

					color = pixel1;

				} catch (Exception ex) {

					// theme without a color code image

				}
				AppSettings.hintColor = color;
				AppSettings.textColor = color;

				editor.putInt("textColorCode", AppSettings.textColor);
				editor.putInt("hintColorCode", AppSettings.hintColor);

			}

		}

		if (AppSettings.applyPrefsAsync) {
			editor.apply();
		} else {
			editor.commit();
		}

	}
}
