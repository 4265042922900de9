/*
 * Lists the keypress sounds in AppSettings.sounds. Rows are titled "s1", "s2" and so on, by
 * position. Only the row at AppSettings.selectedSound shows its selection icon. Row views are
 * inflated into the parent's layout params and reuse a holder stored in their tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ph.talrolor.myphotokeyboard.AppSettings;
import ph.talrolor.myphotokeyboard.R;

public class SoundAdapter extends BaseAdapter {

	Context context;

	public SoundAdapter(Context context) {

		this.context = context;
	}

	@Override
	public int getCount() {
		return AppSettings.sounds.length;
	}

	@Override
	public Object getItem(int position) {
		return AppSettings.sounds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		SoundHolder holder;
		if (convertView == null) {
			// Passing the parent with attach set to false applies the parent's layout params
			// without adding the row yet; the list adds it later.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sound_item, parent, false);
			holder = new SoundHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (SoundHolder) convertView.getTag();

		// Titles are 1-based, so position 0 shows "s1".
		holder.title.setText("s" + (position + 1));
		// Both branches set visibility, so a recycled row never keeps the icon of the sound it
		// showed before.
		if (AppSettings.selectedSound == position) {

			holder.icon.setVisibility(View.VISIBLE);
		}

		else {
			holder.icon.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class SoundHolder {

		ImageView icon;
		TextView title;

		/**
		 * The row's views are looked up once per inflated row, and later binds use the stored
		 * fields.
		 */
		public SoundHolder(View convertView) {
			ImageView image = (ImageView) convertView
					.findViewById(R.id.ivImage);
			icon = (ImageView) convertView.findViewById(R.id.ivSelected);

			FrameLayout layouts = (FrameLayout) convertView
					.findViewById(R.id.layouts);

			title = (TextView) convertView.findViewById(R.id.soundTitle);
		}

	}

}
