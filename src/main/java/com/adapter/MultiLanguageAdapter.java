/*
 * Lets the user tick several keyboard languages. Each choice is stored in
 * AppSettings.selectedLanguages as "<name>.<row position>". Each row shows a checkbox, dark text
 * when ticked and grey text when not, on alternating stripes. A tap on a row toggles its entry,
 * but the last remaining language cannot be unticked. The tap then tells AppSettings the list
 * changed and makes the most recently added entry the current language. It saves the whole list as
 * JSON, along with the current language's number, index and name.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.RippleView;

import java.util.ArrayList;

import org.json.JSONArray;

import ph.talrolor.myphotokeyboard.AppSettings;
import ph.talrolor.myphotokeyboard.R;

public class MultiLanguageAdapter extends BaseAdapter {

	ArrayList<String> items;
	Context context;
	private LayoutInflater inflater;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	public MultiLanguageAdapter(Context context, ArrayList<String> items) {

		this.context = context;
		this.items = items;
		prefs = this.context.getSharedPreferences(AppSettings.PREFS_NAME,
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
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

	static class CheckHolder {
		protected TextView label;
		protected CheckBox checkBox;
		LinearLayout container;
		RippleView ripple;

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.langs_item, null);

			CheckHolder newHolder = new CheckHolder();

			newHolder.label = (TextView) view.findViewById(R.id.textlang);
			newHolder.container = (LinearLayout) view.findViewById(R.id.rlLang);
			newHolder.ripple = (RippleView) view.findViewById(R.id.llm);
			newHolder.checkBox = (CheckBox) view.findViewById(R.id.langselection);
			view.setTag(newHolder);

		}
		// The holder is final because the click listener below reads and changes this row's
		// checkbox.
		final CheckHolder holder = (CheckHolder) view.getTag();

		if (position % 2 == 0) {
			holder.container.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			holder.container.setBackgroundColor(context.getResources()
					.getColor(R.color.main_bg_color));
		}

		holder.label.setText(items.get(position));

		// selected languages are stored as "<name>.<position>"
		if (AppSettings.selectedLanguages.contains(items.get(position) +"."+ position))
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);

		// The text colour follows the checkbox state set just above, so recycled rows are
		// repainted correctly.
		if (holder.checkBox.isChecked())
			holder.label.setTextColor(Color.parseColor("#000000"));
		else {
			holder.label.setTextColor(Color.parseColor("#797979"));
		}

		holder.ripple.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				AppSettings.langChangeFlag = 0;

				// The checkbox, not the list, decides the direction of the toggle. An unticked row
				// adds "<name>.<position>", for example "French.4".
				if (!(holder.checkBox.isChecked())) {

					AppSettings.selectedLanguages.add(items.get(position) +"."+position);
					holder.checkBox.setChecked(true);
				}

				else if (holder.checkBox.isChecked()) {
					// The box is cleared first and ticked again if the row is the only selection.
					// The list keeps at least one entry, so the reads of its last element below
					// cannot fail.
					holder.checkBox.setChecked(false);

					// at least one language always stays selected
					if (AppSettings.selectedLanguages.size() > 1)
						AppSettings.selectedLanguages.remove(items.get(position) +"."+position);
					else {
						holder.checkBox.setChecked(true);
					}

				}
				// The listener is told of the change after the list has changed and before the
				// current language is taken from the list.
				AppSettings.onLanguagesChanged(context);

				// With a single language selected, the change flag is also stored as 0 in
				// preferences.
				if (AppSettings.selectedLanguages.size() == 1) {
					AppSettings.langChangeFlag = 0;
					prefsEditor.putInt("flg_lang_change", 0);
				}
                String langNumber;
				// The number after the last dot of the last entry: "French.4" gives "4". It
				// becomes keyboardMode, and it is saved as "CurrLang".
				langNumber = AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
						.substring((AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
								.lastIndexOf(".")) + 1,
								AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
										.length());
				AppSettings.keyboardMode = Integer.parseInt(langNumber);

				// The selected index is the last entry's place in selectedLanguages, not its row
				// position in this list.
				AppSettings.selectedLangIndex = AppSettings.selectedLanguages.size() - 1;

				parseLanguageName(AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1));
				AppSettings.langChangeFlag = 0;
				
				// The whole selection is stored as a JSON array of strings under
				// "SelectedLanguages".
				JSONArray jsonArray = new JSONArray(AppSettings.selectedLanguages);
		        prefsEditor.putString("SelectedLanguages", jsonArray.toString());
		        prefsEditor.putInt("CurrLang", Integer.parseInt(langNumber));
				prefsEditor.putInt("SelectLang", AppSettings.selectedLangIndex);
				prefsEditor.putString("SelectLangName", AppSettings.selectedLangName);
				prefsEditor.putInt("flg_lang_change", AppSettings.langChangeFlag);
				if(ph.talrolor.myphotokeyboard.AppSettings.useApply) prefsEditor.apply(); else prefsEditor.commit();
				// Rebinding updates every row's checkbox and text colour to match the new
				// selection.
				notifyDataSetChanged();
			}
		});

		return view;
	}

	/**
	 * Takes the part before "(" if there is one, otherwise the part before the first dot.
	 * "Chinese(Simplified).7" becomes "Chinese" and "French.4" becomes "French". Entries added by
	 * this adapter always contain a dot, and a string with neither character would make substring
	 * throw.
	 */
	private void parseLanguageName(String name) {
		String fname;
		if (name.contains("(")) {
			fname = name.substring(0, name.indexOf("(", 0));
		} else {
			fname = name.substring(0, name.indexOf(".", 0));
		}
		AppSettings.selectedLangName = fname;

	}

}
