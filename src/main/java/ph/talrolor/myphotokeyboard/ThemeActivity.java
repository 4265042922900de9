/*
 * Builds one DictionaryInfo per asset theme folder, with the alphabetically first image as its
 * thumbnail, and shows them in a grid; tapping one passes its folder to ApplySingleThemeActivity.
 * Two buttons switch between the grid and the online container, and the intent's "TabPosition"
 * extra picks the tab shown first. instance holds the most recently created screen.
 */
package ph.talrolor.myphotokeyboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.evdalix.DictionaryInfo;
import app.evdalix.EvdaLixFragment;
import app.evdalix.ThemeAdapter;

/**
 * The themes screen: tab 0 lists the built-in themes (the asset folders with their images), tab 1
 * ("TabPosition" 1) the themes the theme server offers (EvdaLixFragment).
 */
public class ThemeActivity extends AppCompatActivity {

	/**
	 * Set in each onCreate; nothing in this class resets it.
	 */
	public static ThemeActivity instance;
	GridView themeGrid;
	View onlineContainer;
	ArrayList<DictionaryInfo> themes = new ArrayList<DictionaryInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		instance = this;
		themeGrid = (GridView) findViewById(R.id.gridThemes);
		onlineContainer = findViewById(R.id.onlineContainer);

		for (String folder : AppSettings.themeFolders(this)) {
			try {
				String[] images = getAssets().list(folder);
				// Sorting fixes which image becomes the thumbnail: of b.png and a.png, a.png is
				// taken.
				Arrays.sort(images);
				themes.add(new DictionaryInfo(folder, "file:///android_asset/" + folder + "/" + images[0], folder));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		themeGrid.setAdapter(new ThemeAdapter(this, themes));
		themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ThemeActivity.this, ApplySingleThemeActivity.class);
				intent.putExtra("folderName", themes.get(position).path);
				intent.putExtra("staticTheme", false);
				// The grid position is passed as is; it indexes themes, which can be shorter than
				// themeFolders when a folder was skipped.
				intent.putExtra("folderPosition", position);
				startActivity(intent);
				finish();
			}
		});

		findViewById(R.id.btnBuiltIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});
		findViewById(R.id.btnOnline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});
		// A value other than 0 or 1 hides both the grid and the online container.
		showTab(getIntent().getIntExtra("TabPosition", 0));
	}

	/** Shows the built-in themes (0) or the online themes (1). */
	void showTab(int tab) {
		themeGrid.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
		onlineContainer.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
		// The fragment is added only the first time tab 1 is shown; checking the container first
		// keeps repeated taps from stacking a second copy.
		if (tab == 1 && getSupportFragmentManager().findFragmentById(R.id.onlineContainer) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.onlineContainer, new EvdaLixFragment()).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to home explicitly and ends this screen.
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
