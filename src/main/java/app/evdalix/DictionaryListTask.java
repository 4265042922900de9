/*
 * Fetches the list of dictionary names from a web service in the background and reports the
 * outcome to the hosting activity through its ThemeListener callbacks. Connectivity is sampled
 * once in the constructor, so doInBackground and onPostExecute both act on the state at creation
 * time. The Boolean from doInBackground picks the callback in onPostExecute: offline gives
 * onConnectionChecked, false gives onDictionariesLoaded, and true gives onThemesLoaded.
 */
package app.evdalix;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.talrolor.myphotokeyboard.UrlFetcher;

public class DictionaryListTask extends AsyncTask<Void, Void, Boolean> {

	boolean isOnline;
	Activity activity;
	ThemeListener listener;
	String dictionaryName, dictionaryPath;
	ArrayList<DictionaryInfo> themes;
	String[] dictionaryNames = null;
	
	private String logTag;
	
	public DictionaryListTask(Activity activity, String dictionaryName, String dictionaryPath){
		this.activity = activity;
		this.isOnline = isNetworkAvailable();
		// The cast fails with ClassCastException at construction if the activity does not
		// implement ThemeListener.
		listener = (ThemeListener) activity;
		this.dictionaryName = dictionaryName;
		this.dictionaryPath = dictionaryPath;
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();	
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
				// Looper.prepare throws if the thread already has a Looper, so it is only called
				// when this worker thread has none.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}

				if (!isOnline) {
					return false;
				} else {
					// Only a call with both a name and a path fetches the list; with only a name
					// it returns false at once, and with no name it returns true.
					if (dictionaryName != null && dictionaryPath != null) {
						UrlFetcher sh = new UrlFetcher();

						// Making a request to url and getting response 
						String url = "http://apps.example/photo%20and%20video%20apps/get_dictionarylist.php";

						String jsonStr = sh.fetch(url);

						Log.e(logTag, "Response from url: " + jsonStr);

						if (jsonStr != null) {
							try {
								JSONObject jsonObj = new JSONObject(jsonStr);

								// Getting JSON Array node
								JSONArray dictionaryEntries = jsonObj
										.getJSONArray("dictionary");
								// The array is sized to the JSON array, so each entry fills the
								// slot at its own index; an entry missing ID, d_name or d_path
								// throws and ends the loop.
								dictionaryNames = new String[dictionaryEntries.length()];

								// looping through all dictionaries
								for (int i = 0; i < dictionaryEntries.length(); i++) {
									JSONObject c = dictionaryEntries.getJSONObject(i);

									String id = c.getString("ID");
									Log.d("DID",id);
									String name = c.getString("d_name");
									Log.d("DNAME",name);
									String path = c.getString("d_path");
									Log.d("DPATH",path);

									dictionaryNames[i] =  ""+name;

								}
							} catch (final JSONException e) {
								Log.e(logTag, "Json parsing error: " + e.getMessage());
								// After a parse error listeners get null rather than a half-filled
								// array.
								dictionaryNames = null;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												activity.getApplicationContext(),
												"Json parsing error: "
														+ e.getMessage(),
												Toast.LENGTH_LONG).show();
									}
								});

							}
						} else {
							Log.e(logTag, "Couldn't get json from server.");
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											activity.getApplicationContext(),
											"Couldn't get json from server. Check LogCat for possible errors!",
											Toast.LENGTH_LONG).show();
								}
							});

						}

						// False is returned whether the fetch and parse worked or not, so
						// onPostExecute calls onDictionariesLoaded with whatever dictionaryNames
						// now holds.
						return false;
					} else if (dictionaryName != null) {
						return false;
					} else {
						return true;
					}
				}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if (isOnline) {
			if (!result) {
				listener.onDictionariesLoaded(dictionaryNames);
			} else {
				listener.onThemesLoaded(themes);
			}
		} else {
			listener.onConnectionChecked(isOnline);
		}
	}
}
