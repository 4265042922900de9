/*
 * Builds the font picker rows: a font name drawn in its own typeface, a checkbox, and a striped
 * background. The row whose index equals AppSettings.fontIndex is checked, larger and darker.
 * Tapping a row's ripple saves the index as "CurrFontStyle", updates fontIndex, and redraws the
 * list so the check mark moves. It can also close FontsActivity with an OK result. Typeface lookup
 * follows the same index rule as the font list: row 0 is the default and other rows use
 * fontAssetPaths[position].
 */
package com.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.RippleView;

import java.util.ArrayList;

import ph.talrolor.myphotokeyboard.AppSettings;
import ph.talrolor.myphotokeyboard.FontsActivity;
import ph.talrolor.myphotokeyboard.R;

public class FontStyleAdapter extends BaseAdapter {

	ArrayList<String> fontNames;
	Context context;
	private LayoutInflater inflater;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	Typeface typeface;

	public FontStyleAdapter(Context context, ArrayList<String> items) {

		this.context = context;
		this.fontNames = items;
		// One editor is created here and shared by every row's click listener, so each click
		// writes through the same editor.
		prefs = this.context.getSharedPreferences(AppSettings.PREFS_NAME,
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return fontNames.size();
	}

	@Override
	public String getItem(int position) {
		return fontNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class FontStyleHolder {
		protected TextView label;
		protected CheckBox checkBox;
		LinearLayout container;
		RippleView ripple;

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		FontStyleHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.font_item, null);

			holder = new FontStyleHolder();

			holder.label = (TextView) view.findViewById(R.id.textlang);
			holder.container = (LinearLayout) view.findViewById(R.id.rlLang);
			holder.checkBox = (CheckBox) view.findViewById(R.id.langselection);
			holder.ripple = (RippleView) view.findViewById(R.id.llm);
			view.setTag(holder);

		}
		holder = (FontStyleHolder) view.getTag();

		// Even rows are white and odd rows use main_bg_color. Both branches set a colour, so a
		// recycled row never keeps its old stripe.
		if (position % 2 == 0) {
			holder.container.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			holder.container.setBackgroundColor(context.getResources()
					.getColor(R.color.main_bg_color));
		}

		if (position == 0)
			holder.label.setTypeface(Typeface.DEFAULT);
		else {
			typeface = Typeface.createFromAsset(context.getAssets(),
					ph.talrolor.myphotokeyboard.AppSettings.fontAssetPaths[position]);

			holder.label.setTypeface(typeface);
		}

		holder.label.setText(fontNames.get(position));

		// Size, colour and check state are set in both branches because recycled views carry over
		// the state of their previous row.
		if (ph.talrolor.myphotokeyboard.AppSettings.fontIndex == position) {
			holder.checkBox.setChecked(true);
			holder.label.setTextSize(18);
			holder.label.setTextColor(Color.parseColor("#606060"));

		} else {
			holder.checkBox.setChecked(false);
			holder.label.setTextSize(16);
			holder.label.setTextColor(Color.parseColor("#848484"));
		}
		// The listener is replaced on every bind so that it captures this row's position and not
		// the position of the view's earlier use.
		holder.ripple.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AppSettings.langChangeFlag = 0;
	            prefsEditor.putInt("CurrFontStyle", position);
	 		    // apply() writes to disk in the background, while commit() blocks until the write
	 		    // completes; the AppSettings flag picks which one runs.
	 		    if(ph.talrolor.myphotokeyboard.AppSettings.useApply) prefsEditor.apply(); else prefsEditor.commit();
				AppSettings.fontIndex = position;
				// Rebinding all rows moves the check and highlight from the old font to the new
				// one.
				notifyDataSetChanged();
				// The activity is finished only when it was not opened to return home on back.
				if(!FontsActivity.showHomeOnBack)
					FontsActivity.instance.finishWithResultOk();
			}
		});

		return view;
	}

}
