/*
 * Builds the keyboard settings screen. onCreate loads the banner ad, opens the preferences file
 * with one shared Editor and works out base keyboard heights from the display size. It then calls
 * initViews, which finds the controls and shows the current AppSettings values before any change
 * listener is attached. Each listener updates the matching AppSettings field and commits the same
 * value under its own preference key; seek bars react only when the finger lifts. Swipe color
 * comes from a fixed palette grid, while key and hint text colors go through ColorPickerDialog,
 * which hands its result to saveColor through the selectedColor field.
 */
package ph.talrolor.myphotokeyboard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.adapter.ColorGridAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.keyboard.laysetting.expand.ExpandableLayout;
import com.kbd.color.ColorPickerDialog;

/**
 * Settings screen. Each control writes its value to a static field in AppSettings for the running
 * keyboard and to the shared preferences file so it survives a restart.
 */
public class SettingActivity extends AppCompatActivity {
	CheckBox capsCheckBox;
	CheckBox prevCheckBox;
	CheckBox vibCheckBox;
	CheckBox soundCheckBox;
	CheckBox suggestionCheckBox;
	ImageButton backButton;

	/**
	 * Built once in onCreate and used only for the banner's loadAd call.
	 */
	AdRequest adRequest;
	private AdView adView;
	/**
	 * One preferences object and one Editor are shared by every listener, and each write is
	 * followed by commit, which writes synchronously on the UI thread that runs the listeners.
	 */
	private SharedPreferences prefs;
	SeekBar soundLevelSeekBar;
	SharedPreferences.Editor editor;
	CircleView textColorView, hintColorView, swipeColorView;
	SeekBar textSizeSeekBar;
	/**
	 * Base heights in pixels; they stay 0 until onCreate sets them from the display metrics, which
	 * must happen before initViews reads them.
	 */
	int portraitBaseHeight = 0;;
	int landBaseHeight = 0;
	/**
	 * Both bars have five steps (max 4), and each step is turned into a pixel height only in its
	 * onStopTrackingTouch handler.
	 */
	SeekBar heightSeekBar, landHeightSeekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen from dimming or locking while this screen is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_setting);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("YOUR_TEST_DEVICE_ID");
		adRequest = builder.build();
		AdHelper.initAds(getApplicationContext(), getResources());
		AdHelper.showAd();
		adView.loadAd(adRequest);
		// Both branches open the same AppSettings.PREFS_NAME file; only the mode passed depends on
		// the API level.
		prefs = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? getSharedPreferences(
				AppSettings.PREFS_NAME, Context.MODE_PRIVATE) : getSharedPreferences(
				AppSettings.PREFS_NAME, Context.MODE_WORLD_READABLE);
		editor = prefs.edit();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Metrics describe the display in its orientation at this moment. For a 1080x1920 portrait
		// screen, integer division gives portraitBaseHeight 1920 / 3 = 640 px and landBaseHeight
		// 1080 / 2 = 540 px.
		portraitBaseHeight = outMetrics.heightPixels / 3;
		landBaseHeight = outMetrics.widthPixels / 2;
		// initViews must run after the base heights are set, because it uses them, and before the
		// listeners below are attached, so its setChecked and setProgress calls trigger no saves.
		initViews();
		heightSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// Runs once when the user lifts the thumb, so dragging across several steps
					// writes only the final one.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Maps the slider step to a keyboard height in pixels
						switch (heightSeekBar.getProgress()) {
						// On a screen where 20 dp is 60 px and the base is 640 px, the five steps
						// give 580, 640, 820, 970 and 1120 px.
						case 0:
							AppSettings.portraitHeight = portraitBaseHeight
									- AppSettings.dpToPx(getApplicationContext(), 20.0F);
							break;
						case 1:
							AppSettings.portraitHeight = portraitBaseHeight;
							break;
						case 2:
							AppSettings.portraitHeight = portraitBaseHeight
									+ AppSettings.dpToPx(getApplicationContext(), 60.0F);
							break;
						case 3:
							AppSettings.portraitHeight = portraitBaseHeight
									+ AppSettings.dpToPx(getApplicationContext(), 110.0F);
							break;
						case 4:
							AppSettings.portraitHeight = portraitBaseHeight
									+ AppSettings.dpToPx(getApplicationContext(), 160.0F);
							break;

						// Only reached for progress outside 0–4, which setMax(4) in initViews
						// rules out.
						default:
							AppSettings.portraitHeight = portraitBaseHeight;
							break;
						}
						// Both the pixel height and the step are saved; the step is what initViews
						// uses later to put the thumb back.
						AppSettings.heightProgress = heightSeekBar.getProgress();
						editor.putInt("keyboardHeight",
								AppSettings.portraitHeight);
						editor.putInt("progressDefault",
								heightSeekBar.getProgress());						
						editor.commit();
					
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});

		landHeightSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					
						// Landscape steps are smaller and centred on step 2: -20, -10, 0, +20 and
						// +40 dp. With a base of 540 px and 20 dp = 60 px this gives 480, 510,
						// 540, 600 and 660 px.
						switch (landHeightSeekBar.getProgress()) {
						case 0:
							AppSettings.dpToPx(getApplicationContext(), 20);
							AppSettings.landscapeHeight = landBaseHeight
									- AppSettings.dpToPx(getApplicationContext(), 20.0F);
							break;
						case 1:
							AppSettings.landscapeHeight = landBaseHeight
									- AppSettings.dpToPx(getApplicationContext(), 10.0F);
							break;
						case 2:
							AppSettings.landscapeHeight = landBaseHeight;
							break;
						case 3:
							AppSettings.landscapeHeight = landBaseHeight
									+ AppSettings.dpToPx(getApplicationContext(), 20.0F);
							break;
						case 4:
							AppSettings.landscapeHeight = landBaseHeight
									+ AppSettings.dpToPx(getApplicationContext(), 40.0F);
							break;

						default:
							AppSettings.landscapeHeight = landBaseHeight;
							break;
						}
						AppSettings.heightProgressLand = landHeightSeekBar.getProgress();
						editor.putInt("keyboardHeightLand",
								AppSettings.landscapeHeight);
						editor.putInt("progressDefaultLand",
								landHeightSeekBar.getProgress());
						
						editor.commit();
				

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});
		textSizeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Progress runs 0–9 because of setMax(9), so sizes run 10–19. For example,
						// step 4 stores 14 under "suggetiontextsize".
						AppSettings.hintTextSize = textSizeSeekBar.getProgress() + 10;
						editor.putInt("suggetiontextsize", AppSettings.hintTextSize);
						editor.commit();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});

		// This and the following check box listeners run on every change of checked state; each
		// writes the preference, commits, then sets the AppSettings flag.
		suggestionCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						editor.putBoolean("suggestionEnable", isChecked);
						editor.commit();
						AppSettings.suggestionsEnabled = isChecked;
					}
				});
		soundCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						editor.putBoolean("soundEnable", isChecked);
						editor.commit();
						AppSettings.soundEnabled = isChecked;
					}
				});
		vibCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				editor.putBoolean("vibEnable", isChecked);
				editor.commit();
				AppSettings.vibrationEnabled = isChecked;
			}
		});
		prevCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				editor.putBoolean("prevEnable", isChecked);
				editor.commit();
				AppSettings.previewEnabled = isChecked;
			}
		});

		capsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				editor.putBoolean("capsEnable", isChecked);
				editor.commit();
				AppSettings.capsEnabled = isChecked;
			}
		});
		soundLevelSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						AppSettings.soundProgress = soundLevelSeekBar.getProgress();
						// A progress of 0–100 becomes a volume of 0.0–1.0, so 75 gives 0.75. The
						// raw progress is saved too, so initViews can restore the thumb position.
						AppSettings.soundLevel = AppSettings.soundProgress / 100f;
						editor.putInt("progress", AppSettings.soundProgress);
						editor.putFloat("soundLevel", AppSettings.soundLevel);
						editor.commit();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});
		CheckBox swipeCheckbox = (CheckBox) findViewById(R.id.chkSwipe);
		// Shows the stored swipe setting.
		swipeCheckbox.setChecked(AppSettings.gestureTypingEnabled);
		// Attached after setChecked, so showing the stored value does not write it back.
		swipeCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						editor.putBoolean("swipeEnable", isChecked);
						editor.commit();
						AppSettings.gestureTypingEnabled = isChecked;
					}
				});
		// mutate gives this drawable its own state, so setting its color does not change other
		// views that use roundrect.
		GradientDrawable bgShape = (GradientDrawable) getResources()
				.getDrawable(R.drawable.roundrect).mutate();
		// A gestureColor of -1 is shown as the first palette color.
		bgShape.setColor(AppSettings.gestureColor == -1 ? -14521120 : AppSettings.gestureColor);
		swipeColorView = (CircleView) findViewById(R.id.swipeColorBtn);
		swipeColorView.setFillColor(AppSettings.gestureColor == -1 ? -14521120 : AppSettings.gestureColor);
		swipeColorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSwipeColorPicker();
			}
		});
	}

	/**
	 * Builds a new palette dialog on each call. A tap stores the color in AppSettings and
	 * preferences, recolors the swipe swatch and closes the dialog.
	 */
	private void showSwipeColorPicker() {
		// The grid adapter receives this same array, so a grid position is a direct index into it.
		final int[] colors = { -14521120, -1092784, -1294214, -5552196,
				-12627531, -14575885, -10011977, -14273992, -8825528,
				-16611119, -16742021, -16757440, -13154481, -10453621,
				-16728876, -12434878, -10354454, -11922292, -6381922,
				-8825528, -2937041, -12756226, -12232092, -14983648, -37120,
				-10011977, -8708190, -16725933, -16540699, -720809, -769226,
				-16742021, -2818048, -16752540, -14606047, -16728155 };
		GridView grid = new GridView(getApplicationContext());
		// Padding and spacing are applied only on API 20 and above; older versions keep the
		// GridView defaults.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			grid.setPadding(20, 20, 20, 20);
			grid.setVerticalSpacing(20);
			grid.setHorizontalSpacing(20);
		}
		final Dialog dialog = new Dialog(this);
		// With 4 columns, the 36 entries fill 9 rows.
		grid.setNumColumns(4);
		grid.setGravity(Gravity.CENTER);
		grid.setColumnWidth(2);

		grid.setAdapter(new ColorGridAdapter(getApplicationContext(), colors));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved under "swipeColorCode" and committed before the swatch is updated.
				AppSettings.gestureColor = colors[position];
				editor.putInt("swipeColorCode", AppSettings.gestureColor);
				editor.commit();
				swipeColorView.setFillColor(AppSettings.gestureColor == -1 ? -14521120 : AppSettings.gestureColor);
				dialog.dismiss();
			}
		});
		dialog.setTitle("Choose swipe color");
		dialog.setContentView(grid);

		dialog.show();
	}

	/**
	 * Finds the controls and sets each one from the current AppSettings values.
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.BackButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ExpandableLayout expandableLayout0 = (ExpandableLayout) findViewById(R.id.first);

		ExpandableLayout expandableLayout1 = (ExpandableLayout) findViewById(R.id.second);

		ExpandableLayout expandableLayout2 = (ExpandableLayout) findViewById(R.id.third);

		ExpandableLayout expandableLayout3 = (ExpandableLayout) findViewById(R.id.forth);

		ExpandableLayout expandableLayout4 = (ExpandableLayout) findViewById(R.id.fifth);

		ExpandableLayout expandableLayout5 = (ExpandableLayout) findViewById(R.id.sixth);
		capsCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		prevCheckBox = (CheckBox) findViewById(R.id.checkBox2);
		vibCheckBox = (CheckBox) findViewById(R.id.checkBox3);
		soundCheckBox = (CheckBox) findViewById(R.id.checkBox4);
		suggestionCheckBox = (CheckBox) findViewById(R.id.checkBox5);
		soundLevelSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		// Each if/else mirrors its AppSettings flag onto the check box.
		if (AppSettings.suggestionsEnabled) {
			suggestionCheckBox.setChecked(true);
		} else {
			suggestionCheckBox.setChecked(false);
		}

		if (AppSettings.soundEnabled) {
			soundCheckBox.setChecked(true);
		} else {
			soundCheckBox.setChecked(false);
		}

		if (AppSettings.vibrationEnabled) {
			vibCheckBox.setChecked(true);
		} else {
			vibCheckBox.setChecked(false);
		}
		if (AppSettings.previewEnabled) {
			prevCheckBox.setChecked(true);
		} else {
			prevCheckBox.setChecked(false);
		}

		if (AppSettings.capsEnabled) {
			capsCheckBox.setChecked(true);
		} else {
			capsCheckBox.setChecked(false);
		}
		// The range 0–100 matches the division by 100 in the sound level listener.
		soundLevelSeekBar.setMax(100);
		soundLevelSeekBar.setProgress(AppSettings.soundProgress);
		heightSeekBar = (SeekBar) findViewById(R.id.seekBarHeight);
		// Five steps, 0–4, match the cases of the portrait height switch.
		heightSeekBar.setMax(4);
		AppSettings.dpToPx(getApplicationContext(), 20);
		// A portraitHeight of -1 means no height has been stored. The height then becomes the
		// base, and the thumb goes to step 1, which the listener maps to that same base height, so
		// thumb and height agree.
		if (AppSettings.portraitHeight == -1) {
			AppSettings.portraitHeight = portraitBaseHeight;
			heightSeekBar.setProgress(1);
		} else {
			heightSeekBar.setProgress(AppSettings.heightProgress);
		}
		landHeightSeekBar = (SeekBar) findViewById(R.id.seekBarLandHeight);
		landHeightSeekBar.setMax(4);
		AppSettings.dpToPx(getApplicationContext(), 20);
		// Same fallback for landscape, but the default step is 2, the step the landscape listener
		// maps to landBaseHeight.
		if (AppSettings.landscapeHeight == -1) {
			AppSettings.dpToPx(getApplicationContext(), 20);
			AppSettings.landscapeHeight = landBaseHeight;
			landHeightSeekBar.setProgress(2);
		} else {
			landHeightSeekBar.setProgress(AppSettings.heightProgressLand);
		}
		textSizeSeekBar = (SeekBar) findViewById(R.id.seekBarTextSize);
		textSizeSeekBar.setMax(9);
		// Inverts the +10 from the listener; a stored size of 14 gives 14 % 10 = 4.
		textSizeSeekBar.setProgress(AppSettings.hintTextSize % 10);
		textColorView = (CircleView) findViewById(R.id.textColorBtn);

		textColorView.setFillColor(AppSettings.keyTextColor);

		// Each swatch loads its current color into selectedColor so the picker opens on it; the
		// second argument tells saveColor which color to replace.
		textColorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedColor = AppSettings.keyTextColor;
				openColorPicker(false, true);
			}
		});
		hintColorView = (CircleView) findViewById(R.id.ChngePreviewColorBtn);

		hintColorView.setFillColor(AppSettings.hintTextColor);
		hintColorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedColor = AppSettings.hintTextColor;
				openColorPicker(false, false);
			}
		});
	}

	/**
	 * Opens HomeActivity and finishes this screen instead of returning to whatever was shown
	 * before.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Shared between the swatch click listeners, openColorPicker and saveColor; it keeps its
	 * initial value until a swatch is tapped.
	 */
	int selectedColor = -256;

	/**
	 * The dialog starts on selectedColor. Pressing OK overwrites selectedColor, shows a toast and
	 * saves; cancel leaves every value as it was.
	 */
	void openColorPicker(boolean includeAlpha, final boolean isTextColor) {

		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
				SettingActivity.this, selectedColor, includeAlpha,
				new ColorPickerDialog.OnColorSelectedListener() {

					@Override
					public void onCancel(ColorPickerDialog dialog) {

					}

					@Override
					public void onOk(ColorPickerDialog dialog, int color) {
						Toast.makeText(getApplicationContext(),
								"Color Successfully Set",
								Toast.LENGTH_SHORT).show();
						selectedColor = color;
						saveColor(isTextColor);
					}
				});
		colorPickerDialog.show();
	}

	/**
	 * true replaces the key text color and also stores the isColorCodeChange flag; false replaces
	 * the hint color. One commit writes whichever puts were made.
	 */
	void saveColor(boolean isText) {
		if (isText) {
			AppSettings.keyTextColor = selectedColor;
			editor.putBoolean("isColorCodeChange", true);
			editor.putInt("textColorCode", selectedColor);
			textColorView.setFillColor(selectedColor);
		} else {
			AppSettings.hintTextColor = selectedColor;
			hintColorView.setFillColor(selectedColor);
			editor.putInt("hintColorCode", selectedColor);
		}
		editor.commit();

	}

	/**
	 * Destroys the banner before the activity's own teardown.
	 */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();

	}

	/**
	 * Resumes the banner each time the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		
	}

}
