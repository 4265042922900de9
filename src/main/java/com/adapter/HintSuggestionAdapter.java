/*
 * Turns a list of suggestion strings into a row of labels that can show emoji. Every label sizes
 * to its text's width and fills the row's full height, on a transparent background. Text colour
 * and size come from AppSettings and are applied once, when a row view is first inflated.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ph.talrolor.myphotokeyboard.R;

public class HintSuggestionAdapter extends BaseAdapter {

	ArrayList<String> items;
	private LayoutInflater inflater;

	@SuppressWarnings("deprecation")
	public HintSuggestionAdapter(Context con, ArrayList<String> items,
			int height, int width) {
		this.items = items;
		this.inflater = (LayoutInflater) con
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

	static class HintHolder {
		protected EmojiTextView label;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		HintHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.hint_sugg_item, null);
			holder = new HintHolder();
			holder.label = (EmojiTextView) view.findViewById(R.id.hint_item);
			// Colour and size are set only on inflation. A later change to
			// AppSettings.hintTextColor or hintTextSize reaches new rows but not recycled ones.
			holder.label.setTextColor(ph.talrolor.myphotokeyboard.AppSettings.hintTextColor);
			holder.label.setTextSize(ph.talrolor.myphotokeyboard.AppSettings.hintTextSize);
			view.setTag(holder);
		}

		holder = (HintHolder) view.getTag();
		
		// Fresh layout params are set on every bind: the width wraps the text and the height fills
		// the parent.
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(
		          LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
		holder.label.setLayoutParams(param);
		// The padding is 18 raw pixels on the left and right, with no dp conversion, so it looks
		// narrower on dense screens.
		holder.label.setPadding(18, 0, 18, 0);
		holder.label.setText(items.get(position));
		
		view.setBackgroundColor(Color.TRANSPARENT);
		return view;
	}
}
