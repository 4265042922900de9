/*
 * Screen that lists keyboard dictionaries and downloads missing ones. onCreate lists the .txt
 * files in the local dictionaries folder as available items, then starts a background list task
 * with this activity as its listener. onDictionariesLoaded appends remote names that have no local
 * file as unavailable items. Tapping download on an unavailable item streams its text file into
 * the same folder behind a progress dialog, then marks that item available.
 */
package ph.talrolor.myphotokeyboard;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.progress.CircleProgress;

import app.evdalix.DictionaryListTask;
import app.evdalix.ThemeListener;
import app.evdalix.DictionaryInfo;
import com.adapter.DictionaryAdapter;
import com.adapter.DictionaryItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class DictionaryActivity extends AppCompatActivity implements ThemeListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Set to the newest instance in onCreate, so it refers to whichever activity was created last.
	 */
	public static DictionaryActivity instance;
	ListView listView;
	private ImageButton backButton;
	
	private AdView adView;
	AdRequest adRequest;
	public String[] fileNames;
	public ArrayList<DictionaryItem> dictionaries = new ArrayList<DictionaryItem>();
	DictionaryAdapter dictionaryAdapter;

	private void showToast(String s) {
		Toast.makeText(getApplicationContext(), "" + s, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanstanceState) {
		super.onCreate(savedInstanstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_dictionary);
		
		adView=(AdView)findViewById(R.id.adView);
		      
	      AdRequest.Builder builder = new AdRequest.Builder();
			builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
			adRequest=builder.build();
			
			AdHelper.initAds(getApplicationContext(), this.getResources());
			AdHelper.showAd();
			adView.loadAd(adRequest);
		
		instance = this;
		listView = (ListView) findViewById(R.id.listView1);
		backButton = (ImageButton) findViewById(R.id.BackButton);
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		 // list() yields null when the folder is missing or unreadable; an empty array keeps the
		 // loop and the later merge working.
		 fileNames = new File(AppSettings.filesPath
				+ "/dictionaries").list();
		if (fileNames == null) fileNames = new String[0];
		if (dictionaries.size() > 0) {
			dictionaries.clear();
		}
		for (String fileName : fileNames) {

			// Item names drop the extension, e.g. "english.txt" becomes "english".
			String name = fileName.replace(".txt", "");
			Log.d("Dictionary name", "" + name);
			dictionaries.add(new DictionaryItem(name, true));
		}

		dictionaryAdapter = new DictionaryAdapter(DictionaryActivity.this,
				dictionaries);
		listView.setAdapter(dictionaryAdapter);

		// When useApply is set, the task runs on the shared thread pool instead of the default
		// serial executor, so it does not wait behind other queued tasks.
		if (AppSettings.useApply) {
			new DictionaryListTask(this, "ph.talrolor.mykeyboard.myphotokeyboard",
					"dictionaries").executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		} else {
			new DictionaryListTask(this, "ph.talrolor.mykeyboard.myphotokeyboard",
					"dictionaries").execute(new Void[] {});
		}
	}

	@Override
	public void onBackPressed() {
		// Back always goes to the home screen and closes this one instead of returning to the
		// previous screen.
		startActivity(new Intent(DictionaryActivity.this, HomeActivity.class));
		finish();
	}

	@Override
	public void onDictionariesLoaded(String[] result) {

		// Local names still carry ".txt", so each remote name is compared with ".txt" added. With
		// local "english.txt" and remote "english" and "french", only "french" is added, as
		// unavailable.
		ArrayList<String> localArray = new ArrayList<String>(
				Arrays.asList(fileNames));

		Log.d("pre dictionary size", "" + dictionaries.size());

		if (result != null) for (String onlineFile : result) {
			if (!localArray.contains(onlineFile + ".txt")) {
				dictionaries.add(new DictionaryItem(onlineFile, false));
				Log.d("Dictionary name online", "" + onlineFile);
			}
		}
		Log.d("dictionary size", "" + dictionaries.size());
		// Setting the adapter again and notifying refreshes the list with the appended items.
		listView.setAdapter(dictionaryAdapter);
		dictionaryAdapter.notifyDataSetChanged();
	}

	@Override
	public void onThemesLoaded(ArrayList<DictionaryInfo> result) {

	}

	/**
	 * position is handed to the task as its parameter and later picks the list item to mark
	 * available; already downloaded items only show a toast.
	 */
	public void downloadDictionary(final DictionaryItem dictionaryInfo, View view,
			final int position) {
		if (!dictionaryInfo.available) {
			AsyncTask<Integer, Integer, Boolean> task = new AsyncTask<Integer, Integer, Boolean>() {
				CircleProgress progressView;
				Dialog dialog;
				int currentIndex=0;
				@Override
				protected Boolean doInBackground(Integer... params) {
					int count;
					// currentIndex is written on the background thread and read in onPostExecute;
					// AsyncTask makes that write visible to the main thread.
					currentIndex = params[0];
					OutputStream output = null;
					InputStream input = null;
					HttpURLConnection urlConnection = null;
					try {
						File dictionaryFolder = new File(AppSettings.filesPath
								+ "/dictionaries");
						File dictionaryFile = new File(dictionaryFolder,
								dictionaryInfo.name + ".txt");
						// Rejects names that would resolve outside the dictionaries folder, such
						// as one starting with "../", before any network call is made.
						if (!isInsideFolder(dictionaryFolder, dictionaryFile)) {
							Log.e("DownloadTask", "Invalid dictionary name");
							return false;
						}
						URL url = new URL(
								"http://downloads.example/photo%20and%20video%20apps/my%20photo%20keyboard/Dictionary/"
										+ dictionaryInfo.name
										+ ".txt");
						
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setRequestProperty("Accept-Encoding",
								"identity");

						urlConnection.connect();

						// Any response other than 200 skips the copy and falls through to the
						// final false.
						if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							int lenghtOfFile = urlConnection.getContentLength();
							input = urlConnection.getInputStream();

							// The file is overwritten instead of appended.
							output = new FileOutputStream(dictionaryFile, false);
							byte data[] = new byte[4096];
							long total = 0;
							while ((count = input.read(data)) != -1) {
								if (isCancelled()) {
									Log.i("DownloadTask", "Cancelled");
									input.close();
									return false;
								}
								total += count;
								// Content length is -1 when the server sends none; progress is
								// then never published. With 4096 bytes in total, 2048 read
								// publishes 50.
								if (lenghtOfFile > 0) {

									publishProgress((int) (total * 100 / lenghtOfFile));
								}
								output.write(data, 0, count);
							}
							return true;
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (output != null)
								output.close();
							if (input != null)
								input.close();
						} catch (IOException ignored) {
							// a failed close counts as a failed download
							return false;
						}

						if (urlConnection != null)
							urlConnection.disconnect();
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					dialog.dismiss();
					if (result) {
						// Marks the item by position, so the list must not be reordered while a
						// download runs.
						dictionaries.get(currentIndex).available=true;
						dictionaryAdapter.notifyDataSetChanged();
					}
					super.onPostExecute(result);
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					progressView.setProgress(values[0]);
					super.onProgressUpdate(values);
				}
				

				@Override
				protected void onPreExecute() {
					// The dialog cannot be dismissed by the user; only onPostExecute closes it,
					// whether the download succeeded or not.
					dialog = new Dialog(DictionaryActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialog.setCancelable(false);
					View view = getLayoutInflater().inflate(
							R.layout.dict_loading_dialog, null);
					progressView = (CircleProgress) view
							.findViewById(R.id.circle_progress);
					dialog.setContentView(view);
					dialog.show();
					super.onPreExecute();
				}

			};
			if (AppSettings.useApply) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						position);
			} else {
				task.execute(position);
			}
		} else {
			showToast(dictionaryInfo.name + " Dictionary was already downloaded");
		}

	}

	/**
	 * Compares canonical paths, so ".." parts and links are resolved before the prefix check.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		// A trailing separator stops sibling folders from matching; without it
		// "/x/dictionaries2/a.txt" would pass for "/x/dictionaries".
		if (!folderPath.endsWith(File.separator)) {
			folderPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	@Override
	protected void onDestroy() {
		// Releases the ad view along with the activity.
		if(adView!=null)adView.destroy();	
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
    	super.onResume();
        // Resumes ad loading and refresh when the screen returns.
        if(adView!=null)adView.resume();	
    }
	
	 @Override
	    public void onConnectionChecked(boolean isConnected) {
	        
	    }

	@Override
	public void onClick(View view) {
		// Only the back button is handled; other clicks do nothing.
		if(view==backButton){
			onBackPressed();
		}
		
	}
}
