/*
 * Shows the languages of the keyboard_languages string array in a list built by
 * MultiLanguageAdapter, after loading the app settings. The back key and the on-screen back button
 * both leave for the home screen.
 */
package ph.talrolor.myphotokeyboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.adapter.MultiLanguageAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/** Lists the keyboard's languages; ticking one adds it to the languages the keyboard offers. */
public class LanguageActivity extends AppCompatActivity implements View.OnClickListener {
	ListView listView;
	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		AppSettings.load(this);
		listView = (ListView) findViewById(R.id.listView1);
		backButton = (ImageButton) findViewById(R.id.BackButton);
		backButton.setOnClickListener(this);
		// The string array is copied into an ArrayList, so the adapter gets a resizable list
		// rather than the fixed-size one Arrays.asList returns.
		listView.setAdapter(new MultiLanguageAdapter(this, new ArrayList<String>(
				Arrays.asList(getResources().getStringArray(R.array.keyboard_languages)))));
	}

	@Override
	public void onBackPressed() {
		// Home is started outright and this screen finished, instead of popping the back stack, so
		// back lands on HomeActivity whatever opened this screen.
		startActivity(new Intent(LanguageActivity.this, HomeActivity.class));
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			onBackPressed();
		}
	}
}
