/*
 * Home screen of a photo keyboard app: it sets up ads, the settings buttons and an overflow menu,
 * and prepares storage folders and shared preferences. On each start it copies bundled assets (the
 * English word list and GIF images) into app storage on background tasks. It loads words into the
 * shared AppSettings.dictionaryWords list from the selected dictionary file, the bundled English
 * asset, contacts and the user dictionary. On every resume it checks whether this keyboard is
 * enabled and set as the default input method, and if not it hands over to EnableKeyboardActivity.
 * The order of steps in onCreate matters because later steps read paths and files that earlier
 * steps set.
 */
package ph.talrolor.myphotokeyboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import core.tasks.DictionaryLoadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Built by setupUsageDialog and shown by checkUsageStatsPermission, so it must exist before
	 * that check runs; onDestroy also dismisses it.
	 */
	Dialog usageDialog;
	/**
	 * Static handle to the latest created home screen, assigned in onCreate.
	 */
	public static Activity currentActivity;
	SharedPreferences preferences;
	/**
	 * Shared editor: puts from several steps in onCreate and saveEmojiSupport are saved together
	 * only when apply or commit runs.
	 */
	SharedPreferences.Editor preferencesEditor;
	/**
	 * Points at keyboard_image.png in the files directory; assigned in onCreate before
	 * LoadDictionaryTask starts, because that task's onPreExecute reads it.
	 */
	File keyboardImageFile;
	LinearLayout topMenu;
	Button settingButton;
	Button moreButton;
	Button changeBackgroundButton;
	Button changeFontStyleButton;
	Button changeThemeButton;
	private AdView adView;
	AdRequest adRequest;
	Button selectDictionaryButton;
	Button selectLanguageButton;
	/**
	 * Order matters: the popup's click handler picks the action by list position, so 0 shares, 1
	 * opens the store page and 2 opens the privacy page.
	 */
	String[] menuItems = { "Tell Your Friend", "Rate Us", "Privacy Policy" };

	@SuppressWarnings("deprecation")
	private boolean isKeyboardEnabled() {
		// Matches the package name as a substring of the enabled input methods list's text form,
		// so any enabled entry whose description contains this package counts.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> inputMethods = inputManager.getEnabledInputMethodList();
		boolean isKeyboardEnabled = false;
		if (inputMethods.toString().contains(getApplicationContext().getPackageName())) {
			isKeyboardEnabled = true;
		}
		return isKeyboardEnabled;
	}

	@SuppressWarnings("deprecation")
	private boolean isKeyboardDefault() {
		// DEFAULT_INPUT_METHOD holds the selected input method as a flattened component name, for
		// example "package/.ServiceClass", which is turned back into a ComponentName to compare
		// with this app's SimpleKeypadIME service.
		String selectedInputMethod = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		ComponentName c = ComponentName.unflattenFromString(selectedInputMethod);
		ComponentName defaultKeyboardComponent = new ComponentName(getApplicationContext(), SimpleKeypadIME.class);
		return defaultKeyboardComponent.equals(c);

	}

	/**
	 * Stores emoji support as true on API 19 and above, otherwise false, both in AppSettings and
	 * in the editor; nothing is saved until the caller applies or commits the editor.
	 */
	private void saveEmojiSupport() {
		TextView sampleTextView = new TextView(getApplicationContext());
		boolean emojiSupportted = false;
		try {

			if (Build.VERSION.SDK_INT >= 19) {
				emojiSupportted = true;
			}
			else {
				emojiSupportted = false;
			}
			AppSettings.emojiSupported = emojiSupportted;
		} catch (Exception e) {
			AppSettings.emojiSupported = false;
		}
		preferencesEditor.putBoolean("emojisupport", emojiSupportted);
	}

	private void setupButtons() {
		topMenu = (LinearLayout) findViewById(R.id.top_menu);
		moreButton = (Button) findViewById(R.id.moreButton);
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Anchors the popup to the top menu bar so it opens just below it.
				showPopupMenu(getApplicationContext(), topMenu);

			}
		});
		changeBackgroundButton = (Button) findViewById(R.id.btnChangeBackground);
		changeFontStyleButton = (Button) findViewById(R.id.btnChangeFontStyle);
		changeThemeButton = (Button) findViewById(R.id.btnChangeTheme);
		selectDictionaryButton = (Button) findViewById(R.id.btnSelectDictionary);
		selectLanguageButton = (Button) findViewById(R.id.btnSelectLanguage);
		settingButton = (Button) findViewById(R.id.btnSetting);
		

		// All six buttons share this activity's onClick, which tells them apart by reference.
		changeBackgroundButton.setOnClickListener(this);
		changeFontStyleButton.setOnClickListener(this);
		selectLanguageButton.setOnClickListener(this);
		selectDictionaryButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		changeThemeButton.setOnClickListener(this);

		

	}

	@TargetApi(11)
	private void loadSelectedDictionary() {
		try {
			int y;
			String s = AppSettings.selectedLangName;

			// strip the suffix starting at "(" or "." to get the dictionary file name
			if (s.contains("(")) {
				y = s.indexOf("(", 0);
				s = s.substring(0, y);
			} else if (s.lastIndexOf(".") >= 0) {
				y = s.indexOf(".", 0);
				s = s.substring(0, y);
			}

			File dictionary = new File(AppSettings.filesPath + "/dictionaries/" + s + ".txt");
			if (dictionary.exists()) {
				if (AppSettings.useApply) {
					DictionaryLoadTask dictionaryLoadTask = new DictionaryLoadTask(getApplicationContext());
					// The thread pool executor lets this task run alongside the other background
					// copy and load tasks rather than queuing behind them.
					dictionaryLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dictionary);
				} else {
					new DictionaryLoadTask(getApplicationContext()).execute(dictionary);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the bundled English words off the main thread; onPreExecute runs first on the main
	 * thread and makes the default keyboard image if it is missing.
	 */
	private class LoadDictionaryTask extends AsyncTask<String, String, String> {

		private String taskName;

		public LoadDictionaryTask() {
			taskName = "load";
		}

		@Override
		protected String doInBackground(String... arg0) {

			// load english dictionary
			loadEnglishDictionary();
			return taskName;
		}

		@Override
		protected void onPostExecute(String param) {
			// Runs on the main thread after loading; loadEnglishDictionary has already set this
			// flag before reading the words.
			AppSettings.dictionaryLoaded = true;
		}

		@Override
		protected void onProgressUpdate(String... values) {

		}

		@Override
		protected void onPreExecute() {
			if (!keyboardImageFile.exists()) {
				AppSettings.createDefaultKeyboardImage(getApplicationContext(), 0);
			}
		}

	}

	/**
	 * Checks six runtime permissions and asks for any not granted in a single request with code
	 * 536, which onRequestPermissionsResult matches. Returns true only when all are already
	 * granted; otherwise it returns false right away and the answer arrives later in the callback.
	 */
	private boolean checkPermissions() {
		int CameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		int ContactPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int SMSPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		int locationPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
		int audioPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
		int settingsPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS);

		List<String> listPermissionsNeeded = new ArrayList<String>();
		if (SMSPermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.CAMERA);
		}
		if (locationPermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
		}
		if (audioPermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
		}
		if (settingsPermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.WRITE_SETTINGS);
		}
		if (CameraPermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (ContactPermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (!listPermissionsNeeded.isEmpty()) {
			String[] strArray = new String[listPermissionsNeeded.size()];
			for (int i = 0; i < listPermissionsNeeded.size(); i++) {
				strArray[i] = listPermissionsNeeded.get(i).toString();
			}

			ActivityCompat.requestPermissions(this, strArray, 536);
			return false;
		}
		return true;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; it does not close either stream, so the caller
	 * must.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * OK runs the given listener; Cancel only closes the dialog.
	 */
	private void showAlert(String message, DialogInterface.OnClickListener onClickListener) {

		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("OK", onClickListener);
		builder.setNegativeButton("Cancel", null);
		builder.create().show();
	}

	/**
	 * Runs on a background task; on success both streams are closed after the copy loop.
	 */
	private void copyAssetToFile(String filename, File outFile) {
		AssetManager assetManager = this.getAssets();

		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(filename);
			out = new FileOutputStream(outFile);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();

		} catch (IOException e) {
			// this runs on the copy task's background thread: the toast is shown on the main thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "Failed to copy english dictionary", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Copies every file from the "gifimage" asset folder into sdPath/gifData/default, creating
	 * that folder first if needed.
	 */
	class CopyGifAssetsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			try {

				// Asset list entries are bare names, so copyGifImages prefixes "gifimage/" to open
				// each one.
				String[] gifAssetDir = listAssets("gifimage");
				File gifDefaultDir = new File(AppSettings.sdPath + "/gifData/default");
				if (!gifDefaultDir.exists()) {
					gifDefaultDir.mkdirs();
				}
				copyGifImages(gifAssetDir, gifDefaultDir.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * Each file is copied on its own, so a failure is logged and the loop goes on to the next
	 * file.
	 */
	private void copyGifImages(String[] files, String outputPath) {
		AssetManager assetManager = this.getAssets();

		InputStream in = null;
		OutputStream out = null;
		for (String file : files) {
			try {

				in = assetManager.open("gifimage/" + file);
				out = new FileOutputStream(outputPath + "/" + file);
				try {

					copyStream(in, out);
					in.close();
					out.flush();
					out.close();
				} catch (Exception e) {
					in.close();
					out.close();
					Log.e("tag", e.getMessage());
				}

			} catch (Exception e) {
				Log.e("tag", e.getMessage());
			}
		}

	}

	private String[] listAssets(String imageDir) throws IOException {
		AssetManager mgr = getAssets();
		return mgr.list(imageDir);
	}

	/**
	 * Called from onCreate only when the gifData folder did not exist yet, so the copy happens
	 * once per new folder.
	 */
	private void copyGifAssets() {
		if (AppSettings.useApply) {
			CopyGifAssetsTask copyGifAssetsTask = new CopyGifAssetsTask();
			copyGifAssetsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new CopyGifAssetsTask().execute();
		}
	}

	@SuppressLint("NewApi")
	public void showPopupMenu(final Context context, LinearLayout container) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popupdialog, null);

		ListView listView = (ListView) layout.findViewById(R.id.listView1);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.menu_list_items,
				R.id.textdata, menuItems);

		listView.setAdapter(arrayAdapter);

		final PopupWindow popup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so the popup can be dismissed by touching outside it.
		popup.setBackgroundDrawable(new BitmapDrawable());

		popup.setAnimationStyle(R.style.PauseDialogAnimation);

		popup.showAtLocation(container, Gravity.RIGHT | Gravity.TOP, 2, container.getHeight() + 1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				switch (arg2) {
				case 0:

					try {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");

						sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
						final String appPackageName = context.getPackageName();
						// Builds a share text that recommends the app, with its store page link
						// made from this package name.
						String link = "\nLet me recommend you this application\n\n"
								+ "https://play.google.com/store/apps/details?id=" + appPackageName + " \n\n";
						sendIntent.putExtra(Intent.EXTRA_TEXT, link);
						startActivity(Intent.createChooser(sendIntent, "Choose one"));

					} catch (Exception e) {

					}

					break;
				case 1:

					// Opens this package's store page.
					Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
								+ context.getPackageName())));
					}

					break;
				case 2:
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://policy.example/Privacy.html")));

					break;
				
				default:
					// An unknown position returns without closing the popup; the three known
					// entries fall through to dismiss.
					return;
				}

				popup.dismiss();

			}
		});

	}

	@Override
	public void onBackPressed() {
		// Ends this screen and then the whole process.
		finish();
		System.exit(0);
	}

	@Override
	public void onClick(View view) {
		// Each known button opens its screen and the home screen finishes; any other view leaves
		// intent null and nothing happens.
		Intent intent = null;
		if (view == changeBackgroundButton) {
			intent = new Intent(this, ImageActivity.class);

		}

		else if (view == changeFontStyleButton) {
			intent = new Intent(getApplicationContext(), FontsActivity.class);
			// Extra read by FontsActivity, which this screen opens for the font style button.
			intent.putExtra("fontflg", true);

		}

		else if (view == changeThemeButton) {
			intent = new Intent(this, ThemeActivity.class);

		}

		else if (view == selectDictionaryButton) {
			intent = new Intent(this, DictionaryActivity.class);

		}

		else if (view == selectLanguageButton) {
			intent = new Intent(this, LanguageActivity.class);

		}

		else if (view == settingButton) {
			intent = new Intent(this, SettingActivity.class);

		}
		if (intent != null) {
			startActivity(intent);
			finish();
		}

	}

	@TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.home_layout);

		AdRequest.Builder adBuilder = new AdRequest.Builder();
		// Registers a test device ID on the ad request before the banner loads it.
		adBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		adRequest = adBuilder.build();

		AdHelper.initAds(getApplicationContext(), getResources());
		AdHelper.showAd();
		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(adRequest);

		// Must come before checkUsageStatsPermission, which shows this dialog.
		setupUsageDialog();

		
		// Above API 23 the preferences file is private; on API 23 and below it is opened
		// world-readable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			preferences = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
		} else {
			preferences = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_WORLD_READABLE);
		}
		
		preferencesEditor = preferences.edit();
		checkUsageStatsPermission();
		setupButtons();
		// Set before loadSelectedDictionary, which builds its file path from it.
		AppSettings.filesPath = getFilesDir().getAbsolutePath();
		// Only loads the selected dictionary when no words are in memory yet, so returning to this
		// screen in the same process does not reload it.
		if (AppSettings.dictionaryWords.size() < 1) {
			loadSelectedDictionary();
		}

		if (Build.VERSION.SDK_INT >= 11) {
			AppSettings.useApply = true;
		}
		File tmpImgFile;
		// With external storage mounted, the app folder goes under the app's external files
		// directory; otherwise it goes under internal files. Either way sdPath ends with
		// "/MyPhotoKeyboardFolder/".
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			tmpImgFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpeg");
			AppSettings.sdPath = getExternalFilesDir(null).getAbsolutePath().toString() + "/MyPhotoKeyboardFolder/";
		} else {
			tmpImgFile = new File(getFilesDir(), "temp_photo.jpeg");
			AppSettings.sdPath = getFilesDir().getAbsolutePath().toString() + "/MyPhotoKeyboardFolder/";
		}

		// The stored isFirst stays true until the first-run block below saves false, so on a fresh
		// install both checks see true.
		if (preferences.getBoolean("isFirst", true)) {
			preferencesEditor.putString("sdpath", AppSettings.sdPath);
		}

		File sdFolder = new File(AppSettings.sdPath);
		if (!sdFolder.exists()) {
			sdFolder.mkdirs();
		}

		currentActivity = this;
		if (AppSettings.useApply) {
			// Saves the sdpath written above before AppSettings.initialize runs.
			preferencesEditor.apply();
		} else {
			preferencesEditor.commit();
		}
		AppSettings.initialize(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppSettings.screenWidth = dm.widthPixels;
		AppSettings.screenHeight = dm.heightPixels;

		// Must be set before LoadDictionaryTask runs, since its onPreExecute checks whether this
		// file exists.
		keyboardImageFile = new File(AppSettings.filesPath + "/keyboard_image.png");

		File dictionaryDir = new File(AppSettings.filesPath + "/dictionaries");
		if (!dictionaryDir.exists()) {
			dictionaryDir.mkdirs();
		}
		File artFileDir = new File(AppSettings.sdPath + "/artFiles");
		if (!artFileDir.exists()) {
			artFileDir.mkdirs();
		}

		// Folder creation and the GIF copy are tied together: the copy starts only in the same
		// launch that creates gifData.
		File gifDataDir = new File(AppSettings.sdPath + "/gifData");
		if (!gifDataDir.exists()) {
			gifDataDir.mkdirs();

			copyGifAssets();
		}

		File themeDir = new File(AppSettings.sdPath + "/theme");
		if (!themeDir.exists()) {
			themeDir.mkdirs();
		}

		// Copies the bundled English word list to files/dictionaries/English.txt on a background
		// task only when it is missing.
		final File englishFile = new File(dictionaryDir.getAbsolutePath() + "/English.txt");
		if (!englishFile.exists()) {

			class CopyEnglishDictionaryTask extends AsyncTask<Void, Void, Void> {
				@Override
				protected Void doInBackground(Void... strings) {
					copyAssetToFile("english.txt", englishFile);
					return null;
				}
			}

			if (AppSettings.useApply) {

				CopyEnglishDictionaryTask copyAssetTask = new CopyEnglishDictionaryTask();
				copyAssetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {

				new CopyEnglishDictionaryTask().execute();
			}
		}

		// The flag is static in AppSettings, so once set the load is skipped by later home screens
		// in the same process.
		if (!AppSettings.dictionaryLoaded) {

			LoadDictionaryTask loadDictionaryTask = new LoadDictionaryTask();
			if (AppSettings.useApply) {
				loadDictionaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "load");
			} else {
				loadDictionaryTask.execute("load");
			}
		}

		// First run: store the default keyboard settings
		if (preferences.getBoolean("isFirst", true)) {
			AppSettings.themeNumber = 0;
			preferencesEditor.putInt("theme_no", 0);
			preferencesEditor.putBoolean("isSelectedAll", false);
			preferencesEditor.putBoolean("staticTheme", false);
			preferencesEditor.putString("selectedTheme", "0water/water 1.png");
			preferencesEditor.putString("folderName", "0water");
			preferencesEditor.putInt("folderPosition", 0);
			preferencesEditor.putString("packName", getPackageName());
			preferencesEditor.putBoolean("isFirst", false);
			preferencesEditor.putInt("textColorCode", 0xff000000);
			preferencesEditor.putInt("tmpPos", 0);
			saveEmojiSupport();

			if (Build.VERSION.SDK_INT >= 11) {
				AppSettings.useApply = true;
			}
			if (AppSettings.useApply) {
				preferencesEditor.apply();
			} else {
				preferencesEditor.commit();
			}
		}

	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Created in onCreate, so it exists here.
		usageDialog.dismiss();
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

	}

	@Override
	public void onRequestPermissionsResult(int i, String[] permission, int[] grantPermission) {
		if (i == 536) {
			Map<String, Integer> permissionsMap = new HashMap<String, Integer>();
			permissionsMap.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
			permissionsMap.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
			permissionsMap.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
			permissionsMap.put(Manifest.permission.WRITE_SETTINGS, PackageManager.PERMISSION_GRANTED);
			permissionsMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
			permissionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

			if (grantPermission.length > 0) {

				for (int i1 = 0; i1 < permission.length; i1++) {
					permissionsMap.put(permission[i1], grantPermission[i1]);
				}

				// PERMISSION_GRANTED is 0, so any non-zero entry means that permission was denied.
				if (permissionsMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) != 0
						|| permissionsMap.get(Manifest.permission.CAMERA) != 0
						|| permissionsMap.get(Manifest.permission.READ_CONTACTS) != 0
						|| permissionsMap.get(Manifest.permission.WRITE_SETTINGS) != 0
						|| permissionsMap.get(Manifest.permission.RECORD_AUDIO) != 0
						|| permissionsMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
					if (Build.VERSION.SDK_INT >= 23) {

						// If the system would still show a rationale for any of them, an alert
						// offers to ask again through checkPermissions; otherwise the user is told
						// to turn them on in settings.
						if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
								|| shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
								|| shouldShowRequestPermissionRationale(Manifest.permission.WRITE_SETTINGS)
								|| shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
								|| shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
								|| shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

							showAlert("You need to allow Read External Storage the permissions",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

											if (Build.VERSION.SDK_INT >= 23) {
												checkPermissions();
											}
										}
									});
						} else {

							Toast.makeText(this, "Go to settings and enable permissions. If Enable then ignore it.",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the banner paused by the ad library while the screen was hidden.
		if (adView != null) {
			adView.resume();
		}
		// Each resume sends the user to EnableKeyboardActivity and closes this screen when the
		// keyboard is either not enabled or not the default input method.
		if (!isKeyboardEnabled()) {
			Log.d("All function k not e", "k n e");
			Intent intent = new Intent(getApplicationContext(), EnableKeyboardActivity.class);
			startActivity(intent);
			finish();
		} else {
			if (isKeyboardDefault()) {
				Log.d("All func k is set", "k is set");
			} else {
				Log.d("All func k is not set", "k is not set");

				Intent intent = new Intent(getApplicationContext(), EnableKeyboardActivity.class);
				startActivity(intent);
				finish();

			}

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	@SuppressWarnings("deprecation")
	public void loadEnglishDictionary() {
		try {

			InputStream IS = getAssets().open("english.txt");

			File txtFile = new File(AppSettings.filesPath + "/dictionaries/" + "English.txt");

			if (!txtFile.getParentFile().exists()) {
				txtFile.getParentFile().mkdirs();
			}
			if (!txtFile.exists()) {

				FileOutputStream fos = new FileOutputStream(txtFile);
				try {
					byte[] buffer = new byte[1024];
					int len;
					while ((len = IS.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					fos.flush();
				} finally {
					fos.close();
				}
			}
			IS.close();

			InputStream is = getAssets().open("english.txt");

			// Set before reading, so the flag is already true while words are still being added.
			AppSettings.dictionaryLoaded = true;
			AppSettings.dictionaryWords.clear();
			loadUserWords();
			BufferedReader r = new BufferedReader(new InputStreamReader(is));

			String wordLine;

			while ((wordLine = r.readLine()) != null) {
				AppSettings.dictionaryWords.add(wordLine);
			}
			r.close();
			is.close();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	
	  /**
	   * From API 21 it checks this app's usage stats app-op for its own uid and shows the usage
	   * dialog for any mode other than allowed, so setupUsageDialog must have run first; below API
	   * 21 it does nothing.
	   */
	  protected void checkUsageStatsPermission()
	    {
	        if (Build.VERSION.SDK_INT >= 21)
	        {
	            AppOpsManager aom = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
	            int mode = aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
					android.os.Process.myUid(),getPackageName());
	            if (mode != AppOpsManager.MODE_ALLOWED)
	            {
	                usageDialog.show();
	            }
	        }
	    }
	/**
	 * Builds a title-less, transparent, non-cancelable dialog, so its OK button is the only way
	 * out; that button opens the usage access settings screen with request code 7 and closes the
	 * dialog.
	 */
	protected void setupUsageDialog()
    {
        usageDialog = new Dialog(this);
        usageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        usageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        usageDialog.setCancelable(false);
        usageDialog.setContentView(R.layout.app_usage_dialog);
        Button btnOk = (Button)usageDialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 7);
                usageDialog.dismiss();
            }
        });
    }
	
	  /**
	   * Adds words from contact display names and from the system user dictionary to
	   * AppSettings.dictionaryWords. Entries with spaces are split on single spaces, so "Ann Lee"
	   * adds "Ann" and "Lee", and each word is added only if the list does not already hold it.
	   * The contains check scans the whole list each time.
	   */
	  public void loadUserWords()
	    {	        
	        // Each source has its own try, so a failure reading contacts (for example without the
	        // contacts permission) is logged and the user dictionary is still read.
	        try
	        {
	            Cursor cursor = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,null,null,null);
	            if (cursor.getCount() > 0) {
	                while (cursor.moveToNext()) {
	                    String newWord = cursor
	                            .getString(cursor
	                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	                    if(newWord.contains(" ")){
	                    	String[] arr = newWord.split(" ");
	                    	for(int i = 0; i < arr.length; i++){
	                    		if(!AppSettings.dictionaryWords.contains(arr[i])) {
		                     		  AppSettings.dictionaryWords.add(arr[i]);
		                  	  }
	                    	}
	                    	
	                    }
	                  else{
	                	  if(!AppSettings.dictionaryWords.contains(newWord)) {
	                 		  AppSettings.dictionaryWords.add(newWord);
	                      }
	                  }
	                                                          
	                }
	            }
	            else{
	            	Log.d("main", "cursor getcount 0");
	            }
	            cursor.close();
	         
	        }catch (Exception ea)
	        {
	        	Log.d("main", "getmobiledata exception "+ea);
	        }
	        try {
	            Uri uri = android.provider.UserDictionary.Words.CONTENT_URI;
	            Cursor c;
	            
	             // A null cursor or query failure throws inside this try and is printed, leaving
	             // the contact words already added in place.
	             c = this.getContentResolver().query(uri, null,null,null,null);
	            while (c.moveToNext()) {

		            	  String newWord = c.getString(c.getColumnIndex(android.provider.UserDictionary.Words.WORD));
		            	  
		            	  if(newWord.contains(" ")){
		                    	String[] arr = newWord.split(" ");
		                    	for(int i = 0; i < arr.length; i++){
		                    		if(!AppSettings.dictionaryWords.contains(arr[i])) {
			                     		  AppSettings.dictionaryWords.add(arr[i]);   
			                  	  }
		                    	}
		                    	
		                    }
		                  else{
		                	  if(!AppSettings.dictionaryWords.contains(newWord)) {
		                 		  AppSettings.dictionaryWords.add(newWord);
		                      }
		                  }
		            	  
		            	
		            	  
		         }
	            c.close();
	        }
	              
	        catch (Exception em)
	        {
	        	em.printStackTrace();
	        	
	        }
	   
	    }
	}
