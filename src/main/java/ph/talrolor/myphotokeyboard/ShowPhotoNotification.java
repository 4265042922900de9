/*
 * A background service that polls on a Timer thread every two seconds until this app's input
 * method is both enabled and the default one. When both hold, showNotification posts a
 * notification that opens HomeActivity and vibrates. It then sets a daily repeating alarm that
 * starts this service again after AppSettings.notificationDelay, saves that time and a flag in
 * preferences, and stops both the service and the Timer. onCreate starts the polling and onDestroy
 * cancels it.
 */
package ph.talrolor.myphotokeyboard;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class ShowPhotoNotification extends Service {
	/**
	 * Created in onCreate; its single background thread runs timerTask.
	 */
	private Timer timer;

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		// The first check runs after 2000 ms, then every 2000 ms after that.
		timer.schedule(timerTask, 2000, 2000);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * run executes on the Timer thread, so showNotification and both checks run off the main
	 * thread, logging once per tick.
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			showNotification();
            Log.e("Log", "Running");

		}
	};

	/**
	 * Checks whether the string form of the enabled input method list contains this package name.
	 */
	private boolean isInputMethodEnabled() {
		InputMethodManager imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imManager.getEnabledInputMethodList().toString()
				.contains(getApplicationContext().getPackageName()))
			return true;
		return false;
	}

	/**
	 * Compares the system's default input method setting with the SimpleKeypadIME component of
	 * this package.
	 */
	private boolean isDefaultInputMethod() {
		String activeInputId = Settings.Secure.getString(getApplicationContext()
				.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		ComponentName componentName = ComponentName
				.unflattenFromString(activeInputId);

		return new ComponentName(getApplicationContext(),
				SimpleKeypadIME.class).equals(componentName);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void showNotification() {
		// If either check fails, the tick does nothing and polling goes on.
		if (isInputMethodEnabled() && isDefaultInputMethod()) {

			Intent showSettings = new Intent(ShowPhotoNotification.this,
					HomeActivity.class);
			showSettings.putExtra("NotificationFlg", true);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence contentTitle = getResources().getString(
					R.string.app_name);
			CharSequence contentText = getResources().getString(
					R.string.photosetNotificationText);
		
			// Android 8 and later show a notification only through a channel.
			if (Build.VERSION.SDK_INT >= 26) {
				mNotificationManager.createNotificationChannel(new NotificationChannel("photo", contentTitle, NotificationManager.IMPORTANCE_DEFAULT));
			}
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					ShowPhotoNotification.this, "photo");
			mBuilder.setAutoCancel(true);
			mBuilder.setContentIntent(PendingIntent.getActivity(
					ShowPhotoNotification.this, 0,
					showSettings, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			mBuilder.setContentTitle(contentTitle);
			mBuilder.setContentText(contentText);
			// -1 is DEFAULT_ALL, which turns on the default sound, vibration and lights.
			mBuilder.setDefaults(-1);
			mBuilder.setSmallIcon(R.drawable.icon);
			mBuilder.setTicker(contentTitle.toString());
			mBuilder.setWhen(System.currentTimeMillis());

			Notification mNotification = mBuilder.build();
			// A fixed id, so a later post replaces this notification instead of adding another.
			mNotificationManager.notify(AppSettings.notificationId, mNotification);
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(400);
			Intent alarmIntent = new Intent(getApplicationContext(),
					ShowPhotoNotification.class);
			PendingIntent pendingIntent = PendingIntent.getService(
					getApplicationContext(), 0, alarmIntent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			SharedPreferences photoPrefManager = getSharedPreferences(
					AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = photoPrefManager.edit();
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Cancels any alarm that matches this intent first, so the new schedule replaces it
			// instead of running beside it.
			alarmManager.cancel(pendingIntent);
			// With a delay of 300000 ms, the first alarm fires five minutes from now and then once
			// a day.
			AppSettings.nextNotificationTime = System.currentTimeMillis() + AppSettings.notificationDelay;
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, AppSettings.nextNotificationTime,
					AlarmManager.INTERVAL_DAY, pendingIntent);
			// Saves the same first-alarm time computed from the clock, together with the
			// "fiveMinNoti" flag.
			editor.putLong("tomorrowMili", System.currentTimeMillis()
					+ AppSettings.notificationDelay);
			Log.d("main", "millisecond" + System.currentTimeMillis() + AppSettings.notificationDelay);

			editor.putBoolean("fiveMinNoti", true);
			if (AppSettings.useApply) {
				editor.apply();
			}
			editor.commit();
			// Lets AppSettings react to the notification having been shown.
			AppSettings.onNotificationShown(getApplicationContext());
			// Both are needed: onDestroy cancels the Timer only later, on the main thread, and the
			// Timer thread keeps calling showNotification until then.
			stopService(new Intent(getApplicationContext(),
					ShowPhotoNotification.class));
			timer.cancel();
			Log.i("ShowNotification", "Notification created");
		}
	}

}
