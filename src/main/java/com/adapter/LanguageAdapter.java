/*
 * Lists the keyboard languages. Each item has the form "<name>.<number>", for example "English.3".
 * The row shows the part before the last dot and highlights the row at
 * AppSettings.selectedLangIndex. A tap sets the selected index and keyboardMode from the number
 * after the dot, starts loading the matching dictionary, resets the keyboard state, and saves the
 * choice. The shared-preferences mode depends on the API level.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import core.tasks.DictionaryLoadTask;

import java.io.File;
import java.util.ArrayList;

import ph.talrolor.myphotokeyboard.AppSettings;
import ph.talrolor.myphotokeyboard.R;
import ph.talrolor.myphotokeyboard.SimpleKeypadIME;

public class LanguageAdapter extends BaseAdapter {

	ArrayList<String> items;
	Context context;
	private LayoutInflater inflater;
	SharedPreferences.Editor editor;

	public LanguageAdapter(Context context, ArrayList<String> items) {

		this.context = context;
		this.items = items;

		// Above Marshmallow the preferences file is opened in private mode; on older versions it
		// is opened world-readable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

			editor = this.context.getSharedPreferences(AppSettings.PREFS_NAME,
					Context.MODE_PRIVATE).edit();
		} else {
			editor = this.context.getSharedPreferences(AppSettings.PREFS_NAME,
					Context.MODE_WORLD_READABLE).edit();
		}

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class LanguageHolder {
		protected TextView label;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		LanguageHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.keypad_langs_item, null);

			holder = new LanguageHolder();

			holder.label = (TextView) view.findViewById(R.id.textlang);

			view.setTag(holder);

		}

		holder = (LanguageHolder) view.getTag();

		String label = items.get(position);
		// "English.3" shows as "English". An item with no dot makes lastIndexOf return -1, and
		// substring then throws.
		String lang = label.substring(0, label.lastIndexOf("."));

		holder.label.setText(lang);

		// Both branches set a background, so recycled rows lose any highlight left from their
		// earlier position.
		if (AppSettings.selectedLangIndex == position) {
			view.setBackgroundResource(R.drawable.patti_bg_selected);
		} else {
			view.setBackgroundResource(R.drawable.patti_bg_unselected);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AppSettings.selectedLangIndex = position;
				// the language code follows the last dot of the item
				AppSettings.keyboardMode = Integer.parseInt(items.get(position)
						.substring(
								items.get(position).lastIndexOf(".") + 1,
								items.get(position).length()));

				// This call must come before the saves below, because loadDictionary sets
				// AppSettings.selectedLangName, which is written as "SelectLangName".
				loadDictionary(items.get(position).toString());

				((SimpleKeypadIME) SimpleKeypadIME.inputService)
						.resetKeyboardState();

				editor.putInt("CurrLang", AppSettings.keyboardMode);
				editor.putInt("SelectLang", AppSettings.selectedLangIndex);
				editor.putString("SelectLangName", ph.talrolor.myphotokeyboard.AppSettings.selectedLangName);
				// commit() writes to disk synchronously on the UI thread before the list is
				// redrawn.
				editor.commit();
				notifyDataSetChanged();

			}

		});

		return view;
	}

	/**
	 * Reduces an item to its dictionary name: "English(UK).3" becomes "English", and "English.3"
	 * becomes "English". The name is stored as selectedLangName, and the method looks for
	 * filesPath/dictionaries/English.txt. If the file is missing, nothing is loaded and the old
	 * dictionary stays. If the file exists, it is loaded on the shared thread pool, so loads from
	 * quick taps can run at the same time.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadDictionary(String fname) {

		// the dictionary name is the part before "(" or, failing that, before "."
		if (fname.contains("(")) {
			fname = fname.substring(0, fname.indexOf("(", 0));
		} else if (fname.indexOf(".", 0) >= 0) {
			fname = fname.substring(0, fname.indexOf(".", 0));
		}
		AppSettings.selectedLangName = fname;
		File f = new File(AppSettings.filesPath + "/dictionaries/" + fname + ".txt");
		if (f.exists()) {

			new DictionaryLoadTask(context).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, f);
		}

	}

}
