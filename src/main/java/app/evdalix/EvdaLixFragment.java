/*
 * Shows downloadable keyboard themes in a grid and installs the one the user picks. onCreateView
 * fetches the theme list on a background thread, drops themes already unpacked on storage and
 * hands the rest to onThemesLoaded on the UI thread, which fills the grid. A tap runs
 * ThemeDownloadTask to save the zip, and its success starts ThemeExtractTask, which records the
 * theme name in preferences and opens the apply screen. The progressDialog, zipPath, unzipPath and
 * themeName fields carry state from the tap through both tasks, so each step reads values the
 * previous one set.
 */
package app.evdalix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.talrolor.myphotokeyboard.ApplyDownloadedSingleThemeActivity;
import ph.talrolor.myphotokeyboard.AppSettings;
import ph.talrolor.myphotokeyboard.BackgroundThemes;
import ph.talrolor.myphotokeyboard.NetworkChecker;
import ph.talrolor.myphotokeyboard.R;
import ph.talrolor.myphotokeyboard.ThemeActivity;
import ph.talrolor.myphotokeyboard.UrlFetcher;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EvdaLixFragment extends Fragment implements ThemeListener, AdapterView.OnItemClickListener
{
	View rootView;
	GridView gridView;
	/**
	 * onItemClick indexes into this list by position, so it must be the same list the adapter
	 * shows; onThemesLoaded sets both together.
	 */
	ArrayList<DictionaryInfo> themes = new ArrayList<DictionaryInfo>();
	ThemeAdapter themeAdapter;
	/**
	 * Shared by both tasks: the download replaces it with a horizontal bar and dismisses it, then
	 * startThemeExtraction creates a spinner that extraction dismisses.
	 */
	private ProgressDialog progressDialog;

	SharedPreferences	preferences;
	SharedPreferences.Editor	preferencesEditor;


	private String logTag = "EvdaLixFragment";

	/**
	 * Both point at the theme folder until onItemClick appends the zip name to zipPath; unzipPath
	 * stays the folder itself.
	 */
	String unzipPath = AppSettings.sdPath + "theme/";
	String zipPath = AppSettings.sdPath + "theme/";
	String themeName = "";
	int screenWidth, screenHeight;

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Treats a theme as installed when a directory of its name exists under the theme folder,
	 * after first swapping the name for a folder name sharing its first three and last three
	 * characters. Folder names are compared case-sensitively against the lowercased theme name.
	 */
	@SuppressLint("DefaultLocale") private boolean isThemeInstalled(String dictionaryName)
	{

		String dname = dictionaryName.toLowerCase();
		File themeFolder01 = new File(AppSettings.sdPath + "theme/");
		File[] allpacks = null;

		// Pick the installed folder whose name starts and ends like the theme name
		{
			try {
				allpacks = themeFolder01.listFiles();
				for (File path : allpacks) {
					try {
						if (path.getName().length() < 3) {
							continue;
						}else{
							// Example: "Ocean Blue" lowers to "ocean blue"; folder "ocean_blue"
							// starts with "oce" and ends with "lue", so it becomes the name
							// checked. Later folders are compared against the matched name. A
							// theme name under three characters makes substring throw, which the
							// catch swallows, leaving the name unchanged.
							if (path.getName().startsWith(dname.substring(0, 3)) && path.getName().endsWith(dname.substring(dname.length() - 3))) {
								dname = path.getName();
							}
						}
					} catch (Exception ex) {
						// a name shorter than three letters is only found as it is
					}


				}
				// If listFiles returns null the loop throws before this assignment, and the
				// original name, not lowercased, is checked instead.
				dictionaryName = dname;
			} catch (Exception ex) {
				;
			}

		}

		File file = new File(AppSettings.sdPath + "theme/" + dictionaryName);
		if (file.isDirectory() && file.exists())
			return true;
		else
			return false;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) ThemeActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.online_freg, container, false);

		   // MODE_WORLD_READABLE throws SecurityException from Android N on for apps targeting N
		   // or later, so only releases up to M ask for it.
		   if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				preferences = ThemeActivity.instance.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);

		        } else {
					preferences = ThemeActivity.instance.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_WORLD_READABLE);
				}
				
		preferencesEditor = preferences.edit();


		// Screen size in pixels is kept for onThemesLoaded, which changes grid spacing only on
		// large screens.
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		 screenWidth = metrics.widthPixels;
		 screenHeight = metrics.heightPixels;


		// The fetch runs on a plain thread; when offline nothing is posted and the grid stays
		// empty.
		new Thread(new Runnable() {
			public void run() {
				if (isNetworkAvailable()) {

			// This local list shadows the field, which only receives it in onThemesLoaded on the
			// UI thread.
			final		ArrayList<DictionaryInfo> themes = new ArrayList<DictionaryInfo>();

					UrlFetcher sh = new UrlFetcher();

					// Making a request to url and getting response
					String url = "http://apps.example/photo%20and%20video%20apps/get_themelist.php";

					String jsonStr = sh.fetch(url);

					Log.e(logTag, "Response from url: " + jsonStr);

					if (jsonStr != null) {
						try {
							JSONObject jsonObj = new JSONObject(jsonStr);

							// Getting JSON Array node
							JSONArray themeEntries = jsonObj.getJSONArray("theme");

							// looping through all themes
							for (int i = 0; i < themeEntries.length(); i++) {
								JSONObject c = themeEntries.getJSONObject(i);

								String id = c.getString("ID");
								Log.d("TID",id);
								String name = c.getString("T_name");
								Log.d("TNAME",name);
								String thumb_path = c.getString("T_thumb_path");
								Log.d("TTHUPATH",name);
								String path = c.getString("T_path");

								Log.d("TPATH",path);

								// Themes already unpacked under the theme folder are left out, so
								// the grid lists only ones not yet installed.
								if(isThemeInstalled(""+name))
								{

								}else
								{
									themes.add(new DictionaryInfo("" + name, thumb_path, path));
								}


							}
						} catch (final JSONException e) {
							Log.e(logTag, "Json parsing error: " + e.getMessage());
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity().getApplicationContext(), "Json parsing error: " + e.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							});

						}
					} else {
						Log.e(logTag, "Couldn't get json from server.");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getActivity().getApplicationContext(),
										"Couldn't get json from server. Check LogCat for possible errors!",
										Toast.LENGTH_LONG).show();
							}
						});

					}

					// Posted after success or failure alike, so a parse error still shows whatever
					// entries were read before it.
					ThemeActivity.instance.runOnUiThread(new Runnable() {
						public void run()
						{
							onThemesLoaded(themes);
						}
					});

				}
			}
		}).start();

		return rootView;
	}


	@Override
	public void onConnectionChecked(boolean isOnline) {
	}

	@Override
	public void onDictionariesLoaded(String[] dictionaryName) {
	}

	@Override
	public void onThemesLoaded(ArrayList<DictionaryInfo> themes) {
		
		this.themes = themes;

		 gridView = (GridView) rootView.findViewById(R.id.gridView1);

        try{
			// Only on screens over 1000 by 1900 pixels are column gaps narrowed by 8 dp and row
			// gaps set to 18 dp; any exception leaves the default spacing.
			if (screenWidth > 1000 && screenHeight > 1900) {
				gridView.setHorizontalSpacing(AppSettings
                        .dpToPx(getActivity().getApplicationContext(), -8));
				gridView.setVerticalSpacing(AppSettings.dpToPx(getActivity().getApplicationContext(), 18));
			}
		} catch (Exception e) {
			;
		}
         themeAdapter = new ThemeAdapter(ThemeActivity.instance,this.themes);
           gridView.setAdapter(themeAdapter);

         gridView.setOnItemClickListener(this);
		
		
	}
	
	
	
	/**
	 * Shows a non-cancelable spinner and starts extraction on the thread pool or the serial
	 * executor per AppSettings.useApply; the task reads the fragment's zipPath and unzipPath
	 * fields, not any arguments passed to execute.
	 */
	public void startThemeExtraction()
	{
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Please Wait...Extracting zip file ... ");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();


        if (AppSettings.useApply) {
            new ThemeExtractTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ThemeExtractTask().execute(zipPath, unzipPath);
        }
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both paths are reset on every tap so names from earlier taps do not pile up; for a theme
		// named Ocean, zipPath ends in theme/Ocean.zip and the zip unpacks into theme/ itself.
		zipPath = AppSettings.sdPath + "theme/";
		unzipPath = AppSettings.sdPath + "theme/";
		String name = themeName = themes.get(position).name;
		String downloadUrl = themes.get(position).path;
		Log.d("download Url", downloadUrl);
		zipPath = zipPath + name + ".zip";
		unzipPath = unzipPath;
		Log.d("Zip file path", zipPath);
		Log.d("unzip file path", unzipPath);
		ThemeDownloadTask task = new ThemeDownloadTask(downloadUrl);
		if (AppSettings.useApply) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	 /**
	  * Downloads the theme zip from the URL given at construction to zipPath, recording the
	  * outcome in downloadStatus, since doInBackground always returns null.
	  */
	 class ThemeDownloadTask extends AsyncTask<String, String, String> {

	        String downloadStatus = "";

			String Url;
	        public ThemeDownloadTask(String url) {
	        	Url = url;
			}
	        @Override
	        protected String doInBackground(String... f_urls) {
	            int count;
	            InputStream input = null;
	            OutputStream output = null;
	            try {
		            URL url = new URL(Url);
		            URLConnection connection = url.openConnection();
		            connection.connect();
		            // getting file length
		            int lenghtOfFile = connection.getContentLength();

		            // input stream to read file - with 8k buffer
		            input = new BufferedInputStream(url.openStream());

		            // Output stream to write file
		            output = new FileOutputStream(zipPath);

		            // Copies in 1 KB chunks and checks connectivity after each chunk, so a lost
		            // network is noticed within a kilobyte.
		            byte data[] = new byte[1024];

		            long total = 0;

	            while ((count = input.read(data)) != -1) {
	                // The percent is computed in long: after 512000 of 1024000 bytes,
	                // 512000*100/1024000 gives 50, which onProgressUpdate parses back to an int
	                // for the bar.
	                total += count;
	                // publishing the progress....
	                // After this onProgressUpdate will be called
	                publishProgress(""+(int)((total*100)/lenghtOfFile));

	                // writing data to file
	                output.write(data, 0, count);
	                NetworkChecker networkChecker = NetworkChecker.getInstance(ThemeActivity.instance);
                    // When the network is lost the dialog closes and the partial zip is deleted
                    // before the thrown IOException marks the download failed.
                    if(!networkChecker.isOnline(ThemeActivity.instance)){
                    	progressDialog.dismiss();
                        try{
                            File file = new File(zipPath);
                            if(file.exists())
                            {
                                file.delete();
                            }
                        }catch(Exception ex)
                        {

                        }
                        throw new IOException("The network was lost");
                    }
	            }

	            // closing streams
	            output.close();
	            input.close();
	            downloadStatus = "true";
	        } catch (Exception e) {
	        	downloadStatus = "false";
	        } finally {
	        	try {
	        		if (output != null)
	        			output.close();
	        		if (input != null)
	        			input.close();
	        	} catch (IOException e) {
	        	}
	        }
			return null;
	    }

	 
    /**
     * After completing background task Dismiss the progress dialog
     * **/
	    @Override
	    protected void onPostExecute(String file_url) {
	    	try{
	            progressDialog.dismiss();
	    	}catch(Exception ex){
	    		
	    	}
	    	// Success chains straight into extraction; failure deletes any partial zip and leaves
	    	// the grid as it is.
	    	if(downloadStatus.equalsIgnoreCase("true"))
	    	{
				startThemeExtraction();
	    		
	    		
	    	}else
	    	{
	    		try{// Delete the zip file if the download failed
					File file = new File(zipPath);
					if(file.exists())
					{
						file.delete();
					}
		    	}catch(Exception ds)
		    	{
		    		
		    	}
		    	
	    	}
	    }

	    @Override
	    protected void onProgressUpdate(String... progress) 
	    {
	         Log.d("ANDRO_ASYNC",progress[0]);
	         progressDialog.setProgress(Integer.parseInt(progress[0]));
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	     // Replaces the shared dialog with a horizontal bar whose values are the percentages
	     // published during the copy.
	     progressDialog = new ProgressDialog(getActivity());
       progressDialog.setMessage("Downloading " + themeName + " Theme...");
       progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
       progressDialog.setCancelable(false);
       progressDialog.show();
	     }
	}
	
	
	
	
	
	 /**
	  * Unpacks the downloaded zip into the theme folder, then on the UI thread registers the theme
	  * name in preferences and opens the apply screen with the unpacked folder's preview image.
	  */
	 private class ThemeExtractTask extends AsyncTask<String, Void, Boolean> {

	        String unpackedFolder; // the top folder of the zip, where the theme was unpacked
	    	

	        private String toLower(String s)
	        {
	        StringBuilder sb = new StringBuilder(s);
	        for(int i = 0 ; i< sb.length() ; i++)
	        {
	                char c = sb.charAt(i);
	                if(Character.isUpperCase(c))
	                    c = Character.toLowerCase(c);
	                sb.setCharAt(i,c);
	        }
	        return sb.toString();
	        }

	        /**
	         * Scans the theme folder for the directory named unpackedFolder and returns the path
	         * folder/folder.png inside it; the list is empty when no such directory exists or the
	         * theme folder is missing.
	         */
	        private ArrayList<String> findThemeImages() {
				ArrayList<String> tempPackNames = new ArrayList<String>();


				File themeFolder = null;
				themeFolder = new File(AppSettings.sdPath + "theme/");
				if (themeFolder.exists() && themeFolder.isDirectory()) {
					File[] themesPackName = themeFolder.listFiles();
					for (File incallFolderPath : themesPackName) {
						if (incallFolderPath.isDirectory()) {
							Log.d("is directory", "" + incallFolderPath.toString());
						}

						// The theme folder is the top folder of the zip just unpacked
						Log.d("unpacked folder", ""+unpackedFolder);


					if(incallFolderPath.isDirectory() && incallFolderPath.getName().equals(unpackedFolder)) {


							Log.d("Theme Path online", themeFolder.getAbsolutePath()+"/"+incallFolderPath.getName() +"/"+incallFolderPath.getName()+".png");
							tempPackNames.add(themeFolder.getAbsolutePath()+"/"+incallFolderPath.getName() +"/"+incallFolderPath.getName()+".png");


						}
					}
				}
				Log.d("Theme Path online size",""+tempPackNames.size());
				return tempPackNames;
			}

	        private void ensureDirectory( File f ) {
	            if ( !f.exists() ) {
	                if ( !f.mkdirs() )
	                    throw new RuntimeException( "Can not create dir " + f );
	            }
	        }

	        /**
	         * Canonicalizes the entry against the base so ".." parts cannot escape: with base
	         * /a/theme, entry "../x" resolves to /a/x, which neither equals the base nor starts
	         * with "/a/theme/", so an IOException is thrown.
	         */
	        private File resolveEntry( String unzipPath, String entryName ) throws IOException {
	            String basePath = new File( unzipPath ).getCanonicalPath();
	            File target = new File( unzipPath, entryName ).getCanonicalFile();
	            // Appending the separator keeps a sibling such as /a/theme2 from passing the
	            // prefix test for /a/theme.
	            String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
	            if ( !target.getPath().equals( basePath ) && !target.getPath().startsWith( prefix ) ) {
	                throw new IOException( "Zip entry is outside of the target dir: " + entryName );
	            }
	            return target;
	        }

	        private void extractEntry( ZipFile zipFile, ZipEntry entry, String unzipPath ) throws IOException {
	            if ( entry.isDirectory() ) {
	                ensureDirectory( resolveEntry( unzipPath, entry.getName() ) );
	            } else {
	                File unzipped = resolveEntry( unzipPath, entry.getName() );
	                if (! unzipped.getParentFile().exists() ) {
	                    ensureDirectory( unzipped.getParentFile() );
	                }
	                BufferedInputStream in = new BufferedInputStream( zipFile.getInputStream( entry ) );
	                BufferedOutputStream out = new BufferedOutputStream( new FileOutputStream( unzipped ) );
	                out.flush();
	                out.close();
	                in.close();
	            }
	        }

	        @Override
			protected Boolean doInBackground(String... params) {
	        	String zipPath = EvdaLixFragment.this.zipPath;
				String unzipPath = EvdaLixFragment.this.unzipPath;

				File zipFile = new File( zipPath );
				boolean isUnzipped = true;
				try {
					 @SuppressWarnings("resource")
					ZipFile zip = new ZipFile( zipFile );
		            for ( Enumeration< ? extends ZipEntry> e = zip.entries() ; e.hasMoreElements(); ) {
		                ZipEntry entry = e.nextElement();
		                // Only the first entry sets the folder name: for an entry
		                // "ocean/ocean.png" the part before the first slash, "ocean", becomes
		                // unpackedFolder.
		                if (unpackedFolder == null)
		                    unpackedFolder = entry.getName().split("/")[0];
		                extractEntry( zip, entry, unzipPath );
		            }
		            zip.close();

						// The result of this second pass through ThemeUnzipper is what the task
						// reports; an exception in either pass gives false.
						isUnzipped = new ThemeUnzipper(zipPath, unzipPath).unzip();

				} catch ( Exception e ) {
					isUnzipped = false;
				}


				return isUnzipped;

			}


	       //Update the UI after finished
	        @Override
			protected void onPostExecute(Boolean isUnzipped)
			{

	        	progressDialog.dismiss();
				if(isUnzipped)
				{


					try{
						File file = new File(zipPath);
						if(file.exists())
						{
							file.delete();
						}
					}catch(Exception ex)
					{

					}
					// The name is added only once, and the whole list is stored as a set under
					// allthemeName together with the isEvdaLix flag.
					if(!BackgroundThemes.themeNameList.contains(themeName)) {

						BackgroundThemes.themeNameList.add(themeName);
					}

					Log.d("online theme name",""+themeName);

	     			Toast.makeText(getActivity(), "Successfully Download "+themeName +" Theme.",Toast.LENGTH_SHORT).show();


					Set<String> set = new HashSet<String>();

					set.addAll(BackgroundThemes.themeNameList);

					preferencesEditor.putStringSet("allthemeName", set);


					preferencesEditor.putBoolean("isEvdaLix", true);


			        // apply writes asynchronously and commit synchronously, chosen by
			        // AppSettings.useApply as with the task executors.
			        if (AppSettings.useApply) {
						preferencesEditor.apply();
			        } else {
						preferencesEditor.commit();
			        }

					Intent gotoThemeInstallScreen = new Intent(getActivity(),
							ApplyDownloadedSingleThemeActivity.class);
					// The last path found is sent as packName; ThemeActivity.instance is then
					// finished so the user lands on the apply screen.
					ArrayList<String> themePackNames = findThemeImages();
					gotoThemeInstallScreen.putExtra("packName",themePackNames.get(themePackNames.size()-1));
					gotoThemeInstallScreen.putExtra("frmDownload",true);
					startActivity(gotoThemeInstallScreen);
					ThemeActivity.instance.finish();

				}else
				{

					Toast.makeText(getActivity(), "Couldn't extract " + themeName + " Theme.", Toast.LENGTH_SHORT).show();

				}
			}
	    }
}
