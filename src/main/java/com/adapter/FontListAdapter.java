/*
 * Provides the rows for a list of font names, and draws each name in its own typeface so the list
 * previews the fonts. Row 0 uses the system default typeface. Every other row loads a typeface
 * from the asset path at the same index in AppSettings.fontAssetPaths, so that array must line up
 * with the list index for index and be at least as long. Each row view keeps a small holder in its
 * tag, so recycled views skip the layout lookups.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ph.talrolor.myphotokeyboard.R;

public class FontListAdapter extends BaseAdapter {

	ArrayList<String> fonts;
	Context context;
	private LayoutInflater inflater;
	Typeface typeface;

	public FontListAdapter(Context context, ArrayList<String> items) {

		this.context = context;
		this.fonts = items;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return fonts.size();
	}

	@Override
	public Object getItem(int position) {
		return fonts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class LabelHolder {
		TextView label;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view=convertView;
		LabelHolder holder;

		// A null convertView means the list has no view to recycle, so a row is inflated and its
		// holder is attached once.
		if (view == null) {
			view = inflater.inflate(R.layout.font_list_item, null);

			holder = new LabelHolder();

			holder.label = (TextView) view.findViewById(R.id.Text);

			ImageView iv_font=(ImageView)view.findViewById(R.id.selected);
			
			view.setTag(holder);
		}

		// Fresh and recycled views both reach this point, so the holder always comes from the tag.
		holder = (LabelHolder) view.getTag();
		holder.label.setText(fonts.get(position));
		if (position == 0 )
			holder.label.setTypeface(Typeface.DEFAULT);
		else{
			// Position 3, for example, loads fontAssetPaths[3] from the app assets. This runs on
			// every bind, recycled rows included, and the field keeps only the last typeface.
			typeface = Typeface.createFromAsset(context.getAssets(), ph.talrolor.myphotokeyboard.AppSettings.fontAssetPaths[position]);

			holder.label.setTypeface(typeface);
		}
		
		return view;
	}

}
