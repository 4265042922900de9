package ph.talrolor.myphotokeyboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The keyboard's search screen: the user types words and Search (or the keyboard's Go key) opens
 * the web search for them. activeInstance is the open screen, which the keyboard may close.
 */
public class SearchGoogleActivity extends AppCompatActivity {

	public static SearchGoogleActivity activeInstance;

	EditText searchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_google);
		activeInstance = this;
		// While it is open the keyboard starts no second one, and its Go key searches the field's text
		AppSettings.inSearch = true;
		AppSettings.searchInBrowser = true;
		searchText = (EditText) findViewById(R.id.searchText);
		findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	private void search() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.google.com/search?q=" + Uri.encode(searchText.getText().toString())));
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activeInstance = null;
		AppSettings.inSearch = false;
		AppSettings.searchInBrowser = false;
	}
}
